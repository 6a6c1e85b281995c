/*
 * Keeps document types in the local tipos_documento table, with one row for each pair of document
 * type and signature type. updateData flattens a Response_GetTiposDocumento into rows and writes
 * them in a single transaction through DataBaseHelper.replace, so either all rows are stored or
 * none are. getFromBD reads back every row for one type id and folds them into one TipoDocumento
 * holding the list of its TipoFirma entries.
 */
package com.mobile.biosign.helpers.databasehelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.mobile.biosign.comm.Response_GetTiposDocumento;
import com.mobile.biosign.data.TipoDocumento;
import com.mobile.biosign.data.TipoFirma;

import java.util.ArrayList;

/**
 * Helper para conseguir info de la base de datos interna de la aplicacion en el objeto TipoDocumento
 *
 */
public class DocTypesBdHelper {

    private static String NOMBRE_TABLA_TIPOS_DOCUMENTO = "tipos_documento";

    //Identificadores de columnas
    private static final String COLUMN_ID_TIPO = "IdTipoDocumento";
    private static final String COLUMN_NOMBRE = "NombreTipoDocumento";
    private static final String COLUMN_NUM_FIRMAS = "NumFirmas";
    private static final String COLUMN_MODO_FIRMA = "ModoFirma";
    private static final String COLUMN_CODIGO = "Codigo";
    private static final String COLUMN_TEXTO = "Texto";

    /**
     * The key pairs the type id with the signature code, so type 5 with codes 1 and 2 takes two
     * rows, (5,1) and (5,2), each repeating the name, NumFirmas and ModoFirma; a replace with the
     * same pair overwrites that row.
     */
    private static String QUERY_CREACION_TABLA_TIPOS_DOCUMENTO = "create table "
            + NOMBRE_TABLA_TIPOS_DOCUMENTO
            + " ( " + COLUMN_ID_TIPO + " integer not null, "
            + COLUMN_NOMBRE + " text not null, "
            + COLUMN_NUM_FIRMAS + " int not null, "
            + COLUMN_CODIGO + " int not null, "
            + COLUMN_TEXTO + " text not null, "
            + COLUMN_MODO_FIRMA + " int not null, "
            + "primary key (" + COLUMN_ID_TIPO + ", " + COLUMN_CODIGO + ")" + ")";

    public static String getNombreTabla(){
        return NOMBRE_TABLA_TIPOS_DOCUMENTO;
    }

    public static String getQueryCreacionTabla() {
        return QUERY_CREACION_TABLA_TIPOS_DOCUMENTO;
    }

    public boolean updateData(Context context, Response_GetTiposDocumento response) {
        ArrayList<ContentValues> listaDatos = new ArrayList<>();

        for(TipoDocumento tipoDocumento : response.getTiposDocumento()) {
            for (TipoFirma tipoFirma : tipoDocumento.getTiposFirma()) {
                ContentValues valores = new ContentValues();
                valores.put(COLUMN_ID_TIPO, tipoDocumento.getIdTipoDocumento());
                valores.put(COLUMN_NOMBRE, tipoDocumento.getNombreTipoDocumento());
                valores.put(COLUMN_NUM_FIRMAS, tipoDocumento.getNumFirmas());
                valores.put(COLUMN_CODIGO, tipoFirma.getCodigo());
                valores.put(COLUMN_TEXTO, tipoFirma.getTexto());
                // ModoFirma is stored as the enum ordinal, so reordering the enum's constants
                // changes what stored values mean.
                valores.put(COLUMN_MODO_FIRMA, tipoDocumento.getModoFirma().ordinal());
                listaDatos.add(valores);
            }
        }
        // Rows already stored but absent from the response stay in the table; a response with no
        // types or no signature types yields an empty list, which replace returns as -1, so this
        // reports false.
        long exito = DataBaseHelper.getInstance(context).replace(NOMBRE_TABLA_TIPOS_DOCUMENTO, listaDatos);
        return exito != -1;
    }

    public static TipoDocumento getFromBD(int idTipoDocumento, Context context) {
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        TipoDocumento tipoDocumentoBd = null;
        String[] selectionArgs = new String[]{String.valueOf(idTipoDocumento)};
        CursorObject cursorObject =
                dbHelper.selectWhere(DocTypesBdHelper.getNombreTabla(),
                        DocTypesBdHelper.COLUMN_ID_TIPO,
                        selectionArgs, true);
        ArrayList<TipoFirma> listaTipoFirma = new ArrayList<>();
        try {
            Cursor cursor = cursorObject.getCursor();
            // With no matching rows, or a null cursor after a failed select, the method returns
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                int ordenPaso;
                String docExternalReference;
                int status;
                int documentCode;
                do {
                    // Every row repeats the type's own fields, so these locals end up with the
                    // last row's values, while each row adds one TipoFirma built from Codigo and
                    // Texto; Codigo is stored as an int and read back as a string, so 1 becomes
                    // "1".
                    ordenPaso = cursor.getInt(cursor.getColumnIndex(DocTypesBdHelper.COLUMN_ID_TIPO));
                    docExternalReference = cursor.getString(cursor.getColumnIndex(DocTypesBdHelper.COLUMN_NOMBRE));
                    status = cursor.getInt(cursor.getColumnIndex(DocTypesBdHelper.COLUMN_NUM_FIRMAS));
                    documentCode = cursor.getInt(cursor.getColumnIndex(DocTypesBdHelper.COLUMN_MODO_FIRMA));
                    String signerName = cursor.getString(cursor.getColumnIndex(DocTypesBdHelper.COLUMN_CODIGO));
                    String tileName = cursor.getString(cursor.getColumnIndex(DocTypesBdHelper.COLUMN_TEXTO));

                    TipoFirma tipoFirma = new TipoFirma(signerName, tileName);
                    listaTipoFirma.add(tipoFirma);
                }while (cursor.moveToNext());

                // A stored id of -1 yields null instead of a TipoDocumento.
                if(ordenPaso != -1)
                    tipoDocumentoBd =
                            new TipoDocumento(ordenPaso,
                                    docExternalReference,
                                    status,
                                    documentCode,
                                    listaTipoFirma);
            }
        } catch (Exception e) {
            Log.w(DocumentsBdHelper.class.getName(), "Error getDocFromBd " + e.getMessage());
        } finally {
            // Runs on every path, including after an exception that leaves the result null.
            cursorObject.finalizar();
        }
        return tipoDocumentoBd;
    }
}
