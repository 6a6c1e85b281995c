/*
 * Keeps the company's signing, device-sync and electronic-signing endpoint addresses as a single
 * row and rebuilds an EndPointsEmpresa from it. Writes go through DataBaseHelper.replaceWithDrop,
 * and reads take the first row returned by selectTodos.
 */
package com.mobile.biosign.helpers.databasehelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mobile.biosign.data.EndPointsEmpresa;

public class EndpointsSyncBdHelper {

    public static final String NOMBRE_TABLA_ENDPOINTS = "endpoints_sync";
    public static final String COLUMN_EP_FIRMA = "endpointfirma";
    public static final String COLUMN_EP_SYNCDEVICES = "endpointsync";
    public static final String COLUMN_EP_FIRMA_ELECTRONICA = "endpointfirmaelectronica";

    private static final String QUERY_CREACION_TABLA_ENDPOINTS = "create table " + NOMBRE_TABLA_ENDPOINTS + " ( "
            + COLUMN_EP_FIRMA + " text not null, "
            + COLUMN_EP_SYNCDEVICES + " text not null, "
            + COLUMN_EP_FIRMA_ELECTRONICA + " text not null" +
            " )";

    /**
     * All three columns are declared not null, so each endpoint getter must return a non-null
     * string for SQLite to accept the row.
     */
    public Boolean updateData(Context context, EndPointsEmpresa endPoints) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_EP_FIRMA, endPoints.getEpFirma());
        values.put(COLUMN_EP_SYNCDEVICES, endPoints.getEpSyncDevices());
        values.put(COLUMN_EP_FIRMA_ELECTRONICA, endPoints.getEpFirmaElectronica());
        return DataBaseHelper.getInstance(context).replaceWithDrop(NOMBRE_TABLA_ENDPOINTS, values);
    }



    /**
     * Static entry point that creates a stateless instance to run the read.
     */
    public static EndPointsEmpresa getEndPointsEmpresaFromBD(Context context){
        EndpointsSyncBdHelper endpointsBdHelper = new EndpointsSyncBdHelper();
        return endpointsBdHelper.getEndPointsFromBD(context);
    }


    /**
     * Returns null when the table is empty or the cursor is null; any rows after the first are
     * ignored.
     */
    private EndPointsEmpresa getEndPointsFromBD(Context context) {
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        CursorObject cursorObject = dbHelper.selectTodos(EndpointsSyncBdHelper.getNombreTabla());
        Cursor cursor = cursorObject.getCursor();
        EndPointsEmpresa endPointsEmpresa = null;
        if ((cursor != null) && (cursor.moveToFirst())){
            String epFirma = cursor.getString(cursor.getColumnIndex(COLUMN_EP_FIRMA));
            String syncdevices = cursor.getString(cursor.getColumnIndex(COLUMN_EP_SYNCDEVICES));
            String epFirmaElectronica = cursor.getString(cursor.getColumnIndex(COLUMN_EP_FIRMA_ELECTRONICA));
            // The constructor takes the sync endpoint first, then the signing endpoint, then the
            // electronic one, which differs from the column order.
            endPointsEmpresa = new EndPointsEmpresa(syncdevices, epFirma, epFirmaElectronica);

        }
        cursorObject.finalizar();
        return endPointsEmpresa;
    }

    /**
     * Devuelve el nombre de la tabla.
     * @return String con el nombre.
     */
    public static String getNombreTabla() {
        return NOMBRE_TABLA_ENDPOINTS;
    }

    /**
     * Devuelve la query de creación de la tabla.
     * @return String.
     */
    public static String getQueryCreacionTabla(){
        return QUERY_CREACION_TABLA_ENDPOINTS;
    }
}
