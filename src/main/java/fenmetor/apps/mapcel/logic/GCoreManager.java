/*
 * Starts and stops the GCore service: startService starts it only if ActivityManager does not list
 * it as running, forceStartService skips that check and starts it as a foreground service from
 * Android O on, and stopService stops it.
 */
package fenmetor.apps.mapcel.logic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import fenmetor.apps.mapcel.gcore.GCore;

public class GCoreManager
{
	
	public static void startService(Context context)
	{
	    if (!isRunning(context, GCore.class))
	    	GCoreManager.forceStartService(context);
	    else
	    	Logger.d("GCORESERV", "Already Running.");
	}
	
	public static void stopService(Context context)
	{
		context.stopService(new Intent(context,GCore.class));
		
		Logger.d("GCORESERV", "Stop Service");
	}

    public static void forceStartService(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(new Intent(context, GCore.class));
        else
            context.startService(new Intent(context, GCore.class));
    }
	
	/**
	 * Matches by fully qualified class name; a missing ActivityManager counts as not running.
	 */
	private static boolean isRunning(Context context, Class<?> serviceClass)
	{
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

	    if (manager!=null)
	    {
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		        if (serviceClass.getName().equals(service.service.getClassName()))
		        	return true;
	    }
	    
	    return false;
	}
}
