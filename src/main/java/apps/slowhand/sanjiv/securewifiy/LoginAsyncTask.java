/*
 * Logs a device in by sending its ID to the server, waiting for an SMS verification code to appear
 * in shared preferences, and sending that code back to be verified. start_progress_bar swaps the
 * login and signup buttons for a progress bar. doInBackground reports each stage through
 * publishProgress, and onProgressUpdate writes it to the status text. onPostExecute then either
 * saves the device ID and opens MainActivity or brings the buttons back. The outcome passes from
 * the background thread to the UI thread through login_result, not through the returned string.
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

/*!
 * \class: LoginAsyncTask
 * \brief: Performs async login operation
 */
public class LoginAsyncTask extends AsyncTask<String, String, String> {

    String deviceID;
    /**
     * Starts true and is set false on every failure path in doInBackground; onPostExecute decides
     * success from this field alone.
     */
    boolean login_result = true;
    Activity activity;
    HttpConnector mHttpConn;

    public LoginAsyncTask(Activity act) {
        this.activity = act;
        mHttpConn = new HttpConnector(this.activity);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread, so the view can be changed here; only the first string of each
        // publishProgress call is shown.
        TextView login_status_text_view = (TextView) this.activity.findViewById(R.id.textView_login_progress_text);
        login_status_text_view.setText(values[0]);
    }

    /**
     * The view must contain the login and signup buttons; hiding them stops a second login from
     * starting while this one runs, and onPostExecute shows them again only on failure.
     */
    void start_progress_bar(View view) {
        ProgressBar progressBar = (ProgressBar) this.activity.findViewById(R.id.progressBar_login);
        TextView textViewStatus = (TextView) this.activity.findViewById(R.id.textView_login_progress_text);
        progressBar.setVisibility(View.VISIBLE);
        textViewStatus.setVisibility(View.VISIBLE);
        Button loginButton = (Button) view.findViewById(R.id.buttonLogin);
        Button signupButton = (Button) view.findViewById(R.id.buttonSignup);
        loginButton.setVisibility(View.INVISIBLE);
        signupButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String doInBackground(String... params) {
        boolean verifyRes = false;
        SharedPreferences prefs = null;
        SharedPreferences.Editor prefEdit = null;

        // Expects the device ID as the first execute argument.
        deviceID = params[0];
        publishProgress("Attempting User login");


        /* Reset the shared pref for verification code */
        prefs = this.activity.getSharedPreferences(Defines.SHARED_PREF_KEY, Context.MODE_PRIVATE);
        Log.d(Defines.LOG_TAG, "Resetting verification code");
        prefEdit = prefs.edit();
        // Writes the "NA" marker so that a code left over from an earlier attempt is not taken as
        // the answer to this login.
        prefEdit.putString(Defines.SHARED_PREF_LAST_VERIFICATION_CODE, "NA");
        // commit writes synchronously, so the reset is stored before the login request is sent.
        prefEdit.commit();

        /* make login request to the server */
        boolean loginRes = mHttpConn.login_device(deviceID);

        if (loginRes == true) {
            publishProgress("Waiting for SMS");
            try {
                // Fixed wait of 1000 ms × 20 = 20 seconds for the code to reach shared
                // preferences; if the sleep is interrupted, the code is read early.
                Thread.sleep(1000 * 20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            /* verify if the verification code is found and send it to server */
            prefs = this.activity.getSharedPreferences(Defines.SHARED_PREF_KEY, Context.MODE_PRIVATE);

            String code = prefs.getString(Defines.SHARED_PREF_LAST_VERIFICATION_CODE, "");

            if (code == "NA") {
                Log.d(Defines.LOG_TAG, "Verification code not received");
                publishProgress("SMS not received");
                login_result=false;
                return "fail";
            }

            //!TODO validate the code here in the app using regex
            Log.d(Defines.LOG_TAG, "Verification code received");
            publishProgress("SMS Received");
            verifyRes = mHttpConn.verify_auth_code(deviceID, code);

            if (verifyRes == false) {
                Log.d(Defines.LOG_TAG, "Server failed to verify the code");
                publishProgress("Server failed to verify the code");
                login_result=false;
                return "fail";
            }

        } else {
            publishProgress("Failed to Login");
            login_result = false;
            // Returned strings differ between failure paths, but onPostExecute ignores them and
            // reads login_result.
            return "Fail";
        }

        publishProgress("Welcome !!!");
        return "Success";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Button buttonLogin = (Button) this.activity.findViewById(R.id.buttonLogin);
        Button buttonSignup = (Button) this.activity.findViewById(R.id.buttonSignup);
        buttonLogin.setEnabled(true);
        // Re-enabled whatever the outcome.
        buttonSignup.setEnabled(true);

        if (login_result == true) {
            SharedPreferences prefs = this.activity.getSharedPreferences(Defines.SHARED_PREF_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEdit = prefs.edit();
            // Stores the device ID under the key that ConnectAsyncTask later reads when it reports
            // a connection.
            prefEdit.putString(Defines.SHARED_PREF_DEVICE_ID_KEY, deviceID);
            prefEdit.commit();
            Intent intent = new Intent(this.activity, MainActivity.class);
            this.activity.startActivity(intent);
            // Finishing removes the login screen, so Back does not return to it.
            this.activity.finish();
        }
        else {
            ProgressBar progressBar = (ProgressBar) this.activity.findViewById(R.id.progressBar_login);
            progressBar.setVisibility(View.INVISIBLE);

            Button loginButton = (Button) this.activity.findViewById(R.id.buttonLogin);
            Button signupButton = (Button) this.activity.findViewById(R.id.buttonSignup);
            loginButton.setVisibility(View.VISIBLE);
            signupButton.setVisibility(View.VISIBLE);
        }
    }
}
