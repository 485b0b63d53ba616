package app.isc.sn.spv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.isc.sn.spv.Activities.HomeActivity;
import app.isc.sn.spv.Activities.LoginActivity;

/** What the job tests share: the SPV stand-in, the device's position, and the dialogs shown. */
public final class SpvTestSupport {

    private SpvTestSupport() {
    }

    /**
     * Starts the SPV stand-in (stubs/SpvStub.java) once for this JVM on the port of the "spv.url"
     * setting, unless one already answers there, and runs the app's requests in the calling thread.
     */
    public static synchronized void useStub() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        int port = new URL(System.getProperty("spv.url")).getPort();
        if (answers(port)) {
            return;
        }
        Process stub = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/SpvStub.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/spv-stub.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        for (int i = 0; i < 300 && !answers(port); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's position as GPS gives it, or none at all. */
    public static void setPosition(Double latitude, Double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (latitude != null) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        }
        shadowOf(manager).setLocationEnabled(latitude != null);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The messages of every dialog shown so far, oldest first. */
    public static List<String> dialogMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) {
                messages.add(message.getText().toString());
            }
        }
        return messages;
    }

    /** Answers OUI (the positive button) to the last dialog shown with this message. */
    public static void answerYes(String message) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView text = shown.get(i).findViewById(android.R.id.message);
            if (text != null && text.getText().toString().equals(message)) {
                ((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog \"" + message + "\" among " + dialogMessages());
    }

    /** Signs in through LoginActivity's form and opens Home with the intent that the sign-in starts. */
    public static ActivityController<HomeActivity> signIn(String login, String password) {
        Intent home = shadowOf(submitSignIn(login, password)).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    /** Starts LoginActivity, fills its form and taps its button. */
    public static LoginActivity submitSignIn(String login, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.inputLogin)).setText(login);
        ((EditText) activity.findViewById(R.id.inputPassword)).setText(password);
        activity.findViewById(R.id.longin_btn).performClick();
        idle();
        return activity;
    }

    /** Asks the SPV stand-in directly, as the app would, and gives its answer. */
    public static String post(String call, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("spv.url") + call).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
