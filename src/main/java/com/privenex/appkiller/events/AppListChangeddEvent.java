package com.privenex.appkiller.events;

public class AppListChangeddEvent {

    /**
     * Stays empty when built with the no-argument constructor, as TargetAppDB does.
     */
    private String mPackage="";
    public AppListChangeddEvent(){
    }
    public AppListChangeddEvent(String packageName){
        mPackage = packageName;
    }

    public String getPackage(){
        return mPackage;
    }
}
