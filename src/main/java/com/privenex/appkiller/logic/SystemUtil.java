/*
 * Lists installed packages by kind and state, and checks whether one package is stopped, using the
 * PackageManager flags of each package. getUserApps and getSystemApps each walk every installed
 * package, drop the ones that fail their filters and return the package names that remain; the
 * other list methods only fix their boolean arguments. A package counts as a user app when neither
 * FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP is set, and as a system app when either is set, so the
 * two lists never share a package.
 */
package com.privenex.appkiller.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.privenex.appkiller.App;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class SystemUtil {
    public static String TAG = SystemUtil.class.getSimpleName();

    /**
     * Reads FLAG_STOPPED for the package through the application context. If the lookup throws,
     * for instance because the package is not installed, the error is logged and the result stays
     * true, so an unknown package is reported as stopped.
     */
    public static boolean isAppStopped(String packageName) {
        boolean stopped = true;
        PackageManager manager = App.getContext().getPackageManager();
        try {
            ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
            stopped = ((info.flags & ApplicationInfo.FLAG_STOPPED) != 0);
        } catch (Exception e) {
			LogHelper.logx(e);
        }

        return stopped;
    }


    /**
     * Returns user apps first, then system apps when withSystem is set; since the two filters
     * exclude each other, no package appears twice.
     */
    public static List getInstalledApps(Context context, boolean withSystem, boolean includeStopped) {
		List<String> result = new ArrayList<>();
        result.addAll(getUserApps(context, includeStopped, false));
        if (withSystem) {
			result.addAll(getSystemApps(context, includeStopped, false));
        }

        return result;
    }

    public static List getRunningUserApps(Context context) {
        return getUserApps(context, false, false);
    }

    /**
     * Passing true for both includeStopped and onlyStopped keeps only packages whose FLAG_STOPPED
     * is set.
     */
    public static List getStoppedUserApps(Context context) {
        return getUserApps(context, true, true);
    }

    public static List getUserApps(Context context, boolean includeStopped) {
        return getUserApps(context, includeStopped, false);
    }

    /**
     * includeStopped false drops stopped packages and onlyStopped true drops running ones; with
     * includeStopped false and onlyStopped true every package is dropped and the list is empty.
     */
    public static List getUserApps(Context context, boolean includeStopped, boolean onlyStopped) {


        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> result = new ArrayList<String>();
        for (PackageInfo info : packageInfos) {

            // An exception for one package, such as one removed between listing and lookup, is
            // logged and only that package is skipped; the loop goes on.
            try {
                if (info.packageName == null || info.packageName.isEmpty())
                    continue;

                // skip this app and apps without a launch intent
                if(context.getPackageName().equals(info.packageName) || context.getPackageManager().getLaunchIntentForPackage(info.packageName) == null){
                    continue;
                }

                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(info.packageName, 0);
                // Drops preinstalled packages and updated preinstalled ones, leaving only apps the
                // user installed.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ){
                    continue;
                }

                if (!includeStopped && (applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                    continue;
                }

                if (onlyStopped && (applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0) {
                    continue;
                }

                result.add(info.packageName);

            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
        return result;
    }


    public static List getRunningSystemApps(Context context) {
        return getSystemApps(context, false, false);
    }

    public static List getStoppedSystemApps(Context context) {
        return getSystemApps(context, true, true);
    }

    public static List getSystemApps(Context context, boolean includeStopped) {
        return getSystemApps(context, includeStopped, false);
    }

    /**
     * Unlike getUserApps, no launch intent is required here; instead the calling app, all launcher
     * apps and a fixed list of core packages are excluded before the flag checks.
     */
    public static List getSystemApps(Context context, boolean includeStopped, boolean onlyStopped) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> result = new ArrayList<String>();

		// Packages listed here are never returned, whatever their flags.
		List<String> noStopedPackages = new ArrayList<>();
		noStopedPackages.addAll(PackageHelper.getLauncherApps(context));
		noStopedPackages.add("com.android.systemui");
		noStopedPackages.add("com.android.phone");
		noStopedPackages.add("com.android.cellbroadcastreceiver");
		noStopedPackages.add("com.android.defcontainer");
		noStopedPackages.add("com.google.android.packageinstaller");
		noStopedPackages.add("com.google.android.gms");
		noStopedPackages.add("com.android.inputmethod.latin");
		noStopedPackages.add("com.android.providers.contacts");
		noStopedPackages.add("com.android.settings");


        for (PackageInfo info : packageInfos) {

            try {

                if (info.packageName == null || info.packageName.isEmpty())
                    continue;


                if (context.getPackageName().equalsIgnoreCase(info.packageName)
						|| noStopedPackages.contains(info.packageName)){
                    continue;
                }

                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(info.packageName, 0);

                // Keeps a package only when FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
					&& (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0){
                    continue;
                }

                if (!includeStopped && (applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                    continue;
                }

                if (onlyStopped && (applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0) {
                    continue;
                }

                result.add(info.packageName);
                
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
        return result;
    }

}
