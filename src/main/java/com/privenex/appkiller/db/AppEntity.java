/*
 * Plain holder for one table row: a numeric id and a package name. The package starts as an empty
 * string unless the constructor is given one. clone() makes a shallow copy, and if copying fails
 * it logs the error and returns this same object.
 */
package com.privenex.appkiller.db;

import com.privenex.taflib.helpers.LogHelper;

public class AppEntity implements Cloneable
{
	public static String TAG = AppEntity.class.getSimpleName();
	private int mId;

	private String mPackage;


	public AppEntity() {
		init();
	}


	public AppEntity( String packageName ) {
		init();
		mPackage = packageName;


	}

	private void init(){
		mPackage = "";

	}



	public void setId ( int id ) {
		mId = id;
	}

	public int getId() {
		return mId;
	}
	


	public void setPackage ( String packageName ) {
		mPackage = packageName;
	}

	public String getPackage() {
		return mPackage;
	}

	@Override
    public AppEntity clone() {
        AppEntity entity = this;
        try {
            entity  = (AppEntity) super.clone();
        } catch (Exception e) {
            LogHelper.logx( e );
        }
        return entity;
    }

}
