package com.privenex.appkiller.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method to be executed when all permissions listed in the value are granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted
{
    /**
     * Request code to be used with the corresponding permission being checked
     *
     * @return the request code
     */
    int value();
}
