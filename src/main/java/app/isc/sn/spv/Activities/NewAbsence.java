/*
 * Lets an employee file an absence request and shows the status of up to four requests fetched
 * from a server. onCreate wires the views and resolves the employer, employee and manager ids from
 * stored preferences. It then starts a background fetch of the request list, fills the reason
 * spinner and attaches date and time pickers. Sending checks the four date and time fields in
 * order, checks that start precedes end, asks for confirmation, then posts the form and fetches
 * the list again. The fetch fills shared per-row arrays that the four info lines read on tap, so a
 * tap shows nothing until a response has filled its row.
 */
package app.isc.sn.spv.Activities;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import app.isc.sn.spv.R;
import app.isc.sn.spv.Utilities.CommonUtilities;
import app.isc.sn.spv.Utilities.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Holds the form state and four parallel per-row arrays; index k in every display array refers to
 * the k-th entry of the server's list and to the k-th of the D, S and info_line views.
 */
public class NewAbsence extends AppCompatActivity {
    EditText commentaire, debut, fin, startHour, endHour;
    Button send, cancel;
    /**
     * Shown when a submission starts and dismissed by the submission task's onPostExecute, so it
     * must be assigned before that task is executed.
     */
    ProgressDialog pDialog;
    ArrayAdapter<String> adapter;
    private String TAG;
    //database fields
    String id_employeur, id_salarie, motifContent, commentaireContent, debutContent, finContent, id_responsable, heureDebut, heureFin;
    Spinner motifs;
    List<String> motifsList;
    JSONArray absencesArray;
    /**
     * Reason labels in spinner order; a reason is sent as its 1-based position, so code "3" maps
     * back to lesMotifs[2], and the info display subtracts one the same way.
     */
    String[] lesMotifs = {"Conges et Repos", "Circonstances familliales, naissanes Deces", "Accident du travail, trajets", "Maladie Professionnelles", "Exercice de Mendants electifs, Syndicaux", "Representation du personnel", "Activite sociales ou civiques diverses", "Greves", "Formations et perfectionnement", "Reunion exterieure, autres activite"};
    /**
     * Formats picked dates as yyyy-MM-dd for the date fields; the send handler appends the time to
     * build the text that dateCompare parses and the server receives.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    //display fields
    String[] dateDemande = new String[4];
    /**
     * Slots in these parallel arrays line up by index: slot k holds the k-th request from the list
     * fetch, and slots stay null until a response fills them.
     */
    String[] motifDemande = new String[4];
    String[] statusDemande = new String[4];
    String[] motifRejet = new String[4];
    String[] dateDebutAbsence = new String[4];
    String[] dateFinAbsence = new String[4];
    /**
     * Bound to D1..D4, S1..S4 and info_line_1..4 by getMyViews, which runs only inside the list
     * fetch's onPostExecute.
     */
    TextView[] date_demande = new TextView[4];
    TextView[] statut_demande = new TextView[4];
    TextView[] info_demande = new TextView[4];
    //static views
    TextView btn_date_debut, btn_date_fin, btn_heure_debut, btn_heure_fin, info_line_1, info_line_2, info_line_3, info_line_4;
    // format the date of start and end
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Display format with the full month name in the default locale; callers keep only its first
     * 17 characters.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy HH:mm:ss");
    /**
     * Holds the last date parsed while filling rows; only used as a temporary there.
     */
    Date parsedDate = null;

    TextView D1, D2, D3, D4, S1, S2, S3, S4;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    /**
     * Set to the current time just before each TimePickerDialog opens, as its starting value.
     */
    private int hour;
    private int minute;

    /**
     * Order matters: findViewsById must run first because every later step attaches listeners or
     * adapters to the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_absence);

        findViewsById();
        // get the extras from the intent
        Bundle extras = getIntent().getExtras();
        // Ids from the intent extras are read here, but the preference lookups just below replace
        // all three, so stored preferences decide which ids are used.
        if (extras != null) {
            id_employeur = String.valueOf(extras.getString("id_employeur"));
            id_salarie = String.valueOf(extras.getString("id_salarie"));
            id_responsable = String.valueOf(extras.getString("id_responsable"));
        }

        id_employeur = CommonUtilities.LoadPreferences("id_employeur", getApplicationContext());
        id_salarie = CommonUtilities.LoadPreferences("id_salarie", getApplicationContext());
        id_responsable = CommonUtilities.LoadPreferences("id_responsable", getApplicationContext());

        // get all absences from the server
        getAbsenceList(id_employeur, id_salarie);

        getMotifs();
        setDateTimeField();
        // Validation checks one field at a time in a fixed order (start date, start hour, end
        // date, end hour, then ordering) and stops at the first failure, marking only that field's
        // hint and icon in red; clearForm later resets these colours.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Ids are reloaded from preferences on each tap, so a value stored after the
                // screen opened is used for the next request.
                id_salarie = CommonUtilities.LoadPreferences("id_salarie", getApplicationContext());
                id_employeur = CommonUtilities.LoadPreferences("id_employeur", getApplicationContext());
                id_responsable = CommonUtilities.LoadPreferences("id_responsable", getApplicationContext());

                commentaireContent = commentaire.getText().toString();

                heureDebut = startHour.getText().toString();
                heureFin = endHour.getText().toString();

                // Builds the date-plus-time text sent to the server; the time pickers do not
                // zero-pad, so 9:05 becomes "9:5:00", which SimpleDateFormat still parses in
                // dateCompare.
                debutContent = debut.getText().toString() + " " + heureDebut;
                finContent = fin.getText().toString() + " " + heureFin;

                heureDebut = startHour.getText().toString();
                heureFin = endHour.getText().toString();

                if (CommonUtilities.isEmptyField(debut.getText().toString())) {
                    btn_date_debut.setTextColor(getResources().getColor(R.color.colorRed));
                    debut.requestFocus();
                    debut.setHint("Date de Debut requise SVP *");
                    debut.setHintTextColor(getResources().getColor(R.color.colorRed));
                } else if (CommonUtilities.isEmptyField(heureDebut)) {
                    startHour.requestFocus();
                    startHour.setHint("Heure du Debut requise SVP *");
                    startHour.setHintTextColor(getResources().getColor(R.color.colorRed));
                    btn_heure_debut.setTextColor(getResources().getColor(R.color.colorRed));
                } else if (CommonUtilities.isEmptyField(fin.getText().toString())) {
                    fin.requestFocus();
                    fin.setHint("Date de Fin requise SVP *");
                    fin.setHintTextColor(getResources().getColor(R.color.colorRed));
                    btn_date_fin.setTextColor(getResources().getColor(R.color.colorRed));
                } else if (CommonUtilities.isEmptyField(heureFin)) {
                    endHour.requestFocus();
                    endHour.setHint("Heure de Fin requise SVP *");
                    endHour.setHintTextColor(getResources().getColor(R.color.colorRed));
                    btn_heure_fin.setTextColor(getResources().getColor(R.color.colorRed));
                } else if (dateCompare(debutContent, finContent)) {
                    CommonUtilities.showAlertMessage("Les Date et les Heures sont incorrects", NewAbsence.this);
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NewAbsence.this);
                    dialogBuilder.setMessage("Voulez-vous Envoyer cette demande ?");
                    dialogBuilder.setPositiveButton("OUI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both server calls below only start background tasks and return at
                            // once, so clearForm and the button restore run before any response
                            // arrives; the submission's onPostExecute later dismisses this dialog.
                            pDialog = ProgressDialog.show(NewAbsence.this, "", "Enregistrement en cours...", false, false);
                            send.setVisibility(View.GONE);
                            Log.d(TAG, "inputs: Commentaire = " + commentaireContent + "\n Debut = " + debutContent + "\n Fin = " + finContent + "\n Heure de debut" + heureDebut + "\n heure Fin" + heureFin);
                            //construct post request to the web server
                            sendNewAbsenceDemande(id_employeur, id_salarie, motifContent, commentaireContent, debutContent, finContent, id_responsable);
                            // By default AsyncTask.execute runs tasks one after another on a
                            // single background executor, so this refresh is sent after the
                            // submission request above has finished.
                            getAbsenceList(id_employeur, id_salarie);
                            // The submission task already holds the entered strings as parameters,
                            // so clearing the fields here does not change what is sent.
                            clearForm();
                            send.setVisibility(View.VISIBLE);

                        }
                    });
                    dialogBuilder.setNegativeButton("NON", null);
                    dialogBuilder.show();

                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the screen without sending anything.
                finish();
            }
        });

        //set on click for info demand absence here
        showInfoDemandAbsence();


    }

    /**
     * Parses both strings with yyyy-MM-dd HH:mm:ss and returns true when dateFrom is at or after
     * dateTo, the case the send handler rejects. Example: a start and end with the same day and
     * time compare as 0, giving true. If a parse throws, the exception is printed and the Date
     * created just before stays in place for that side.
     */
    private boolean dateCompare(String dateFrom, String dateTo) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date depart = new Date();
        Date retour = new Date();
        try {
            depart = dateFormat.parse(dateFrom);

            retour = dateFormat.parse(dateTo);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return depart.compareTo(retour) >= 0;
    }

    /**
     * Runs once from onCreate: when offline at that moment the four info lines are hidden and get
     * no listeners; otherwise each line gets a tap handler for its own row index 0 to 3.
     * Connectivity is not checked again later.
     */
    private void showInfoDemandAbsence() {

        if (!isOnline(getApplicationContext())) {
            info_line_1.setVisibility(View.GONE);
            info_line_2.setVisibility(View.GONE);
            info_line_3.setVisibility(View.GONE);
            info_line_4.setVisibility(View.GONE);

        } else {
            // Row 0 handler; the other three repeat it with their own index. A null motifRejet
            // means the list fetch has not filled this row, so the tap does nothing. An empty
            // rejection reason shows the request's reason and dates; any other value shows that
            // reason in an alert.
            info_line_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (motifRejet[0] == null) return;
                    if (motifRejet[0].equals("")) {
                        try {
                            // The reason code is 1-based, hence the minus one. Each date is parsed
                            // with sdf, reformatted with formatter and cut to its first 17
                            // characters, while the time is taken as characters 11 to 18 of the
                            // raw text, which in yyyy-MM-dd HH:mm:ss are HH:mm:ss (index 10 is the
                            // space).
                            CommonUtilities.showInfoMessage("Motif d'Absence : " + lesMotifs[Integer.parseInt(motifDemande[0]) - 1] + " \n" +
                                            "date de début : " + formatter.format(sdf.parse(dateDebutAbsence[0])).substring(0, 17) + " à " + dateDebutAbsence[0].substring(11, 19) + " \n"
                                            + "date de fin : " + formatter.format(sdf.parse(dateFinAbsence[0])).substring(0, 17) + " à " + dateFinAbsence[0].substring(11, 19) + " \n"
                                    , NewAbsence.this);
                        } catch (ParseException e) {

                            e.printStackTrace();
                        }
                    } else {
                        CommonUtilities.showAlertMessage(" Motif du Rejet : " + motifRejet[0] + " " +
                                "\n" + "", NewAbsence.this);
                    }
                }
            });
            // Same as the row 0 handler, reading slot 1 of each array.
            info_line_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (motifRejet[1] == null) return;
                    if (motifRejet[1].equals("")) {
                        try {
                            CommonUtilities.showInfoMessage("Motif d'Absence : " + lesMotifs[Integer.parseInt(motifDemande[1]) - 1] + " \n" +
                                            "date de début : " + formatter.format(sdf.parse(dateDebutAbsence[1])).substring(0, 17) + " à " + dateDebutAbsence[1].substring(11, 19) + " \n"
                                            + "date de fin : " + formatter.format(sdf.parse(dateFinAbsence[1])).substring(0, 17) + " à " + dateFinAbsence[1].substring(11, 19) + " \n"
                                    , NewAbsence.this);
                        } catch (ParseException e) {

                            e.printStackTrace();
                        }
                    } else {
                        CommonUtilities.showAlertMessage(" Motif du Rejet : " + motifRejet[1] + " " +
                                "\n" + "", NewAbsence.this);
                    }
                }
            });
            // Same handler again for slot 2.
            info_line_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (motifRejet[2] == null) return;
                    if (motifRejet[2].equals("")) {
                        try {
                            CommonUtilities.showInfoMessage("Motif d'Absence : " + lesMotifs[Integer.parseInt(motifDemande[2]) - 1] + " \n" +
                                            "date de début : " + formatter.format(sdf.parse(dateDebutAbsence[2])).substring(0, 17) + " à " + dateDebutAbsence[2].substring(11, 19) + " \n"
                                            + "date de fin : " + formatter.format(sdf.parse(dateFinAbsence[2])).substring(0, 17) + " à " + dateFinAbsence[2].substring(11, 19) + " \n"
                                    , NewAbsence.this);
                        } catch (ParseException e) {

                            e.printStackTrace();
                        }
                    } else {
                        CommonUtilities.showAlertMessage(" Motif du Rejet : " + motifRejet[2] + " " +
                                "\n" + "", NewAbsence.this);
                    }
                }
            });
            // Slot 3 version; as in the others, a ParseException is printed and no message is
            // shown.
            info_line_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (motifRejet[3] == null) return;
                    if (motifRejet[3].equals("")) {
                        try {
                            CommonUtilities.showInfoMessage("Motif d'Absence : " + lesMotifs[Integer.parseInt(motifDemande[3]) - 1] + " \n" +
                                            "date de début : " + formatter.format(sdf.parse(dateDebutAbsence[3])).substring(0, 17) + " à " + dateDebutAbsence[3].substring(11, 19) + " \n"
                                            + "date de fin : " + formatter.format(sdf.parse(dateFinAbsence[3])).substring(0, 17) + " à " + dateFinAbsence[3].substring(11, 19) + " \n"
                                    , NewAbsence.this);
                        } catch (ParseException e) {

                            e.printStackTrace();
                        }
                    } else {
                        CommonUtilities.showAlertMessage(" Motif du Rejet : " + motifRejet[3] + " " +
                                "\n" + "", NewAbsence.this);
                    }
                }
            });
        }

    }

    /**
     * Empties the comment and the four date and time fields and restores their hints and accent
     * colours, undoing the red marking from the send validation. The spinner selection is left as
     * is, so motifContent keeps its value for the next request.
     */
    private void clearForm() {
        commentaire.setText("");
        debut.setText("");
        debut.setHint(R.string.start_date);
        debut.setHintTextColor(getResources().getColor(R.color.colorAccent));
        btn_date_debut.setTextColor(getResources().getColor(R.color.colorAccent));
        fin.setText("");
        fin.setHint(R.string.end_date);
        fin.setHintTextColor(getResources().getColor(R.color.colorAccent));
        btn_date_fin.setTextColor(getResources().getColor(R.color.colorAccent));
        startHour.setText("");
        startHour.setHint(R.string.start_hour);
        startHour.setHintTextColor(getResources().getColor(R.color.colorAccent));
        btn_heure_debut.setTextColor(getResources().getColor(R.color.colorAccent));
        endHour.setText("");
        endHour.setHint(R.string.end_hour);
        endHour.setHintTextColor(getResources().getColor(R.color.colorAccent));
        btn_heure_fin.setTextColor(getResources().getColor(R.color.colorAccent));

    }

    /**
     * Attaches pickers to the date and hour fields; each tap builds a fresh dialog opened at the
     * current date or time, and the chosen value is written back as text into the field that was
     * tapped.
     */
    private void setDateTimeField() {

        debut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current instant serves both as the dialog's starting date and, through
                // setMinDate, as the earliest selectable day, so past days cannot be picked.
                final Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(NewAbsence.this, new DatePickerDialog.OnDateSetListener() {
                    @TargetApi(Build.VERSION_CODES.N)
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Calendar months are 0-based like the picker's monthOfYear, so the value
                        // passes through unchanged; the time of day left in newDate is dropped by
                        // the yyyy-MM-dd format.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        debut.setText(format.format(newDate.getTime()));

                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());
                fromDatePickerDialog.show();
            }
        });
        fin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar newCalendar = Calendar.getInstance();
                // End date picker, built the same way; its minimum is also today rather than the
                // chosen start date, so ordering is only checked by dateCompare on send.
                toDatePickerDialog = new DatePickerDialog(NewAbsence.this, new DatePickerDialog.OnDateSetListener() {
                    @TargetApi(Build.VERSION_CODES.N)
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        fin.setText(format.format(newDate.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                toDatePickerDialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());
                toDatePickerDialog.show();
            }
        });
        startHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                // hour and minute are shared fields refreshed on each tap so the dialog opens at
                // the current time.
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);

                // The final true selects 24-hour mode, so hourOfDay ranges from 0 to 23.
                TimePickerDialog tpd = new TimePickerDialog(NewAbsence.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int min) {

                        // Writes H:m:00 without zero padding, for example 14 and 7 give "14:7:00".
                        startHour.setText(hourOfDay + ":" + min + ":" + "00");

                    }
                }, hour, minute, true);
                tpd.show();


            }
        });

        // End hour picker; same steps as the start hour picker, writing into endHour.
        endHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);

                TimePickerDialog tpd = new TimePickerDialog(NewAbsence.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int min) {

                        endHour.setText(hourOfDay + ":" + min + ":" + "00");

                    }
                }, hour, minute, true);
                tpd.show();


            }
        });
    }

    /**
     * Posts one absence request in the background and reports the server's answer; the progress
     * dialog shown by the caller is dismissed when the task finishes, whatever the outcome.
     */
    private void sendNewAbsenceDemande(String id_employeur, String id_salarie, String motif, String commentaire, String dateDebut, String dateFin, String id_responsable) {

        // Declared as a local class so onPostExecute can read dateDebut and dateFin from the
        // enclosing call for the conflict message.
        class AddNewDemandAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                // Parameter order must match the execute call below: employer, employee, reason,
                // comment, start, end, manager.
                String paramIdEmployeur = params[0];
                String paramIdSalarie = params[1];
                String paramMotif = params[2];
                String paramCommentaire = params[3];
                String paramDateDebut = params[4];
                String paramDateFin = params[5];
                String paramIdResponsable = params[6];

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Constants.URL_APPLI_DEMANDE_ABSENCE_SPV);

                BasicNameValuePair idEmployeurBasicNameValuePair = new BasicNameValuePair("paramIdEmployeur", paramIdEmployeur);
                BasicNameValuePair idSalarieBasicNameValuePAir = new BasicNameValuePair("paramIdSalarie", paramIdSalarie);
                BasicNameValuePair motifBasicNameValuePair = new BasicNameValuePair("paramMotif", paramMotif);
                BasicNameValuePair commentaireBasicNameValuePAir = new BasicNameValuePair("paramCommentaire", paramCommentaire);
                BasicNameValuePair dateDebutBasicNameValuePair = new BasicNameValuePair("paramDateDebut", paramDateDebut);
                BasicNameValuePair dateFinBasicNameValuePAir = new BasicNameValuePair("paramDateFin", paramDateFin);
                BasicNameValuePair idResponsableBasicNameValuePAir = new BasicNameValuePair("paramIdResponsable", paramIdResponsable);
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(idEmployeurBasicNameValuePair);
                nameValuePairList.add(idSalarieBasicNameValuePAir);
                nameValuePairList.add(motifBasicNameValuePair);
                nameValuePairList.add(commentaireBasicNameValuePAir);
                nameValuePairList.add(dateDebutBasicNameValuePair);
                nameValuePairList.add(dateFinBasicNameValuePAir);
                nameValuePairList.add(idResponsableBasicNameValuePAir);

                try {
                    // Form-encodes the seven param* fields into the POST body.
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
                    httpPost.setEntity(urlEncodedFormEntity);


                    try {
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String bufferedStrChunk = null;

                        // Joins the response lines with no separator, which keeps a single JSON
                        // object intact.
                        while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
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

                // Reached only after an exception; onPostExecute treats null as a generic error.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Dismissed before the result is inspected, so every outcome, including null or
                // unparseable JSON, closes the dialog.
                pDialog.dismiss();
                System.out.println(" Absences: resultat from server :" + result);
                if (result == null) {
                    CommonUtilities.showMessage("Erreur  - Veuillez réessayer plus tard!", NewAbsence.this);
                } else {
                    try {
                        JSONObject jsonRootObject = new JSONObject(result);
                        // optString gives an empty string for a missing key, so codeRetour and
                        // validation are never null here, and a reply with neither "KO" nor
                        // "conflict" counts as success.
                        String codeRetour = jsonRootObject.optString("message");
                        String validation = jsonRootObject.optString("validation");
                        System.out.println(validation);
                        System.out.println(codeRetour);
                        System.out.println(result);
                        // A message of "KO" takes priority over the validation field.
                        if (codeRetour != null && codeRetour.equals("KO")) {
                            CommonUtilities.showMessage("Les identifiants renseignés sont incorrects !", NewAbsence.this);
                        } else {
                            if (validation.equals("conflict")) {
                                // The first 10 characters of the sent text are its yyyy-MM-dd
                                // part.
                                CommonUtilities.showAlertMessage("Attention conflict entre le " + dateDebut.substring(0, 10) + "  et le  " + dateFin.substring(0, 10), NewAbsence.this);
                            } else {
                                String messageOK = jsonRootObject.optString("message");
                                System.out.println(messageOK);
                                CommonUtilities.showSuccessMessage("DEMANDE PRISE EN COMPTE", NewAbsence.this);

                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparseable replies get the same generic error as a failed request.
                        CommonUtilities.showMessage("Erreur  - Veuillez réessayer plus tard!", NewAbsence.this);
                    }
                }

            }
        }

        AddNewDemandAsyncTask addNewDemand = new AddNewDemandAsyncTask();
        addNewDemand.execute(id_employeur, id_salarie, motif, commentaire, dateDebut, dateFin, id_responsable);
    }

    /**
     * Fetches the employee's requests and fills the four display rows; called from onCreate and
     * again after each submission.
     */
    private void getAbsenceList(String id_employeur, String id_salarie) {

        class GetAbsenceFromServer extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                String paramIdEmployeur = params[0];
                String paramIdSalarie = params[1];

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Constants.URL_APPLI_GET_ABSENCES_SPV);

                BasicNameValuePair idEmployeurBasicNameValuePair = new BasicNameValuePair("paramIdEmployeur", paramIdEmployeur);
                BasicNameValuePair idSalarieBasicNameValuePAir = new BasicNameValuePair("paramIdSalarie", paramIdSalarie);

                List<NameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(idEmployeurBasicNameValuePair);
                nameValuePairList.add(idSalarieBasicNameValuePAir);


                try {
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
                    httpPost.setEntity(urlEncodedFormEntity);


                    try {
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String bufferedStrChunk = null;

                        while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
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

                // null signals a network or encoding failure to onPostExecute.
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                System.out.println("Absences: resultat from server :" + result);

                if (result == null) {
                    CommonUtilities.showMessage("Erreur  - Veuillez réessayer plus tard!", NewAbsence.this);
                } else {
                    JSONObject jsonRootObject = null;
                    try {
                        jsonRootObject = new JSONObject(result);
                        // Expects a root object holding an array lesAbsences whose entries carry
                        // date_soumission, statut, motif_absence, motif_rejet, date_debut and
                        // date_fin.
                        JSONArray myData = jsonRootObject.getJSONArray("lesAbsences");
                        // Binds the view arrays before the loop writes into them; they are null
                        // until this first runs.
                        getMyViews();

                        // parcours le jsonarray, récupère les 4 premières absences et affiche les résultats dans les zones supérieures
                        for (int i = 0; i < 4; i++) {

                            // Only the first four entries are read. A failure fetching or parsing
                            // the submission date is caught here and that row's date text is left
                            // unchanged. With fewer than four entries, the lookup for statut then
                            // throws JSONException, the outer catch ends the loop, and later rows
                            // keep their previous values (null for motifRejet, so their taps do
                            // nothing).
                            try {
                                dateDemande[i] = myData.getJSONObject(i).getString("date_soumission");
                                parsedDate = sdf.parse(dateDemande[i]);
                                // Reformats the server's yyyy-MM-dd HH:mm:ss submission time into
                                // day, month name and year, cut to 17 characters.
                                date_demande[i].setText(formatter.format(parsedDate).substring(0, 17));

                            } catch (Exception ex) {

                                ex.printStackTrace();
                            }

                            statusDemande[i] = myData.getJSONObject(i).getString("statut");
                            motifDemande[i] = myData.getJSONObject(i).getString("motif_absence");
                            motifRejet[i] = myData.getJSONObject(i).getString("motif_rejet");
                            dateDebutAbsence[i] = myData.getJSONObject(i).getString("date_debut");
                            dateFinAbsence[i] = myData.getJSONObject(i).getString("date_fin");


                            // Status codes "0", "1" and "2" map to pending, accepted and rejected
                            // text in orange, green and red; any other code leaves the previous
                            // status text and colours in place.
                            if (statusDemande[i] != null && statusDemande[i].equals("0")) {
                                statut_demande[i].setText("En Cours");
                                info_demande[i].setTextColor(getResources().getColor(R.color.colorOrange));
                                statut_demande[i].setTextColor(getResources().getColor(R.color.colorOrange));

                            } else if (statusDemande[i] != null && statusDemande[i].equals("1")) {
                                statut_demande[i].setText("Validé");
                                info_demande[i].setTextColor(getResources().getColor(R.color.colorGreen));
                                statut_demande[i].setTextColor(getResources().getColor(R.color.colorGreen));

                            } else if (statusDemande[i] != null && statusDemande[i].equals("2")) {
                                statut_demande[i].setText("Rejeté");
                                info_demande[i].setTextColor(getResources().getColor(R.color.colorRed));
                                statut_demande[i].setTextColor(getResources().getColor(R.color.colorRed));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        GetAbsenceFromServer absenceFromServer = new GetAbsenceFromServer();
        absenceFromServer.execute(id_employeur, id_salarie);
    }

    /**
     * Looks up every view and applies the icon font from the fontawesome-webfont.ttf asset to the
     * four picker icons and the four info lines; must run before any listener or adapter is
     * attached.
     */
    private void findViewsById() {
        Typeface fontAwesomeFont = Typeface.createFromAsset(
                getAssets(), "fontawesome-webfont.ttf");

        commentaire = findViewById(R.id.commentaire);
        debut = findViewById(R.id.dateDebut);
        fin = findViewById(R.id.dateFin);
        send = findViewById(R.id.send);
        cancel = findViewById(R.id.cancel);
        btn_date_debut = findViewById(R.id.btn_date_start);
        btn_date_fin = findViewById(R.id.btn_date_end);
        btn_heure_debut = findViewById(R.id.btn_hour_start);
        btn_heure_fin = findViewById(R.id.btn_hour_end);
        info_line_1 = findViewById(R.id.info_abs_1);
        info_line_2 = findViewById(R.id.info_abs_2);
        info_line_3 = findViewById(R.id.info_abs_3);
        info_line_4 = findViewById(R.id.info_abs_4);

        btn_date_debut.setTypeface(fontAwesomeFont);
        btn_date_fin.setTypeface(fontAwesomeFont);
        btn_heure_debut.setTypeface(fontAwesomeFont);
        btn_heure_fin.setTypeface(fontAwesomeFont);
        info_line_1.setTypeface(fontAwesomeFont);
        info_line_2.setTypeface(fontAwesomeFont);
        info_line_3.setTypeface(fontAwesomeFont);
        info_line_4.setTypeface(fontAwesomeFont);
        motifs = findViewById(R.id.motifAbsence);
        startHour = findViewById(R.id.heureDebut);
        endHour = findViewById(R.id.heureFin);

        //LES ZONES D'AFFICHAGE DES INFORMATIONS
        D1 = findViewById(R.id.D1);
        D2 = findViewById(R.id.D2);
        D3 = findViewById(R.id.D3);
        D4 = findViewById(R.id.D4);

        S1 = findViewById(R.id.S1);
        S2 = findViewById(R.id.S2);
        S3 = findViewById(R.id.S3);
        S4 = findViewById(R.id.S4);

    }

    /**
     * Fills the three view arrays so rows can be addressed by index; running it on each list
     * response reassigns the same views.
     */
    private void getMyViews() {
        date_demande[0] = D1;
        date_demande[1] = D2;
        date_demande[2] = D3;
        date_demande[3] = D4;

        statut_demande[0] = S1;
        statut_demande[1] = S2;
        statut_demande[2] = S3;
        statut_demande[3] = S4;

        info_demande[0] = info_line_1;
        info_demande[1] = info_line_2;
        info_demande[2] = info_line_3;
        info_demande[3] = info_line_4;
    }

    /**
     * Fills the spinner from lesMotifs; the selection listener stores the chosen position plus one
     * as motifContent.
     */
    private void getMotifs() {

        motifsList = new ArrayList<String>(Arrays.asList(lesMotifs));
        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner_item, motifsList);
        adapter.setDropDownViewResource(R.layout.my_spinner_item);
        motifs.setAdapter(adapter);
        motifs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position is 0-based, so the third label gives "3", matching the 1-based codes
                // decoded with lesMotifs[code - 1].
                motifContent = Integer.toString(i + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * True when the active network is connected or connecting; false when there is no active
     * network.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_absence, menu);
        return true;
    }

    /**
     * Every item returns true; mes_pointages goes back to the previous screen, and log_out passes
     * an intent for LoginActivity to CommonUtilities.showMessageLogout.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.mes_pointages:
                super.onBackPressed();
                break;

            case R.id.log_out:

                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // CLEAR_TOP closes activities above an existing LoginActivity in its task when it
                // is started, and NEW_TASK allows starting it from the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                CommonUtilities.showMessageLogout(NewAbsence.this, intent);

                break;


        }
        return true;
    }


}
