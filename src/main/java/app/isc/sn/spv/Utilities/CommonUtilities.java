package app.isc.sn.spv.Utilities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import app.isc.sn.spv.R;

public class CommonUtilities {

    /*Verifie si un champs d'un formulaire est vide*/
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isEmptyField(String fieldContent)
    {
        if(fieldContent.equals("") || fieldContent.isEmpty())
            return true ;
        else return false ;
    }

    /*Affichage d'un message simple sous forme de Alert*/
    public static void showMessage(String message, Context context)
    {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.setMessage(message);
        alertBox.setPositiveButton("Ok",null);
        alertBox.show();
    }

    public static void showAlertMessage(String message, Context context)
    {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.setMessage(message);
        alertBox.setTitle("ATTENTION");
        alertBox.setIcon(android.R.drawable.ic_delete);
        alertBox.setPositiveButton("Ok",null);
        alertBox.show();
    }

    public static void showSuccessMessage(String message, Context context)
    {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.setMessage(message);
        alertBox.setTitle("SUCCES");
        alertBox.setIcon(R.drawable.ic_validation_ok);
        alertBox.setPositiveButton("OK", null);
        alertBox.show();
    }

    public static void showInfoMessage(String message, Context context)
    {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.setMessage(message);
        alertBox.setTitle("INFORMATION");
        alertBox.setIcon(R.drawable.ic_alert_dialog);
        alertBox.setPositiveButton("Ok",null);
        alertBox.show();
    }

    /*Affichage de Message de déconnexion avec ouverture d'activité depart*/
    public static void showMessageLogout(final Context context, final Intent intent)
    {

        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.setMessage(Constants.MESSAGE_LOG_OUT);
        alertBox.setPositiveButton("OUI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearPreferences(context.getApplicationContext());
                context.startActivity(intent);
            }
        });
        alertBox.setNegativeButton("NON", null);
        alertBox.show();
    }

    /*Fonction pour tester si la localisation est activée pour l'appareil*/
    public static boolean isLocationEnabled(final Context context) {
        // Notre variable retourné
        boolean isEnabled = true ;
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        ///si android >= KitKat
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                //On obtient les détails de sécurité de la position pour le mode_location
                locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // Si la Valeur obtenu est LOCATION_MODE_OFF->Pas d'activation de la location alors on retourne false
            if( ! (locationMode==Settings.Secure.LOCATION_MODE_OFF)) isEnabled = true ;
            else isEnabled = false ;

        } else {
            /*Si SDK de android < KitKat verification à partir du fournisseur de localisation*/
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isEnabled = !TextUtils.isEmpty(locationProviders);
        }
        return isEnabled;
    }

    /*Sauveagrade de Données*/
    public static  void SavePreferences(String key, String value, Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /*Récuperation de données à partir de la memoire locale*/
    public static String LoadPreferences(String key, Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(key, null);
    }

    /*Supprimer Toutes les Données Actuelles des préférences utilisateurs*/
    public static void clearPreferences(Context applicationContext) {
        SharedPreferences appLocalDatabase=
                PreferenceManager.getDefaultSharedPreferences(applicationContext);

        SharedPreferences.Editor appLocalDatabaseEditor = appLocalDatabase.edit(); //.edit() method helps to
        // update contents in shared preference.
        appLocalDatabaseEditor.clear();// with the help of .clear() method, we can remove all data
        //  from the shared preferences.
        appLocalDatabaseEditor.commit();// finally by calling .commit() method, we can save changes.
    }



}
