/*
 * Runs device signup off the UI thread. doInBackground registers the device ID through
 * HttpConnector, waits for an SMS verification code to appear in shared preferences, then sends
 * that code for verification, reporting each stage to a status TextView through publishProgress.
 * The signup_result flag, set in the background, is read by onPostExecute on the UI thread, which
 * re-enables the buttons and either saves the device ID and opens Main2Activity or hides the
 * progress bar. execute must receive the device ID as its first argument.
 */
package apps.slowhand.sanjiv.securewifiy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class SignupAsyncTask extends AsyncTask<String, String, String> {

    HttpConnector mHttpConn;
    /**
     * Taken from the first execute argument; saved to preferences only when signup succeeds.
     */
    String deviceID = "";
    /**
     * Starts true and only the failure branches clear it; onPostExecute branches on this flag, not
     * on the returned string.
     */
    boolean signup_result = true;
    Activity activity;

    SignupAsyncTask(Activity act) {
        activity = act;
        mHttpConn = new HttpConnector(act);
    }
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        TextView login_status_text_view = (TextView) activity.
                findViewById(R.id.textView_login_progress_text);
        // Only the first value is shown, so each publishProgress call replaces the previous status
        // text.
        login_status_text_view.setText(values[0]);
    }

    @Override
    protected String doInBackground(String... s) {

        // Calling execute with no arguments makes this index throw ArrayIndexOutOfBoundsException.
        deviceID = s[0];
        this.publishProgress("Attempting User signup");
        // Reset the stored SMS verification code to a bogus value before signing up.
        SharedPreferences prefs = activity.getSharedPreferences(Defines.SHARED_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = prefs.edit();
        prefEdit.putString(Defines.SHARED_PREF_LAST_VERIFICATION_CODE,"NA");
        // commit writes synchronously, so the "NA" marker is stored before the request is sent and
        // a code left from an earlier run cannot pass the check after the wait.
        prefEdit.commit();


        // A false result is reported to the user as the number already being registered.
        boolean signupRes = mHttpConn.signup_device(deviceID);
        if (signupRes == true) {
            this.publishProgress("Waiting for SMS");
            try {
                // Blocks this worker thread for 50 000 ms, fifty seconds; an interrupt only ends
                // the wait early and the check below still runs.
                Thread.sleep(50000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            prefs = activity.getSharedPreferences(Defines.SHARED_PREF_KEY, Context.MODE_PRIVATE);
            // Any value other than "NA" counts as a received code, including the "" default if the
            // key has been removed.
            String rcvdVerificationCode = prefs.getString(Defines.SHARED_PREF_LAST_VERIFICATION_CODE, "");
            if ("NA".equals(rcvdVerificationCode)) {
                Log.d(Defines.LOG_TAG, "Verification code not received");
                this.publishProgress("SMS not received");
                signup_result = false;
                return "fail";
            } else {
                Log.d(Defines.LOG_TAG, "Verification code received");
                this.publishProgress("SMS Received");
                boolean verifyRes = mHttpConn.verify_auth_code(deviceID, rcvdVerificationCode);
                if (verifyRes == false) {
                    Log.d(Defines.LOG_TAG, "Server failed to verify the code");
                    // Toast must be shown from the UI thread, so it is posted there rather than
                    // made in doInBackground.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Server failed to verify the code", Toast.LENGTH_SHORT).show();
                        }
                    });
                    signup_result = false;
                    return "fail";
                } else {
                    this.publishProgress("Welcome !!!");
                    return "Success";
                }
            }
        } else {
            this.publishProgress("Number already exists, try Login");
            signup_result = false;
            return "Fail";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Button buttonLogin = (Button) activity.findViewById(R.id.buttonLogin);
        Button buttonSignup = (Button) activity.findViewById(R.id.buttonSignup);
        // Both buttons are re-enabled whatever the outcome.
        buttonLogin.setEnabled (true);
        buttonSignup.setEnabled (true);



        // On success the device ID is committed before Main2Activity starts, and finish removes
        // this activity from the back stack.
        if (signup_result == true) {
            SharedPreferences prefs = activity.getSharedPreferences(Defines.SHARED_PREF_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putString(Defines.SHARED_PREF_DEVICE_ID_KEY, deviceID);
            prefEdit.commit();

            Intent intent = new Intent(activity, Main2Activity.class);
            activity.startActivity(intent);
            activity.finish();
        } else {
            // On failure the progress bar is hidden and both buttons are made visible again so the
            // user can retry.
            ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar_login);


            progressBar.setVisibility(View.INVISIBLE);
            Button loginButton = (Button) activity.findViewById(R.id.buttonLogin);
            Button signupButton = (Button) activity.findViewById(R.id.buttonSignup);

            loginButton.setVisibility(View.VISIBLE);
            signupButton.setVisibility(View.VISIBLE);
        }
    }
}
