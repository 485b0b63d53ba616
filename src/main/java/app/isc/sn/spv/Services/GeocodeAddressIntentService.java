package app.isc.sn.spv.Services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.isc.sn.spv.Utilities.Constants;

/*Le service Geocodage à travers lequel obtenir Une adresse pour
la Position de manière ascynchrone*/
public class GeocodeAddressIntentService extends IntentService {

    private static final String TAG = "GEO_ADDY_SERVICE";
    protected ResultReceiver resultReceiver ;


    public GeocodeAddressIntentService() {
        super("GeocodeAddressIntentService");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent( Intent intent) {
        //
        // 0/ Initialisation des Variables utiles
        //
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String errorMessage = "";
        List<Address> addresses = null;
        resultReceiver = intent.getParcelableExtra(Constants.RECEIVER);
        //Information sur le type de Fetch(nom de lieu ou coordonnées)
        int fetchType = intent.getIntExtra(Constants.FETCH_TYPE_EXTRA, 0);
        Log.e(TAG,"fetchType == "+fetchType);
        //
        // 1/ TRAITEMENT DES DEUX CAS -Utilisation du nom de Lieu pour le geocodage ELSE Utilisation des coordonnées
        //

        //
        // 1.1/ Cas Utilisation du nom de Lieu pour le geocodage
        //
        if (fetchType == Constants.USE_ADDRESS_NAME) {
            String nameLocation = intent.getStringExtra(
                    Constants.LOCATION_NAME_DATA_EXTRA);
            // On obtient la liste d'adresses à partir du nom de lieu
            try {
                addresses = geocoder.getFromLocationName(
                        nameLocation,
                        // on utilise qu'un seul résultat
                        1
                        );
            }/*Sinon exception*/
            catch (IOException ioException) {
                // Erreur réseau?
                errorMessage = "Service Indisponible";
                Log.e(TAG, errorMessage, ioException);
            }
            //
            // 1.1/ FIN Cas Utilisation du nom de Lieu pour le géocodage
            //
        } // 1.2/ else-if-> Cas Utilisation des coordonnées
        else if (fetchType == Constants.USE_ADDRESS_LOCATION) {
            double latitude = intent.getDoubleExtra(
                    Constants.LOCATION_LATITUDE_DATA_EXTRA,
                    0);
            double longitude = intent.getDoubleExtra(
                    Constants.LOCATION_LONGITUDE_DATA_EXTRA, 0);
            // On utilise ici les coordonnées pour le Geocoding
            try {
                addresses = geocoder.getFromLocation(
                        latitude,
                        longitude,
                        // on utilise qu'un seul résultat
                        1);
            }
            catch (IOException ioException) {
                // Erreur réseau
                errorMessage = "Service Indisponible";
                Log.e(TAG, errorMessage, ioException);
            } catch (IllegalArgumentException illegalArgumentException) {
                // latitude ou longitude non valide
                errorMessage = "Latitude ou Longitude non valide";
                Log.e(TAG, errorMessage + ". " +
                        "Latitude = " + latitude +
                        ", Longitude = " +
                        longitude, illegalArgumentException);
            }
            //
            // 1.2/ FIN Cas Utilisation des Coordonnées
            //
        }
        else{
            errorMessage = "Type Inconnu";
            Log.e(TAG, errorMessage);
        }
        //
        // FIN TRAITEMENT DES DEUX CAS -Utilisation du nom de Lieu pour le geocodage ELSE Utilisation des coordonnées
        //


        //
        // 2/ RECUPERATION RECEPTEUR: Recupérer le receveur(objet Eventlistener) d'où tout a commencé
        //
        resultReceiver = intent.getParcelableExtra(Constants.RECEIVER);
        //
        // FIN 2/ RECUPERATION RECEPTEUR
        //




        //
        // 3/ Gestion de la liste d'adresses retournées
        //

        //
        // Traitement de cas d'une *Liste NON vide* d'adresses: y trouver une liste d'adresses
        // et leur Affichage avec delivery to receiver
        //
        if (addresses != null && addresses.size() != 0 ) {
            for (Address address : addresses) {
                // Log pour afficher l'adresse d'une ligne
                String outputAddress = "";
                for (int i = 0; i <= address.getMaxAddressLineIndex(); ++i) {
                    outputAddress += " --- " + address.getAddressLine(i);
                }
                Log.e(TAG, outputAddress);
            }

            // On Recupere la premiere adresse de la liste
            Address address = addresses.get(0);
            // Preparation de l'adresse lisible
            // pour que nous puissions obtenir l'adresse
            // dans un affichage lisible

            //Creation d'une liste de lignes d'adresse à partir de l'address obtenue
            ArrayList<String> addressFragments = new ArrayList<>();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); ++i) {
                addressFragments.add(address.getAddressLine(i));
            }
            Log.i(TAG, "Address Trouve");
            deliverResultToReceiver(Constants.SUCCESS_RESULT,
                    TextUtils.join(System.getProperty("line.separator"),
                            addressFragments),address);
        }
        //
        // Traitement de cas d'une *Liste vide* d'adresses: Affichage d'une Erreur comme message
        //
        else {
            if (errorMessage.isEmpty()) {
                errorMessage = "Inconnu " ;
                Log.e(TAG, errorMessage);
            }
            deliverResultToReceiver(Constants.FAILURE_RESULT,
                    errorMessage,null);
        }
        //
        // FIN 3/ Gestion de la liste d'adresses retournées
        //
    }
    //
    // 4/ Renvoie au Receiver(objet Eventlistener) d'où tout a commencé
    //
    private void deliverResultToReceiver(int resultCode,
                                         String message,Address lAddress) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constants.RESULT_ADDRESS, lAddress);
        bundle.putString(Constants.RESULT_DATA_KEY, message);
        resultReceiver.send(resultCode, bundle);
    }
}
