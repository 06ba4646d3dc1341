package com.privenex.appkiller.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One helper opens the file for all three tables; a schema change needs DATABASE_VERSION raised
 * and the affected table's onUpgrade handling it.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static DbHelper sInstance;

    public static String TAG = DbHelper.class.getSimpleName();
    public static final String DATABASE_NAME = "appkiller";


    public static final int DATABASE_VERSION = 2;

    private Context mContext;



    /**
     * Created once; later calls ignore their context, so the first caller's context is kept.
     */
    public static synchronized DbHelper i(Context context) {

        if (sInstance == null) {
            sInstance = new DbHelper(context);
        }
        return sInstance;
    }

    private DbHelper( Context context ) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        mContext = context;
    }

    // Called when the database is created for the first time. This is where the
    // creation of tables and the initial population of the tables should happen.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates every table at the current version, so the onUpgrade steps never run for a fresh
        // database.
        String CREATE_QUERY;

        CREATE_QUERY = CustomAppDB.getCreateQuery ();
        db.execSQL( CREATE_QUERY );
        CREATE_QUERY = ExceptionAppDB.getCreateQuery ();
        db.execSQL( CREATE_QUERY );
        CREATE_QUERY = PersistentAppDB.getCreateQuery ();
        db.execSQL( CREATE_QUERY );

    }

    // Called when the database needs to be upgraded. The implementation
    // should use this method to drop tables, add tables, or do anything else it
    // needs to upgrade to the new schema version.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion)
        {
            CustomAppDB.onUpgrade (db, oldVersion, newVersion);
            ExceptionAppDB.onUpgrade (db, oldVersion, newVersion);
            PersistentAppDB.onUpgrade (db, oldVersion, newVersion);

        }
    }


}
