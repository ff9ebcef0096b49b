/*
 * SQLite store for Wi-Fi hotspot records. onCreate runs when the database file does not yet exist
 * and creates the TEST, HOTSPOTS and HOTSPOTS_ATTR tables. insertHSentry writes hotspot rows,
 * insertHSAttribEntry attaches attribute/value rows keyed by a hotspot row id, and
 * getSSID_by_location reads every hotspot and keeps those within 1000 metres of a given point as
 * SSIDListAdapterEntry objects. insertEntry and getEntry work on the TEST table, and getWifiEntry
 * only logs rows. Each method opens the database through getWritableDatabase.
 */
package apps.slowhand.sanjiv.securewifiy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WifiDatabaseHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "secwifi.db";
    /**
     * Leading space lets the type be appended straight after a column name.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String TABLE_USER_INFO = "USER_INFO";
    private static final String TABLE_HOTSPOTS = "HOTSPOTS" ;
    private static final String TABLE_HOTSPOTS_ATTR = "HOTSPOTS_ATTR" ; // List of Attrs about the hotspot

    /**
     * Table used only by insertEntry and getEntry.
     */
    String SQL_CREATE_ENTRIES = "CREATE TABLE TEST (id INTEGER PRIMARY KEY, name  TEXT )";

    /**
     * UNIQUE(location_id, hotspot) ON CONFLICT REPLACE makes a second insert of the same pair
     * delete the old row and add a new one with a new id, so HOTSPOTS_ATTR rows that hold the old
     * id no longer match. Coordinates are stored as TEXT and parsed to double when read.
     */
    String SQL_CREATE_LOCATION_HOTSPOT_TABLE = "CREATE TABLE " + TABLE_HOTSPOTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "location_id" + TEXT_TYPE + ", " +
            "latitude  TEXT , " +
            "longitude  TEXT, " +
            "hotspot  TEXT, " +
            "password  TEXT, " +
            "security  TEXT, " +
            "key_mgmt  TEXT, " +
            "cipher  TEXT, " +
            "wlan_id TEXT" +
            " , UNIQUE(location_id, hotspot)" +
            " ON CONFLICT REPLACE)";

    /**
     * hotspot_id holds a row id returned by insertHSentry; no foreign key is declared, so nothing
     * ties it to HOTSPOTS.
     */
    String SQL_CREATE_HOTSPOT_ATTR_TABLE = "CREATE TABLE " + TABLE_HOTSPOTS_ATTR + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "hotspot_id INTEGER , " +
            "attribute TEXT, " +
            "value TEXT)";

    /**
     * Stores user data as generic attribute/value pairs.
     */
    String SQL_CREATE_USER_INFO_TABLE = "CREATE TABLE " + TABLE_USER_INFO + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "attribute TEXT, value TEXT)";

    WifiDatabaseHelper(Context ctx) {
        // The null argument selects the default cursor factory; onUpgrade is called only when
        // DATABASE_VERSION is raised above the version stored in the file.
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        Log.d (Defines.LOG_TAG, "Creating database ......");
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_LOCATION_HOTSPOT_TABLE);
        db.execSQL(SQL_CREATE_HOTSPOT_ATTR_TABLE);
    }
    /**
     * With an empty body, raising DATABASE_VERSION leaves every existing table unchanged.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    int insertEntry() {
        SQLiteDatabase db = getWritableDatabase();
        // The id is fixed at 1, so a second call breaks the primary key and execSQL throws
        // SQLException.
        String sql = "insert into TEST values (1, 'dfd')";
        db.execSQL(sql);

        return 1;

    }

    long insertHSentry(String loc_id, String lat, String lon, String ssid, String pass, String sec, String
            keyMgmt, String cipher, String wlanId ) {
        SQLiteDatabase db = getWritableDatabase();
        long newRowId;
        ContentValues values = new ContentValues();
        values.put("location_id", loc_id);
        values.put("latitude", lat);
        values.put("longitude", lon);
        values.put("hotspot", ssid);
        values.put("security", sec);
        values.put("password", pass);
        values.put("key_mgmt", keyMgmt);
        values.put("cipher", cipher);
        values.put("wlan_id", wlanId);

        // insert returns -1 instead of throwing when the row cannot be written; that value is
        // logged and returned, so callers must check it before using it as a hotspot_id.
        newRowId = db.insert(TABLE_HOTSPOTS, null, values);
        if (newRowId < 0) {
            Log.e(Defines.LOG_TAG, "Failed to insert entry");
        }

        return newRowId;
    }

    long insertHSAttribEntry(long hsId, String attribute, String value) {
        SQLiteDatabase db = getWritableDatabase();
        long newRowId;
        ContentValues values = new ContentValues();
        // hsId is not checked against HOTSPOTS.
        values.put("hotspot_id", hsId);
        values.put("attribute", attribute);
        values.put("value", value);

        // Returns -1 on failure without logging it here.
        newRowId = db.insert(TABLE_HOTSPOTS_ATTR, null, values);
        return  newRowId;
    }

    /**
     * lat and longitude must be decimal strings; a non-numeric value makes parseDouble throw
     * NumberFormatException.
     */
    List<SSIDListAdapterEntry> getSSID_by_location(String lat, String longitude) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<SSIDListAdapterEntry> serverSSIDs = new ArrayList<SSIDListAdapterEntry>();
        // No WHERE clause: every hotspot row is read and the distance filter is applied in Java.
        Cursor cur = db.rawQuery(
                "SELECT location_id, hotspot, latitude, longitude, hotspot, " +
                        "password, cipher, security,wlan_id" +
                        " FROM HOTSPOTS", null);
        // An empty table skips the loop; otherwise moveToFirst plus the do-while visits each row
        // exactly once.
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                SSIDListAdapterEntry e = new SSIDListAdapterEntry();
                e.ssid_name = cur.getString(cur.getColumnIndex("hotspot"));
                e.loc_id = cur.getString(cur.getColumnIndex("location_id"));
                e.wifi_security = cur.getString(cur.getColumnIndex("security"));
                e.pass_key = cur.getString(cur.getColumnIndex("password"));
                e.cipher = cur.getString(cur.getColumnIndex("cipher"));
                e.ssid_longitude =
                        cur.getString(cur.getColumnIndex("longitude"));
                e.ssid_latitude =
                        cur.getString(cur.getColumnIndex("latitude"));
                e.wlan_id = cur.getString(cur.getColumnIndex("wlan_id"));

                /**
                 * Find the distance between the user location and these SSID locations.
                 */
                Location startPoint=new Location("a");
                startPoint.setLongitude(Double.parseDouble(longitude));
                startPoint.setLatitude(Double.parseDouble(lat));

                Location endPoint=new Location("b");
                // A row with a null longitude or latitude makes parseDouble throw
                // NullPointerException and ends the whole scan.
                endPoint.setLongitude(Double.parseDouble(e.ssid_longitude));
                endPoint.setLatitude(Double.parseDouble(e.ssid_latitude));

                // distanceTo gives metres, so 1000 keeps points within one kilometre: 0.005
                // degrees of latitude, about 556 m, is kept, while 0.01 degrees, about 1112 m, is
                // dropped.
                float distance=startPoint.distanceTo(endPoint);
                Log.d(Defines.LOG_TAG, "Distance : " + distance);
                if (distance < 1000) {
                    serverSSIDs.add(e);
                }
            } while (cur.moveToNext());
        }

        cur.close();
        // Entries keep cursor order; distance and strength stay at their default of 0 because they
        // are not set here.
        return serverSSIDs;
    }
    /**
     * Returns the name of the first row with this id, or "" when no row matches.
     */
    String getEntry(int id) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "select name from TEST where id=" + id;
        Cursor cur = db.rawQuery(sql, null);

        if (cur.getCount() > 0) {
            cur.moveToFirst();
            String name = cur.getString(0);
            cur.close();
            return name;
        }

       cur.close();
       return "";
    }

    String getWifiEntry(int id) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "select * from HOTSPOTS ";
        Cursor cur = db.rawQuery(sql, null);

        if (cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                // With select *, columns 0 to 2 are id, location_id and latitude, following the
                // CREATE TABLE order.
                Log.d(Defines.LOG_TAG, cur.getString(0) +":"+cur.getString(1)+
                                ":"+cur.getString(2));
            }while(cur.moveToNext());
        }

        cur.close();
        // Always returns ""; the result of this method is only what it writes to the log.
        return "";
    }
}
