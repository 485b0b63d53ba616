/*
 * Shows a login form prefilled from stored preferences, and on button press checks connectivity
 * and non-empty fields before posting the credentials as a URL-encoded form on a background
 * thread. The response body is parsed as JSON: a code of "-1" shows an error, otherwise the names,
 * three numeric ids and an array of clock entries are copied both into Intent extras and into
 * preferences before HomeActivity opens. onStart reads the saved LOGIN_OK flag and, when it parses
 * as true, opens HomeActivity from the saved values without showing the form. The progress dialog
 * created in the click handler must exist before onPostExecute dismisses it.
 */
package app.isc.sn.spv.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.isc.sn.spv.R;
import app.isc.sn.spv.Utilities.CommonUtilities;
import app.isc.sn.spv.Utilities.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

public class LoginActivity extends AppCompatActivity {

    /**
     * Trimmed text captured at click time; onPostExecute saves these fields rather than rereading
     * the inputs, so edits made while the request runs are not saved.
     */
    String loginValue="";
    String password="";
    String codeRetour = "";


    String prenom;
    String nom;
    String[] lespointages;

    /**
     * Filled by Integer.parseInt in onPostExecute and passed on as strings, so a value such as
     * "007" is stored as "7".
     */
    int id_employeur;
    int id_salarie;
    int id_responsable;
    /**
     * Holds the clock entries array; its toString form is what goes into the Intent extra and the
     * preference.
     */
    JSONArray myData ;

    CommonUtilities utilities = new CommonUtilities();

    TextView btn_login;
    TextView btn_password;
    AppCompatButton btLogin ;
    TextInputEditText inputLogin;
    TextInputEditText inputPassword;
    AppCompatTextView logo;
    ProgressDialog pDialog;
    ProgressBar progressBar;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before the lines below, because it assigns progressBar, inputLogin and
        // inputPassword, which are null until then.
        findViewsById();
        progressBar.setVisibility(View.GONE);
        inputPassword.setText(CommonUtilities.LoadPreferences("PASSWORD_SPV", getApplicationContext()));
        inputLogin.setText(CommonUtilities.LoadPreferences("LOGIN_SPV", getApplicationContext()));

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming turns "  bob " into "bob", and a field of only spaces into "", which
                // the emptiness check below then rejects.
                loginValue = inputLogin.getEditableText().toString().trim();
                password = inputPassword.getEditableText().toString().trim();

                // Checks run in order (connectivity, then login, then password), and only the
                // first failure is reported; the request starts only when all three pass.
                if (!isOnline(getApplicationContext())) {
                    CommonUtilities.showMessage("Veuillez activer votre connection Internet !", LoginActivity.this);
                }
                else if (utilities.isEmptyField(loginValue)) {
                    Toast.makeText(getApplicationContext(), "Le login est obligaroire !"+loginValue, Toast.LENGTH_LONG).show();
                    System.out.println("login"+loginValue);
                }
                else if (utilities.isEmptyField(password)) {
                    Toast.makeText(getApplicationContext(), "Le mot de passe est obligaroire !", Toast.LENGTH_LONG).show();
                }

                else {
                    // The dialog is not cancelable and the button is hidden, so no second request
                    // can start while one is running; onPostExecute dismisses the dialog and shows
                    // the button again.
                    pDialog = ProgressDialog.show(LoginActivity.this, "", "Connexion en cours...", false, false);
                    btLogin.setVisibility(View.GONE);
                    sendPostRequest(loginValue,password);

                }
            }
        });


    }


    private void sendPostRequest( String inputUserName,
                                         String inputPassword) {

        // Local AsyncTask that does the network call off the UI thread; execute passes the
        // username first and the password second, matching params[0] and params[1].
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                String paramUsername = params[0];
                String paramPassword = params[1];
                System.out.println("*** doInBackground ** paramUsername "
                        + paramUsername + " paramPassword :" + "****");
                HttpClient httpClient = new DefaultHttpClient();


                // in a POST request, we don't pass the values in the URL.
                //Therefore we use only the web page URL as the parameter of the HttpPost argument
                HttpPost httpPost = new HttpPost(Constants.URL_APPLI_SPV);

                // Because we are not passing values over the URL, we should have a mechanism to pass the values that can be
                //uniquely separate by the other end.
                //To achieve that we use BasicNameValuePair
                //Things we need to pass with the POST request
                BasicNameValuePair usernameBasicNameValuePair = new BasicNameValuePair("paramUsername", paramUsername);
                // The server reads the two form fields under the names "paramUsername" and
                // "paramPassword".
                BasicNameValuePair passwordBasicNameValuePAir = new BasicNameValuePair("paramPassword", paramPassword);

                // We add the content that we want to pass with the POST request to as name-value pairs
                //Now we put those sending details to an ArrayList with type safe of NameValuePair
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(usernameBasicNameValuePair);
                nameValuePairList.add(passwordBasicNameValuePAir);

                try {
                    // UrlEncodedFormEntity is an entity composed of a list of url-encoded pairs.
                    //This is typically useful while sending an HTTP POST request.
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);

                    // setEntity() hands the entity (here it is urlEncodedFormEntity) to the request.
                    httpPost.setEntity(urlEncodedFormEntity);

                    try {
                        HttpResponse httpResponse = httpClient.execute(httpPost);

                        InputStream inputStream = httpResponse.getEntity().getContent();

                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();

                        String bufferedStrChunk = null;

                        // readLine drops line endings, so a body sent as "{\n\"code\":\"-1\"}"
                        // becomes "{\"code\":\"-1\"}"; JSON parsing is unaffected by the joined
                        // lines.
                        while((bufferedStrChunk = bufferedReader.readLine()) != null){
                            stringBuilder.append(bufferedStrChunk);
                        }
                        bufferedReader.close();
                        // The client is shut down here only on the path that read the response.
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
                // Reached after any caught exception; onPostExecute treats null as a connection
                // failure and shows the retry message.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the UI thread, so it can touch the dialog, the button and start
                // activities.
                super.onPostExecute(result);

                System.out.println(" LOGIN resultat from server :"+result);

                if(result == null){
                    CommonUtilities.showMessage("Erreur de Connexion - Veuillez réessayer plus tard!", LoginActivity.this);
                    pDialog.dismiss();

                }
                else {
                    try {
                        JSONObject jsonRootObject = new JSONObject(result);

                        // optString returns "" when "code" is missing, so only an exact "-1"
                        // counts as a rejection and any other value, including "", takes the
                        // success branch.
                        codeRetour = jsonRootObject.optString("code");
                        System.out.println("LOGIN: liste des pointage: "+myData);
                        System.out.println(jsonRootObject.optString("lespointages"));
                        System.out.println(codeRetour);
                        System.out.println(result);

                        if (codeRetour != null && codeRetour.equals("-1")) {

                            CommonUtilities.showMessage("Les identifiants renseignés sont incorrects !", LoginActivity.this);
                            pDialog.dismiss();

                        } else {
                            //GET THE TIMECLOCK DATAs
                            JSONObject pointages = new JSONObject(jsonRootObject.optString("lespointages"));
                            myData = pointages.getJSONArray("lespointages");
                            prenom = jsonRootObject.optString("prenom");
                            nom = jsonRootObject.optString("nom");

                            System.out.println(nom);
                            System.out.println(prenom);


                            id_employeur = Integer.parseInt(jsonRootObject.optString("id_employeur"));
                            // The employee id is taken from the "cle_nuage" key but passed and
                            // saved under the name "id_salarie".
                            id_salarie = Integer.parseInt(jsonRootObject.optString("cle_nuage"));
                            id_responsable = Integer.parseInt(jsonRootObject.optString("id_responsable"));
                            // All extras are strings, including the ids, matching what
                            // authenticate passes when it reads them back from preferences.
                            Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                            i.putExtra("nom_salarie", nom);
                            i.putExtra("prenom_salarie", prenom);
                            i.putExtra("id_employeur", String.valueOf(id_employeur));
                            i.putExtra("id_salarie", String.valueOf(id_salarie));
                            i.putExtra("id_responsable", String.valueOf(id_responsable));
                            i.putExtra("lespointages", myData.toString());

                            pDialog.dismiss();

                            CommonUtilities.SavePreferences("nom_salarie", nom, LoginActivity.this);
                            CommonUtilities.SavePreferences("prenom_salarie", prenom, LoginActivity.this);
                            CommonUtilities.SavePreferences("id_employeur", String.valueOf(id_employeur), LoginActivity.this);
                            CommonUtilities.SavePreferences("id_salarie", String.valueOf(id_salarie), LoginActivity.this);
                            CommonUtilities.SavePreferences("id_responsable", String.valueOf(id_responsable), LoginActivity.this);
                            // This flag is what authenticate checks on the next onStart to skip
                            // the form.
                            CommonUtilities.SavePreferences("LOGIN_OK",String.valueOf(true),LoginActivity.this);
                            CommonUtilities.SavePreferences("lespointages", myData.toString(), LoginActivity.this);
                            // The typed credentials are stored under the Constants keys after a
                            // successful login.
                            CommonUtilities.SavePreferences(Constants.LOGIN_VALUE, loginValue, LoginActivity.this);
                            CommonUtilities.SavePreferences(Constants.PASSWORD_VALUE, password, LoginActivity.this);

                            startActivity(i);


                        }

                    } catch (JSONException e) {
                        // On malformed JSON only the dialog is closed and no message is shown; the
                        // button is restored below.
                        e.printStackTrace();
                        pDialog.dismiss();
                    }


                }
                // Runs after every outcome (null result, rejected credentials, success or parse
                // error), so the button reappears whichever path was taken.
                btLogin.setVisibility(View.VISIBLE);

            }

            protected void onProgressUpdate(Integer... progress) {
                progressBar.setProgress(progress[0]);

            }

        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        // Arguments go in the order doInBackground reads them: username, then password.
        sendPostReqAsyncTask.execute(inputUserName, inputPassword);
    }


    @Override
    protected void onStart() {
        super.onStart();
       // Runs each time the activity becomes visible; when a saved login exists it opens
       // HomeActivity and shows a reconnection message.
       if(authenticate()){
            CommonUtilities.showMessage("Reconnexion réussie !",this);
       }
    }


    private boolean authenticate(){
        // parseBoolean yields true only for "true" in any letter case; anything else, including
        // null, yields false and keeps the user on the form.
        Boolean LOG_OK = Boolean.parseBoolean(CommonUtilities.LoadPreferences("LOGIN_OK", getApplicationContext()));
        boolean loggedIn = false;

        if(LOG_OK == true){
            // Fills the extras from preferences saved by a previous successful login; the ids
            // arrive already as strings.
            Intent intent = new Intent(LoginActivity.this,HomeActivity.class);

            intent.putExtra("nom_salarie", CommonUtilities.LoadPreferences("nom_salarie", getApplicationContext()));
            intent.putExtra("prenom_salarie", CommonUtilities.LoadPreferences("prenom_salarie", getApplicationContext()));
            intent.putExtra("id_employeur",  CommonUtilities.LoadPreferences("id_employeur", getApplicationContext()));
            intent.putExtra("id_salarie",  CommonUtilities.LoadPreferences("id_salarie", getApplicationContext()));
            intent.putExtra("id_responsable",  CommonUtilities.LoadPreferences("id_responsable", getApplicationContext()));

            startActivity(intent);
            loggedIn = true;
        }
        return loggedIn;
    }



    /**
     * Reads the connection state from this activity's own system service; a network that is still
     * connecting also counts as online.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    private void findViewsById() {
        // The FontAwesome font is applied to the two label views and the logo so the characters
        // they hold are drawn as icons.
        Typeface fontAwesomeFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        btLogin = findViewById(R.id.longin_btn);
        inputLogin = findViewById(R.id.inputLogin);
        inputPassword = findViewById(R.id.inputPassword);
        btn_login = findViewById(R.id.btn_login);
        btn_password = findViewById(R.id.btn_password);
        btn_login.setTypeface(fontAwesomeFont);
        btn_password.setTypeface(fontAwesomeFont);
        logo = findViewById(R.id.logo);
        logo.setTypeface(fontAwesomeFont);
        progressBar = findViewById(R.id.progressBar);

    }
}
