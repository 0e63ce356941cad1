/*
 * Checks whether a service with a fixed class name is among the running services and starts it if
 * it is not. StartIfNotRunning first calls isRunning, which compares each running service's class
 * name with getFullName(), and only on a miss sends an explicit Intent to the fixed package. The
 * two constants are the only shared state.
 */
package fenmetor.apps.mapcel.logic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Locale;

public class GCoreUtils {
    public static final String PACKAGE_NAME = "fenmetor.apps.gcore";
    public static final String SERVICE_NAME = "GCoreService";
    public static String getFullName()
    {
        // Locale.US keeps the formatting fixed, giving "fenmetor.apps.gcore.GCoreService".
        return (String.format(Locale.US, "%s.%s",PACKAGE_NAME, SERVICE_NAME));
    }

    public static boolean isRunning(Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean exists  = false;
        // At most 500 running services are returned, so the check sees only those entries.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(500);
        // Matching is by class name only, and the loop keeps going after a hit; once exists is
        // true it stays true.
        for(int n = 0; n < services.size(); n++)
            if (services.get(n).service.getClassName().compareTo(getFullName()) == 0)
                exists =  true;
        return exists;
    }
    public static void StartIfNotRunning(Context context)
    {
        if (!isRunning(context))
        {
            Intent intent = new Intent();
            // Explicit target: package PACKAGE_NAME, class getFullName().
            intent.setClassName(PACKAGE_NAME, getFullName());
            // Runs only when no running service matched the name.
            context.startService(intent);
        }

    }
}
