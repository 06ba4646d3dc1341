/*
 * Typed preference store backed by a Tray module named by the subclass, with keys optionally
 * prefixed as group:key. Subclasses register each key's type with setPrefType; importPref, migrate
 * and exportPrefs use that map to copy values from and to plain SharedPreferences, logging and
 * skipping keys without a type. Tray change callbacks arrive in onTrayPreferenceChanged and are
 * passed by key to every registered PrefsListener. Further helpers rewrite ListPreference entries,
 * report a preference's current value to a change listener, and set summaries from stored values.
 */
package com.privenex.appkiller.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.privenex.appkiller.R;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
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

public abstract class BasePrefsHelper implements OnTrayPreferenceChangeListener {
    public static String TAG = BasePrefsHelper.class.getSimpleName();
    /**
     * Type codes for setPrefType; they are boxed, but the int comparisons in importPref and
     * exportPrefs unbox them, so values compare numerically.
     */
    public static Integer TYPE_INT     = 0;
    public static Integer TYPE_LONG    = 1;
    public static Integer TYPE_FLOAT   = 2;
    public static Integer TYPE_STRING  = 3;
    public static Integer TYPE_BOOLEAN = 4;


    protected Context mContext;
    protected TrayPreferencesImpl mPrefs;
    private WeakArrayList mPrefsListeners;
    /**
     * Maps a key to one of the TYPE_ codes; filled only by setPrefType and consulted by import and
     * export.
     */
    private HashMap mPrefKeys = new HashMap();

    public interface PrefsListener {
        void onPrefChanged(String key);
    }

    /**
     * Skips init, leaving mContext, mPrefs and the listener list null until a subclass sets them.
     */
    protected BasePrefsHelper(){}
    public BasePrefsHelper(Context ctx) {
        // Keeping the application context avoids holding whichever activity or service was passed
        // in.
        mContext = ctx.getApplicationContext();

        init();
    }

    /**
     * Runs from the constructor, before subclass fields are initialized, so
     * getSharedPreferencesName must not depend on them. The store is opened at version 1.
     */
    protected void init(){
        mPrefs = new TrayPreferencesImpl(this, mContext, getSharedPreferencesName(), 1);
        mPrefsListeners = new WeakArrayList();
        mPrefs.registerOnTrayPreferenceChangeListener(this);
    }

    public void initialize(){

    }

    protected Context getContext(){
        return mContext;
    }

    /**
     * Must be called for a key before it can be imported or exported; a second call replaces its
     * type.
     */
    protected void setPrefType(String key,  Integer type){
        mPrefKeys.put(key, type);
    }

    /**
     * Copies one value from prefs into the store by its registered type; a key missing from prefs
     * is stored as false, 0 or the empty string. Unknown keys or type codes are logged and nothing
     * is written.
     */
    public void importPref(String key, SharedPreferences prefs){
        try {
            if(!mPrefKeys.containsKey(key)){
                LogHelper.logx( new Exception("Key not found : "+key));
                return;
            }

            int type = (Integer)mPrefKeys.get(key);
            if(type == TYPE_BOOLEAN){
                boolean value = prefs.getBoolean(key, false);
                put(key, value);
            }
            else if(type == TYPE_INT){
                int value = prefs.getInt(key, 0);
                put(key, value);
            }
            else if(type == TYPE_FLOAT){
                float value = prefs.getFloat( key, 0 );
                put(key, value);
            }
            else if(type == TYPE_LONG){
                long value = prefs.getLong( key, 0 );
                put(key, value);
            }
            else if(type == TYPE_STRING){
                String value = prefs.getString( key, "" );
                put(key, value);
            }
            else{
                throw new Exception("Unknown oref type");
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        }

    }
    /**
     * Writes every stored item whose key has a registered type into prefs, committing one edit per
     * item; the first exception stops the loop, leaving earlier items committed.
     */
    public void exportPrefs(SharedPreferences prefs){
        try {
            SharedPreferences.Editor dst = null;
            for(TrayItem item:mPrefs.getAll() ){
                dst = prefs.edit();
                Object value = null;

                if(!mPrefKeys.containsKey(item.key())){
                    LogHelper.logx( new Exception("Key not found : "+item.key()));
                    continue;
                }

                int type = (Integer)mPrefKeys.get(item.key());

                if(type == TYPE_BOOLEAN){
                    value = mPrefs.getBoolean(item.key());
                    dst.putBoolean(item.key(), (boolean)value );
                }
                else if(type == TYPE_INT){
                    value = mPrefs.getInt(item.key());
                    dst.putInt(item.key(), (int)value );
                }
                else if(type == TYPE_FLOAT){
                    value = mPrefs.getFloat(item.key());
                    dst.putFloat(item.key(), (float)value );
                }
                else if(type == TYPE_LONG){
                    value = mPrefs.getLong(item.key());
                    dst.putLong(item.key(), (long)value );
                }
                else if(type == TYPE_STRING){
                    value = mPrefs.getString(item.key());
                    dst.putString(item.key(), (String)value );
                }


                dst.commit();
            }
        }catch( Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * Appends a space and markMessage to each entry whose value is in valuesToMark, e.g. entry
     * Daily with value d and valuesToMark [d] becomes Daily (PRO) for message (PRO). Entries must
     * be at least as long as entryValues, since both lists are read at the same index.
     */
    public static void markItemsAsPro(ListPreference listPreference, String[] entries, String[]entryValues, List valuesToMark, String markMessage){
        List textList =new ArrayList(Arrays.asList(entries));
        List valuesList = new ArrayList(Arrays.asList(entryValues));

        Iterator<String> it = valuesList.iterator();
        int i =0;
        while( i < valuesList.size()){
            String value = (String) valuesList.get(i);
            String text = (String) textList.get(i);
            if(valuesToMark.contains(value)){
                textList.set(i, text+" "+markMessage);
            }
            i++;
        }

        listPreference.setEntries((CharSequence[])textList.toArray(new String[1]));
        listPreference.setEntryValues((CharSequence[])valuesList.toArray(new String[1]));

    }

    /**
     * Drops each entry and value whose value is in valuesToRemove, keeping the two arrays aligned.
     */
    public static void removeListPrefItems(ListPreference listPreference, String[] entries, String[]entryValues, List valuesToRemove){
        List textList =new ArrayList(Arrays.asList(entries));
        List valuesList = new ArrayList(Arrays.asList(entryValues));

        Iterator<String> it = valuesList.iterator();
        while(it.hasNext()){
            String value = it.next();
            if(valuesToRemove.contains(value)){
                // The index is looked up before it.remove() takes the value out of valuesList, so
                // it still matches the text's position.
                textList.remove(valuesList.indexOf(value));
                it.remove();
            }
        }


        listPreference.setEntries((CharSequence[])textList.toArray(new String[1]));
        listPreference.setEntryValues((CharSequence[])valuesList.toArray(new String[1]));

    }


    /**
     * Imports every key of the plain SharedPreferences file with the same name as the Tray module;
     * keys never passed to setPrefType are logged and skipped.
     */
    public void migrate(){

        SharedPreferences src = mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
        Map<String, ?> keys = src.getAll();
        for(String key : keys.keySet() ){
            LogHelper.log(TAG, key);
            importPref(key, src);
        }


    }

    abstract protected String getSharedPreferencesName();


    public TrayPreferences getSharedPreferences(){
        return mPrefs;
    }

    /**
     * Grouped keys are joined with a colon, so group a and key b address a:b; every grouped getter
     * and put uses the same form.
     */
    public boolean contains(String group, String key) {
        return mPrefs.contains(group+":"+key);
    }

    public boolean contains(String key) {
        return mPrefs.contains(key);
    }


    public int getInt(String key, int defaultVal) {
        return mPrefs.getInt(key, defaultVal);
    }
    public void put(String key, int value) {
        mPrefs.put(key, value);
    }

    public int getInt(String group, String key, int defaultVal) {
        return mPrefs.getInt(group+":"+key, defaultVal);
    }
    public void put(String group, String key, int value) {
        mPrefs.put(group+":"+key, value);
    }

    public long getLong(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }
    public void put(String key, long value) {
        mPrefs.put(key, value);
    }

    public float getFloat(String key, float defaultValue) {
        return mPrefs.getFloat(key, defaultValue);
    }
    public void put(String key, float value) {
        mPrefs.put(key, value);
    }

    public float getFloat(String group, String key, float defaultValue) {
        return mPrefs.getFloat(group+":"+key, defaultValue);
    }
    public void put(String group,String key, float value) {
        mPrefs.put(group+":"+key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }
    public void put(String key, boolean value) {
        mPrefs.put(key, value);
    }
    public boolean getBoolean(String group, String key, boolean defaultValue) {
        return mPrefs.getBoolean(group+":"+key, defaultValue);
    }
    public void put(String group, String key, boolean value) {
        mPrefs.put(group+":"+key, value);
    }

    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }
    public void put(String key, String value) {
        mPrefs.put(key, value);
    }
    public String getString(String group, String key, String defaultValue) {
        return mPrefs.getString(group+":"+key, defaultValue);
    }
    public void put(String group, String key, String value) {
        mPrefs.put(group+":"+key, value);
    }

    public String toString(){
        String result = "Shared preferences ("+getSharedPreferencesName()+")\n";
        for(TrayItem item:mPrefs.getAll() ){
            result += item.key()+" : "+item.value()+"\n";
        }
        return result;
    }


    /**
     * Installs the listener and calls it once right away with the value read from the default
     * SharedPreferences, not from this store: an int defaulting to 0 for a seek bar, a boolean
     * defaulting to true for a checkbox, otherwise a string defaulting to empty.
     */
    public void bindPreferenceToChangeListener(Preference pref, Preference.OnPreferenceChangeListener listener){

        // Set the listener to watch for value changes.
        pref.setOnPreferenceChangeListener(listener);

        // Trigger the listener immediately with the preference's
        // current value.
        if(pref instanceof SeekBarPreference){
            int currentValue =  PreferenceManager
                    .getDefaultSharedPreferences( pref.getContext())
                    .getInt( pref.getKey(), 0 );
            listener.onPreferenceChange(pref, currentValue);
        }
        else if(pref instanceof CheckBoxPreference){
                boolean currentValue =  PreferenceManager
                    .getDefaultSharedPreferences( pref.getContext())
                    .getBoolean( pref.getKey(), true );
            listener.onPreferenceChange(pref, currentValue);
        }
        else {
                String currentValue =  PreferenceManager
                    .getDefaultSharedPreferences( pref.getContext())
                    .getString( pref.getKey(), "" );

            listener.onPreferenceChange(pref, currentValue );

        }
    }


    /**
     * Sets the summary from the value in this store: the text itself, the entry label of a list
     * value (null when no entry matches), value/max for a seek bar such as 5/10, or the yes/no
     * string for two-state preferences. Other types are left unchanged, and the result is always
     * true.
     */
    public boolean updatePreferenceSummary(Context context, Preference preference, String key) {
        if (preference instanceof EditTextPreference) {

            preference.setSummary( mPrefs.getString(key, ""));

        } else if(preference instanceof  ListPreference || preference instanceof CustomListPreference) {
            String value = mPrefs.getString(key, "");
            ListPreference listPreference = (ListPreference) preference;

            int prefIndex = listPreference.findIndexOfValue(value);
            String entry = null;
            if (prefIndex >= 0) {
                // Set the summary to that label
                entry = (String)listPreference.getEntries()[prefIndex];
            }
            preference.setSummary(entry);
        }else if(preference instanceof SeekBarPreference) {
            int value = mPrefs.getInt(key, 0);
            SeekBarPreference seekBarPreference = (SeekBarPreference) preference;
            String tail = "/"+seekBarPreference.getMaxValue();
            seekBarPreference.setSummary(value+tail);
        }
        else  if(preference instanceof CheckBoxPreference || preference instanceof SwitchPreference) {
            boolean value = mPrefs.getBoolean(key, false);
            preference.setSummary(value ? ResHelper.getResString(context,R.string.text_yes) : ResHelper.getResString(context,R.string.text_no));
        }
        return true;
    }

    /**
     * Hook called by TrayPreferencesImpl with the store's initial version; does nothing here.
     */
    protected void onCreate(int i){
    }

    public void addPrefsListener(PrefsListener listener){
        mPrefsListeners.addUnique(listener);
    }
    public void removePrefsListener(PrefsListener listener){
        mPrefsListeners.remove(listener);
    }

    /**
     * Calls each registered listener in turn with the changed key, logging each call.
     */
    public void notifyListeners(String key){

        Iterator<PrefsListener> it = mPrefsListeners.iterator();
        while(it.hasNext()){
            PrefsListener listener = it.next();
            LogHelper.log( TAG, "key "+key+" listener "+listener);
            listener.onPrefChanged(key);
        }
    }

    /**
     * Only the key of the first changed item is passed on, so one notification goes out per
     * callback even when several items changed.
     */
    @Override
    public void onTrayPreferenceChanged(Collection<TrayItem> items) {
        notifyListeners(items.iterator().next().key());
    }
}
