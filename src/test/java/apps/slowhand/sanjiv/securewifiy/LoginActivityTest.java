/*
 * Drives the login screen end to end against the server from TestSupport, with the tests playing
 * the phone: codes are taken from the server's outbox and handed to the app as real SMS
 * broadcasts. The server runs once for the whole class and keeps the numbers it knows, so each
 * test uses its own number.
 */
package apps.slowhand.sanjiv.securewifiy;

import static apps.slowhand.sanjiv.securewifiy.TestSupport.call;
import static apps.slowhand.sanjiv.securewifiy.TestSupport.deliverSms;
import static apps.slowhand.sanjiv.securewifiy.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("apps.slowhand.sanjiv.securewifiy");
        // Also proves that the manifest's launcher entry is LoginActivity.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    static Activity tap(int button, String number) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.editTextPhone)).setText(number);
        login.findViewById(button).performClick();
        return login;
    }

    static String status(Activity login) {
        return ((TextView) login.findViewById(R.id.textView_login_progress_text)).getText().toString();
    }

    /** A number the server knows, its sign-up SMS taken. */
    static void register(String number) {
        // Taking the outbox right after signup clears the sign-up code, so a later receiveSms sees
        // only the code from the step under test.
        call("signup_device", number);
        call("outbox", number);
    }

    /** Plays the phone: waits for the server's next SMS to the number. */
    static String receiveSms(String number) throws Exception {
        String[] sms = new String[1];
        // The one-element array lets the lambda hand back the message; the outbox call returns
        // null until the server has queued an SMS for the number.
        waitUntil(() -> (sms[0] = call("outbox", number)) != null, 10000);
        return sms[0];
    }

    @Test
    public void launcherShowsLoginScreen() {
        Activity login = launch();
        assertNotNull(login.findViewById(R.id.editTextPhone));
        assertTrue(login.findViewById(R.id.buttonLogin).isEnabled());
        assertTrue(login.findViewById(R.id.buttonSignup).isEnabled());
    }

    @Test
    public void signupVerifiedBySmsOpensMain2() throws Exception {
        Activity login = tap(R.id.buttonSignup, "5550001");
        // The buttons go off as soon as the task starts, before any answer arrives.
        assertFalse(login.findViewById(R.id.buttonLogin).isEnabled());
        deliverSms(receiveSms("5550001"));
        // The test expects the task to store the number as device id and to start Main2Activity
        // before the screen finishes.
        waitUntil(login::isFinishing, 70000);
        assertEquals("5550001", login.getSharedPreferences(Defines.SHARED_PREF_KEY, Context.MODE_PRIVATE)
                .getString(Defines.SHARED_PREF_DEVICE_ID_KEY, ""));
        assertEquals(Main2Activity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signupOfKnownNumberIsRefused() throws Exception {
        register("5550002");
        Activity login = tap(R.id.buttonSignup, "5550002");
        // The re-enabled button marks the end of the refused attempt; the server answers a second
        // signup of a number with 409.
        waitUntil(() -> login.findViewById(R.id.buttonSignup).isEnabled(), 10000);
        assertEquals("Number already exists, try Login", status(login));
        assertTrue(login.findViewById(R.id.buttonLogin).isEnabled());
    }

    @Test
    public void loginVerifiedBySmsOpensMain() throws Exception {
        register("5550003");
        Activity login = tap(R.id.buttonLogin, "5550003");
        deliverSms(receiveSms("5550003"));
        waitUntil(login::isFinishing, 40000);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithAnotherCodeIsNotVerified() throws Exception {
        register("5550004");
        Activity login = tap(R.id.buttonLogin, "5550004");
        // The outbox text ends in the six-digit code, and stripping non-digits leaves only the
        // code, as SmsReceiver does.
        String code = receiveSms("5550004").replaceAll("\\D", "");
        // Sends 111111 unless that is the real code, then 222222, so the delivered code always
        // differs from the real one.
        deliverSms("Your verification code is " + (code.equals("111111") ? "222222" : "111111"));
        waitUntil(() -> login.findViewById(R.id.buttonLogin).isEnabled(), 40000);
        assertEquals("Server failed to verify the code", status(login));
        assertFalse(login.isFinishing());
    }
}
