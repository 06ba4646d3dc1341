/*
 * Validates user-entered strings, rejecting null or blank input before matching the whole text
 * against the platform's phone or email pattern.
 */
package com.privenex.appkiller.utils;

import android.util.Patterns;

public class DataValidator {


    /**
     * A string of only spaces counts as unset.
     */
    public static boolean isSet(String data){
        if(data == null || data .trim().isEmpty())return false;
        return true;
    }
    public static boolean isValidMobile(String data){
        if(!isSet(data))return false;
        return Patterns.PHONE.matcher(data).matches();
    }

    public static boolean isValidMail(String data){
        if(!isSet(data))return false;
        return Patterns.EMAIL_ADDRESS.matcher(data).matches();
    }
}
