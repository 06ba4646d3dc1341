/*
 * Shows the preference screen and keeps App.settings() in step with the shared "prefs" file behind
 * it. onCreate points the PreferenceManager at that file, hands the file to
 * App.settings().exportPrefs, inflates the XML screen, and fills the language and theme summaries.
 * While the fragment is resumed, each change to the file is imported back into App.settings(). A
 * language or theme change then restarts the activity, and a notification toggle starts or stops
 * ServerManager.
 */
package com.privenex.appkiller.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import com.privenex.appkiller.App;
import com.privenex.appkiller.R;
import com.privenex.appkiller.events.RestartAppEvent;
import com.privenex.appkiller.logic.ServerManager;
import com.privenex.appkiller.utils.Util;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener
{

    public static String TAG = SettingsFragment.class.getSimpleName();
    private SharedPreferences mSharedPrefs;
    private Context mContext;

    private ArrayList<String> mAutoSummaryPrefs;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        Util.setLocale(mContext, App.settings().getLanguage());


        mSharedPrefs = mContext.getSharedPreferences(SettingsHelper.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // This runs before addPreferencesFromResource, so whatever it writes to the file is
        // already there when the widgets load their values.
        App.settings().exportPrefs(mSharedPrefs);
        // The PreferenceManager must use the same file name as mSharedPrefs, or the listener
        // registered in onResume would never see edits made on this screen.
        getPreferenceManager().setSharedPreferencesName(SettingsHelper.SHARED_PREFERENCES_NAME);
        addPreferencesFromResource(R.xml.preferences);

        // Only keys in this list get updatePreferenceSummary from onPrefChanged.
        mAutoSummaryPrefs = new ArrayList<String>();

        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_LANGUAGE);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_THEME);

        // The change listener only fires on later edits, so the starting summaries are filled here
        // once.
        for (String prefName : mAutoSummaryPrefs) {
            onPrefChanged(prefName);
        }


        // Show-notification is not in mAutoSummaryPrefs, so this call only logs the key and looks
        // up its preference.
        onPrefChanged(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Listening only between onResume and onPause keeps callbacks away from a fragment that is
        // not in front.
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onPause()
    {
        super.onPause();
        mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
       return false;
    }

    public void onPrefChanged(String key)
    {
        LogHelper.log("onPrefChanged : "+key);

        Preference pref = findPreference(key);

        if (mAutoSummaryPrefs.contains(key)) {
            App.settings().updatePreferenceSummary(mContext, pref, key);
        }

    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        String key = preference.getKey();

        return false;
    }

    @Override
    public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key)
    {
        LogHelper.log("onSharedPreferenceChanged : "+key);
        // The import comes first so that the branches below and onPrefChanged read the new value
        // from App.settings().
        App.settings().importPref(key, sharedPreferences);
        if (key.equals(SettingsHelper.KEY_PREF_LANGUAGE)) {
            Util.setLocale(mContext, App.settings().getLanguage());
            // Posted as sticky, so a subscriber that registers after the restart still receives
            // the event.
            EventBus.getDefault().postSticky(new RestartAppEvent() );
            AppHelper.restartClearActivityOutside(getActivity());
        }
        else if (key.equals(SettingsHelper.KEY_PREF_THEME)) {
            EventBus.getDefault().postSticky(new RestartAppEvent() );
            AppHelper.restartClearActivityOutside(getActivity());
        }
        else if (key.equals(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION)) {

            // The server starts only if it is off and hasStartConditions() allows it, and turning
            // notifications off stops a running server. Any other combination leaves it as it is.
            if (App.settings().getShowNotification() && !ServerManager.isActivated() )
            {
                if (ServerManager.hasStartConditions()) {
                    ServerManager.activate();
                }
            }
            else if (!App.settings().getShowNotification() && ServerManager.isActivated() )
            {
                ServerManager.deactivate();
            }
        }

        // Refreshes the summary when the key is language or theme; any other key is only logged.
        onPrefChanged(key);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(
                getResources().getString(R.string.TID_TITLE_SETTINGS));

        // This needs getView(), which exists only after the view is created, so it runs here
        // rather than in onCreate.
        ViewHelper.fixViewGroupRtl(mContext, getView());
    }

}
