/*
 * Stores access records in the accesos table and reads them back as Acceso objects through the
 * shared DataBaseHelper. A read copies every row into a list and then finalizes its CursorObject.
 * A write sends a one-item ContentValues list to replace, and a delete passes one id to
 * deleteWhere.
 */
package com.mobile.biosign.helpers.databasehelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.mobile.biosign.data.Acceso;

import java.util.ArrayList;
import java.util.Date;

public class AccesosBDHelper {
    private static final String COLUMN_ID_ACCESO = "id_acceso";
    private static final String COLUMN_HORA_ACCESO = "hora_acceso";
    private static final String COLUMN_ID_EMPRESA = "id_empresa";
    private static final String COLUMN_ID_USUARIO = "id_usuario";
    private static final String COLUMN_ID_DOCUMENTO = "id_documento";

    private static String NOMBRE_TABLA_ACCESOS = "accesos";
    /**
     * id_acceso is the integer primary key; the other four columns are text and not null, so every
     * write must supply them.
     */
    private static final String QUERY_CREACION_TABLA_TIPOS_DOCUMENTO =
            "create table " + NOMBRE_TABLA_ACCESOS + " " +
                    "( id_acceso integer primary key, hora_acceso text not null, id_empresa text not null, id_usuario text not null, id_documento text not null);";

    public static String getNombreTabla() {
        return NOMBRE_TABLA_ACCESOS;
    }

    public static String getQueryCreacionTabla() {
        return QUERY_CREACION_TABLA_TIPOS_DOCUMENTO;
    }

    public static ArrayList<Acceso> getAccesosFromBD(Context context) {
        Log.w(AccesosBDHelper.class.getName(), "getAccesosFromBD inicio");
        AccesosBDHelper helper = new AccesosBDHelper();

        return helper.getAccesosFicherosFromBD(context);
    }

    /**
     * Copies every row into a new Acceso, reading all five columns as strings, including the
     * integer id; an empty table gives an empty list.
     */
    private ArrayList<Acceso> getAccesosFicherosFromBD(Context context) {
        Log.w(AccesosBDHelper.class.getName(), "getAccesosFicherosFromBD inicio");
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        CursorObject cOb = dbHelper.selectTodos(NOMBRE_TABLA_ACCESOS);

        Cursor todosAccesos = cOb.getCursor();
        ArrayList<Acceso> accesos = new ArrayList<>();

        if(todosAccesos.moveToFirst()) {
            do{
                String idAcceso = todosAccesos.getString(todosAccesos.getColumnIndex(COLUMN_ID_ACCESO));
                String horaAcceso = todosAccesos.getString(todosAccesos.getColumnIndex(COLUMN_HORA_ACCESO));
                String idEmpresa = todosAccesos.getString(todosAccesos.getColumnIndex(COLUMN_ID_EMPRESA));
                String idUsuario = todosAccesos.getString(todosAccesos.getColumnIndex(COLUMN_ID_USUARIO));
                String idDocumento = todosAccesos.getString(todosAccesos.getColumnIndex(COLUMN_ID_DOCUMENTO));

                accesos.add(new Acceso(idAcceso, horaAcceso, idEmpresa, idUsuario, idDocumento));
            }while(todosAccesos.moveToNext());
        }

        // Closes the cursor and the database handle, so the cursor must be fully read before this
        // call.
        cOb.finalizar();

        return accesos;
    }

    public static boolean updateData(Context context, Acceso acceso){
        Log.w(AccesosBDHelper.class.getName(), "updateData inicio");
        DataBaseHelper dataBase = DataBaseHelper.getInstance(context);
        ArrayList<ContentValues> valuesList = new ArrayList<>();

        ContentValues contentValues = new ContentValues();
        // The time is taken at the moment of writing, as Date.toString text, and not from the
        // Acceso. No id_acceso is put, so the key is left to the database.
        contentValues.put(COLUMN_HORA_ACCESO, new Date().toString());
        contentValues.put(COLUMN_ID_EMPRESA, acceso.getIdEmpresa());
        contentValues.put(COLUMN_ID_USUARIO, acceso.getIdUsuario());
        contentValues.put(COLUMN_ID_DOCUMENTO, acceso.getIdDocumento());
        valuesList.add(contentValues);

        long res = dataBase.replace(NOMBRE_TABLA_ACCESOS, valuesList);

        // A replace result of -1 means failure; any other value counts as success.
        return res != -1;
    }

    public static int deleteAcceso(Context context, int idAcceso) {
        Log.w(AccesosBDHelper.class.getName(), "deleteAcceso inicio");
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);

        // The where value is the bare column name, and deleteWhere pairs it with conditions[0],
        // the id as text; its count is returned unchanged.
        String where = COLUMN_ID_ACCESO;
        String[] conditions = new String[1];
        conditions[0] = String.valueOf(idAcceso);

        return dbHelper.deleteWhere(NOMBRE_TABLA_ACCESOS, where, conditions);
    }
}
