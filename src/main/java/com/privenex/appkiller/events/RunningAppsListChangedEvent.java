package com.privenex.appkiller.events;

public class RunningAppsListChangedEvent {

    private String mPackage= "";
    public RunningAppsListChangedEvent(){

    }
    public RunningAppsListChangedEvent(String pkg){
        mPackage = pkg;
    }

    public String getPackage(){
        return mPackage;
    }
}
