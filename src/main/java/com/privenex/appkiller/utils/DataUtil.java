/*
 * Static data helpers; keyboardApps builds a fixed list of package names.
 */
package com.privenex.appkiller.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {


    public static void loadInitialExcludedApps(Context context) {
        List<String> mList = new ArrayList<>();
    }



    /**
     * A new list is built on every call, so callers may modify it without affecting later calls;
     * it holds eleven entries.
     */
    private static List keyboardApps(){
        List<String> mList = new ArrayList<>();
        mList.add("com.syntellia.fleksy.keyboard");
        mList.add("com.google.android.inputmethod.latin");
        mList.add("com.cootek.smartinputv5");
        mList.add("com.touchtype.swiftkey");
        mList.add("com.nuance.swype.dtc");
        mList.add("com.jb.gokeyboard");
        mList.add("com.nuance.swype.trial");
        mList.add("com.nuance.swype");
        mList.add("com.touchtype.swiftkey.beta");
        mList.add("com.qisiemoji.inputmethod");
        mList.add("com.pinssible.fancykey");


        return mList;
    }

}
