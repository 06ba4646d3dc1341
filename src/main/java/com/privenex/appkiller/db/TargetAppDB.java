package com.privenex.appkiller.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.appkiller.App;
import com.privenex.appkiller.events.AppListChangeddEvent;
import com.privenex.taflib.helpers.LogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of target app packages. All data methods are static and synchronized on the class. They
 * reach the database through App.getDbHelper(), not through the instance context.
 */
public class TargetAppDB {

    public static String TAG = TargetAppDB.class.getSimpleName();

    private Context mContext;
    private SQLiteDatabase mDB;

    public static final String TABLE_NAME = "TargetApp";

    // Targetapp table column names
    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";


    /**
     * Lazy loading singleton
     */
    static public TargetAppDB i(Context context){
        // The loader class creates INSTANCE once, on first use. Every call replaces the stored
        // context with the caller's.
        TargetAppDB db =TargetAppDBLoader.INSTANCE;
        db.setContext(context);
        return db;
    }

    public void setContext(Context context){
        mContext = context;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static String[] getColumns(){
        return new String[]{
                COL_ID,
                COL_PACKAGE
        };
    }

    public static String getCreateQuery() {
        // Gives "CREATE TABLE TargetApp(id INTEGER PRIMARY KEY,package TEXT)". Package is not
        // unique, so one package can be stored twice unless callers check exists() first.
        String query = "CREATE TABLE " + getTableName() + "("
                + COL_ID + " INTEGER PRIMARY KEY,"
                + COL_PACKAGE + " TEXT" +
                ")";
        return query;
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public synchronized static void add(AppEntity app) {
        try {
            // insert returns -1 when the row cannot be written, so the entity then gets id -1. The
            // change event is posted either way. A thrown exception is logged and no event is
            // posted.
            long id = App.getDbHelper().getWritableDatabase().insert(TABLE_NAME, null, getContentValues(app));
            app.setId((int) id);
            EventBus.getDefault().post(new AppListChangeddEvent());
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * Returns null when no row has this id.
     */
    public synchronized static AppEntity getOne(int id) {

        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, COL_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        AppEntity app = null;
        if (cursor.moveToFirst()) {
            app = new AppEntity();
            readCursor(cursor, app);
        }

        cursor.close();
        return app;
    }

    public synchronized static AppEntity getOneByPackage(String packageName) {
       return getOne(COL_PACKAGE, packageName);
    }

    /**
     * Only the value is bound. The column name is pasted into the SQL, so it must be a real column
     * name. Returns the first matching row, or null.
     */
    public synchronized static AppEntity getOne(String column, String value) {
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, column + "=?",
                new String[]{value}, null, null, null, null);

        AppEntity app = null;
        if (cursor.moveToFirst()) {
            app = new AppEntity();
            readCursor(cursor, app);
        }

        cursor.close();
        return app;
    }

    /**
     * Returns an empty list when the table is empty. The elements are AppEntity.
     */
    public synchronized static List getAll() {

        List<AppEntity> appList = new ArrayList<AppEntity>();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                AppEntity app = new AppEntity();
                readCursor(cursor, app);
                appList.add(app);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return appList;
    }

    public synchronized static int getCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Only the package is written. The entity's id picks the row. Unlike add and delete, no change
     * event is posted.
     */
    public synchronized static void update(AppEntity app) {
        try {
            SQLiteDatabase db = App.getDbHelper().getWritableDatabase();
            db.update(TABLE_NAME, getContentValues(app), COL_ID + " = ?",
                    new String[]{String.valueOf(app.getId())});
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * Exceptions are not caught here, unlike in add and update.
     */
    public synchronized static void delete(AppEntity app) {
        SQLiteDatabase db = App.getDbHelper().getWritableDatabase();
        db.delete(TABLE_NAME, COL_ID + " = ?",
                new String[]{String.valueOf(app.getId())});

        EventBus.getDefault().post(new AppListChangeddEvent());
    }

    public synchronized static void delete(int id) {
        SQLiteDatabase db = App.getDbHelper().getWritableDatabase();
        db.delete(TABLE_NAME, COL_ID + " = ?",
                new String[]{String.valueOf(id)});
        EventBus.getDefault().post(new AppListChangeddEvent());
    }

    public synchronized static void deleteAll() {
        SQLiteDatabase db = App.getDbHelper().getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        EventBus.getDefault().post(new AppListChangeddEvent());

    }

    // check if package exists
    public synchronized static boolean exists(String packageName) {
        return colExists(COL_PACKAGE, packageName);
    }

    // check if a row with the given column value exists
    public synchronized static boolean colExists(String column, String value) {
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, column + "=?",
                new String[]{value}, null, null, null);
        // True for one or more matching rows, so a package stored twice also gives true.
        boolean exist = cursor.getCount() > 0;
        cursor.close();
        return exist;
    }

    private static void readCursor(Cursor cursor, AppEntity app) {
        app.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
        app.setPackage(cursor.getString(cursor.getColumnIndex(COL_PACKAGE)));
    }

    private static ContentValues getContentValues(AppEntity app) {
        ContentValues values = new ContentValues();
        // The id is left out, so SQLite assigns it on insert and update never changes it.
        values.put(COL_PACKAGE, app.getPackage());

        return values;
    }

}
