/*
 * Runs the connect flow on a Robolectric device whose scan results, location and Wi-Fi state the
 * test sets and reads back, against the server from TestSupport. connect stores a device id, the
 * scan and a GPS fix, taps Connect and waits until the task has ended; the tests then check the
 * status text, the configured network, the started ad screen and the connection report the server
 * received.
 */
package apps.slowhand.sanjiv.securewifiy;

import static apps.slowhand.sanjiv.securewifiy.TestSupport.call;
import static apps.slowhand.sanjiv.securewifiy.TestSupport.idle;
import static apps.slowhand.sanjiv.securewifiy.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    static ScanResult network(String ssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // The last BSSID field is the level's low byte in decimal, -50 giving 206, so networks of
        // different levels get different BSSIDs.
        r.BSSID = "02:00:00:00:00:" + (level & 0xff);
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        r.level = level;
        r.frequency = 2437;
        return r;
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The network that the app enabled last. */
    static WifiConfiguration joined() {
        // first is the network id of the last enableNetwork call; null comes back when no
        // configured network has that id.
        int id = shadowOf(wifi()).getLastEnabledNetwork().first;
        for (WifiConfiguration conf : wifi().getConfiguredNetworks()) {
            if (conf.networkId == id) return conf;
        }
        return null;
    }

    /** The main screen near MG Road with these networks in range, after a tap on Connect. */
    static Activity connect(ScanResult... inRange) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device id is set directly, without the login screen; 5550100 is the number whose
        // connection reports the first test reads back.
        app.getSharedPreferences(Defines.SHARED_PREF_KEY, Context.MODE_PRIVATE).edit()
                .putString(Defines.SHARED_PREF_DEVICE_ID_KEY, "5550100").commit();
        shadowOf(wifi()).setScanResults(Arrays.asList(inRange));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9754);
        here.setLongitude(77.6065);
        // The fix is sent only after the activity is listening, and idle runs onLocationChanged so
        // the coordinates are stored before the tap.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();
        View button = main.findViewById(R.id.button_connect);
        button.performClick();
        // The task's end is detected by the button coming back on, and the progress bar must then
        // be hidden again.
        waitUntil(button::isEnabled, 20000);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar).getVisibility());
        return main;
    }

    static String status(Activity main) {
        return ((TextView) main.findViewById(R.id.textViewStatus)).getText().toString();
    }

    @Test
    public void connectsToStrongestListedHotspotAndShowsItsAd() throws Exception {
        // Unlisted is strongest but is not among the server's hotspots, so the expected pick is
        // BookStoreWiFi at -50 over CafeNet at -70.
        Activity main = connect(network("CafeNet", -70), network("BookStoreWiFi", -50), network("Unlisted", -30));
        assertEquals("Connected to:BookStoreWiFi", status(main));
        assertEquals("\"BookStoreWiFi\"", joined().SSID);
        assertEquals("\"books123\"", joined().preSharedKey);
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("102", ad.getStringExtra("wlan_detail_id"));
        // The server joins a device's reports with newlines, so this holds only while the device
        // has exactly this one report.
        waitUntil(() -> "BookStoreWiFi".equals(call("connections", "5550100")), 10000);
    }

    @Test
    public void noListedHotspotInRangeLeavesDisconnected() throws Exception {
        Activity main = connect(network("Unlisted", -30));
        assertEquals("Disconnected.", status(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
