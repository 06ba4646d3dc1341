/*
 * Manages a second list of package names in the ExceptionApp SQLite table and posts an
 * ExceptionListChangedEvent on the EventBus after inserts and deletes. It follows the same static,
 * class-synchronized pattern as the other table classes: it opens the database through
 * App.getDbHelper(), reads rows with readCursor and writes values built by getContentValues. It
 * differs in getAll, which seeds the table once from the installed apps list, guarded by a
 * settings flag, before reading.
 */
package com.privenex.appkiller.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.appkiller.App;
import com.privenex.appkiller.events.ExceptionListChangedEvent;
import com.privenex.appkiller.logic.SystemUtil;
import com.privenex.taflib.helpers.LogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ExceptionAppDB {
    public static String TAG = ExceptionAppDB.class.getSimpleName();
    public static final String TABLE_NAME = "ExceptionApp";

    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";


    private SQLiteDatabase mDB;
    private Context mContext;

    public ExceptionAppDB() {
    }
    /**
     * Hands back the loader's instance with its context replaced by the given one; the static
     * methods below do not need this call.
     */
    public static ExceptionAppDB i(Context context) {
        ExceptionAppDB instance = ExceptionAppDBLoader.INSTANCE;
        instance.setContext( context );
        return instance;
    }


    public void setContext( Context context ) {
        mContext = context;
    }


    static public String getTableName() {
        return TABLE_NAME;
    }

    static public String[] getColumns() {
        String[] array = {COL_ID, COL_PACKAGE};
        return array;

    }

    /**
     * INTEGER PRIMARY KEY lets SQLite choose id on insert. package is not declared unique, so add
     * checks for the name before inserting.
     */
    static public String getCreateQuery() {
        String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME +
                "(" + COL_ID + " INTEGER PRIMARY KEY," +

                COL_PACKAGE + " TEXT)";
        return CREATE_QUERY;
    }

    /**
     * No migration steps exist for this table; DbHelper calls this on every version increase.
     */
    static public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
            
    /**
     * Skips the insert, and the event, when the name is already stored. Only the insert sits
     * inside the try, so an exception from the exists() query reaches the caller, while insert
     * errors are logged.
     */
    synchronized static public void add(AppEntity entity) {

            if(!exists(entity.getPackage()))
            {
                try {
                    SQLiteDatabase db = App.getDbHelper().getWritableDatabase();

                    // The row id goes back into the passed entity; SQLiteDatabase.insert yields -1
                    // when the insert fails without throwing, and the event is posted in that case
                    // too.
                    entity.setId((int)db.insert(TABLE_NAME, null, getContentValues(entity)));
                    EventBus.getDefault().post(new ExceptionListChangedEvent());

                }
                catch (Exception e) {
                    LogHelper.logx(e);
                }

            }


    }

    /**
     * Binds the id as a string, so id 12 becomes "12". Returns null for no match.
     */
    synchronized static public AppEntity getOne(int id) {
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();

        Cursor cursor = db.query(
                TABLE_NAME,         // The table to query
                null,               // The columns to return
                COL_ID + "=?",                                // The columns for the WHERE clause
                new String[]{"" + id},                            // The values for the WHERE clause
                null,                        // don't group the rows
                null,                         // don't filter by row groups
                null,                      //orderby
                null
        );

        AppEntity entity = null;
        if (cursor.moveToFirst()){
            entity = new AppEntity();
            readCursor(cursor, entity);
        }
        cursor.close();
        return entity;
    }

    /**
     * Returns null at once for a null name, before any query.
     */
    synchronized static public AppEntity getOneByPackage(String packageName) {
        if (packageName == null) return null;
        return getOne(COL_PACKAGE, packageName);
    }

    /**
     * Only value is bound; column goes straight into the SQL text and must be a real column. With
     * several matches, the first row the cursor yields wins.
     */
    synchronized static public AppEntity getOne(String column, String value) {
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();

        Cursor cursor = db.query(
                TABLE_NAME,         // The table to query
                null,               // The columns to return
                column + "=?",                                // The columns for the WHERE clause
                new String[]{value},                            // The values for the WHERE clause
                null,                        // don't group the rows
                null,                         // don't filter by row groups
                null,                      //orderby
                null
        );

        AppEntity entity = null;
        if (cursor.moveToFirst()) {
            entity = new AppEntity();
            readCursor(cursor, entity);
        }

        cursor.close();
        return entity;
    }

    /**
     * Seeds the table on the first call, then returns every row as a new raw List. An empty table
     * gives an empty list.
     */
    synchronized static public List getAll() {
        // on first use, the app's own packages are added as exceptions
        if(!com.privenex.appkiller.App.settings().getDbInitialized()) {
            List<String> apps = SystemUtil.getInstalledApps(App.getContext(), false, true);
            for(String app : apps)
            {
                // Keeps only packages under the same package prefix as this code. For example, if
                // three such packages are installed and none is stored yet, three rows are added
                // and three events are posted before the read below.
                if(app.startsWith("com.privenex."))
                    add(new AppEntity(app));
            }
            // Set only after the loop, so an exception during seeding leaves the flag false and
            // the next call seeds again. add skips names already present, so a repeat run adds no
            // duplicates.
            com.privenex.appkiller.App.settings().setDbInitialized(true);
        }
        List list = new ArrayList();

        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AppEntity entity = new AppEntity();
                readCursor(cursor, entity);
                list.add(entity);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Returns the row count taken from a cursor over all rows.
     */
    synchronized static public int getCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int itemCount = cursor.getCount();
        cursor.close();
        return itemCount;

    }
    /**
     * Updates the package of the row with the entity's id, does nothing if no row has that id,
     * posts no event and logs errors.
     */
    synchronized static public void update(AppEntity entity) {

        try {
            SQLiteDatabase db = App.getDbHelper().getWritableDatabase();

            // updating row
            db.update(TABLE_NAME, getContentValues(entity), COL_ID + " = ?",
                    new String[]{String.valueOf(entity.getId())});
        }
        catch (Exception e) {
            LogHelper.logx(e);
        }
    }
    /**
     * Resolves the name to a row first; a null or unknown name deletes nothing and posts nothing.
     */
    synchronized static public void delete(String packageName) {
        AppEntity entity = getOneByPackage(packageName);
        if (entity != null) {
            SQLiteDatabase db = App.getDbHelper().getWritableDatabase();

            // deleting row
            db.delete(TABLE_NAME, COL_ID + " = ?",
                    new String[]{String.valueOf(entity.getId())});

            EventBus.getDefault().post(new ExceptionListChangedEvent());

        }
    }

    /**
     * Deletes by id and posts the event whether or not a row was removed.
     */
    synchronized static public void delete(AppEntity entity)
    {

        SQLiteDatabase db = App.getDbHelper().getWritableDatabase();

        // deleting row
        db.delete(TABLE_NAME, COL_ID + " = ?",
                new String[]{String.valueOf(entity.getId())});

        EventBus.getDefault().post(new ExceptionListChangedEvent());
    }

    synchronized static public void delete(int id)
    {
        SQLiteDatabase db = App.getDbHelper().getWritableDatabase();

        // deleting row
        db.delete(TABLE_NAME, COL_ID + " = ?",
                new String[]{String.valueOf(id)});

        EventBus.getDefault().post(new ExceptionListChangedEvent());
    }
    /**
     * Removes every row, then posts one event.
     */
    synchronized static public void deleteAll() {
        SQLiteDatabase db = App.getDbHelper().getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        EventBus.getDefault().post(new ExceptionListChangedEvent());
    }
    
    synchronized static public boolean exists( String packageName ) {
        return colExists(COL_PACKAGE, packageName);
    }

    /**
     * Reports whether any row has the given value in that column; the column name is placed into
     * the SQL text and the value is bound.
     */
    synchronized static public boolean colExists( String col, String value ) {
        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();

        Cursor cursor = db.query(
                TABLE_NAME,         // The table to query
                null,               // The columns to return
                col + "=?",                                // The columns for the WHERE clause
                new String[]{value},  // The values for the WHERE clause
                null,                        // don't group the rows
                null,                         // don't filter by row groups
                null                      //orderby
        );

        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Looks columns up by name, so the cursor must include both id and package.
     */
    static private void readCursor( Cursor cursor, AppEntity entity ) {

        entity.setId((cursor.getInt(cursor.getColumnIndex(COL_ID))));
        entity.setPackage((cursor.getString(cursor.getColumnIndex(COL_PACKAGE))));


    }

    /**
     * Only the package is written, so insert gets a SQLite-assigned id and update leaves the key
     * unchanged.
     */
    static private ContentValues getContentValues( AppEntity entity ) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, entity.getPackage ());

        return values;
    }
    
}
