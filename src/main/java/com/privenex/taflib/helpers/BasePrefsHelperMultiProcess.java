/*
 * Wraps a Tray multi-process preference store behind typed getters and setters whose keys are
 * either flat names or "group:name" strings. Subclasses supply the store name and register each
 * key's type with setPrefType. importPref, migrate and exportPrefs use that type map to copy
 * values between the Tray store and an ordinary SharedPreferences, and they skip unregistered
 * keys. Changes reported by Tray arrive through onTrayPreferenceChanged and are passed on to the
 * PrefsListener objects in mPrefsListeners. Static and instance helpers also rewrite
 * ListPreference entries and fill preference summaries from the stored values.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.privenex.taflib.R;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.taflib.ui.components.SeekBarPreference;
import com.privenex.taflib.ui.custom.CustomListPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener;
import net.grandcentrix.tray.core.TrayItem;
import net.grandcentrix.tray.core.TrayStorage;

/**
 * Abstract so that each subclass names its own store through getSharedPreferencesName; the helper
 * also listens to its own Tray store, as set up in init.
 */
public abstract class BasePrefsHelperMultiProcess implements
        OnTrayPreferenceChangeListener {
    public static String TAG = BasePrefsHelperMultiProcess.class
            .getSimpleName();

    /**
     * Created in init; stays null until a subclass calls init when the protected no-argument
     * constructor is used.
     */
    protected TrayPreferencesImpl mPrefs;
    protected Context mContext;
    /**
     * Maps each key to a type code, one of the TYPE_ constants, and is filled by setPrefType;
     * import and export skip any key missing here.
     */
    private HashMap mPrefKeys = new HashMap();
    private WeakArrayList mPrefsListeners;

    /**
     * The type codes are boxed Integers, and importPref and exportPrefs compare them after an
     * (int) unboxing cast.
     */
    public static Integer TYPE_INT = 0;
    public static Integer TYPE_LONG = 1;
    public static Integer TYPE_FLOAT = 2;
    public static Integer TYPE_STRING = 3;
    public static Integer TYPE_BOOLEAN = 4;

    /**
     * Leaves mContext, mPrefs and mPrefsListeners null, so a subclass using it must set mContext
     * and call init before calling any other method.
     */
    protected BasePrefsHelperMultiProcess() {
    }

    public BasePrefsHelperMultiProcess(Context context) {
        mContext = context.getApplicationContext();
        // init calls getSharedPreferencesName while this constructor runs, before subclass field
        // initialisers, so an override must not depend on its own instance fields.
        init();
    }

    protected void init() {
        // Opens the Tray module under the subclass's name at version 1; TrayPreferencesImpl
        // forwards the library's onCreate callback to this object's onCreate.
        mPrefs = new TrayPreferencesImpl(this, mContext,
                getSharedPreferencesName(), 1);
        mPrefsListeners = new WeakArrayList();

        // Registering here sends every Tray change to onTrayPreferenceChanged and from there to
        // the PrefsListener list.
        mPrefs.registerOnTrayPreferenceChangeListener(this);
    }

    public void initialize() {
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * A later call for the same key replaces the earlier type.
     */
    protected void setPrefType(String key, Integer type) {
        mPrefKeys.put(key, type);

    }

    /**
     * Reads one key from a legacy store with the getter for its registered type; a missing value
     * becomes false, 0, 0f, 0L or an empty string and is written to Tray as that value.
     */
    public void importPref(String key, SharedPreferences prefs) {
        try {
            if (mPrefKeys.containsKey(key) == false) {
                LogHelper.log(TAG, "Key not found : " + key);
                return;
            }

            int prefTtype = (int) mPrefKeys.get(key);
            if (prefTtype == (int) TYPE_BOOLEAN)
                put(key, prefs.getBoolean(key, false));
            else if (prefTtype == (int) TYPE_INT)
                put(key, prefs.getInt(key, 0));
            else if (prefTtype == (int) TYPE_FLOAT)
                put(key, prefs.getFloat(key, 0));
            else if (prefTtype == (int) TYPE_LONG)
                put(key, prefs.getLong(key, 0));
            else if (prefTtype == (int) TYPE_STRING)
                put(key, prefs.getString(key, ""));
            else
                throw new Exception("Unknown oref type");

        } catch (Exception e) {
            // Unknown type codes and read errors end here and are only logged; a read error here
            // includes ClassCastException when the stored value has a different type.
            LogHelper.logx(e);
        }

    }

    /**
     * Copies every item in the Tray store into the given SharedPreferences, converting each by its
     * registered type; keys without a type are logged and left out.
     */
    public void exportPrefs(SharedPreferences prefs) {
        try {
            Collection<TrayItem> allItems = mPrefs.getAll();
            for (TrayItem item : allItems) {
                // A new editor is made for each item and committed at the end of that pass, so
                // each key is written synchronously on its own.
                SharedPreferences.Editor prefEditor = prefs.edit();

                if (mPrefKeys.containsKey(item.key()) == false) {
                    LogHelper.log(TAG, "Key not found : " + item.key());
                    continue;
                }

                int prefTtype = (int) mPrefKeys.get(item.key());

                if (prefTtype == (int) TYPE_BOOLEAN) {
                    prefEditor.putBoolean(item.key(),
                            mPrefs.getBoolean(item.key()));
                } else if (prefTtype == (int) TYPE_INT) {
                    prefEditor.putInt(item.key(), mPrefs.getInt(item.key()));
                } else if (prefTtype == (int) TYPE_FLOAT) {
                    prefEditor.putFloat(item.key(), mPrefs.getFloat(item.key()));
                } else if (prefTtype == (int) TYPE_LONG) {
                    prefEditor.putLong(item.key(), mPrefs.getLong(item.key()));
                } else if (prefTtype == (int) TYPE_STRING) {
                    prefEditor.putString(item.key(),
                            mPrefs.getString(item.key()));
                }

                prefEditor.commit();
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        }

    }

    /**
     * Appends a space and labelPro to each entry whose value is in proValues, then stores the
     * labelled entries and the unchanged values on pref. For entries {Red, Blue}, values {r, b},
     * proValues {b} and label (PRO), the entries become {Red, Blue (PRO)}. entries must hold at
     * least as many items as values, because both lists are read at the same index.
     */
    public static void markItemsAsPro(ListPreference pref, String[] entries,
            String[] values, List proValues, String labelPro) {
        List<String> entrylistArray = new ArrayList<>(Arrays.asList(entries));
        List<String> valuelistArray = new ArrayList<>(Arrays.asList(values));

        Iterator<String> it = valuelistArray.iterator();

        int i = 0;
        while (i < valuelistArray.size()) {
            String value = valuelistArray.get(i);
            String entry = entrylistArray.get(i);

            if (proValues.contains(value)) {
                entry += " " + labelPro;
                entrylistArray.set(i, entry);
            }

            i++;
        }

        String[] entryArray = new String[1];
        entryArray = entrylistArray.toArray(entryArray);
        String[] valuesArray = new String[1];
        valuesArray = valuelistArray.toArray(valuesArray);

        pref.setEntries(entryArray);
        pref.setEntryValues(valuesArray);

    }

    /**
     * Drops each value found in itemValues together with the entry at the same position.
     */
    public static void removeListPrefItems(ListPreference pref,
            String[] entries, String[] values, List itemValues) {
        List<String> entrylistArray = new ArrayList<>(Arrays.asList(entries));
        List<String> valuelistArray = new ArrayList<>(Arrays.asList(values));

        Iterator<String> it = valuelistArray.iterator();

        while (it.hasNext()) {
            String value = it.next();
            if (itemValues.contains(value)) {
                // The index is looked up before it.remove, while both lists still line up; for
                // values {a, b, c}, removing b takes out entry 1 and leaves {a, c} in both lists.
                entrylistArray.remove(valuelistArray.indexOf(value));
                it.remove();
            }
        }

        String[] entriesArray = new String[1];
        entriesArray = entrylistArray.toArray(entriesArray);
        String[] valuesArray = new String[1];
        valuesArray = valuelistArray.toArray(valuesArray);

        pref.setEntries(entriesArray);
        pref.setEntryValues(valuesArray);

    }

    /**
     * Reads the plain SharedPreferences file that shares this store's name and imports each key in
     * it. Only keys registered with setPrefType are copied, so the types must be registered before
     * this call.
     */
    public void migrate() {
        SharedPreferences prefs = mContext.getSharedPreferences(
                getSharedPreferencesName(), Context.MODE_PRIVATE);

        Map<String, ?> allPrefs = prefs.getAll();
        for (String key : allPrefs.keySet()) {
            LogHelper.log(TAG, key);
            importPref(key, prefs);
        }

    }

    public TrayPreferences getSharedPreferences() {
        return mPrefs;
    }

    /**
     * Grouped keys are the group and the name joined by a colon, so contains("ui", "theme") checks
     * the key ui:theme.
     */
    public boolean contains(String prefGroup, String prefName) {
        return mPrefs.contains(prefGroup + ":" + prefName);
    }

    public boolean contains(String prefName) {
        return mPrefs.contains(prefName);
    }

    public int getInt(String prefName, int defVal) {
        return mPrefs.getInt(prefName, defVal);
    }

    public void put(String prefName, int value) {
        mPrefs.put(prefName, value);
    }

    public int getInt(String prefGroup, String prefName, int defVal) {

        return mPrefs.getInt(prefGroup + ":" + prefName, defVal);
    }

    public void put(String prefGroup, String prefName, int value) {

        mPrefs.put(prefGroup + ":" + prefName, value);
    }

    /**
     * Long values have only flat-key overloads, unlike the other types.
     */
    public long getLong(String prefName, long defVal) {
        return mPrefs.getLong(prefName, defVal);
    }

    public void put(String prefName, long value) {
        mPrefs.put(prefName, value);
    }

    public float getFloat(String prefName, float defVal) {
        return mPrefs.getFloat(prefName, defVal);
    }

    public void put(String prefName, float value) {
        mPrefs.put(prefName, value);
    }

    public float getFloat(String prefGroup, String prefName, float defVal) {
        return mPrefs.getFloat(prefGroup + ":" + prefName, defVal);
    }

    public void put(String prefGroup, String prefName, float value) {
        mPrefs.put(prefGroup + ":" + prefName, value);
    }

    public boolean getBoolean(String prefName, boolean defVal) {
        return mPrefs.getBoolean(prefName, defVal);
    }

    public void put(String prefName, boolean value) {
        mPrefs.put(prefName, value);
    }

    public boolean getBoolean(String prefGroup, String prefName, boolean defVal) {
        return mPrefs.getBoolean(prefGroup + ":" + prefName, defVal);
    }

    public void put(String prefGroup, String prefName, boolean value) {
        mPrefs.put(prefGroup + ":" + prefName, value);
    }

    public String getString(String prefName, String defVal) {
        return mPrefs.getString(prefName, defVal);
    }

    public void put(String prefName, String value) {
        mPrefs.put(prefName, value);
    }

    public String getString(String prefGroup, String prefName, String defVal) {
        return mPrefs.getString(prefGroup + ":" + prefName, defVal);
    }

    public void put(String prefGroup, String prefName, String value) {
        mPrefs.put(prefGroup + ":" + prefName, value);
    }

    /**
     * Lists every Tray item as key : value, one per line, under a header that holds the store
     * name.
     */
    public String toString() {
        String output = "Shared preferences (" + getSharedPreferencesName()
                + ")\n";
        Collection<TrayItem> allItems = mPrefs.getAll();
        for (TrayItem item : allItems) {
            output += item.key() + " : " + item.value() + "\n";
        }

        return output;

    }

    /**
     * Attaches the listener and calls it once with a value read from the default
     * SharedPreferences, not from the Tray store. Missing values default to 0 for seek bars, true
     * for check boxes and an empty string for everything else.
     */
    public void bindPreferenceToChangeListener(Preference preference,
            Preference.OnPreferenceChangeListener listener) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(listener);

        // Trigger the listener immediately with the preference's
        // current value.
        if (preference instanceof com.privenex.taflib.ui.components.SeekBarPreference) {
            listener.onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(
                            preference.getContext()).getInt(
                            preference.getKey(), 0));

        } else if (preference instanceof CheckBoxPreference) {
            listener.onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(
                            preference.getContext()).getBoolean(
                            preference.getKey(), true));

        } else {

            listener.onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(
                            preference.getContext()).getString(
                            preference.getKey(), ""));
        }
    }

    /**
     * Sets the summary from the Tray value under prefKey. Edit text shows the text, lists show the
     * entry label for the stored value, seek bars show value over maximum (30 with a maximum of
     * 100 gives 30/100), and check boxes or switches show the yes or no string. Other preference
     * types are left unchanged, and the result is always true.
     */
    public boolean updatePreferenceSummary(Context context,
            Preference preference, String prefKey) {
        if (preference instanceof EditTextPreference) {
            preference.setSummary(mPrefs.getString(prefKey, ""));

        } else if (preference instanceof ListPreference
                || preference instanceof CustomListPreference) {

            String value = mPrefs.getString(prefKey, "");
            ListPreference listPref = (ListPreference) preference;
            // Set the summary to reflect the new value.
            int index = listPref.findIndexOfValue(value);
            // Cleared so that a value not in the list gives a null summary rather than the raw
            // stored value.
            value = null;
            if (index >= 0) {
                value = (String) listPref.getEntries()[index];
            }

            preference.setSummary(value);
        } else if (preference instanceof SeekBarPreference) {
            int prefValue = mPrefs.getInt(prefKey, 0);
            SeekBarPreference seekPref = (SeekBarPreference) preference;

            String suffix = "/" + seekPref.getMaxValue();
            preference.setSummary(prefValue + suffix);

        } else if (preference instanceof CheckBoxPreference
                || preference instanceof SwitchPreference) {

            boolean prefValue = mPrefs.getBoolean(prefKey, false);
            preference.setSummary(prefValue ? ResHelper.getResString(context,
                    R.string.yes) : ResHelper
                    .getResString(context, R.string.no));
        }

        return true;
    }

    /**
     * Names both the Tray module and the legacy SharedPreferences file that migrate reads.
     */
    protected abstract String getSharedPreferencesName();

    /**
     * Hook called through TrayPreferencesImpl when Tray creates the module; empty by default.
     */
    protected void onCreate(int version) {

    }

    /**
     * Subclass of TrayPreferences whose added behaviour is passing the library's onCreate callback
     * to the owning helper.
     */
    class TrayPreferencesImpl extends TrayPreferences {
        final BasePrefsHelperMultiProcess owner;

        public TrayPreferencesImpl(BasePrefsHelperMultiProcess owner,
                Context context, String moduleName, int version) {
            super(context, moduleName, version);
            this.owner = owner;
        }

        public TrayPreferencesImpl(BasePrefsHelperMultiProcess owner,
                Context context, String moduleName, int version, TrayStorage.Type type) {
            super(context, moduleName, version, type);
            this.owner = owner;
        }

        @Override
        protected void onCreate(int version) {
            // The library's own creation step runs before the owner's hook.
            super.onCreate(version);
            owner.onCreate(version);
        }
    }

    // The listener
    public interface PrefsListener {
        /**
         * Receives the changed key, which for grouped keys is the full group:name string.
         */
        public void onPrefChanged(String prefName);
    }

    public void addPrefsListener(PrefsListener listener) {
        mPrefsListeners.addUnique(listener);
    }

    public void removePrefsListener(PrefsListener listener) {
        mPrefsListeners.remove(listener);
    }

    // notify change
    public void notifyListeners(String prefKey) {
        // Listeners are called in list order on the thread that reports the change.
        for (PrefsListener listener : (Iterable<PrefsListener>) mPrefsListeners) {
            LogHelper.log(TAG, "key " + prefKey + " listener " + listener);
            listener.onPrefChanged(prefKey);
        }
    }

    @Override
    public void onTrayPreferenceChanged(Collection<TrayItem> items) {
        // Only the first changed item's key is passed on; an empty collection would make next()
        // throw NoSuchElementException.
        notifyListeners(items.iterator().next().key());
    }
}
