/*
 * Handles the launcher screen, where each of the two buttons starts a background task for the
 * typed phone number, either a login task or a signup task.
 */
package apps.slowhand.sanjiv.securewifiy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/*!
 * \class LoginActivity
 * \brief Launcher screen: logs in or signs up the phone number typed in, verified by SMS
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.buttonLogin).setOnClickListener(this);
        findViewById(R.id.buttonSignup).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String number = ((EditText) findViewById(R.id.editTextPhone)).getText().toString();
        // Both buttons go off before a task starts, so a second tap cannot run a parallel login or
        // signup; nothing in this class turns them back on.
        findViewById(R.id.buttonLogin).setEnabled(false);
        findViewById(R.id.buttonSignup).setEnabled(false);
        if (view.getId() == R.id.buttonLogin) {
            LoginAsyncTask task = new LoginAsyncTask(this);
            task.start_progress_bar(view.getRootView());
            task.execute(number);
        } else {
            // The signup path shows the progress views itself, while the login path leaves that to
            // start_progress_bar.
            findViewById(R.id.progressBar_login).setVisibility(View.VISIBLE);
            findViewById(R.id.textView_login_progress_text).setVisibility(View.VISIBLE);
            new SignupAsyncTask(this).execute(number);
        }
    }
}
