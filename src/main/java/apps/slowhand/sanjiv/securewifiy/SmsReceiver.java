package apps.slowhand.sanjiv.securewifiy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

/*!
 * \class SmsReceiver
 * \brief Stores the code of an incoming verification SMS, where the login and signup tasks read it
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String code = sms.getMessageBody().replaceAll("\\D", "");
            Log.d(Defines.LOG_TAG, "Verification SMS received");
            context.getSharedPreferences(Defines.SHARED_PREF_KEY, Context.MODE_PRIVATE).edit()
                    .putString(Defines.SHARED_PREF_LAST_VERIFICATION_CODE, code)
                    .commit();
        }
    }
}
