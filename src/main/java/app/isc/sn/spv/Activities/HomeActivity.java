/*
 * Shows the signed-in employee's name, codes and last four clock-in/clock-out records, and sends a
 * new clock record with GPS coordinates and Wi-Fi details when the button is pressed. onCreate
 * resolves the employer and employee ids from the launching intent and stored preferences, binds
 * the views and starts a background POST for recent records. onResume starts the same request
 * again, while onPostResume first paints whatever record list is cached in preferences. Each
 * response is parsed into the shared typePointage and datePointage arrays and written into four
 * fixed rows through the P and TP arrays, which getMyViews must fill first. The gps field is
 * replaced by every location lookup, and the latest instance is stopped in onDestroy.
 */
package app.isc.sn.spv.Activities;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.isc.sn.spv.R;
import app.isc.sn.spv.Services.TrackGPS;
import app.isc.sn.spv.Utilities.CommonUtilities;
import app.isc.sn.spv.Utilities.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation only tells lint that API level N is targeted; it does not stop the class from
 * running on older devices.
 */
@TargetApi(Build.VERSION_CODES.N)
public class HomeActivity extends AppCompatActivity{

    TextView id_and_userName, lastConnexion ;

    TextView longitude, latitude, maVille;
    ProgressBar locProgressBar ,progressBar;
    Button btnPointage;
    ProgressDialog pDialog;
    private TrackGPS gps;
    ImageView imgLocation;
    /**
     * Boxed coordinates of the last clock attempt; both are set to 0.0 when no location is
     * available.
     */
    Double longi, lati; // Longitude & Latitude
    /**
     * Used as the tag for every Log.d call in this class.
     */
    private static final String TAG = "La Longitude ";
    /**
     * Read once in onCreate from the current Wi-Fi connection and reused for every clock request.
     */
    String macAdress;
    /**
     * Raw int from WifiInfo, sent to the server as its decimal string form.
     */
    int ipAddress;

    public Calendar cal;

    /**
     * pointagesJson ends up holding the cached record array text from preferences, whatever the
     * intent carried.
     */
    String nom, prenom, id_employeur, id_salarie, pointagesJson;
    /**
     * Keeps the array from the last successful clock response.
     */
    JSONArray pointageArray;


    TextView P1, P2, P3, P4 ;
    TextView TypeP1, TypeP2, TypeP3, TypeP4 ;
    TextView title_tab ;
    /**
     * TP and P let the loops address the four type and date rows by index; they stay null until
     * getMyViews copies the individual fields in, so every rendering path calls it before writing.
     */
    TextView[] TP = new TextView[4];
    TextView[] P = new TextView[4];

    /**
     * Shared by all rendering paths; after a parse they hold the raw type_entree and date_pointage
     * of rows 0 to 3.
     */
    String[] typePointage = new String[4];
    String[] datePointage = new String[4];

    /**
     * sdf parses the server timestamp; formatter re-renders it with the full month name in the
     * default locale. A string that does not match sdf throws, is caught per row, and leaves that
     * row's date view unchanged.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy HH:mm:ss");

    /**
     * Scratch field reused by every loop; only meaningful right after its parse.
     */
    Date parsedDate = null;

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Extras may be absent, so every read from them is guarded by the null check.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nom = extras.getString("nom_salarie");
            prenom = extras.getString("prenom_salarie");
            // String.valueOf on a missing extra yields the text "null", not a null reference.
            id_employeur = String.valueOf(extras.getString("id_employeur"));
            id_salarie = String.valueOf(extras.getString("id_salarie"));
            pointagesJson = String.valueOf(extras.getString("lespointages"));
        }

        // Must run before any method that writes into views, since it assigns all view fields.
        findViewsById();

        // Ids are replaced from preferences at once, so the header shows stored ids while nom and
        // prenom come only from the intent.
        id_salarie = CommonUtilities.LoadPreferences("id_salarie", getApplicationContext());
        id_employeur = CommonUtilities.LoadPreferences("id_employeur",getApplicationContext());


        showIdNameLastConnexionUser(id_employeur, id_salarie);

        Log.d(TAG, "onCreate - IDS: " + id_salarie + "--" + id_employeur);
        // Wi-Fi details are captured once here and never refreshed during the activity's life.
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        macAdress = wInfo.getMacAddress();
        ipAddress = wInfo.getIpAddress();

        // Besides filling the coordinate views, this creates the first TrackGPS held in gps, which
        // onDestroy later stops.
        showAdress();

        // Final resolution: preferences first, then intent extras override whenever a bundle
        // exists, even if a key was missing and became "null".
        id_salarie = CommonUtilities.LoadPreferences("id_salarie", getApplicationContext());
        id_employeur = CommonUtilities.LoadPreferences("id_employeur",getApplicationContext());
        if (extras != null) {
            id_employeur = String.valueOf(extras.getString("id_employeur"));
            id_salarie = String.valueOf(extras.getString("id_salarie"));
            pointagesJson = String.valueOf(extras.getString("lespointages"));
        }
        // The record list always comes from preferences, replacing any value taken from the
        // intent.
        pointagesJson = CommonUtilities.LoadPreferences("lespointages",getApplicationContext());

        System.out.println("verification "+id_employeur+" --"+id_salarie+" --"+pointagesJson);

        // First fetch of recent records; onResume starts another request right after, and
        // whichever response arrives last decides the rows.
        getPointageRequest(id_employeur, id_salarie);

        btnPointage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("---------------------- INSIDE POINTAGE BUTTON ---------------------");
                // Each press builds a fresh TrackGPS, replacing the instance stored by showAdress.
                gps = new TrackGPS(HomeActivity.this);

                //check the network connection
                if (!isOnline(getApplicationContext())) {
                    CommonUtilities.showAlertMessage("Vous n'etes pas connecté à Internet", HomeActivity.this);
                } else if (gps.canGetLocation()) {

                    //Pointage des Données MAP
                    pDialog = ProgressDialog.show(HomeActivity.this, "", "Enregistrement en cours...", false, false);

                    longi = gps.getLongitude(); // pour avoir la longitude
                    lati = gps.getLatitude(); // pour avoir la latitude

                    // Ids are re-read from preferences on every press, so clock records carry the
                    // stored ids even when onCreate took them from the extras.
                    id_salarie = CommonUtilities.LoadPreferences("id_salarie", getApplicationContext());
                    id_employeur = CommonUtilities.LoadPreferences("id_employeur",getApplicationContext());

                    //Tracking des donnees GPS (coordinates cut to at most 9 characters)
                    String latiText = String.valueOf(lati);
                    String longiText = String.valueOf(longi);
                    // Each coordinate text is cut to nine characters, e.g. 12.3456789012 is sent
                    // as "12.345678" and -17.4676861 as "-17.46768"; Math.min lets shorter text
                    // such as "0.0" pass unchanged.
                    sendPointageRequest(id_employeur, id_salarie, latiText.substring(0, Math.min(9, latiText.length())), longiText.substring(0, Math.min(9, longiText.length())), String.valueOf(ipAddress), macAdress);


                } else {

                    // Can't get location.
                    // GPS or network is not enabled.
                    gps.showSettingsAlert();
                    // Without a location the record is still sent, with both coordinates as the
                    // text "0.0".
                    lati = 0.0; // pour avoir la latitude
                    longi = 0.0; // pour avoir la longitude
                    pDialog = ProgressDialog.show(HomeActivity.this, "", "Enregistrement en cours...", false, false);
                    id_salarie = CommonUtilities.LoadPreferences("id_salarie", getApplicationContext());
                    id_employeur = CommonUtilities.LoadPreferences("id_employeur",getApplicationContext());
                    //Tracking des donnees GPS
                    sendPointageRequest(id_employeur, id_salarie, String.valueOf(lati), String.valueOf(longi), String.valueOf(ipAddress), macAdress);
                }
            }
        });



        // Onclick on imageView and call to show Geolocation on textviews based on Longitude and Latitude received
        imgLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner shown here is hidden again at the end of showAdress.
                locProgressBar.setVisibility(View.VISIBLE);
                System.out.println("------------------- INSIDE IMAGE GEOLOC ------------------------");
                showAdress();
            }
        });



    } // end OnCreate()


    /**
     * Fills the header with the device's current time as the last connection, the name followed by
     * the ids in the form "(M" + employer + "P" + employee + ")", e.g. employer 3 and employee 15
     * give "(M3P15)", and the table title; a null nom or prenom prints as "null".
     */
    private void showIdNameLastConnexionUser(String employeur_id, String salarie_id) {

        /* Calendar for display today time  */
        cal = Calendar.getInstance(); SimpleDateFormat df = new SimpleDateFormat(" dd-MM-yyyy à HH:mm:ss");
        String formatDf = " Le "+df.format(cal.getTime());
        lastConnexion.setText(formatDf);

        id_and_userName.setText(nom+" "+ prenom + " (M"+ employeur_id + "P"+ salarie_id +")"  );

        title_tab.setText("MES DERNIERS POINTAGES");

    }

    /**
     * Posts one clock record off the UI thread and then refreshes the four rows from the server's
     * reply. The argument order matters: execute passes latitude at index 2 and longitude at index
     * 3.
     */
    private void sendPointageRequest(String id_employeur, String id_salarie, String lati, String longi, String ipAdress, String macAdress) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void,String>
        {

                @Override
                protected String doInBackground(String... params) {



                    String paramIdEmployeur = params[0];
                    String paramIdSalarie = params[1];
                    // Indices 3 and 2 match the execute call below, so longitude and latitude are
                    // not swapped.
                    String paramLongitude = params[3];
                    String paramLatitude = params[2];
                    String paramIPAdress = params[4];
                    String paramMacAdress = params[5];

                    HttpClient httpClient = new DefaultHttpClient();

                    // Form-encoded POST; the six field names below are what the server reads.
                    HttpPost httpPost = new HttpPost(Constants.URL_APPLI_POINTAGE_SPV);

                    BasicNameValuePair idEmployeurBasicNameValuePair = new BasicNameValuePair("paramIdEmployeur", paramIdEmployeur);
                    BasicNameValuePair idSalarieBasicNameValuePAir = new BasicNameValuePair("paramIdSalarie", paramIdSalarie);
                    BasicNameValuePair longitudeBasicNameValuePair = new BasicNameValuePair("paramLongitude", paramLongitude);
                    BasicNameValuePair latitudeBasicNameValuePAir = new BasicNameValuePair("paramLatitude", paramLatitude);
                    BasicNameValuePair ipAdressBasicNameValuePair = new BasicNameValuePair("paramIPAdress", paramIPAdress);
                    BasicNameValuePair macAdressBasicNameValuePAir = new BasicNameValuePair("paramMacAdress", paramMacAdress);


                    List<NameValuePair> nameValuePairList = new ArrayList<>();
                    nameValuePairList.add(idEmployeurBasicNameValuePair);
                    nameValuePairList.add(idSalarieBasicNameValuePAir);
                    nameValuePairList.add(longitudeBasicNameValuePair);
                    nameValuePairList.add(latitudeBasicNameValuePAir);
                    nameValuePairList.add(ipAdressBasicNameValuePair);
                    nameValuePairList.add(macAdressBasicNameValuePAir);


                    // Every failure, whether encoding, protocol or I/O, is logged and falls
                    // through to return null, which onPostExecute turns into the generic error
                    // message.
                    try {
                        //Entity allow to encode the url with argument content
                        UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
                        httpPost.setEntity(urlEncodedFormEntity);

                        try {
                            HttpResponse httpResponse = httpClient.execute(httpPost);
                            InputStream inputStream = httpResponse.getEntity().getContent();
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                            StringBuilder stringBuilder = new StringBuilder();

                            String bufferedStrChunk = null;

                            // readLine drops line breaks, so a multi-line body is joined into one
                            // line, which does not change JSON.
                            while((bufferedStrChunk = bufferedReader.readLine()) != null) {
                                stringBuilder.append(bufferedStrChunk);
                            }
                            bufferedReader.close();
                            // Each call builds its own client, whose connection manager is shut
                            // down once the body is read.
                            httpClient.getConnectionManager().shutdown();

                            return stringBuilder.toString();

                        } catch (ClientProtocolException cpe) {
                            System.out.println("First Exception caz of HttpResponese :" + cpe);
                            cpe.printStackTrace();
                        } catch (IOException ioe) {
                            System.out.println("Second Exception caz of HttpResponse :" + ioe);
                            ioe.printStackTrace();
                        }

                    } catch (UnsupportedEncodingException uee) {
                        System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
                        uee.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // Dismissed before the result is inspected, so the dialog closes on every
                    // outcome, including null.
                    pDialog.dismiss();

                    //On utilise ce resultat

                    System.out.println("Pointage: resultat from server :"+ result );

                    if (result == null)
                    {
                        CommonUtilities.showMessage("Erreur de pointage - Veuillez réessayer plus tard!", HomeActivity.this);

                    } else {

                    // try get json Object : message & statut, and lespointages ;

                        try {
                            JSONObject jsonRootObject = new JSONObject(result);

                            String codeRetour = jsonRootObject.optString("statut");
                            System.out.println(codeRetour);
                            System.out.println(result);

                            // Only the literal "KO" counts as failure; optString returns an empty
                            // string for a missing key, so a reply without statut is treated as
                            // success.
                            if (codeRetour != null && codeRetour.equals("KO"))
                            {
                                CommonUtilities.showMessage("Les identifiants renseignés sont incorrects !", HomeActivity.this);
                            }
                            else {
                                // success response !
                                String messageOK = jsonRootObject.optString("message");
                                System.out.println(messageOK);
                                CommonUtilities.showSuccessMessage("Votre Pointage a été pris en compte", HomeActivity.this);
                                // The success body nests the data: its lespointages field holds
                                // JSON object text whose own lespointages key is the array. A
                                // missing field gives an empty string, the constructor throws, and
                                // the catch below runs after the success message was already
                                // shown.
                                JSONObject pointages = new JSONObject(jsonRootObject.optString("lespointages"));
                                pointageArray = pointages.getJSONArray("lespointages");
                                System.out.println("jsonArray"+pointageArray.toString());

                                getMyViews();

                                // Exactly four rows are filled; if the array is shorter,
                                // getJSONObject throws at the first missing index, so earlier rows
                                // are updated and later ones keep their old text.
                                for (int i = 0; i < 4; i++ )
                                {
                                    typePointage[i] = pointageArray.getJSONObject(i).getString("type_entree");
                                    System.out.println("Type Pointage "+typePointage[i]);
                                    datePointage[i] = pointageArray.getJSONObject(i).getString("date_pointage");
                                    System.out.println("Date Poinatge "+datePointage[i]);

                                    // On convertit simple date yyyy-MM-dd HH:mm:ss en dd-MMMM-yyyy HH:mm:ss
                                    // pour un affichage nickel ;
                                    try
                                    {
                                        parsedDate = sdf.parse(datePointage[i]);
                                        P[i].setText(formatter.format(parsedDate));
                                    }
                                    catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }


                                    // Types other than IN and OUT leave the row's type view
                                    // untouched.
                                    if (typePointage[i] != null && typePointage[i].equals("IN")) {
                                        TP[i].setText("Entrée");
                                        TP[i].setTextColor(getResources().getColor(R.color.colorGreen));
                                    } else if (typePointage[i] != null && typePointage[i].equals("OUT")) {
                                        TP[i].setText("Sortie");
                                        TP[i].setTextColor(getResources().getColor(R.color.colorRed));
                                    }

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    // The button is made visible after every reply, whatever its outcome.
                    btnPointage.setVisibility(View.VISIBLE);
                }

                protected void onProgressUpdate(Integer... progress)
                {
                    progressBar.setProgress(progress[0]);
                }
            }

            SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
            sendPostReqAsyncTask.execute(id_employeur, id_salarie, lati, longi, ipAdress, macAdress);
        }

    /**
     * Fetches the recent records for the given ids. Unlike the clock reply, this response carries
     * the array directly under the top-level lespointages key.
     */
    private void getPointageRequest(String id_employeur, String id_salarie){

        class RetrieveData extends AsyncTask<String, Void,String>
        {
            @Override
            protected String doInBackground(String... params) {
                String paramIdEmployeur = params[0];
                String paramIdSalarie = params[1];
                Log.d(TAG, "id_employeur: "+ params[0]);
                Log.d(TAG, "id_salarie: "+ params[1]);

                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(Constants.URL_APPLI_GET_POINTAGE_SPV);

                BasicNameValuePair idEmployeurBasicNameValuePair = new BasicNameValuePair("paramIdEmployeur", paramIdEmployeur);
                BasicNameValuePair idSalarieBasicNameValuePAir = new BasicNameValuePair("paramIdSalarie", paramIdSalarie);

                List<NameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(idEmployeurBasicNameValuePair);
                nameValuePairList.add(idSalarieBasicNameValuePAir);

                try {
                    //Entity allow to encode the url with argument content
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
                    httpPost.setEntity(urlEncodedFormEntity);

                    try {
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();

                        String bufferedStrChunk = null;

                        while((bufferedStrChunk = bufferedReader.readLine()) != null) {
                            stringBuilder.append(bufferedStrChunk);
                        }
                        bufferedReader.close();
                        httpClient.getConnectionManager().shutdown();

                        return stringBuilder.toString();

                    } catch (ClientProtocolException cpe) {
                        System.out.println("First Exception caz of HttpResponese :" + cpe);
                        cpe.printStackTrace();
                    } catch (IOException ioe) {
                        System.out.println("Second Exception caz of HttpResponse :" + ioe);
                        ioe.printStackTrace();
                    }

                } catch (UnsupportedEncodingException uee) {
                    System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
                    uee.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // On utilise ce resultat
                System.out.println("HOME resultat from server :"+ pointagesJson );
                Log.d(TAG, "onPostExecute: "+ result );


                Log.d(TAG, "id employeur: "+ id_employeur);
                Log.d(TAG, "id salarie: "+ id_salarie);
                // A null result, from any network or encoding failure, shows the same message as a
                // failed clock attempt.
                if (result == null)
                {
                    CommonUtilities.showMessage("Erreur de pointage - Veuillez réessayer plus tard!", HomeActivity.this);

                } else {
                    try {
                        JSONArray jsonArrayNotPointage = new JSONObject(result).getJSONArray("lespointages");

                        getMyViews();

                        // Same four-row rule as the clock reply: a shorter array stops at the
                        // first missing index, and the JSONException is caught below.
                        for (int i = 0; i < 4; i++) {
                            typePointage[i] = jsonArrayNotPointage.getJSONObject(i).getString("type_entree");
                            datePointage[i] = jsonArrayNotPointage.getJSONObject(i).getString("date_pointage");

                            try {
                                parsedDate = sdf.parse(datePointage[i]);
                                P[i].setText(formatter.format(parsedDate));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                            if (typePointage[i] != null && typePointage[i].equals("IN")) {
                                TP[i].setText("Entrée");
                                TP[i].setTextColor(getResources().getColor(R.color.colorGreen));
                            } else if (typePointage[i] != null && typePointage[i].equals("OUT")) {
                                TP[i].setText("Sortie");
                                TP[i].setTextColor(getResources().getColor(R.color.colorRed));
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            protected void onProgressUpdate(Integer... progress)
            {
                progressBar.setProgress(progress[0]);
            }
        }
        RetrieveData retrieveData = new RetrieveData();
        retrieveData.execute(id_employeur, id_salarie);

    }

        /**
         * Renders from a bare JSON array string and writes date_pointage as received, without the
         * sdf and formatter conversion used elsewhere.
         */
        private void getPointageRequest(String mesPointages){
            try {
                JSONArray jsonArray = new JSONArray(mesPointages);
                // Reading index 0 first means an empty array throws before any view is touched.
                System.out.println("STARTING JSOSN "+ jsonArray.getJSONObject(0));

                getMyViews();

                for (int i = 0; i < 4; i++ )
                {
                    typePointage[i] = jsonArray.getJSONObject(i).getString("type_entree");
                    System.out.println("Type Pointage "+typePointage[i]);
                    datePointage[i] = jsonArray.getJSONObject(i).getString("date_pointage");
                    System.out.println("Date Poinatge "+datePointage[i]);
                    P[i].setText(datePointage[i]);

                    if (typePointage[i] != null && typePointage[i].equals("IN")) {
                        TP[i].setText("Entrée");
                        TP[i].setTextColor(getResources().getColor(R.color.colorGreen));
                    } else if (typePointage[i] != null && typePointage[i].equals("OUT")) {
                        TP[i].setText("Sortie");
                        TP[i].setTextColor(getResources().getColor(R.color.colorRed));
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    /**
     * Binds every view; both progress bars start hidden with GONE, so they take no layout space
     * until shown. The row views are bound only to individual fields here.
     */
    private void findViewsById() {

        id_and_userName = findViewById(R.id.ID_Name_User);
        lastConnexion = findViewById(R.id.lastConnexion);

        longitude = findViewById(R.id.lng);
        latitude = findViewById(R.id.lat);
        maVille = findViewById(R.id.ville);

        imgLocation = findViewById(R.id.imgLoc);
        progressBar = findViewById(R.id.myProgrssBar);
        progressBar.setVisibility(View.GONE);
        locProgressBar = findViewById(R.id.locProgressBar);
        locProgressBar.setVisibility(View.GONE);

        btnPointage = findViewById(R.id.btnPointage);


        title_tab = findViewById(R.id.title_tab);
        P1 = findViewById(R.id.firstPointage);
        TypeP1 = findViewById(R.id.typeFirstPointage);
        P2 = findViewById(R.id.secondPointage);
        TypeP2 = findViewById(R.id.typeSecondPointage);
        P3 = findViewById(R.id.thirdPointage);
        TypeP3 = findViewById(R.id.typeThirdPointage);
        P4 = findViewById(R.id.fourPointage);
        TypeP4 = findViewById(R.id.typeFourPointage);
    }


    /**
     * Copies the row fields into the arrays in display order, index 0 being the first row;
     * repeating the call has no further effect.
     */
    private void getMyViews() {

        TP[0] = TypeP1;
        TP[1] = TypeP2;
        TP[2] = TypeP3;
        TP[3] = TypeP4;
        P[0] = P1;
        P[1] = P2;
        P[2] = P3;
        P[3] = P4;

    }


    @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Both handled items share this switch, and any other id falls through to the final
            // return.
            int id = item.getItemId();

            switch (id) {
                case R.id.log_out:
                    // For logout the intent is built with NEW_TASK and CLEAR_TOP and handed to
                    // CommonUtilities.showMessageLogout instead of being started here.
                    Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);

                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    CommonUtilities.showMessageLogout(this, loginIntent);

                    return true;

                case R.id.mes_absences:
                    // Both branches open NewAbsence; when offline a message is shown first.
                    if (!isOnline(getApplicationContext())) {
                        CommonUtilities.showMessage("Erreur de Connexion", HomeActivity.this);
                        Intent intentAbsence = new Intent(getApplicationContext(), NewAbsence.class);
                        startActivity(intentAbsence);
                    } else {
                        Intent intentAbsence = new Intent(getApplicationContext(), NewAbsence.class);
                        startActivity(intentAbsence);
                    }
                    break;

            }

            // Every item is reported as handled, including ids the switch does not match.
            return true;
        }

        /**
         * True only when an active network exists and is connected or connecting; no active
         * network gives false.
         */
        public boolean isOnline(Context ctx) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }

    /**
     * Runs after onResume, so the cached rows appear at once while the request started in onResume
     * is still in flight; its reply overwrites them later. An empty or malformed cached string
     * throws JSONException, which is caught, and nothing is painted.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        pointagesJson = CommonUtilities.LoadPreferences("lespointages",getApplicationContext());


        JSONArray jsonArray = null;
        try {

            jsonArray = new JSONArray(pointagesJson);
            System.out.println("debug 2 "+jsonArray);

            // Reading index 0 before the loop means an empty cached array throws before getMyViews
            // runs.
            System.out.println("debug 3"+jsonArray.getJSONObject(0).getString("type_entree"));

            getMyViews();

            for (int i = 0; i < 4; i++ )
            {
                typePointage[i] = jsonArray.getJSONObject(i).getString("type_entree");
                System.out.println("Type Pointage "+typePointage[i]);
                datePointage[i] = jsonArray.getJSONObject(i).getString("date_pointage");
                System.out.println("Date Poinatge "+datePointage[i]);

                // On convertit simple date yyyy-MM-dd HH:mm:ss en dd-MMMM-yyyy HH:mm:ss
                    // pour un affichage nickel ;
                    try
                    {
                        parsedDate = sdf.parse(datePointage[i]);
                        P[i].setText(formatter.format(parsedDate));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                if (typePointage[i] != null && typePointage[i].equals("IN")) {
                    TP[i].setText("Entrée");
                    TP[i].setTextColor(getResources().getColor(R.color.colorGreen));
                } else if (typePointage[i] != null && typePointage[i].equals("OUT")) {
                    TP[i].setText("Sortie");
                    TP[i].setTextColor(getResources().getColor(R.color.colorRed));
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
        protected void onResume() {
            super.onResume();
            // Re-fetches with the ids resolved in onCreate each time the activity returns to the
            // foreground, including right after creation.
            getPointageRequest(id_employeur, id_salarie);
        }

        @Override
        protected void onPause() {
            super.onPause();

        }

        @Override
        protected void onStart() {
            super.onStart();
            // Only a warning; the activity and its requests carry on regardless.
            if (!isOnline(getApplicationContext())) {
                CommonUtilities.showMessage("Ooops ! Ooops !\n \nVerifiez votre Connexion SVP", HomeActivity.this);
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Stops only the most recent TrackGPS, since every location lookup replaces the field.
            gps.stopUsingGPS();
        }


        @Override
        public void onBackPressed() {
            super.onBackPressed();
            // Runs after the default back handling has already been applied.
            showAdress();
        }

        /**
         * Writes the current longitude and latitude into their views and hides the city view, or,
         * when no location is available, lets TrackGPS show its settings alert. Each call replaces
         * the gps field with a new instance.
         */
        public void showAdress() {
            gps = new TrackGPS(HomeActivity.this);


            if (gps.canGetLocation()) {
                longitude.setText("Longitude : " + String.valueOf(gps.getLongitude()));
                latitude.setText("Latitude : " + String.valueOf(gps.getLatitude()));
                maVille.setVisibility(View.GONE);

            } else {
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
            }
            // Hidden in both branches, and with INVISIBLE rather than GONE, so the bar keeps its
            // layout space.
            locProgressBar.setVisibility(View.INVISIBLE);
        }

    }
