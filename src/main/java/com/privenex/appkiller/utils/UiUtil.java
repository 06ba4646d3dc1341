/*
 * Helpers that pick activity, settings and dialog themes from the stored theme setting, tint
 * drawables with theme colors, scale alpha, and broadcast a request to close the notification
 * shade. Every theme choice reads App.settings().getTheme() again on each call, so a changed
 * setting takes effect on the next call. applyTheme and applySettingsTheme call Activity.setTheme,
 * which must run before the activity inflates its views.
 */
package com.privenex.appkiller.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.view.ContextThemeWrapper;

import com.privenex.appkiller.App;
import com.privenex.appkiller.R;
import com.privenex.taflib.helpers.ThemeHelper;

public class UiUtil {
    public static void closeNotificationBar(Context context) {
        // ACTION_CLOSE_SYSTEM_DIALOGS asks the system to collapse the notification shade and other
        // system dialogs.
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(it);
    }


    public static int getDialogTheme(Context context) {
        return ThemeHelper.getResourceId(getAppThemedContext(context), R.attr.alertDialogTheme);
    }

    public static ContextThemeWrapper getAppThemedContext(Context context) {
        // Any setting other than "light" keeps themeId at 0.
        int themeId = 0;
        // getTheme() must not return null, since equals is called on its result.
        if (App.settings().getTheme().equals("light")) {
            themeId = R.style.AppTheme_light;
        }
        return new ContextThemeWrapper(context, themeId);
    }

    static public Drawable setAlpha(Drawable drawable, float alpha) {


        // Maps 0..1 to 0..255 with truncation, so 0.5 gives 127; values outside that range are not
        // clamped here. The drawable is changed in place and the same instance is returned.
        int a = (int) (255 * alpha);

        drawable.setAlpha(a);

        return drawable;
    }

    public static Drawable tintIcon(Drawable d, int color) {
        Drawable tinted = DrawableCompat.wrap(d);
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }


    public static Drawable tintIcon(Activity activity, int icon, int attr) {
        Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(activity, icon));
        // mutate() gives this drawable its own state, so tinting it does not recolor other
        // drawables loaded from the same resource; the third argument is used directly as the tint
        // color.
        DrawableCompat.setTint(d.mutate(), attr);
        return d;
    }

    public static Drawable tintDisabledIcon(Activity activity, int icon) {
        // Resolves the disabled control color from the activity's theme, then delegates to the
        // tinting overload that mutates.
        int color = ThemeHelper.getColor(activity, R.attr.colorControlDisabled);
        return tintIcon(activity, icon, color);
    }

    public static Drawable tintSettingIcon(Activity activity, int icon) {
        Drawable d = ContextCompat.getDrawable(activity, icon);
        return tintSettingIcon(activity, d);
    }

    public static Drawable tintSettingIcon(Activity activity, Drawable d) {
        // Tints with the theme's preference_icon_color attribute, resolved from the activity.
        int color = ThemeHelper.getColor(activity, R.attr.preference_icon_color);
        d = DrawableCompat.wrap(d);
        DrawableCompat.setTint(d, color);
        return d;
    }

    public static Drawable tintIcon(Activity activity, int icon) {
        Drawable d = ContextCompat.getDrawable(activity, icon);
        return tintIcon(activity, d);
    }

    public static Drawable tintIcon(Activity activity, Drawable d) {
        // Tints with the theme's accent color, resolved from the activity.
        int color = ThemeHelper.getColor(activity, R.attr.colorAccent);
        d = DrawableCompat.wrap(d);
        DrawableCompat.setTint(d, color);
        return d;
    }

    public static void applySettingsTheme(Activity activity) {
        String theme = App.settings().getTheme();

        // "dark" keeps whatever theme the activity already has; only "light" switches it.
        if (theme.equals("dark")) {
            //do nothing
        } else if (theme.equals("light")) {
            activity.setTheme(R.style.SettingsTheme_light);
        }


    }

    public static int getSettignsTheme() {
        String theme = App.settings().getTheme();

        if (theme.equals("dark")) {
            // -1 signals that no style override applies, both for "dark" and for any unrecognized
            // value.
            return -1;
        } else if (theme.equals("light")) {
            return R.style.SettingsTheme_light;
        }
        return -1;
    }

    public static void applyTheme(Activity activity) {
        String theme = App.settings().getTheme();

        if (theme.equals("dark")) {
            // Unlike applySettingsTheme, "dark" sets an explicit style here.
            activity.setTheme(R.style.AppTheme_dark);
        } else if (theme.equals("light")) {
            activity.setTheme(R.style.AppTheme_light);
        }
    }

    public static int getActivityTheme() {
        String theme = App.settings().getTheme();

        if (theme.equals("dark")) {
            // Even though applyTheme sets AppTheme_dark, this returns -1 for "dark".
            return -1;
        } else if (theme.equals("light")) {
            return R.style.AppTheme_light;
        }

        return -1;
    }
}
