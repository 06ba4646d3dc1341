/*
 * Reports memory sizes in whole mebibytes: the app heap limit from Runtime.maxMemory, and device
 * total and available RAM from ActivityManager.MemoryInfo, from which used memory and a used
 * percentage are derived.
 */
package com.privenex.appkiller.logic;

import android.app.ActivityManager;

import com.privenex.appkiller.App;

public class MemoryUtil {

	static public int MB_2_BYTES=1024*1024;
	
	public static int getMaxAllowMemory(){
		// Integer division drops any partial mebibyte; for example, a 268435456-byte limit gives
		// 256.
		return (int) (Runtime.getRuntime().maxMemory()/MB_2_BYTES);
	}
	
	public static long getTotalMemory(){
	    ActivityManager activityManager = (ActivityManager)App.getContext().getSystemService(App.getContext().ACTIVITY_SERVICE);
        {
		    ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
		    activityManager.getMemoryInfo(mInfo);
		    return mInfo.totalMem/MB_2_BYTES;
        }
	}
	public static long getAvailableMemory(){
	    ActivityManager activityManager = (ActivityManager)App.getContext().getSystemService(App.getContext().ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
	    activityManager.getMemoryInfo(mInfo);
	    return mInfo.availMem/MB_2_BYTES;
	}
	
	public static long getUsedMemory(){
        // Queries ActivityManager twice, so the two readings come from separate calls.
        return getTotalMemory() - getAvailableMemory() ;
    }
	
	public static int getUsedMemoryPercent(){

        // Makes three separate queries and works in whole MiB; for example, total 3800 and
        // available 1520 give (2280 / 3800) * 100 = 60.
        return (int)(((float) (getTotalMemory() -  getAvailableMemory() ) / getTotalMemory())*100) ;

        
    }
}
