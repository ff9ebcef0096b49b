/*
 * Runs the main screen: GPS fixes are saved to shared preferences as they arrive, and a tap on
 * Connect starts a background connect task that gets its own server and Wi-Fi helpers.
 */
package apps.slowhand.sanjiv.securewifiy;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

/*!
 * \class MainActivity
 * \brief Keeps the device's last location and connects to the best hotspot on the Connect button
 */
public class MainActivity extends Activity implements LocationListener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.button_connect).setOnClickListener(this);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Zero minimum time and distance ask for every fix, and registering in onCreate lets a fix
        // arrive before the first tap.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onClick(View view) {
        // The button stays off while the task runs, so repeated taps do not start overlapping
        // connects; MainActivityTest waits for it to come back on.
        view.setEnabled(false);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        new ConnectAsyncTask(this, new HttpConnector(this), new WifiConnManager(this)).execute();
    }

    /** Stored as strings; ConnectAsyncTask waits until the latitude is there. */
    @Override
    public void onLocationChanged(Location location) {
        // commit writes synchronously, so both values are stored by the time this returns.
        getSharedPreferences(Defines.SHARED_PREF_KEY, Context.MODE_PRIVATE).edit()
                .putString(Defines.SHARED_PREF_LAST_LOC_LATITUDE_KEY, String.valueOf(location.getLatitude()))
                .putString(Defines.SHARED_PREF_LAST_LOC_LONGITUDE_KEY, String.valueOf(location.getLongitude()))
                .commit();
    }
}
