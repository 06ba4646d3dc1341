package com.privenex.appkiller.events;

public class ExceptionListChangeddEvent {

    /**
     * Stays empty unless a package name is passed to the constructor.
     */
    private String mPackage="";
    public ExceptionListChangeddEvent(){
    }
    public ExceptionListChangeddEvent(String packageName){
        mPackage = packageName;
    }

    public String getPackage(){
        return mPackage;
    }
}
