/*
 * Pairs a query Cursor with the SQLiteDatabase it came from so that one finalizar call closes
 * both. Closing is best effort: any failure, including a null field, is logged as a warning
 * instead of thrown.
 */
package com.mobile.biosign.helpers.databasehelpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CursorObject {

    Cursor cursor= null;
    SQLiteDatabase db=null;

    public CursorObject(Cursor cursor, SQLiteDatabase db) {
        this.cursor = cursor;
        this.db = db;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The cursor closes before its database, and each close is tried on its own, so a failure on
     * the cursor does not skip closing the database.
     */
    public void finalizar(){
        tryCloseCursor();
        tryCloseDb();
    }

    private void tryCloseDb() {
        try{
            db.close();
        }catch(Exception e){
            Log.w(DataBaseHelper.class.getName(), "Error intentando cerrar la base de datos "+e.getStackTrace());
        }
    }

    private void tryCloseCursor() {
        try{
            cursor.close();
        }catch(Exception e){
            Log.w(DataBaseHelper.class.getName(), "Error intentando cerrar el cursor "+e.getStackTrace());
        }
    }

}
