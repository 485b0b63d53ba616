/*
 * Collects the application's shared constants: intent extra and result keys and codes for the
 * geocoding service, user-facing French messages, web-service endpoint URLs and string keys. All
 * are static final, so GeocodeAddressIntentService and CommonUtilities read them directly without
 * creating an instance.
 */
package app.isc.sn.spv.Utilities;

/*Noms codes et valeures constantes pour notre application*/

public class Constants {

    /**
     * Le nom du package de notre application
     */
    public static final String PACKAGE_NAME = "app.isc.sn.spv" ;

    /**
     * Selects the branch in GeocodeAddressIntentService: 1 looks up by place name, 2 by latitude
     * and longitude; the service reads a missing extra as 0, which matches neither and ends in the
     * unknown-type failure.
     */
    public static final int USE_ADDRESS_NAME = 1;
    public static final int USE_ADDRESS_LOCATION = 2;

    /**
     * Result codes handed to ResultReceiver.send: with 0 the bundle carries the joined address
     * lines and the Address, with 1 only the error message and a null Address.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    /**
     * Extra and bundle keys are prefixed with PACKAGE_NAME, so FETCH_TYPE_EXTRA is
     * "app.isc.sn.spv.FETCH_TYPE_EXTRA"; sender and service must both use these same constants.
     */
    public static final String FETCH_TYPE_EXTRA =
            PACKAGE_NAME +".FETCH_TYPE_EXTRA";
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME +
            ".RESULT_DATA_KEY";

    public static final String RESULT_ADDRESS = PACKAGE_NAME +
            ".RESULT_ADDRESS";
    public static final String LOCATION_NAME_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_NAME_DATA_EXTRA";
    public static final String LOCATION_LATITUDE_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_LATITUDE_DATA_EXTRA";
    public static final String LOCATION_LONGITUDE_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_LONGITUDE_DATA_EXTRA";


   public static final String MESSAGE_CONNEXION_KO =  "Les identifiants renseignés sont incorrects !" ;
   public static final String MESSAGE_CONNEXION_OK =  "Connexion réussie !" ;
   public static final String MESSAGE_POINTAGE_KO =  "Erreur de pointage - Veuillez réessayer plus tard!" ;
   public static final String MESSAGE_POINTAGE_OK =  "Votre Pointage a été pris en compte" ;
    /**
     * Shown by CommonUtilities.showMessageLogout, whose OUI button clears all default shared
     * preferences before starting the given intent.
     */
    public static final String MESSAGE_LOG_OUT =  "Voulez-vous quitter l'application ?" ;

    // Adresse du service web SPV: la propriété "spv.url" la remplace (tests, stand-in)
    public static final String URL_BASE = System.getProperty("spv.url", "https://192.168.1.149/SPV/webservices/");
    /**
     * Each endpoint is URL_BASE with a path appended, so setting the spv.url system property moves
     * all five together.
     */
    public static final String URL_APPLI_SPV = URL_BASE+"logUser";
    public static final String URL_APPLI_GET_POINTAGE_SPV = URL_BASE+"getPointages";
    public static final String URL_APPLI_POINTAGE_SPV = URL_BASE+"addPointage";
    public static final String URL_APPLI_DEMANDE_ABSENCE_SPV = URL_BASE+"newAbsence";
    public static final String URL_APPLI_GET_ABSENCES_SPV = URL_BASE+"getAbsences";


    public static final String PASSWORD_VALUE = "PASSWORD_SPV" ;
    public static final String LOGIN_VALUE = "LOGIN_SPV" ;

    public static final String LOGIN_OK = "LOGIN_OK" ;

    public static final String ID_SALARIE = "id_salarie" ;
    public static final String ID_EMPLOYEUR = "id_employeur" ;
    public static final String ID_RESPONSABLE = "id_responsable" ;
    public static final String NOM = "nom_salarie" ;
    public static final String PRENOM = "prenom_salarie" ;

    public static final String POINTAGES = "lespointages" ;

    public static final String MESSAGE_NEW_ABSENCE_DEMAND = "Voulez-vous Envoyer cette demande ?";

    public static final String MESSAGE_ABSENCES_KO =  "Erreur  - Veuillez réessayer plus tard!" ;
    public static final String ABSENCES = "lesAbsences" ;


}
