/*
 * Tests the store directly for its distance filter, then through MainActivityTest.connect, which
 * reaches no server because this class starts none.
 */
package apps.slowhand.sanjiv.securewifiy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The local hotspot store, and the connect job on it while the server is down. */
@RunWith(RobolectricTestRunner.class)
public class WifiDatabaseHelperTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own helper object.
     */
    WifiDatabaseHelper db = new WifiDatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void keepsHotspotsWithin1000Metres() {
        db.insertHSentry("near", "12.9756", "77.6067", "Near", "k1", "WPA2", " ", "CCMP", "11");
        // Near lies 0.0002 degrees off in both latitude and longitude, about 30 metres; far lies
        // 0.0102 degrees north, about 1130 metres, just past the limit.
        db.insertHSentry("far", "12.9856", "77.6067", "Far", "k2", "WPA2", " ", "CCMP", "12");
        List<SSIDListAdapterEntry> found = db.getSSID_by_location("12.9754", "77.6065");
        assertEquals(1, found.size());
        assertEquals("Near", found.get(0).ssid_name);
    }

    @Test
    public void connectWithServerDownUsesLocalHotspots() throws Exception {
        db.insertHSentry("library", "12.9750", "77.6060", "LibraryWiFi", "lib-key", "WEP", " ", "WEP40", "301");
        Activity main = MainActivityTest.connect(MainActivityTest.network("LibraryWiFi", -60));
        assertEquals("Connected to:LibraryWiFi", MainActivityTest.status(main));
        // WEP security puts the key in wepKeys[0] rather than preSharedKey.
        assertEquals("\"lib-key\"", MainActivityTest.joined().wepKeys[0]);
        assertEquals("301", shadowOf(main).getNextStartedActivity().getStringExtra("wlan_detail_id"));
        SSIDListAdapterEntry saved = db.getSSID_by_location("12.9754", "77.6065").get(0);
        assertEquals("WEP", saved.wifi_security);
        assertEquals("301", saved.wlan_id);
    }
}
