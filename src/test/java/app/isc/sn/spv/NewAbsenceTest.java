/*
 * Checks NewAbsence, the absence request screen opened from Home's menu after signing in, against
 * the SPV service that SpvTestSupport.useStub runs. Tests cover its list of the four newest
 * requests with status colours and detail dialogs, sending a request through the spinner and the
 * date and time pickers, the conflict answer for overlapping dates, the check of each required
 * field in turn, the rule that the end must follow the start, and the cancel and logout actions.
 * Sent requests are checked against what the service returns for the employee, and dialogs through
 * the messages SpvTestSupport collects.
 */
package app.isc.sn.spv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.isc.sn.spv.Activities.HomeActivity;
import app.isc.sn.spv.Activities.LoginActivity;
import app.isc.sn.spv.Activities.NewAbsence;
import app.isc.sn.spv.Utilities.CommonUtilities;

@RunWith(RobolectricTestRunner.class)
public class NewAbsenceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SpvTestSupport.useStub();
        SpvTestSupport.setPosition(14.6928, -17.4467);
    }

    /** Signs in, then opens "mes absences" from Home's menu. */
    private static NewAbsence openAbsences(String login, String password) {
        HomeActivity home = SpvTestSupport.signIn(login, password).get();
        // Drains any intent started while Home opened, so the next one read is the menu's.
        shadowOf(home).getNextStartedActivity();
        shadowOf(home).clickMenuItem(R.id.mes_absences);
        Intent absences = shadowOf(home).getNextStartedActivity();
        NewAbsence activity = Robolectric.buildActivity(NewAbsence.class, absences).setup().get();
        // Lets the list loaded on opening reach the screen before the test reads it.
        SpvTestSupport.idle();
        return activity;
    }

    private static String text(NewAbsence activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pickDate(NewAbsence activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 2 selects March, as in 2031-03-10.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SpvTestSupport.idle();
    }

    private static void pickHour(NewAbsence activity, int field, int hour, int minute) {
        activity.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours are on a 24-hour clock, e.g. 17 and 30 are stored as 17:30:00.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SpvTestSupport.idle();
    }

    /** Fills the form through its spinner and pickers, sends it and answers OUI. */
    private static void ask(NewAbsence activity, int motif, int year, int month, int startDay, int endDay) {
        ((Spinner) activity.findViewById(R.id.motifAbsence)).setSelection(motif);
        // Spinner positions are zero-based while the stored motif is one more, e.g. position 3 is
        // sent as motif 4.
        SpvTestSupport.idle();
        pickDate(activity, R.id.dateDebut, year, month, startDay);
        // Times are fixed at 09:05 and 17:30, so callers vary only the motif and the days.
        pickHour(activity, R.id.heureDebut, 9, 5);
        pickDate(activity, R.id.dateFin, year, month, endDay);
        pickHour(activity, R.id.heureFin, 17, 30);
        ((EditText) activity.findViewById(R.id.commentaire)).setText("Rendez-vous");
        activity.findViewById(R.id.send).performClick();
        // Sending asks for confirmation first; only the OUI answer submits the request.
        SpvTestSupport.answerYes("Voulez-vous Envoyer cette demande ?");
    }

    @Test
    public void myRequestsShowTheFourNewestWithTheirStatusAndDetails() {
        NewAbsence activity = openAbsences("M12P346", "moussa2026");

        // Dates show newest first with a trailing space, from 28 November down to 5 November.
        assertEquals("28-November-2026 ", text(activity, R.id.D1));
        assertEquals("05-November-2026 ", text(activity, R.id.D4));
        String[] statuses = {"En Cours", "Validé", "En Cours", "Rejeté"};
        // Status colours: En Cours orange, Validé green, Rejeté red.
        int[] colours = {R.color.colorOrange, R.color.colorGreen, R.color.colorOrange, R.color.colorRed};
        int[] ids = {R.id.S1, R.id.S2, R.id.S3, R.id.S4};
        for (int i = 0; i < 4; i++) {
            TextView status = activity.findViewById(ids[i]);
            assertEquals(statuses[i], status.getText().toString());
            assertEquals(app.getColor(colours[i]), status.getCurrentTextColor());
        }

        // For the validated second request the info icon shows its motif and both dates; for the
        // rejected fourth it shows the rejection reason instead.
        activity.findViewById(R.id.info_abs_2).performClick();
        assertEquals("Motif d'Absence : Activite sociales ou civiques diverses \n"
                + "date de début : 26-November-2026  à 08:00:00 \n"
                + "date de fin : 26-November-2026  à 12:00:00 \n", last(SpvTestSupport.dialogMessages()));
        activity.findViewById(R.id.info_abs_4).performClick();
        assertEquals(" Motif du Rejet : Période de clôture des comptes \n", last(SpvTestSupport.dialogMessages()));

        // Choosing the clock-ins in the menu finishes this screen.
        shadowOf(activity).clickMenuItem(R.id.mes_pointages);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theInfoIconOfAnEmptyLineShowsNothing() {
        // This employee's list has no first entry here.
        NewAbsence activity = openAbsences("M31P101", "fatou2026");
        int shown = SpvTestSupport.dialogMessages().size();

        // The info icon of an empty row opens no dialog, so the count of shown dialogs is
        // unchanged.
        activity.findViewById(R.id.info_abs_1).performClick();

        assertEquals(shown, SpvTestSupport.dialogMessages().size());
    }

    private static String last(java.util.List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    @Test
    public void askingForAnAbsenceSendsItClearsTheFormAndListsIt() throws Exception {
        NewAbsence activity = openAbsences("M12P345", "awa2026");

        // Motif position 3, from 10 to 12 March 2031.
        ask(activity, 3, 2031, 2, 10, 12);

        assertTrue(SpvTestSupport.dialogMessages().contains("DEMANDE PRISE EN COMPTE"));
        JSONObject stored = new JSONObject(SpvTestSupport.post("getAbsences", "paramIdEmployeur", "12",
                "paramIdSalarie", "345")).getJSONArray("lesAbsences").getJSONObject(0);
        // Stored as motif 4, each date joined to its time, e.g. day 10 and 9:05 become 2031-03-10
        // 09:05:00.
        assertEquals("4", stored.getString("motif_absence"));
        assertEquals("2031-03-10 09:05:00", stored.getString("date_debut"));
        assertEquals("2031-03-12 17:30:00", stored.getString("date_fin"));
        // After a successful send every form field is emptied and its hint restored.
        for (int field : new int[]{R.id.dateDebut, R.id.heureDebut, R.id.dateFin, R.id.heureFin, R.id.commentaire}) {
            assertEquals("", text(activity, field));
        }
        assertEquals("Date de début", ((EditText) activity.findViewById(R.id.dateDebut)).getHint().toString());
        // The new request heads the list dated today; only the first ten characters, such as
        // 05-March-2, are compared because the time part differs.
        assertEquals(new SimpleDateFormat("dd-MMMM-yyyy HH:mm:ss").format(new Date()).substring(0, 10),
                text(activity, R.id.D1).substring(0, 10));
        assertEquals("En Cours", text(activity, R.id.S1));
    }

    @Test
    public void aRequestOverlappingAnEarlierOneIsAConflict() {
        NewAbsence activity = openAbsences("M12P345", "awa2026");
        // The first request, 10 to 14 May 2032, is accepted; the second, 13 to 20 May, overlaps it
        // on the 13th and 14th.
        ask(activity, 0, 2032, 4, 10, 14);

        ask(activity, 1, 2032, 4, 13, 20);

        // The conflict message quotes the new request's dates in yyyy-MM-dd form, with its own
        // spacing.
        assertEquals("Attention conflict entre le 2032-05-13  et le  2032-05-20", last(SpvTestSupport.dialogMessages()));
    }

    @Test
    public void eachMissingFieldTurnsItsHintRed() {
        NewAbsence activity = openAbsences("M12P345", "awa2026");
        int red = app.getColor(R.color.colorRed);
        // Fields are checked in this order; filling each one after its check lets the next send
        // reach the following field.
        Object[][] steps = {
                {R.id.dateDebut, "Date de Debut requise SVP *"},
                {R.id.heureDebut, "Heure du Debut requise SVP *"},
                {R.id.dateFin, "Date de Fin requise SVP *"},
                {R.id.heureFin, "Heure de Fin requise SVP *"}};
        for (Object[] step : steps) {
            activity.findViewById(R.id.send).performClick();
            EditText field = activity.findViewById((Integer) step[0]);
            assertEquals(step[1], field.getHint().toString());
            // A missing field gets a red hint and the focus.
            assertEquals(red, field.getCurrentHintTextColor());
            assertTrue(field.hasFocus());
            // Any non-empty text passes the required check here; these values do not come from the
            // pickers.
            field.setText(step[0].equals(R.id.dateDebut) || step[0].equals(R.id.dateFin) ? "2033-01-10" : "9:0:00");
        }
    }

    @Test
    public void anEndNotAfterTheStartIsRefusedOnTheSameDayToo() {
        NewAbsence activity = openAbsences("M12P345", "awa2026");
        pickDate(activity, R.id.dateDebut, 2033, 6, 10);
        pickHour(activity, R.id.heureDebut, 18, 0);
        pickDate(activity, R.id.dateFin, 2033, 6, 10);
        // Same day, ending at 08:00 before starting at 18:00, so the times must be compared as
        // well as the dates.
        pickHour(activity, R.id.heureFin, 8, 0);

        activity.findViewById(R.id.send).performClick();
        assertEquals("Les Date et les Heures sont incorrects", last(SpvTestSupport.dialogMessages()));

        pickHour(activity, R.id.heureDebut, 8, 0);
        pickHour(activity, R.id.heureFin, 18, 0);
        activity.findViewById(R.id.send).performClick();
        // With 08:00 to 18:00 the form passes its checks and reaches the confirmation dialog.
        assertEquals("Voulez-vous Envoyer cette demande ?", last(SpvTestSupport.dialogMessages()));
    }

    @Test
    public void cancelClosesTheScreenAndLogOutAsksFirst() {
        NewAbsence activity = openAbsences("M12P345", "awa2026");

        shadowOf(activity).clickMenuItem(R.id.log_out);
        // Confirming the logout clears the session and starts the sign-in screen.
        SpvTestSupport.answerYes("Voulez-vous quitter l'application ?");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, CommonUtilities.LoadPreferences("LOGIN_OK", app));

        // Cancel finishes the screen without asking.
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
