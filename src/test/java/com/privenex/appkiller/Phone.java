/*
 * Sets up Robolectric's simulated phone for the tests. install registers a package with the shadow
 * package manager, together with a launcher entry, so the package shows up as an installed,
 * launchable app. grantPermissions switches the accessibility service and the overlay permission
 * on or off. Both act on the application that context() returns, so whatever they set lasts for
 * the rest of the current test. Tests call them before they build the activity or service that
 * reads this state.
 */
package com.privenex.appkiller;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import com.privenex.appkiller.logic.MainAccessibilityService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests set up on Robolectric's phone: installed apps, the enabled accessibility
 * service, the overlay permission.
 */
public class Phone {
    /**
     * Flag sets for install, combined with |; USER is 0, so USER | STOPPED is just FLAG_STOPPED,
     * an app the system treats as stopped.
     */
    public static final int USER = 0;
    public static final int SYSTEM = ApplicationInfo.FLAG_SYSTEM;
    public static final int STOPPED = ApplicationInfo.FLAG_STOPPED;

    /**
     * A launchable app with the given flags, labelled with the last part of its package.
     */
    public static ApplicationInfo install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        // The label is the text after the last dot: "com.example.mail" gives "mail"; a name with
        // no dot stays whole, because lastIndexOf returns -1 and substring(0) keeps every
        // character.
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        shadowOf(context().getPackageManager()).installPackage(info);

        // The launcher entry matches an ACTION_MAIN plus CATEGORY_LAUNCHER intent limited to this
        // package, the query a launch-intent lookup makes; without it the package would be
        // installed but have no launch intent.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(main, launcher);
        return info.applicationInfo;
    }

    public static void grantPermissions(boolean accessibility, boolean overlay) {
        // The service entry carries this app's package name and the MainAccessibilityService class
        // name, so the enabled list holds exactly that service when accessibility is true and
        // nothing otherwise.
        AccessibilityServiceInfo service = new AccessibilityServiceInfo();
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = context().getPackageName();
        resolveInfo.serviceInfo.name = MainAccessibilityService.class.getName();
        service.setResolveInfo(resolveInfo);
        AccessibilityManager manager = (AccessibilityManager) context().getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabledAccessibilityServiceList(accessibility
                ? Collections.singletonList(service) : Collections.<AccessibilityServiceInfo>emptyList());
        // The overlay permission is set on its own, independent of the accessibility argument, so
        // tests can grant either one alone.
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    /**
     * The application of the current Robolectric test; package-private, so only tests in this
     * package reach it directly.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
