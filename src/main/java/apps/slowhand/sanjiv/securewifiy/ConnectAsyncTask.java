package apps.slowhand.sanjiv.securewifiy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/*!
 * \class ConnectAsyncTask
 * \brief This class performs all activities related to detecting nearby hotspots, connecting to the best one and showing hotspot linked advertisements
 */
public class ConnectAsyncTask extends AsyncTask<String, String, String> {
    ProgressBar connectProgressBar;
    ImageButton connectImageButton;
    TextView connectingStatusTextView;

    HttpConnector mHttpConn;
    WifiConnManager mWifiConnMgr;
    String device_id;
    String ad_image_wlan_id;
    Pair<Boolean, SSIDListAdapterEntry> connStat;
    View parent_view;
    Activity activity;

    /**
     * Views are looked up once here, so the activity's layout must already contain these ids when
     * the task is built. connStat starts as (false, null) so onPostExecute skips the ad screen if
     * doInBackground fails before connecting.
     */
    ConnectAsyncTask(Activity act, HttpConnector http, WifiConnManager wifiMgr) {

        activity = act;
        connectingStatusTextView = (TextView) act.findViewById(R.id.textViewStatus);
        connectImageButton = (ImageButton) act.findViewById(R.id.button_connect);
        connectProgressBar = (ProgressBar) act.findViewById(R.id.progressBar);
        mHttpConn = http;
        mWifiConnMgr = wifiMgr;
        connStat = new Pair<>(false, null);
    }

    @Override
    protected String doInBackground(String... params) {
        //! Get the last known location
        String lat, longitude;
        SharedPreferences pref;
        List<SSIDListAdapterEntry> ssid_list;

        try {


            //! Wait until a location is available
            publishProgress("Waiting for location..");

            // Preferences are re-read on every pass, so a location stored while this task runs is
            // picked up.
            do {
                pref = activity.getSharedPreferences(Defines.SHARED_PREF_KEY, Context.MODE_PRIVATE);
                lat = pref.getString(Defines.SHARED_PREF_LAST_LOC_LATITUDE_KEY, "");
                longitude = pref.getString(Defines.SHARED_PREF_LAST_LOC_LONGITUDE_KEY, "");
            } while (lat == "");
            device_id = pref.getString(Defines.SHARED_PREF_DEVICE_ID_KEY, "");

            //! Call the server to get the list of hotspots that are nearby
            ssid_list = mHttpConn.getSSID_by_location(lat, longitude);
            if (ssid_list.isEmpty()) {
                // If the Server fails to return the SSIDs, look for them in the local database
                WifiDatabaseHelper mDbHelper = new WifiDatabaseHelper(this.activity);
                ssid_list = mDbHelper.getSSID_by_location(lat, longitude);
            }


            /* save the fetched hotspots to the DB entry */
            WifiDatabaseHelper dbHelper = new WifiDatabaseHelper(activity);
            // Every fetched entry is written back, including ones just read from the local
            // database. A negative insert result is only logged and does not stop the loop. The
            // single-space argument fills the slot between security and cipher.
            for (int i = 0; i < ssid_list.size(); i++) {
                SSIDListAdapterEntry e = ssid_list.get(i);
                if (0 > dbHelper.insertHSentry(e.loc_id, e.ssid_latitude, e.ssid_longitude, e.ssid_name,
                        e.pass_key, e.wifi_security, " ",e.cipher, e.wlan_id)) {
                    Log.d(Defines.LOG_TAG, "Failed to insert the hs entry:(" + e.toString() + ")");
                }
            }

            Log.d(Defines.LOG_TAG, ssid_list.toString());
            publishProgress("Got Location..");
            /*start a scan and get the list of networks to connect*/
            publishProgress("Getting Authorized Hotspots..");
            List<ScanResult> scan_list = mWifiConnMgr.scan();
            Log.d(Defines.LOG_TAG, scan_list.toString());

            /*connect to the best possible network*/
            publishProgress("Connecting to the best Hotspot ..");
            // On success, second is the chosen entry; the lines below dereference it, so it must
            // be non-null whenever first is true.
            connStat = mWifiConnMgr.connectBestNetwork(ssid_list, scan_list);
            if (connStat.first == true) {
                publishProgress("Connected to:" + connStat.second.ssid_name);
                Log.d(Defines.LOG_TAG, "Wlan ID:"+connStat.second.wlan_id);
                ad_image_wlan_id = connStat.second.wlan_id;
            } else {
                publishProgress("Disconnected.");
                //TODO:Handle Action in case of connection failure
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            publishProgress("Disconnected.");
        }
        // The result is unused; onPostExecute reads connStat and the fields instead.
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is shown; every publishProgress call here passes a single message.
        connectingStatusTextView.setText(values[0]);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (connStat.first == true) {
            Intent intent = new Intent(activity, AdActivity.class);
            intent.putExtra("wlan_detail_id", ad_image_wlan_id);
            activity.startActivity(intent);

            // The report runs on its own task so the network call stays off the UI thread; its
            // result is ignored.
            AsyncTask async = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    /* report the connection to the server */
                    mHttpConn.update_ueactivity_connected(device_id, connStat.second.ssid_name);
                    return null;
                }
            };

            async.execute();

        }
        // This runs on both outcomes, so the user can always start another attempt.
        connectProgressBar.setVisibility(View.INVISIBLE);
        connectImageButton.setEnabled(true);
    }
}
