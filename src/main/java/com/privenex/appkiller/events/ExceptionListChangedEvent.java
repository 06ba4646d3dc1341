/*
 * Holds an optional package name; the no-argument constructor keeps the field's empty-string
 * initial value.
 */
package com.privenex.appkiller.events;

public class ExceptionListChangedEvent {

    private String mPackage= "";
    public ExceptionListChangedEvent(){

    }
    public ExceptionListChangedEvent(String pkg){
        mPackage = pkg;
    }

    public String getPackage(){
        return mPackage;
    }
}
