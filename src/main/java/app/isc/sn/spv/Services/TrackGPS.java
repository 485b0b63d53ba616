/*
 * Keeps the device's current position for whoever builds it. Construction reads the location
 * service and, when location is switched on, registers this object for updates, GPS first and
 * network as well while no fix has been found, seeding the position from that provider's last
 * known fix. Later updates overwrite the held position until stopUsingGPS unregisters the
 * listener. Callers test canGetLocation or read the coordinates, which fall back to 0 without a
 * fix, and can offer the location settings through showSettingsAlert.
 */
package app.isc.sn.spv.Services;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import app.isc.sn.spv.R;
import app.isc.sn.spv.Utilities.CommonUtilities;

/*Position de l'appareil: par le GPS, sinon par le réseau,
tenue à jour tant que le suivi est en cours*/
public class TrackGPS implements LocationListener {

    // Distance minimale entre deux mises à jour (en mètres)
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    // Temps minimal entre deux mises à jour (1 minute)
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;

    private final Context mContext;
    protected LocationManager locationManager;
    /**
     * Null until a fix arrives, either a provider's last known location or an update;
     * canGetLocation and both coordinate getters derive from it.
     */
    private Location location;

    public TrackGPS(Context context) {
        this.mContext = context;
        // Registration happens during construction, so an instance that found an enabled provider
        // keeps receiving updates until stopUsingGPS is called.
        getLocation();
    }

    private void getLocation() {
        // Fetched before the enabled check, so stopUsingGPS has a manager to call even when
        // location is off.
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (!CommonUtilities.isLocationEnabled(mContext)) {
            return;
        }
        try {
            // GPS d'abord, sinon le réseau
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // The null check makes network a fallback: once GPS yields a last known fix,
                // network is skipped, but if GPS is disabled or has no fix yet, network is
                // registered too, and both may then feed onLocationChanged.
                if (location == null && locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            // Without location permission the request throws; the position then stays null and the
            // getters return 0.
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // 0 is returned when no fix exists, so a caller that skips canGetLocation gets the point
        // 0, 0.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /*Propose d'ouvrir les paramètres de localisation*/
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("LOCALISATION");
        alertDialog.setIcon(R.drawable.ic_alert_dialog);
        alertDialog.setMessage("La localisation n'est pas activée. Voulez-vous ouvrir les paramètres ?");
        alertDialog.setPositiveButton("PARAMETRES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        // No listener is given, so ANNULER only dismisses the dialog.
        alertDialog.setNegativeButton("ANNULER", null);
        alertDialog.show();
    }

    /*Arrêt du suivi de la position*/
    public void stopUsingGPS() {
        if (locationManager != null) {
            // removeUpdates drops every registration of this listener, GPS and network alike.
            locationManager.removeUpdates(TrackGPS.this);
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // Each update replaces the fix outright, whichever provider sent it; no accuracy or age
        // comparison is made.
        location = newLocation;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
