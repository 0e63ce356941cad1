/*
 * Gathers stateless static helpers: shifting a Date between time zones, a spherical distance
 * between two coordinate pairs, dp/pixel conversion, battery percentage, reading the server URL
 * and login token from the default shared preferences, copying and closing streams, looking up the
 * package version, checking runtime permissions and lenient integer parsing. Apart from public
 * constants and permission arrays nothing is shared, so the methods can be called in any order.
 * copyFile hands both streams to the close overloads once the copy ends.
 */
package fenmetor.apps.mapcel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.TimeZone;

import fenmetor.apps.mapcel.logic.Logger;

public class Common {
    public final static String NOTIFICATION_CHANNEL = "MAPCEL_NOTIFICACIONES_GENERALES";
    public final static int NOTIFICATION_PENDING_ID = 300;
    public final static int NOTIFICATION_UPDATE_ID = 400;

    public final static String URL_LOGIN = "https://auth.example/authentication/api/login";
    private final static int BASE_BUFFER_SIZE = 4096;

    /**
     * The VAR_ strings are preference key names; getBaseServer reads VAR_USER_SERVER_AUX1 and
     * getToken reads VAR_LOGIN_TOKEN from the default shared preferences.
     */
    public final static String VAR_LOGIN_USER = "LOGIN_USER";
    public final static String VAR_LOGIN_TIME = "LOGIN_TIME";
    public final static String VAR_LOGIN_TOKEN = "LOGIN_TOKEN";
    public final static String VAR_USER_SERVER_BASE = "USER_SERVER_BASE";
    public final static String VAR_USER_SERVER_AUX1 = "USER_SERVER_AUX1";
    public final static String VAR_USER_SERVER_AUX2 = "USER_SERVER_AUX2";
    public final static String VAR_DD_TIME_GPS = "DD_TIME_GPS";
    public final static String VAR_DD_TIME_LOCAL = "DD_TIME_LOCAL";
    public final static String VAR_EMP_LOGO_URL = "EMP_LOGO_URL";
    public final static String VAR_SCANNABLE_DATA = "SCANNABLE_DATA";
    public final static String VAR_EQ_STATUS_AVAILABLE = "EQ_STATUS_AVAILABLE";
    public final static String VAR_EQ_STATUS_ACTIVE = "EQ_STATUS_ACTIVE";
    public final static String VAR_LAST_VERSION_CODE = "APP_LAST_VERSION_CODE";
    public final static String VAR_UPD_MESSAGE = "UPD_MESSAGE";
    public final static String VAR_UPD_NAME = "UPD_NAME";
    public final static String VAR_UPD_PATH = "UPD_PATH";
    public final static String VAR_UPD_NUMBER = "UPD_NUMBER";
    public final static String VAR_GCOREUPDATE_LASTNOTIFY = "GCOREUPDATE_LASTNOTIFY";
    public final static String VAR_RECH_RECHAZADOS = "RECH_RECHAZADOS";
    public final static String VAR_RECH_SKUS = "RECH_SKUS";

    /**
     * PERMISSIONS_Q_STAGE_1 holds the same three permissions as PERMISSIONS, and stage 1 plus
     * PERMISSIONS_Q_STAGE_2 together give exactly PERMISSIONS_Q_TOTAL, with background location
     * alone in stage 2. The arrays are public and not final, so any caller can replace them.
     */
    public static String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.SEND_SMS };
    public static String[] PERMISSIONS_Q_TOTAL = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA, Manifest.permission.SEND_SMS };
    public static String[] PERMISSIONS_Q_STAGE_1 = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.SEND_SMS };
    public static String[] PERMISSIONS_Q_STAGE_2 = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    /**
     * Moves the instant by the target zone's offset minus the source zone's offset, each taken at
     * the given date and including DST. The epoch milliseconds cancel out, so only that difference
     * matters; for example, a UTC source (offset 0) and a target with raw offset -6 h and no DST
     * give a Date 6 hours earlier.
     */
    public static Date convertTimeZone(Date date, TimeZone sourceTimeZone, TimeZone targetTimeZone)
    {
        long msFromEpochGmt = date.getTime();

        //gives you the current offset in ms from GMT at the current date
        long offsetFromUTC = getTimeZoneUTCAndDSTOffset(date, sourceTimeZone);
        long msFromEpochSrc = msFromEpochGmt + offsetFromUTC;
        offsetFromUTC = getTimeZoneUTCAndDSTOffset(date, targetTimeZone);
        long msFromEpochDst = msFromEpochGmt + offsetFromUTC;
        return new Date(date.getTime() + (msFromEpochDst - msFromEpochSrc));
    }

    /**
     * Gives the offset in ms from UTC: the raw offset, plus getDSTSavings only when the date falls
     * within daylight time in that zone.
     */
    private static long getTimeZoneUTCAndDSTOffset(Date date, TimeZone sourceTimeZone) {
        long sourceDSTOffset = 0;
        if (sourceTimeZone.inDaylightTime(date))
        {
            sourceDSTOffset = sourceTimeZone.getDSTSavings();
        }
        return sourceTimeZone.getRawOffset() + sourceDSTOffset;
    }

    /**
     * Divides all four degree values by the same constant, then applies the spherical law of
     * cosines. The acos argument equals cos(t1)cos(t3)cos(t2−t4) + sin(t1)sin(t3), so t1 and t3
     * act as latitudes and t2 and t4 as longitudes, and the resulting central angle is multiplied
     * by a fixed factor. A caught exception is logged and returned as a null Double.
     */
    public static Double distance(double lat_a, double lng_a, double lat_b, double lng_b) {
        double t1, t2, t3, t4, t5, t6;

        t1 = lat_a / 57.2940041824623;
        t2 = lng_a / 57.2940041824623;
        t3 = lat_b / 57.2940041824623;
        t4 = lng_b / 57.2940041824623;

        try {
            t5 = Math.acos(Math.cos(t1) * Math.cos(t2) * Math.cos(t3) * Math.cos(t4)
                    + Math.cos(t1) * Math.sin(t2) * Math.cos(t3) * Math.sin(t4)
                    + Math.sin(t1) * Math.sin(t3));
            t6 = 6366000 * t5;
            return t6;
        } catch (Exception e) {
            Logger.AppendLog("Error getting distance: " + e.getMessage());
            return null;
        }
    }

    /**
     * Scales by densityDpi over DENSITY_DEFAULT (160), and the float cast keeps the ratio
     * fractional. At 240 dpi the ratio is 1.5, so 10 dp becomes 15 px, where integer division
     * would give 10. convertPixelsToDp divides by the same ratio.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    public static float convertPixelsToDp(float px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    /**
     * Registering a null receiver for ACTION_BATTERY_CHANGED only returns the last sticky
     * broadcast and subscribes to nothing. The percentage is level * 100 / scale with float
     * division, so level 45 and scale 50 give 90.0. Returns 0 when no broadcast is available.
     */
    public static float getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            float batteryPct = level * 100 / (float) scale;
            return batteryPct;
        }
        return 0;
    }

    /**
     * Returns the URL stored under VAR_USER_SERVER_AUX1, falling back to the fixed server address
     * when the key is absent.
     */
    public static String getBaseServer(Context context)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String userServer = sharedPref.getString(VAR_USER_SERVER_AUX1, "https://server.example/MapCELWS");
        return userServer;
    }

    public static String getToken(Context context)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String token = sharedPref.getString(VAR_LOGIN_TOKEN, "");
        return token;
    }

    /**
     * Null-tolerant equality: two nulls match, but null against a non-null does not.
     */
    public static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Copies in BASE_BUFFER_SIZE chunks until read returns -1, writing only the bytes actually
     * read. Both streams are closed only after the whole copy succeeds; if read or write throws,
     * the exception reaches the caller with the streams still open, and closing them is the
     * caller's job.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BASE_BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }

        close(in);
        close(out);
    }

    /**
     * Flush and close sit in separate try blocks so that close still runs after a failed flush. A
     * null stream is ignored and every IOException is swallowed.
     */
    public static void close(OutputStream out) {
        if (out != null) {
            try {
                out.flush();
            } catch (IOException e) {
                // ignore
            }

            try {
                out.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Returns "0.0.0" if the package lookup throws for any reason; getVersionCode likewise falls
     * back to 0.
     */
    public static String getVersionName(Context context)
    {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception ex)
        {
            return "0.0.0";
        }
    }

    public static int getVersionCode(Context context)
    {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (Exception ex)
        {
            return 0;
        }
    }

    /**
     * Stops at the first permission that is not granted; an empty argument list yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions)
    {
        for(String permission : permissions)
        {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            };
        }
        return true;
    }

    /**
     * Any parse failure returns elseValue, including null, surrounding spaces or a value beyond
     * int range: "42" gives 42, but " 42" gives elseValue.
     */
    public static int tryParseInt(String value, int elseValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ex){return elseValue;}
    }
}
