/*
 * Wraps the app's single SQLite database. The SQLiteOpenHelper callbacks build the schema from the
 * creation queries that QueryHelper supplies. An upgrade drops every table QueryHelper lists and
 * rebuilds them, which wipes the stored rows. Write and delete methods open a database, do their
 * work and close it before returning; they log failures and report them as false or -1, and only
 * replaceSinFinalizarTransaccion throws. Select methods leave the database open and return it with
 * the cursor in a CursorObject, which callers in this class release with finalizar. Static checks
 * confirm that each expected table exists and that each key table has rows.
 */
package com.mobile.biosign.helpers.databasehelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mobile.biosign.helpers.MenuHelper;

import java.util.ArrayList;

public class DataBaseHelper extends SQLiteOpenHelper {
    private QueryHelper queryHelper = null;
    private static DataBaseHelper singletonDbHelper;
    private static String DATABASE_NAME = "3GMS_DB";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which drops and
     * recreates the tables QueryHelper lists, losing their rows.
     */
    private static int DATABASE_VERSION = 83;

    private DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    public static int getDbVersion(){
        return DATABASE_VERSION;
    }

    public static DataBaseHelper getInstance(Context context) {
        // A new helper is built on each call.
        return new DataBaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table is created on its own, so one query that fails leaves the others created.
        for (String tableCreationQuery : this.getQueryHelper().getTableCreationQueries())
            try{
                db.execSQL(tableCreationQuery);

            }catch (SQLException e){
                Log.w(DataBaseHelper.class.getName(), "Error creando tabla " + e.getStackTrace());
            }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // One try wraps the whole loop, so the first drop that fails skips all the drop queries
        // after it.
        try{
            for(String query : this.getQueryHelper().getTableDropQueries())
                db.execSQL(query);
        }catch (SQLException e){
            Log.w(DataBaseHelper.class.getName(), "Error borrando tabla " + e.getStackTrace());
        }

        // This runs even when a drop failed; a table left in place only makes its own create query
        // fail inside onCreate.
        onCreate(db);
    }

    private QueryHelper getQueryHelper(){
        // When the field is null, a new QueryHelper is built for the call and not stored.
        return this.queryHelper != null? this.queryHelper : new QueryHelper();
    }

    public boolean replace(String table, ContentValues valores){
        SQLiteDatabase db = null;
        try{
            db = this.getWritableDatabase();
            // replaceOrThrow throws on a failed write, so failures normally reach the catch and
            // return false; the -1 check covers a failure reported without an exception.
            long res = db.replaceOrThrow(table, null, valores);
            return res != -1;

        }catch (Throwable e){
            Log.w(DataBaseHelper.class.getName(), "Error insertando nuevo registro " + e.getStackTrace());
        }finally {
            // Runs on success and on failure, so the database is closed before either result is
            // returned.
            tryCloseDb(db);
        }

        return false;
    }

    /**
     * This returns the row id from the last replace, or -1 for an empty list. A row that fails with
     * -1 ends the loop and rolls back the whole batch, so -1 is returned. The transaction is
     * committed only if the loop finishes without an exception.
     */
    public long replace(String table, ArrayList<ContentValues> listaValores){
        long rowId = -1;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            for(ContentValues valores : listaValores) {
                // db.replace returns -1 instead of throwing when a row fails, so the next lines
                // turn that into an exception to abort the batch.
                rowId = db.replace(table, null, valores);
                if(rowId != -1)
                    Log.w(DataBaseHelper.class.getName(), "Replace: Actualizado con \u00e9xito en " + table + " " + valores.toString());
                else
                    throw new Exception();
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.w(DataBaseHelper.class.getName(), "Error insertando lista de registros" + e.getStackTrace());
        }finally {
            // endTransaction commits only if setTransactionSuccessful was reached and otherwise
            // rolls back every row of the batch; the null check covers a failure in
            // getWritableDatabase.
            if (db != null)
                db.endTransaction();
            tryCloseDb(db);
        }
        return rowId;
    }

    // Deja la transacción abierta: el llamante debe finalizarla y cerrar la base de datos.
    // Si falla, la deshace, cierra la base de datos y lanza el error al llamante.
    public SQLiteDatabase replaceSinFinalizarTransaccion(String table, ArrayList<ContentValues> listaValores){
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            for(ContentValues valores : listaValores) {
                long rowId = db.replace(table, null, valores);
                if(rowId == -1) {
                    throw new Exception();
                }
            }
        } catch (Exception e) {
            Log.w(DataBaseHelper.class.getName(), "Error insertando lista de registros" + e.getStackTrace());
            // The inTransaction check matters when beginTransaction itself failed, because ending
            // a transaction that was never begun would throw inside this catch.
            if (db != null && db.inTransaction())
                db.endTransaction();
            tryCloseDb(db);
            // Wrapping in RuntimeException lets the checked Exception escape without a throws
            // clause; by this point the transaction is rolled back and the database closed.
            throw new RuntimeException(e);
        }
        return db;
    }

    /**
     * Errors from close are logged and not rethrown, so the finally blocks that call this never
     * throw from it; a null or already closed database is left alone.
     */
    public static void tryCloseDb(SQLiteDatabase db) {
        try {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }catch(Exception e){
            Log.w(DataBaseHelper.class.getName(), "Error intentando cerrar la base de datos " + Log.getStackTraceString(e));
        }
    }

    public CursorObject selectTodos(String nombreTabla){
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            // The database stays open because the cursor reads from it; if opening or querying
            // throws, the CursorObject holds a null cursor.
            cursor = db.query(nombreTabla, null, null, null, null, null, null);
        }catch (Exception e){
            Log.w(DataBaseHelper.class.getName(), "Error ejecutarSelect " + e.getStackTrace());
        }
        return new CursorObject(cursor, db);
    }

    public CursorObject selectWhere(String nombreTabla, String columnaWhere, String[] selectionArgs, Boolean equal) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            String whereClause = "";
            // equal is a Boolean, so null throws NullPointerException on unboxing, which the catch
            // turns into a null cursor; for IdTipoDocumento and true the clause is
            // IdTipoDocumento=?.
            if (equal) {
                whereClause = columnaWhere + "=?";
            } else {
                whereClause = columnaWhere + "!=?";
            }
            cursor = db.query(nombreTabla, null, whereClause, selectionArgs, null, null, null, null);
        } catch (Exception e) {
            Log.w(DataBaseHelper.class.getName(), "Error ejecutarSelect " + e.getStackTrace());
        }
        return new CursorObject(cursor, db);
    }

    public CursorObject selectWhere(String nombreTabla, ArrayList<String> columns, String[] selectionArgs) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            String whereClause = "";
            // For columns [a, b] the clause is " a=? AND b=?", so selectionArgs must hold one
            // value per column in the same order.
            for(String column : columns){
                if(!whereClause.equals("")){
                    whereClause += " AND " + column + "=?";
                }else {
                    whereClause += " " + column + "=?";
                }
            }
            cursor = db.query(nombreTabla, null, whereClause, selectionArgs, null, null, null, null);
        } catch (Exception e) {
            Log.w(DataBaseHelper.class.getName(), "Error ejecutarSelect " + e.getStackTrace());
        }
        return new CursorObject(cursor, db);
    }

    public int deleteWhere(String table, String columnaWhere, String[] paramsWhere) {
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            String whereClause = "";
            whereClause = columnaWhere + "=?";
            // Returns the number of rows deleted, or -1 after a logged exception.
            int resultado = db.delete(table, whereClause, paramsWhere);
            return resultado;
        } catch (Exception e) {
            Log.w(DataBaseHelper.class.getName(), "Error deleteWhere " + e.getStackTrace());
        } finally {
            tryCloseDb(db);
        }
        return -1;
    }

    public int deleteWhere(String table, ArrayList<String> columns, String[] paramsWhere) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            String whereClause = "";
            for(String column : columns){
                if(!whereClause.equals("")){
                    whereClause += " AND " + column + "=?";
                }else {
                    whereClause += " " + column + "=?";
                }
            }
            int resultado = db.delete(table, whereClause, paramsWhere);
            return resultado;
        } catch (Exception e) {
            Log.w(DataBaseHelper.class.getName(), "Error deleteWhere " + e.getStackTrace());
        } finally {
            tryCloseDb(db);
        }
        return -1;
    }

    public int deleteRegistrosAntiguos(String table, ArrayList<String> columns, String[] paramsWhere) {
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            String whereClause = "";
            // Only the first column must match exactly; each later column matches values less than
            // or equal to its argument, so [a, b, c] gives " a=? AND b<=? AND c<=?".
            for(String column : columns){
                if(whereClause.equals("")){
                    whereClause += " " + column + "=?";
                }else {
                    whereClause += " AND " + column + "<=?";
                }
            }
            int resultado = db.delete(table, whereClause, paramsWhere);
            return resultado;
        } catch (Exception e) {
            Log.w(DataBaseHelper.class.getName(), "Error deleteWhere " + e.getStackTrace());
        } finally {
            tryCloseDb(db);
        }
        return -1;
    }

    public Boolean replaceWithDrop(String nombreTabla, ContentValues valores) {
        Boolean exito = Boolean.valueOf(false);
        try {
            // replace runs only after the table was emptied, so a failed delete leaves the table
            // as it was and returns false.
            if(dropTable(nombreTabla))
                exito = Boolean.valueOf(replace(nombreTabla, valores));
        } catch (Exception e) {
            Log.w(DataBaseHelper.class.getName(), "Error replaceWithDrop " + e.getStackTrace());
        }
        return exito;
    }

    private boolean dropTable(String nombreTabla){
        // The database is closed here and again by tryCloseDb; the isOpen check stops the second
        // close from acting.
        Boolean success = Boolean.valueOf(false);
        SQLiteDatabase db = null;
        try{
            db = this.getWritableDatabase();
            // Deletes every row but keeps the table and its schema; the delete count is ignored,
            // so an already empty table still counts as success.
            db.delete(nombreTabla, null, null);
            db.close();
            success = Boolean.valueOf(true);
        }catch (Exception e){
            Log.w(DataBaseHelper.class.getName(), "Error dropTable " + e.getStackTrace());
        }finally {
            tryCloseDb(db);
        }
        return success.booleanValue();
    }

    public static Boolean getBooleanFromInt(int esEnCurso) {
        // Only 1 maps to true; 0, 2 or any other value gives false.
        return esEnCurso == 1 ? true : false;
    }

    public static int getIntFromBoolean(Boolean condicionWhereEquals) {
        // A null argument throws NullPointerException when unboxed.
        return condicionWhereEquals? 1 : 0;
    }

    public CursorObject selectWhereWithOrder(String nombreTabla, String columnaWhere, String orden, String[] selectionArgs, Boolean condicionWhereIsEqual, boolean column, MenuHelper.OrdenListado ordenListado) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // column chooses between = and !=; orden is used as the ORDER BY clause, and null
            // leaves the row order to SQLite.
            String whereClause = column ? columnaWhere + "=?" : columnaWhere + "!=?";
            db = this.getReadableDatabase();
            cursor = db.query(nombreTabla, null, whereClause, selectionArgs, null, null, orden, null);
        } catch (Exception e) {
            Log.w(DataBaseHelper.class.getName(), "Error ejecutarSelect " + e.getStackTrace());
        }
        return new CursorObject(cursor, db);
    }

    public static boolean checkDbIntegrity(Context context) {
        // Both checks run even when the first fails, and each one opens its own helper.
        Boolean existenTablas = existenTodasLasTablas(context);
        Boolean hayDatos = hayDatosEnTablasClave(context);
        return existenTablas && hayDatos;
    }

    private static Boolean hayDatosEnTablasClave(Context context){
        Boolean res = true;
        // Stops at the first key table with no rows; with no key table names the result stays
        // true.
        for(String key : QueryHelper.getKeyTableNames()){
            if(!hayDatosEnTabla(key, context)) {
                res = false;
                break;
            }
        }
        return res;
    }

    public static Boolean hayDatosEnTabla(String table, Context context) {
        Boolean res = false;
        CursorObject keyDocsDataCursor = DataBaseHelper.getInstance(context).selectTodos(table);
        try{
            if(keyDocsDataCursor.getCursor().getCount() > 0){
                res = true;
            }
        }catch (Exception ex) {
            // Sin cursor válido se considera que la tabla no tiene datos
        }finally {
            // Runs on every path, so finalizar is called even when getCount threw.
            keyDocsDataCursor.finalizar();
        }

        return res;
    }

    private static Boolean existenTodasLasTablas(Context context){
        Boolean res = true;
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        // This open sits outside the try, so a failure to open the database propagates to the
        // caller instead of returning false.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        QueryHelper qh = new QueryHelper();
        ArrayList<String> existenciaTablas = qh.getTableExistenceQueries();
        try{
            for(String tableExistenceQuery : existenciaTablas){
                Cursor cursor = db.rawQuery(tableExistenceQuery, null);
                // A table counts as present only if its query returns at least one row. The
                // cursor is closed on that early break too.
                if(cursor == null || !cursor.moveToFirst()){
                    if (cursor != null)
                        cursor.close();
                    res = false;
                    break;
                }
                else
                    cursor.close();
            }
        }catch (Exception ex){
            // Any error while querying counts as a missing table.
            res = false;
        }finally {
            tryCloseDb(db);
        }
        return res;
    }

    public void resetDB() {
        SQLiteDatabase db = null;
        try{
            db = this.getReadableDatabase();
            // With DATABASE_VERSION 83 this passes 82 and 83; onUpgrade ignores both numbers,
            // dropping and recreating each listed table and deleting all stored rows.
            this.onUpgrade(db, this.getDbVersion() -1 , this.getDbVersion());
        }catch (Exception e){
            Log.w(DataBaseHelper.class.getName(), "No se puede resetear la base de datos!! " + e.getStackTrace());
        }finally {
            tryCloseDb(db);
        }

    }
}
