/*
 * Stand-in for the Tray library's TrayPreferences, which no registry serves. Keeps the values of
 * one module in a private SharedPreferences file of its own (as text, read back in the type asked
 * for), so they survive a restart; calls onCreate once, on the first use of a new module; tells
 * the registered listeners of each put.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener;
import net.grandcentrix.tray.core.TrayItem;
import net.grandcentrix.tray.core.TrayStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrayPreferences {
    private static final String VERSIONS_FILE = "tray.versions";

    private final SharedPreferences mStore;
    private final SharedPreferences mVersions;
    private final String mVersionKey;
    private final int mVersion;
    private boolean mVersionChecked;
    private final List<OnTrayPreferenceChangeListener> mListeners = new CopyOnWriteArrayList<>();

    public TrayPreferences(Context context, String module, int version) {
        this(context, module, version, TrayStorage.Type.USER);
    }

    public TrayPreferences(Context context, String module, int version, TrayStorage.Type type) {
        String storage = type.name().toLowerCase(Locale.US);
        mStore = context.getSharedPreferences("tray." + storage + "." + module, Context.MODE_PRIVATE);
        mVersions = context.getSharedPreferences(VERSIONS_FILE, Context.MODE_PRIVATE);
        mVersionKey = storage + "." + module;
        mVersion = version;
    }

    /**
     * Runs once, when the module is created; checked on first use, after the subclass is built.
     */
    protected void onCreate(int initialVersion) {
    }

    private synchronized void checkVersion() {
        if (mVersionChecked)
            return;
        mVersionChecked = true;
        // Only a module whose version is missing from the versions file triggers anything. A
        // stored version that differs from mVersion is left as it is here, whereas the library
        // would call onUpgrade or onDowngrade.
        if (!mVersions.contains(mVersionKey)) {
            mVersions.edit().putInt(mVersionKey, mVersion).commit();
            onCreate(mVersion);
        }
    }

    public void registerOnTrayPreferenceChangeListener(OnTrayPreferenceChangeListener listener) {
        mListeners.add(listener);
    }

    public Collection<TrayItem> getAll() {
        checkVersion();
        List<TrayItem> items = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mStore.getAll().entrySet()) {
            items.add(new TrayItem(entry.getKey(), entry.getValue()));
        }
        return items;
    }

    public boolean contains(String key) {
        checkVersion();
        return mStore.contains(key);
    }

    private String read(String key) {
        checkVersion();
        String value = mStore.getString(key, null);
        // A missing key throws an unchecked IllegalArgumentException, whereas the library's
        // getters throw its checked ItemNotFoundException.
        if (value == null)
            throw new IllegalArgumentException("No value for " + key);
        return value;
    }

    public String getString(String key) {
        return read(key);
    }

    public String getString(String key, String defaultValue) {
        return contains(key) ? read(key) : defaultValue;
    }

    public int getInt(String key) {
        return Integer.parseInt(read(key));
    }

    public int getInt(String key, int defaultValue) {
        return contains(key) ? getInt(key) : defaultValue;
    }

    public long getLong(String key) {
        return Long.parseLong(read(key));
    }

    public long getLong(String key, long defaultValue) {
        return contains(key) ? getLong(key) : defaultValue;
    }

    public float getFloat(String key) {
        return Float.parseFloat(read(key));
    }

    public float getFloat(String key, float defaultValue) {
        return contains(key) ? getFloat(key) : defaultValue;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(read(key));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return contains(key) ? getBoolean(key) : defaultValue;
    }

    public void put(String key, String value) {
        checkVersion();
        mStore.edit().putString(key, value).commit();
        List<TrayItem> changed = Collections.singletonList(new TrayItem(key, value));
        for (OnTrayPreferenceChangeListener listener : mListeners) {
            listener.onTrayPreferenceChanged(changed);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, float value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }
}
