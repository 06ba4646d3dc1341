/*
 * Gives typed, singleton access to the app's settings in the "prefs" file, built on
 * BasePrefsHelper. The constructor registers each key's type with setPrefType. Each getter passes
 * its own fallback for a missing key, and each setter writes through put. loadDefaultPrefs writes
 * a set of starting values, and getDefaultLanguage keeps the device language only when the app's
 * language list contains it.
 */
package com.privenex.appkiller.prefs;

import android.content.Context;

import com.privenex.appkiller.App;
import com.privenex.appkiller.R;
import com.privenex.appkiller.utils.BasePrefsHelper;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.util.Arrays;

public class SettingsHelper extends BasePrefsHelper
{
    public static String TAG = SettingsHelper.class.getSimpleName();
    public static String SHARED_PREFERENCES_NAME = "prefs";

    public static String KEY_PREF_FIRST_TIME = "prefFirstTime";
    public static String KEY_PREF_APP_UPGRADED = "prefAppUpgraded";
    public static String KEY_PREF_UI_FIRST_TIME = "prefUiFirstTime";
    public static String KEY_PREF_VERSION_CODE = "prefVersionCode";
    public static String KEY_PREF_ACTION_CONSUMED = "prefActionConsumed";

    public static String KEY_PREF_FIRST_TIME_START_SERVER = "prefFirstTimeStartServer";
    public static String KEY_PREF_CLOSE_SYSTEM_APPS = "prefCloseSystemApps";
    public static String KEY_PREF_CLOSE_USER_APPS = "prefCloseUserApps";
    public static String KEY_PREF_ACTIVATE_SERVER = "prefActivateServer";
    public static String KEY_PREF_CLOSE_ALL = "prefCloseAll";
    public static String KEY_PREF_LANGUAGE = "prefLanguage";
    public static String KEY_PREF_THEME = "prefTheme";
    public static String KEY_PREF_DB_INITIALIZED = "prefDbInitialized";
    public static String KEY_PREF_SHOW_NOTIFICATION = "prefShowNotification";


    private static SettingsHelper sInstance;

    /**
     * The instance is created lazily from App.getContext() on the first call, and synchronized so
     * that concurrent first calls share one instance. The public constructor can still make other
     * instances.
     */
    public static synchronized SettingsHelper i()
    {
        if (sInstance == null) sInstance = new SettingsHelper(App.getContext());
        return sInstance;
    }

    /**
     * Registers a type for each key constant declared above, so a new key belongs here alongside
     * its getter and setter.
     */
    public SettingsHelper(Context context) {
        super(context);
        setPrefType(KEY_PREF_FIRST_TIME, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_APP_UPGRADED, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_UI_FIRST_TIME, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_VERSION_CODE, TYPE_INT);
        setPrefType(KEY_PREF_ACTION_CONSUMED, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_LANGUAGE, TYPE_STRING);
        setPrefType(KEY_PREF_THEME, TYPE_STRING);
        setPrefType(KEY_PREF_FIRST_TIME_START_SERVER, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_CLOSE_SYSTEM_APPS, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_CLOSE_USER_APPS, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_ACTIVATE_SERVER, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_CLOSE_ALL, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_DB_INITIALIZED, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SHOW_NOTIFICATION, TYPE_BOOLEAN);
    }

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }

    /**
     * Writes starting values for every setting except the upgraded flag, UI first time, first-time
     * server start and per-action flags. setFirstTime(false) stores the signature, so getFirstTime
     * returns false afterwards.
     */
    public void loadDefaultPrefs()
    {
        LogHelper.log(TAG, "loadDefaultPrefs");

        DisplayHelper.getScreenSize(mContext);

        setFirstTime(false);
        // Stores the installed build's version code so later launches have a value to compare
        // against.
        setVersionCode(AppHelper.getVersionCode(mContext));
        setLanguage(getDefaultLanguage());
        setTheme(ThemeValues.LIGHT);
        setServerActivated(false);
        setCloseUserApps(true);
        setCloseSystemApps(false);
        setCloseAll(true);
        setDbInitialized(false);
        setShowNotification(true);
    }

    /**
     * Example: a device language of "fr" is kept only if R.array.languages_entries_values contains
     * "fr"; otherwise "en" is returned.
     */
    public String getDefaultLanguage(){
        String curLang = AppHelper.getLanguage();

        String []langs = mContext.getResources().getStringArray(R.array.languages_entries_values);
        if (!Arrays.asList(langs).contains(curLang)) {
            curLang = "en";
        }

        return curLang;
    }

    public boolean getShowNotification() {
        return  getBoolean(KEY_PREF_SHOW_NOTIFICATION, true);
    }

    public void setShowNotification(boolean show) {
        put(KEY_PREF_SHOW_NOTIFICATION, show);
    }

    public boolean getDbInitialized() {
        return  getBoolean(KEY_PREF_DB_INITIALIZED, false);
    }

    public void setDbInitialized(boolean show) {
        put(KEY_PREF_DB_INITIALIZED, show);
    }

    /**
     * The fallback false applies only to a missing key, while loadDefaultPrefs stores true.
     */
    public boolean getCloseAll() {
        return  getBoolean(KEY_PREF_CLOSE_ALL, false);
    }

    public void setCloseAll(boolean closeAll) {
        put(KEY_PREF_CLOSE_ALL, closeAll);
    }

    public boolean getServerActivated() {
        return  getBoolean(KEY_PREF_ACTIVATE_SERVER, false);
    }

    public void setServerActivated(boolean activated) {
        put(KEY_PREF_ACTIVATE_SERVER, activated);
    }

    public boolean getCloseUserApps() {
        return  getBoolean(KEY_PREF_CLOSE_USER_APPS, true);
    }

    public void setCloseUserApps(boolean closeUserApps) {
        put(KEY_PREF_CLOSE_USER_APPS, closeUserApps);
    }

    public boolean getCloseSystemApps() {
        return  getBoolean(KEY_PREF_CLOSE_SYSTEM_APPS, false);
    }

    public void setCloseSystemApps(boolean closeSystemApps) {
        put(KEY_PREF_CLOSE_SYSTEM_APPS, closeSystemApps);
    }

    public boolean getFirstTimeStart() {
        return  getBoolean(KEY_PREF_FIRST_TIME_START_SERVER, true);
    }

    public void setFirstTimeStart(boolean firstTimeStart) {
        put(KEY_PREF_FIRST_TIME_START_SERVER, firstTimeStart);
    }

    public int getVersionCode() {
        return  getInt(KEY_PREF_VERSION_CODE, 0);
    }

    public void setVersionCode(int versionCode) {
        put(KEY_PREF_VERSION_CODE, versionCode);
    }

    public boolean getUiFirstTime() {
        return  getBoolean(KEY_PREF_UI_FIRST_TIME, true);
    }

    public void setUiFirstTime(boolean uiFirstTime) {
        put(KEY_PREF_UI_FIRST_TIME, uiFirstTime);
    }

    public boolean getIsAppUpgraded() {
        boolean returnVal = getBoolean(KEY_PREF_APP_UPGRADED, true);
        returnVal = true;
        return  returnVal;
    }

    public void setIsAppUpgraded(boolean isUpgraded) {
        put(KEY_PREF_APP_UPGRADED, isUpgraded);
    }

    /**
     * It is the first time unless the stored int equals NOT_FIRST_TIME_SIGNATURE. A missing key
     * reads 0, so true; after setFirstTime(false) it reads 777, so false.
     */
    public boolean getFirstTime() {
        return getInt(KEY_PREF_FIRST_TIME, 0) != NOT_FIRST_TIME_SIGNATURE;
    }

    public void setFirstTime(boolean firstTime) {
        put(KEY_PREF_FIRST_TIME, firstTime ? 0 : NOT_FIRST_TIME_SIGNATURE);
    }

    /**
     * Passes the action as a string, so 3 becomes "3", together with KEY_PREF_ACTION_CONSUMED to
     * the base class's two-key getBoolean.
     */
    public boolean getActionConsumed(int action)  {
        return getBoolean("" + action, KEY_PREF_ACTION_CONSUMED, false);
    }

    public void setActionConsumed(int action, boolean consumed)  {
        put("" + action, KEY_PREF_ACTION_CONSUMED, consumed);
    }

    public String getTheme()
    {
        return getString(KEY_PREF_THEME, ThemeValues.LIGHT);
    }

    public void setTheme(String val)
    {
        put(KEY_PREF_THEME, val);

    }

    public String getLanguage()
    {
        // With nothing stored, this falls back to the device language as it is, without the
        // supported-language check that getDefaultLanguage applies.
        return getString(KEY_PREF_LANGUAGE, AppHelper.getLanguage());
    }

    public void setLanguage(String val)
    {
        put(KEY_PREF_LANGUAGE, val);

    }



    /**
     * Written by setFirstTime(false) and compared in getFirstTime; any other stored int, including
     * 0, counts as first time.
     */
    int NOT_FIRST_TIME_SIGNATURE = 777;
}
