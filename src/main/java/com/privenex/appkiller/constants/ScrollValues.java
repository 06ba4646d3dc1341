/*
 * String keys for four scroll options: variable speed, constant speed, smooth and recycling.
 */
package com.privenex.appkiller.constants;

public interface ScrollValues {
    String SPEED_VARIABLE = "speedVariable";
    String SPEED_CONSTANT = "speedConstant";
    String SMOOTH = "smooth";
    String RECYCLING = "recycling";
}
