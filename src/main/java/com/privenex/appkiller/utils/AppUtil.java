/*
 * Hands out increasing ints, synchronized across threads; the first is 1.
 */
package com.privenex.appkiller.utils;

public class AppUtil {

    static int sIntId = 0;
    public static synchronized int nextInt(){
        return ++sIntId;
    }
}
