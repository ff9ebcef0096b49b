/*
 * Wraps the app's HTTP calls to its server: each call is a form-encoded POST to the base URL plus
 * the call name, built by post. The yes/no calls go through accepted, which reduces the answer to
 * whether the status was 200, while the hotspot and ad calls read the response body themselves.
 * Failures these methods catch are logged and turned into false, an empty list or null.
 */
package apps.slowhand.sanjiv.securewifiy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/*!
 * \class HttpConnector
 * \brief Calls the server at the base URL of R.string.server_url; each call is a form POST named
 * after the method, and a 200 answer means the server accepted it
 */
public class HttpConnector {

    /**
     * Read once from resources at construction; each call name is appended with no separator, so
     * any slash between them has to be part of this value.
     */
    String mBaseUrl;

    HttpConnector(Context ctx) {
        mBaseUrl = ctx.getString(R.string.server_url);
    }

    /** Posts the name/value pairs in params to the server call and returns the open connection. */
    HttpURLConnection post(String call, String... params) throws IOException {
        StringBuilder body = new StringBuilder();
        // Walks the arguments as name/value pairs, leaving out an odd last name with no value;
        // only values are URL-encoded, so ("device_id", "555", "code", "12 34") gives
        // device_id=555&code=12+34.
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append("=")
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(mBaseUrl + call).openConnection();
        // Asking for output makes HttpURLConnection send a POST; writing the body opens the
        // connection, and the caller reads the response later.
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return conn;
    }

    boolean accepted(String call, String... params) {
        try {
            // Any status other than 200, such as a refusal, counts the same as a network failure:
            // both give false.
            return post(call, params).getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException ex) {
            Log.e(Defines.LOG_TAG, "Server call " + call + " failed: " + ex);
            return false;
        }
    }

    boolean signup_device(String device_id) {
        return accepted("signup_device", "device_id", device_id);
    }

    boolean login_device(String device_id) {
        return accepted("login_device", "device_id", device_id);
    }

    boolean verify_auth_code(String device_id, String code) {
        return accepted("verify_auth_code", "device_id", device_id, "code", code);
    }

    boolean update_ueactivity_connected(String device_id, String ssid) {
        return accepted("update_ueactivity_connected", "device_id", device_id, "ssid", ssid);
    }

    /** The hotspots the server knows near the point; empty when the server fails. */
    List<SSIDListAdapterEntry> getSSID_by_location(String lat, String longitude) {
        List<SSIDListAdapterEntry> ssids = new ArrayList<SSIDListAdapterEntry>();
        try {
            HttpURLConnection conn = post("get_ssid_by_location", "latitude", lat, "longitude", longitude);
            // The \A delimiter reads the whole body as one string; an error status makes
            // getInputStream throw, and an empty body makes next throw, and the catch below turns
            // these and malformed JSON into the empty list.
            JSONArray hotspots = new JSONArray(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < hotspots.length(); i++) {
                JSONObject o = hotspots.getJSONObject(i);
                SSIDListAdapterEntry e = new SSIDListAdapterEntry(o.optString("ssid_name"));
                e.loc_id = o.optString("loc_id");
                e.ssid_latitude = o.optString("ssid_latitude");
                e.ssid_longitude = o.optString("ssid_longitude");
                e.pass_key = o.optString("pass_key");
                e.wifi_security = o.optString("wifi_security");
                e.cipher = o.optString("cipher");
                e.wlan_id = o.optString("wlan_id");
                ssids.add(e);
            }
        } catch (Exception ex) {
            Log.e(Defines.LOG_TAG, "Failed to get the hotspots: " + ex);
        }
        return ssids;
    }

    /** The advertisement image linked to the hotspot, or null when there is none. */
    Bitmap get_ad_image(String wlan_id) {
        try {
            HttpURLConnection conn = post("get_ad_image", "wlan_id", wlan_id);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // decodeStream gives null for data it cannot decode, so a 200 with a non-image
                // body also ends as null.
                return BitmapFactory.decodeStream(conn.getInputStream());
            }
        } catch (IOException ex) {
            Log.e(Defines.LOG_TAG, "Failed to get the ad image: " + ex);
        }
        return null;
    }
}
