/*
 * Picks and joins a Wi-Fi network: the server's hotspot entries are matched by name against a
 * scan, the matches are ordered after their signal levels are set, and the first gets a network
 * configuration built from its security type and key.
 */
package apps.slowhand.sanjiv.securewifiy;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*!
 * \class WifiConnManager
 * \brief Scans for networks and joins the strongest authorized hotspot in range
 */
public class WifiConnManager {

    WifiManager mWifiManager;

    WifiConnManager(Context ctx) {
        mWifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    List<ScanResult> scan() {
        mWifiManager.startScan();
        return mWifiManager.getScanResults();
    }

    /**
     * Of the listed hotspots seen in the scan, configures and enables the strongest; returns
     * (true, entry) when it is enabled, else (false, null).
     */
    Pair<Boolean, SSIDListAdapterEntry> connectBestNetwork(List<SSIDListAdapterEntry> ssid_list, List<ScanResult> scan_list) {
        List<SSIDListAdapterEntry> inRange = new ArrayList<SSIDListAdapterEntry>();
        for (SSIDListAdapterEntry e : ssid_list) {
            // Only the first scan result with the same name gives the level, and a listed entry
            // with no result is dropped; entries CafeNet and BookStoreWiFi against results CafeNet
            // -70, BookStoreWiFi -50 and Unlisted -30 keep the two listed ones with those levels.
            for (ScanResult r : scan_list) {
                if (r.SSID.equals(e.ssid_name)) {
                    e.strength = r.level;
                    inRange.add(e);
                    break;
                }
            }
        }
        if (inRange.isEmpty()) {
            return new Pair<>(false, null);
        }
        // The pick rests on SSIDListAdapterEntry's own ordering over the strength just set;
        // MainActivityTest expects -50 to win over -70.
        Collections.sort(inRange);
        SSIDListAdapterEntry best = inRange.get(0);

        WifiConfiguration conf = new WifiConfiguration();
        // The platform expects a text SSID and text keys inside double quotes.
        conf.SSID = "\"" + best.ssid_name + "\"";
        if ("WEP".equalsIgnoreCase(best.wifi_security)) {
            conf.wepKeys[0] = "\"" + best.pass_key + "\"";
            conf.wepTxKeyIndex = 0;
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if ("OPEN".equalsIgnoreCase(best.wifi_security)) {
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            conf.preSharedKey = "\"" + best.pass_key + "\"";
        }
        int netId = mWifiManager.addNetwork(conf);
        // addNetwork gives -1 on failure; enableNetwork with true also disables the other
        // configured networks.
        if (netId >= 0 && mWifiManager.enableNetwork(netId, true)) {
            return new Pair<>(true, best);
        }
        return new Pair<>(false, null);
    }
}
