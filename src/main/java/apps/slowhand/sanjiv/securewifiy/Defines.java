package apps.slowhand.sanjiv.securewifiy;

/*!
 * \class Defines
 * \brief Common Defines that are used across classes
 */
public class Defines {

    /**
     * General log tag shared by the async tasks.
     */
    public static String LOG_TAG = "Secfy";

    /** logging tag for service */
    public static String LOG_TAG_SERVICE = "SecfyService";

    /** key identifying the shared prefs in the phone  */
    public static String SHARED_PREF_KEY = "Secfy";

    /**
     * Keys inside the preference file named by SHARED_PREF_KEY; readers and writers must use these
     * same constants.
     */
    public static String SHARED_PREF_DEVICE_ID_KEY     = "deviceId";
    public static String SHARED_PREF_USER_NAME_KEY     = "user_name";
    public static String SHARED_PREF_USER_EMAIL_KEY    = "user_email";
    /** last known longitude */
    public static String SHARED_PREF_LAST_LOC_LONGITUDE_KEY     = "last_longitude";
    /** last known latitude */
    public static String SHARED_PREF_LAST_LOC_LATITUDE_KEY     = "last_latitude";

    /**
     * LoginAsyncTask writes "NA" here before each login to mark that no code has arrived yet.
     */
    public static String SHARED_PREF_LAST_VERIFICATION_CODE    = "verify_code";

    public static String HOTSPOTS_LIST_VIEW_REFRESH_INDICATOR = "Refresh to list Hotspots Nearby";

}
