/*
 * Stores beacons, per-package settings and a list of application packages in one SQLite database,
 * shared through a lazily created single instance. Every data method takes the one permit of a
 * fair semaphore before opening the database and gives it back in finally only if it got it, so
 * calls from different threads run one at a time in arrival order. An interrupted wait skips the
 * work and returns the method's default value (-1, null, false or an empty collection). Before the
 * first instance opens the database, a copy in the settings folder is decrypted when it is newer
 * than the plain file or the plain file is missing.
 */
package com.dorratra.beaconsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.apache.http.message.BasicNameValuePair;

class DatabaseHelper extends SQLiteOpenHelper
{
    
    /** The beacons table name. */
    private static final String beaconsTableName = "beacons";

    /** The settings table name. */
    private static final String settingsTableName = "settings";

    /** The applications table name. */
    private static final String applicationsTableName = "applications";
    
    /** The lock. */
    private static final Semaphore lock = new Semaphore(1, true);
    
    /** The instance. */
    private static DatabaseHelper instance = null;
    
    /**
     * Instantiates a new database helper.
     *
     * @param context the context
     */
    protected DatabaseHelper(Context context)
    {
        // Opens the database at its data-root path with schema version 2; onCreate builds the
        // tables when the file is new.
        super(context, getDatabasePath(context, true), null, 2);
    }
    
    /**
     * Cursor to beacon.
     *
     * @param cursor the cursor
     * @return the beacon
     */
    private Beacon cursorToBeacon(Cursor cursor)
    {
        // Builds a Beacon from the cursor's current row by column name; the caller must already
        // have moved the cursor onto a row.
        Beacon beacon = new Beacon();
        beacon.beaconId = cursor.getLong(cursor.getColumnIndex("beacon_id"));
        beacon.beaconName = cursor.getString(cursor.getColumnIndex("beacon_name"));
        // The uuid is upper-cased with a fixed English locale, the same way beaconToValues stores
        // it and findBeacon queries it, so matches don't depend on the device locale.
        beacon.uuid = cursor.getString(cursor.getColumnIndex("beacon_uuid")).toUpperCase(new Locale("en"));
        beacon.major = cursor.getInt(cursor.getColumnIndex("beacon_major"));
        beacon.minor = cursor.getInt(cursor.getColumnIndex("beacon_minor"));
        // The app_package column is read back into the beacon's label, mirroring how
        // beaconToValues stores the label.
        beacon.label = cursor.getString(cursor.getColumnIndex("app_package"));
        return beacon;
    }
    
    /**
     * Gets the single instance of DatabaseHelper.
     *
     * @param owner the SDK context that holds the backup
     * @return single instance of DatabaseHelper
     */
    protected static synchronized DatabaseHelper getInstance(SdkContext owner)
    {
        // Only the first call creates the instance, so the owner passed on later calls is ignored;
        // synchronized keeps concurrent first calls from building two.
        if (instance == null)
            instance = createInstance(owner);
        return instance;
    }
    
    /**
     * Gets the database path.
     *
     * @param context the context
     * @param useDataRoot true for the path under the data root, false for the settings folder
     * @return the database path
     */
    public static String getDatabasePath(Context context, boolean useDataRoot)
    {
        // The data root is joined without a separator, so it must end with "/". The settings
        // folder gets one added. For example, "/data/x/" gives
        // "/data/x/databases/dorratra_database.db".
        return useDataRoot ? SdkContext.getDataRootPath(context) + "databases/dorratra_database.db"
                : SdkContext.getSettingsFolder() + "/dorratra_database.db";
    }
    
    /**
     * Creates the instance.
     *
     * @param owner the SDK context that holds the backup
     * @return the database helper
     */
    private static synchronized DatabaseHelper createInstance(SdkContext owner)
    {
        Context context = owner.context;
        File encryptedDatabase = new File(getDatabasePath(context, false));
        File plainDatabase = new File(getDatabasePath(context, true));
        // && binds tighter than ||, so decryption runs when the settings-folder copy exists and
        // either the plain file is missing or the copy was modified later; a copy at time 200 with
        // a plain file at time 100 triggers it, equal times do not.
        if (encryptedDatabase.exists() && plainDatabase.exists() && encryptedDatabase.lastModified() > plainDatabase.lastModified() || encryptedDatabase.exists() && !plainDatabase.exists())
            owner.getBackup().decryptDatabase();
        
        return new DatabaseHelper(context.getApplicationContext());
    }
    
    /**
     * Beacon to values.
     *
     * @param beacon the beacon
     * @return the content values
     */
    private ContentValues beaconToValues(Beacon beacon)
    {
        // Maps a Beacon onto the beacons-table columns; the label goes under app_package and the
        // uuid is upper-cased, so a beacon with a null uuid throws here.
        ContentValues values = new ContentValues();
        values.put("beacon_id", beacon.beaconId);
        values.put("beacon_name", beacon.beaconName);
        values.put("beacon_uuid", beacon.uuid.toUpperCase(new Locale("en")));
        values.put("beacon_major", beacon.major);
        values.put("beacon_minor", beacon.minor);
        values.put("app_package", beacon.label);
        return values;
    }
    
    /**
     * Save setting.
     *
     * @param key the key
     * @param value the value
     * @param packageName the package name
     * @return the long
     */
    public long saveSetting(String key, String value, String packageName)
    {
        // -1 is what an interrupted wait returns.
        long result = -1;
        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("setting_key", key);
            values.put("setting_value", value);
            values.put("settings_package", packageName);
            // Update-then-insert keeps one row per key and package: the first save of a pair
            // updates 0 rows and inserts, returning the new row id, while a later save returns the
            // count of rows updated, such as 1. String.valueOf turns a null key or package into
            // the text "null".
            result = database.update(settingsTableName, values, "setting_key = ? AND settings_package = ? ", new String[]{String.valueOf(key), String.valueOf(packageName)});
            if (result == 0)
                result = database.insert(settingsTableName, null, values);
            return result;
        }
        catch (InterruptedException e)
        {
            return result;
        }
        finally
        {
            // Releasing only when acquired keeps an interrupted acquire from adding an extra
            // permit that would let two calls run at once.
            if (acquired)
                lock.release();
        }
    }
    
    /**
     * Find beacon.
     *
     * @param uuid the uuid
     * @param major the major
     * @param minor the minor
     * @return the beacon
     */
    protected Beacon findBeacon(String uuid, int major, int minor)
    {
        Cursor cursor = null;
        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;
            // getReadableDatabase may create the file and run onCreate on first use, so this also
            // works on a fresh install.
            SQLiteDatabase database = getReadableDatabase();
            // Matches on the upper-cased uuid plus major and minor; when several rows match, only
            // the first one the query yields is returned, and no match gives null.
            cursor = database.query(beaconsTableName, new String[]{"*"}, "beacon_uuid = ? AND beacon_major = ? AND beacon_minor = ?", new String[]{String.valueOf(uuid.toUpperCase(new Locale("en"))), String.valueOf(major), String.valueOf(minor)}, null, null, null);
            boolean dataExists = (cursor != null) && (cursor.moveToFirst());
            Beacon foundBeacon = null;
            if (dataExists)
                foundBeacon = cursorToBeacon(cursor);
            return foundBeacon;
        }
        catch (InterruptedException e)
        {
            return null;
        }
        finally
        {
            // The cursor is closed before the permit is released, on the normal return and the
            // interrupted one alike.
            if (cursor != null)
                cursor.close();
            if (acquired)
                lock.release();
        }
    }
    
    /**
     * Gets the all settings.
     *
     * @return the all settings
     */
    public HashMap getAllSettings()
    {
        Cursor cursor = null;
        // The result maps each settings_package to an inner map of setting_key to setting_value;
        // rows (pkgA,k1,v1) and (pkgA,k2,v2) give {pkgA={k1=v1, k2=v2}}.
        HashMap map = new HashMap();
        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;
            SQLiteDatabase database = getReadableDatabase();
            // Reads every settings row with no ordering, so the order rows come back in decides
            // which duplicate counts as first.
            cursor = database.query("settings", null, null, null, null, null, null);
            // An empty table leaves the map empty.
            if (cursor.moveToFirst())
            {
                int packageIndex = cursor.getColumnIndex("settings_package");
                int keyIndex = cursor.getColumnIndex("setting_key");
                int valueIndex = cursor.getColumnIndex("setting_value");
                do
                {
                    String settingsPackage = cursor.getString(packageIndex);
                    String settingsKey = cursor.getString(keyIndex);
                    String settingsValue = cursor.getString(valueIndex);
                    if (!map.containsKey(settingsPackage))
                        map.put(settingsPackage, new HashMap());
                    HashMap innerMap = (HashMap) map.get(settingsPackage);
                    // When a package has the same key twice, the first row read is kept and later
                    // ones are skipped; continue in a do-while jumps to the moveToNext test, so no
                    // row is skipped by it.
                    if (!innerMap.containsKey(settingsKey))
                    {
                        innerMap.put(settingsKey, settingsValue);
                        continue;
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (InterruptedException e)
        {
            return map;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (acquired)
                lock.release();
        }
        return map;
    }

    /**
     * Gets the settings by key.
     *
     * @param key the key
     * @return the settings by key
     */
    public HashMap getSettingsByKey(String key)
    {
        Cursor cursor = null;
        // Maps each package to its value for the one key; unlike getAllSettings, a package with
        // repeated rows ends with the last value read.
        HashMap settings = new HashMap();
        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;
            SQLiteDatabase database = getWritableDatabase();
            cursor = database.query("settings", null, "setting_key = ? ", new String[]{String.valueOf(key)}, null, null, null);
            if (cursor.moveToFirst())
            {
                int packageIndex = cursor.getColumnIndex("settings_package");
                int valueIndex = cursor.getColumnIndex("setting_value");
                do
                {
                    String settingsPackage = cursor.getString(packageIndex);
                    String settingsValue = cursor.getString(valueIndex);
                    settings.put(settingsPackage, settingsValue);
                } while (cursor.moveToNext());
            }
        }
        catch (InterruptedException e)
        {
            return settings;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (acquired)
                lock.release();
        }
        return settings;
    }
    
    /**
     * Gets the setting.
     *
     * @param key the key
     * @param packageName the package name
     * @return the setting
     */
    public BasicNameValuePair getSetting(String key, String packageName)
    {
        Cursor cursor = null;
        // The default pair keeps the key with a null value and is returned when no row matches or
        // the wait is interrupted.
        BasicNameValuePair pair = new BasicNameValuePair(key, null);
        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;
            SQLiteDatabase database = getWritableDatabase();
            cursor = database.query(settingsTableName, null, "setting_key = ? AND settings_package = ? ", new String[]{String.valueOf(key), String.valueOf(packageName)}, null, null, null);
            boolean hasData = false;
            if (cursor.moveToFirst())
                hasData = true;
            if (hasData)
                pair = new BasicNameValuePair(cursor.getString(cursor.getColumnIndex("setting_key")), cursor.getString(cursor.getColumnIndex("setting_value")));
            return pair;
        }
        catch (InterruptedException e)
        {
            return pair;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (acquired)
                lock.release();
        }
    }
    
    /**
     * Save beacon.
     *
     * @param beacon the beacon
     */
    protected void saveBeacon(Beacon beacon)
    {
        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;
            SQLiteDatabase database = getWritableDatabase();
            // A null beacon writes nothing, though the permit is still taken and released.
            if (beacon != null)
            {
                // Upsert on beacon_id: insert runs only when no row had that id, so saving the
                // same id again replaces its name, uuid, major, minor and package.
                if (database.update(beaconsTableName, beaconToValues(beacon), "beacon_id = ?", 
                        new String[] { String.valueOf(beacon.beaconId).toUpperCase(new Locale("en")) }) == 0L)
                    database.insert(beaconsTableName, null, beaconToValues(beacon));
            }
        }
        catch (InterruptedException e)
        {
            return;
        }
        finally
        {
            if (acquired)
                lock.release();
        }
    }
    
    /**
     * Delete settings for package.
     *
     * @param appPackageName the app package name
     * @return the long
     */
    public long deleteSettingsForPackage(String appPackageName)
    {
        long result = -1;
        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;
            SQLiteDatabase database = getWritableDatabase();
            // Returns the number of rows removed, 0 when the package had none.
            result = database.delete(settingsTableName,
                    "settings_package = ? ",
                    new String[] { String.valueOf(appPackageName) });
            return result;
        }
        catch (InterruptedException e)
        {
            return result;
        }
        finally
        {
            if (acquired)
                lock.release();
        }
    }
    
    /**
     * Checks for settings.
     *
     * @return true, if successful
     */
    public boolean hasSettings() 
    {
        long entryCount = 0;
        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;
            SQLiteDatabase database = getReadableDatabase();
            // Counts all rows in the settings table; any row makes this true.
            entryCount = DatabaseUtils.queryNumEntries(database, settingsTableName);
        }
        catch (InterruptedException e)
        {
            return false;
        }
        finally
        {
            if (acquired)
                lock.release();
        }
        return entryCount > 0L;
    }

    /**
     * Delete beacon.
     *
     * @param beacon the beacon
     * @return true, if successful
     */
    protected boolean deleteBeacon(Beacon beacon)
    {
        boolean result = true;
        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;
            SQLiteDatabase database = getWritableDatabase();
            // True only when at least one row with the beacon's id was removed; an id not in the
            // table gives false.
            if (database.delete(beaconsTableName, "beacon_id = ?", new String[]
            { String.valueOf(beacon.beaconId).toUpperCase(new Locale("en")) }) <= 0L)
            {
                result = false;
            }
        }
        catch (InterruptedException e)
        {
            return false;
        }
        finally
        {
            if (acquired)
                lock.release();
        }
        return result;
    }
    
    /**
     * Gets the applications.
     *
     * @return the applications
     */
    public ArrayList getApplications()
    {
        Cursor cursor = null;
        // Package names come back in the order the query yields them, and the list is empty when
        // the table is.
        ArrayList<String> applicationList = new ArrayList();
        String column = "apps_package";
        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;
            SQLiteDatabase database = getReadableDatabase();
            cursor = database.query(applicationsTableName, null, null, null, null, null, null);
            if (cursor.moveToFirst())
            {
                int index = cursor.getColumnIndex(column);
                do
                {
                    String pkg = cursor.getString(index);
                    applicationList.add(pkg);
                } while (cursor.moveToNext());
            }
        }
        catch (InterruptedException e)
        {
            return applicationList;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (acquired)
                lock.release();
        }
        return applicationList;
    }
    
    /**
     * Adds the application.
     *
     * @param packageName the package name
     * @return true, if successful
     */
    public boolean addApplication(String packageName)
    {
        boolean result = false;
        String column = "apps_package";
        Cursor cursor = null;
        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;
            SQLiteDatabase database = getWritableDatabase();
            String selection = column + " = ?";
            String[] selectionArgs = new String[] { String.valueOf(packageName) };
            // Looks the package up first so a duplicate is refused: an existing row makes this
            // return false without inserting. Check and insert run under the same permit, so no
            // other call of this class can insert in between.
            cursor = database.query(applicationsTableName, null, selection, selectionArgs, null, null, null);
            boolean hasData = false;
            if (cursor.moveToFirst())
                hasData = true;
            if (hasData)
                return result;
            ContentValues values = new ContentValues();
            values.put(column, packageName);
            // True only when insert yields a row id, since it returns -1 on failure.
            result = database.insert(applicationsTableName, null, values) != -1;
        }
        catch (InterruptedException e)
        {
            return false;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (acquired)
                lock.release();
        }
        return result;
    }
    
    /**
     * Removes the application.
     *
     * @param packageName the package name
     * @return true, if successful
     */
    public boolean removeApplication(String packageName)
    {
        boolean result = true;
        boolean acquired = false;
        try
        {
            lock.acquire();
            acquired = true;
            SQLiteDatabase database = getWritableDatabase();
            // True only when a row for the package was deleted; an unknown package gives false.
            if (database.delete(applicationsTableName, "apps_package = ?", new String[]
            {packageName }) <= 0L)
            {
                result = false;
            }
        }
        catch (InterruptedException e)
        {
            return false;
        }
        finally
        {
            if (acquired)
                lock.release();
        }
        return result;
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public final void onCreate(SQLiteDatabase database)
    {
        // Creates the three tables with IF NOT EXISTS, so running this on a database that already
        // has them changes nothing. beacon_id is the key that saveBeacon and deleteBeacon match
        // on.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + beaconsTableName + " (" + "beacon_id INTEGER PRIMARY KEY" + ", beacon_name TEXT"
                + ", beacon_uuid TEXT NOT NULL" + ", beacon_minor INTEGER NOT NULL" + ", beacon_major INTEGER NOT NULL"
                + ", app_package TEXT " + ");");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + settingsTableName + " (" + "setting_id INTEGER PRIMARY KEY"
                + ", setting_key TEXT" + ", setting_value TEXT" + ", settings_package TEXT " + ");");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + applicationsTableName + " (" + "apps_id INTEGER PRIMARY KEY"
                + ", apps_package TEXT " + ");");
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
    }
    
}
