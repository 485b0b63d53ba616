/*
 * Checks LoginActivity against the SPV service that SpvTestSupport.useStub runs. It must be the
 * launcher and open empty; a good sign-in starts Home with the employee's details and saves them
 * in preferences; wrong or empty credentials and a missing network are refused with a dialog or a
 * toast; and a saved sign-in sends the next launch straight to Home. Each test reads started
 * intents, preferences, toasts and dialog messages through Robolectric shadows.
 */
package app.isc.sn.spv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.isc.sn.spv.Activities.HomeActivity;
import app.isc.sn.spv.Activities.LoginActivity;
import app.isc.sn.spv.Utilities.CommonUtilities;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SpvTestSupport.useStub();
        SpvTestSupport.setPosition(14.6928, -17.4467);
    }

    @Test
    public void theLauncherIsTheSignInForm() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launch intent must resolve to the sign-in screen.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals("", ((EditText) activity.findViewById(R.id.inputLogin)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.inputPassword)).getText().toString());
        assertEquals("Connexion", ((TextView) activity.findViewById(R.id.longin_btn)).getText().toString());
    }

    @Test
    public void signingInOpensHomeAndSavesTheEmployee() {
        LoginActivity activity = SpvTestSupport.submitSignIn("M12P346", "moussa2026");

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Login M12P346 gives employer 12 and employee 346; the sign-in answer travels as string
        // extras, the clock-in list included as raw text.
        assertEquals("Fall", home.getStringExtra("nom_salarie"));
        assertEquals("12", home.getStringExtra("id_employeur"));
        assertEquals("346", home.getStringExtra("id_salarie"));
        assertEquals("7", home.getStringExtra("id_responsable"));
        assertTrue(home.getStringExtra("lespointages").contains("2026-12-14 17:20:00"));
        // Preferences keep the session flag, the employee id and both credentials, which a later
        // launch reuses.
        assertEquals("true", CommonUtilities.LoadPreferences("LOGIN_OK", app));
        assertEquals("346", CommonUtilities.LoadPreferences("id_salarie", app));
        assertEquals("M12P346", CommonUtilities.LoadPreferences("LOGIN_SPV", app));
        assertEquals("moussa2026", CommonUtilities.LoadPreferences("PASSWORD_SPV", app));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // Another employee's password for this login is refused: no Home, an error dialog and no
        // saved session.
        LoginActivity activity = SpvTestSupport.submitSignIn("M12P346", "awa2026");

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(SpvTestSupport.dialogMessages().contains("Les identifiants renseignés sont incorrects !"));
        assertNull(CommonUtilities.LoadPreferences("LOGIN_OK", app));
    }

    @Test
    public void anEmptyLoginOrPasswordIsAskedFor() {
        LoginActivity activity = SpvTestSupport.submitSignIn("", "awa2026");
        // The empty login is reported in a toast and no Home is started.
        assertEquals("Le login est obligaroire !", ShadowToast.getTextOfLatestToast());

        // A password made only of a space counts as missing too.
        activity = SpvTestSupport.submitSignIn("M12P345", " ");
        assertEquals("Le mot de passe est obligaroire !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineTheNetworkIsAskedFor() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        LoginActivity activity = SpvTestSupport.submitSignIn("M12P345", "awa2026");

        assertNull(shadowOf(activity).getNextStartedActivity());
        // The whole list is compared, so offline exactly one dialog is shown.
        assertEquals("[Veuillez activer votre connection Internet !]", SpvTestSupport.dialogMessages().toString());
    }

    @Test
    public void afterASignInTheNextStartGoesStraightHome() {
        // The first sign-in saves the session; the second LoginActivity finds it and signs in
        // again by itself.
        SpvTestSupport.submitSignIn("M12P345", "awa2026");

        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);

        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Awa", home.getStringExtra("prenom_salarie"));
        assertEquals("345", home.getStringExtra("id_salarie"));
        assertTrue(SpvTestSupport.dialogMessages().contains("Reconnexion réussie !"));
        // The saved credentials are also put back into the form.
        assertEquals("M12P345", ((EditText) again.findViewById(R.id.inputLogin)).getText().toString());
        assertEquals("awa2026", ((EditText) again.findViewById(R.id.inputPassword)).getText().toString());
    }
}
