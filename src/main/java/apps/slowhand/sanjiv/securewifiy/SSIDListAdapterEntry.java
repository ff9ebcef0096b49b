/*
 * Plain holder for one Wi-Fi network as shown in a list, with package-visible fields filled
 * directly by callers and an ordering by signal strength.
 */
package apps.slowhand.sanjiv.securewifiy;

public class SSIDListAdapterEntry implements Comparable<SSIDListAdapterEntry> {
        public SSIDListAdapterEntry() {

        }

        public SSIDListAdapterEntry(String ssid) {
            this.ssid_name = ssid;
        }

        @Override
        public String toString () {
            // Fields are comma-joined through pass_key, then latitude and longitude are
            // space-separated, e.g. "Home,WPA,PSK,CCMP,secret 12.9 77.5"; unset fields print as
            // "null".
            return ssid_name + ","+ this.wifi_security + "," + this.auth_method + "," + this.cipher + ","+ this.pass_key + " " + this.ssid_latitude + " " + this.ssid_longitude;
        }

        String ssid_name;
        String loc_id;
        String ad_image_src;
        String auth_method;
        String pass_key;
        String wifi_security;
        String cipher;
        String wlan_id;
        String ssid_latitude;
        String ssid_longitude;
        boolean connect_status;
        float distance;
        String distance_unit;
        int strength;

    // Stronger signals sort first.
    @Override
    public int compareTo(SSIDListAdapterEntry another) {
        // Arguments are swapped from natural order: with this.strength 5 and another.strength 3,
        // Integer.compare(3, 5) is negative, so this entry is placed before the weaker one.
        return Integer.compare(another.strength, this.strength);
    }

}
