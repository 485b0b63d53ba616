/*
 * Drives HomeActivity after a sign-in through the login form, against the SPV service that
 * SpvTestSupport.useStub runs and a fixed GPS fix. Each test then uses the Home buttons or menu
 * and reads the dialogs shown, the views, the started intents or the saved preferences; a sent
 * clock-in is verified by asking the service for the employee's newest record. Tests cover the
 * header and last four clock-ins, a clock-in with and without a position, a refused and an offline
 * clock-in, refreshing the position, and logging out.
 */
package app.isc.sn.spv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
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
import app.isc.sn.spv.Utilities.CommonUtilities;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SpvTestSupport.useStub();
        // Nine decimal places show that the screen keeps every digit while the clock-in the
        // service stores comes back shorter.
        SpvTestSupport.setPosition(14.692812345, -17.446712345);
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static JSONObject newestClockIn(String idSalarie) throws Exception {
        // Employee 101 belongs to employer 31 and the others used here to 12, as in the logins
        // M31P101 and M12P346; the first entry of lespointages is taken as the newest.
        return new JSONObject(SpvTestSupport.post("getPointages", "paramIdEmployeur", idSalarie.equals("101") ? "31" : "12",
                "paramIdSalarie", idSalarie)).getJSONArray("lespointages").getJSONObject(0);
    }

    @Test
    public void homeShowsTheEmployeeAndTheLastFourClockIns() {
        HomeActivity home = SpvTestSupport.signIn("M12P346", "moussa2026").get();

        assertEquals("Fall Moussa (M12P346)", text(home, R.id.ID_Name_User));
        // Only the date part of the last connection is checked, against today, so the time of day
        // cannot make the test fail.
        assertTrue(text(home, R.id.lastConnexion).startsWith(" Le " + new SimpleDateFormat(" dd-MM-yyyy").format(new Date())));
        assertEquals("MES DERNIERS POINTAGES", text(home, R.id.title_tab));
        int[] dates = {R.id.firstPointage, R.id.secondPointage, R.id.thirdPointage, R.id.fourPointage};
        int[] types = {R.id.typeFirstPointage, R.id.typeSecondPointage, R.id.typeThirdPointage, R.id.typeFourPointage};
        // Expected newest first, e.g. the 2026-12-14 17:20:00 record that the sign-in returns
        // shows on top as 14-December-2026 17:20:00.
        String[] expected = {"14-December-2026 17:20:00", "14-December-2026 08:15:00", "11-December-2026 16:45:00", "11-December-2026 08:30:00"};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], text(home, dates[i]));
            TextView type = home.findViewById(types[i]);
            // Types alternate from the newest: even rows Sortie in red, odd rows Entrée in green.
            assertEquals(i % 2 == 0 ? "Sortie" : "Entrée", type.getText().toString());
            assertEquals(app.getColor(i % 2 == 0 ? R.color.colorRed : R.color.colorGreen), type.getCurrentTextColor());
        }
        assertEquals("Longitude : -17.446712345", text(home, R.id.lng));
        assertEquals("Latitude : 14.692812345", text(home, R.id.lat));

        // Opened without the sign-in extras, Home still shows the newest clock-in, so its list
        // does not rest on the intent extras alone.
        HomeActivity withoutExtras = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(expected[0], text(withoutExtras, R.id.firstPointage));
    }

    @Test
    public void clockingInSendsThePositionAndListsIt() throws Exception {
        HomeActivity home = SpvTestSupport.signIn("M31P101", "fatou2026").get();

        home.findViewById(R.id.btnPointage).performClick();
        SpvTestSupport.idle();

        assertTrue(SpvTestSupport.dialogMessages().contains("Votre Pointage a été pris en compte"));
        JSONObject sent = newestClockIn("101");
        // The stored coordinates come back shorter than the 14.692812345, -17.446712345 fix, so
        // these exact shortened values are compared.
        assertEquals("14.692812", sent.getString("latitude"));
        assertEquals("-17.44671", sent.getString("longitude"));
        // The service's yyyy-MM-dd HH:mm:ss date is reformatted the way Home shows it, e.g.
        // 2026-12-14 17:20:00 becomes 14-December-2026 17:20:00.
        assertEquals(new SimpleDateFormat("dd-MMMM-yyyy HH:mm:ss").format(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sent.getString("date_pointage"))),
                text(home, R.id.firstPointage));
        // IN shows as Entrée and any other type as Sortie.
        assertEquals(sent.getString("type_entree").equals("IN") ? "Entrée" : "Sortie", text(home, R.id.typeFirstPointage));
    }

    @Test
    public void withoutAPositionTheSettingsAreOfferedAndTheClockInGoesAtZero() throws Exception {
        HomeActivity home = SpvTestSupport.signIn("M31P101", "fatou2026").get();
        // Cleared after sign-in, so Home opened with a fix and has none when the button is
        // pressed.
        SpvTestSupport.setPosition(null, null);

        home.findViewById(R.id.btnPointage).performClick();
        SpvTestSupport.idle();

        assertTrue(SpvTestSupport.dialogMessages().contains("La localisation n'est pas activée. Voulez-vous ouvrir les paramètres ?"));
        JSONObject sent = newestClockIn("101");
        // With no fix the coordinates are sent as 0.0, while the settings dialog is still offered.
        assertEquals("0.0", sent.getString("latitude"));
        assertEquals("0.0", sent.getString("longitude"));
    }

    @Test
    public void aClockInThatTheServiceRefusesSaysSo() {
        HomeActivity home = SpvTestSupport.signIn("M31P101", "fatou2026").get();
        // Overwriting the saved employee id with one the service does not know makes it refuse the
        // clock-in.
        CommonUtilities.SavePreferences("id_salarie", "999", app);

        home.findViewById(R.id.btnPointage).performClick();
        SpvTestSupport.idle();

        assertTrue(SpvTestSupport.dialogMessages().contains("Les identifiants renseignés sont incorrects !"));
    }

    @Test
    public void offlineTheClockInIsNotSent() throws Exception {
        HomeActivity home = SpvTestSupport.signIn("M31P101", "fatou2026").get();
        String before = newestClockIn("101").toString();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the clock-in is not sent, so the newest record stays as read
        // before.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        home.findViewById(R.id.btnPointage).performClick();
        SpvTestSupport.idle();

        assertTrue(SpvTestSupport.dialogMessages().contains("Vous n'etes pas connecté à Internet"));
        assertEquals(before, newestClockIn("101").toString());
    }

    @Test
    public void thePositionIconRefreshesThePositionOrOffersTheSettings() {
        HomeActivity home = SpvTestSupport.signIn("M12P346", "moussa2026").get();

        SpvTestSupport.setPosition(14.7833, -16.9261);
        home.findViewById(R.id.imgLoc).performClick();
        assertEquals("Longitude : -16.9261", text(home, R.id.lng));
        assertEquals("Latitude : 14.7833", text(home, R.id.lat));

        SpvTestSupport.setPosition(null, null);
        // With location off the icon offers the settings; answering yes starts the location
        // settings screen.
        home.findViewById(R.id.imgLoc).performClick();
        SpvTestSupport.answerYes("La localisation n'est pas activée. Voulez-vous ouvrir les paramètres ?");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void loggingOutAsksThenBringsBackTheEmptySignInForm() {
        HomeActivity home = SpvTestSupport.signIn("M12P346", "moussa2026").get();
        // Drains any intent started while Home opened, so the later read sees only the intent
        // started by logging out.
        shadowOf(home).getNextStartedActivity();

        shadowOf(home).clickMenuItem(R.id.log_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Answering no keeps the session: LOGIN_OK is still true.
        assertEquals("true", CommonUtilities.LoadPreferences("LOGIN_OK", app));

        shadowOf(home).clickMenuItem(R.id.log_out);
        SpvTestSupport.answerYes("Voulez-vous quitter l'application ?");

        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Confirming clears the saved session and login, so the sign-in form opens empty.
        assertEquals(null, CommonUtilities.LoadPreferences("LOGIN_OK", app));
        assertEquals(null, CommonUtilities.LoadPreferences("LOGIN_SPV", app));
    }
}
