/*
 * Stores and reads the pending signatures of documents in a local SQLite table whose primary key
 * is the pair (document id, order). updateBD turns FirmaPendiente objects into ContentValues and
 * writes them in one DataBaseHelper.replace call, optionally after deleting the document's
 * existing rows. The readers build selectWhere filters from document id, order and the omitible
 * flag, map each cursor row back with getFirmaPendiente, and call finalizar on the CursorObject
 * once the rows are copied. The table name and CREATE statement are exposed so QueryHelper can
 * create, drop and check the table.
 */
package com.mobile.biosign.helpers.databasehelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.mobile.biosign.data.FirmaPendiente;

import java.util.ArrayList;

public class PendingSignaturesBDHelper {

    /**
     * Returns true when replace reports anything other than -1. With an empty list nothing is
     * deleted, even if borrarAntes is true, and replace still receives an empty list. A failed
     * delete is only logged, and the new rows are written anyway.
     */
    public static boolean updateBD(Context ctx, ArrayList<FirmaPendiente> listaFirmas, Boolean borrarAntes) {
        Log.w(DocumentsBdHelper.class.getName(), "updateBD inicio");
        ArrayList<ContentValues> listaValues = new ArrayList<>();

        // Borramos las firmas previas del documento antes de insertar las nuevas
        if (borrarAntes && listaFirmas.size() > 0) {
            try {
                // Only the first signature's document id scopes the delete, so the method treats
                // the whole list as one document's signatures. Old rows of any other document in
                // the list are left in place.
                int idDoc = listaFirmas.get(0).getIdDoc();
                int firmasElminadas = DataBaseHelper.getInstance(ctx).deleteWhere(NOMBRE_TABLA_FIRMAS_PENDIENTES, COLUMN_ID_DOCUMENTO,new String[]{String.valueOf(idDoc)});
                Log.d("FirmasEliminados", "eliminadas " + firmasElminadas + " firmas del doc " + idDoc);
            }catch (Exception e){
                Log.e("FirmasEliminados", "error eliminando firmas " + e.getMessage() );
            }
        }

        for(FirmaPendiente firma : listaFirmas){
            ContentValues datos = new ContentValues();
            datos.put(COLUMN_ID_DOCUMENTO,firma.getIdDoc());
            datos.put(COLUMN_ORDEN,firma.getOrden());
            datos.put(COLUMN_ID_USUARIO,firma.getIdUsuario());
            // The omitible queries below match this column against the string "1", so their
            // results depend on the value getIntFromBoolean stores for true.
            datos.put(COLUMN_OMITIBLE,DataBaseHelper.getIntFromBoolean(firma.getOmitible()));
            datos.put(COLUMN_LOGIN_USUARIO,firma.getLoginUsuario());
            datos.put(COLUMN_NOMBRE_CERTIFICADO,firma.getNombreCertificado());
            // The enum ordinal is stored, and getFirmaPendiente passes it back to the constructor
            // as an int. Reordering or inserting enum constants would change the meaning of rows
            // already saved.
            datos.put(COLUMN_ESCENARIO,firma.getModoFirma().ordinal());
            datos.put(COLUMN_LITERAL_FIRMA,firma.getLiteralFirma());
            listaValues.add(datos);
        }

        long idIns = DataBaseHelper.getInstance(ctx).replace(NOMBRE_TABLA_FIRMAS_PENDIENTES,listaValues);
        return idIns != -1;
    }

    /**
     * Returns at most one signature, built from the first row that matches idDoc. A read error is
     * logged and gives an empty list, and the finally block releases the cursor on both paths.
     */
    private static ArrayList<FirmaPendiente> getDocFromBD(int idDoc, Context ctx) {
        CursorObject datos = DataBaseHelper.getInstance(ctx).selectWhere(getNombreTabla(),COLUMN_ID_DOCUMENTO,new String[]{String.valueOf(idDoc)},true);
        ArrayList<FirmaPendiente> listaDocs = new ArrayList<>();
        try {
            Cursor cursor = datos.getCursor();

            // Only the first row is mapped, even when the document has several orders.
            if (cursor != null && cursor.moveToFirst())
                listaDocs.add(getFirmaPendiente(cursor));


        } catch (Exception e) {
            Log.w(DocumentsBdHelper.class.getName(), "Error getDocFromBd " + e.getMessage());
        } finally {
            datos.finalizar();
        }

        return listaDocs;
    }

    /**
     * Maps the cursor's current row without moving it. Columns are looked up by name, so their
     * order in the schema does not matter. The signature text is not a constructor argument and is
     * set afterwards.
     */
    private static FirmaPendiente getFirmaPendiente(Cursor cursor) {
        int idDocumento = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_DOCUMENTO));
        int orden = cursor.getInt(cursor.getColumnIndex(COLUMN_ORDEN));
        int idUsuario = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_USUARIO));
        Boolean omitible = DataBaseHelper.getBooleanFromInt(cursor.getInt(cursor.getColumnIndex(COLUMN_OMITIBLE)));
        String loginUsuario = cursor.getString(cursor.getColumnIndex(COLUMN_LOGIN_USUARIO));
        String nombreCert = cursor.getString(cursor.getColumnIndex(COLUMN_NOMBRE_CERTIFICADO));
        int modoFirma = cursor.getInt(cursor.getColumnIndex(COLUMN_ESCENARIO));
        String texto = cursor.getString(cursor.getColumnIndex(COLUMN_LITERAL_FIRMA));


        FirmaPendiente firma = new FirmaPendiente(idDocumento, orden, idUsuario, omitible, loginUsuario, nombreCert, modoFirma);
        firma.setLiteralFirma(texto);

         return firma;
    }

    public static boolean hayDocumentos(Context con) {
        return DataBaseHelper.hayDatosEnTabla(getNombreTabla(), con);
    }

    /**
     * Returns every row for the document in the order the cursor yields them. A null or empty
     * cursor gives an empty list.
     */
    public static ArrayList<FirmaPendiente> getPendingSignaturesFromBD(Context ctx, int idDocumento) {
        Log.w(DocumentsBdHelper.class.getName(), "getPendingSignaturesFromBD inicio");
        CursorObject datos = DataBaseHelper.getInstance(ctx).selectWhere(NOMBRE_TABLA_FIRMAS_PENDIENTES,COLUMN_ID_DOCUMENTO,new String[]{String.valueOf(idDocumento)},true);
        Cursor cursor = datos.getCursor();
        ArrayList<FirmaPendiente> listaFirmas = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FirmaPendiente firma = getFirmaPendiente(cursor);
                listaFirmas.add(firma);
            } while (cursor.moveToNext());
        }
        datos.finalizar();

        return listaFirmas;
    }

    /**
     * The signatures of the document with the given order.
     */
    public static ArrayList<FirmaPendiente> getPendingSignaturesFromBD(Context ctx, int idDocumento, int orden) {
        // Both filters must match, so the result holds at most one row because (document, order)
        // is the primary key.
        Log.w(DocumentsBdHelper.class.getName(), "getPendingSignaturesFromBD inicio");

        // Campos where relleno
        ArrayList<String> camposWhere = new ArrayList<>();
        // The field list and the value array pair up by position: document id with idDocumento,
        // order with orden.
        camposWhere.add(COLUMN_ID_DOCUMENTO);
        camposWhere.add(COLUMN_ORDEN);

        CursorObject datos = DataBaseHelper.getInstance(ctx).selectWhere(NOMBRE_TABLA_FIRMAS_PENDIENTES,camposWhere,new String[]{String.valueOf(idDocumento),String.valueOf(orden)});
        Cursor cursor = datos.getCursor();
        ArrayList<FirmaPendiente> listaFirmas = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FirmaPendiente firma = getFirmaPendiente(cursor);
                listaFirmas.add(firma);
            } while (cursor.moveToNext());
        }
        datos.finalizar();

        return listaFirmas;
    }

    /**
     * A null omitible drops the flag filter. Otherwise it is compared as text. For example,
     * idDocumento 5, orden 2 and omitible 1 give fields {document, order, omitible} and values
     * {"5","2","1"}.
     */
    public static ArrayList<FirmaPendiente> getPendingSignatureFromBD(Context ctx, int idDocumento, int orden, Integer omitible) {
        Log.w(DocumentsBdHelper.class.getName(), "getPendingSignaturesFromBD inicio");

        // Datos where
        String[] datosWhere = omitible == null ? new String[]{String.valueOf(idDocumento),String.valueOf(orden)} : new String[]{String.valueOf(idDocumento),String.valueOf(orden),String.valueOf(omitible)};

        // Campos where relleno
        ArrayList<String> camposWhere = new ArrayList<>();
        camposWhere.add(COLUMN_ID_DOCUMENTO);
        camposWhere.add(COLUMN_ORDEN);
        // The flag field is added last so it lines up with the third value in datosWhere.
        if(omitible != null) camposWhere.add(COLUMN_OMITIBLE);

        CursorObject datos = DataBaseHelper.getInstance(ctx).selectWhere(NOMBRE_TABLA_FIRMAS_PENDIENTES,camposWhere,datosWhere);
        Cursor cursor = datos.getCursor();
        ArrayList<FirmaPendiente> listaFirmas = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FirmaPendiente firma = getFirmaPendiente(cursor);
                listaFirmas.add(firma);
            } while (cursor.moveToNext());
        }
        datos.finalizar();

        return listaFirmas;
    }

    /**
     * Returns the document's rows whose omitible column matches "1", in any order.
     */
    public static ArrayList<FirmaPendiente> getFirmasOmitibles(Context ctx, int idDocumento) {
        Log.w(DocumentsBdHelper.class.getName(), "getPendingSignaturesFromBD inicio");

        // Datos para consultar
        String[] datosWhere = {String.valueOf(idDocumento), "1"};
        ArrayList<String> camposWhere = new ArrayList<>();
        camposWhere.add(COLUMN_ID_DOCUMENTO);
        camposWhere.add(COLUMN_OMITIBLE);

        CursorObject datos = DataBaseHelper.getInstance(ctx).selectWhere(NOMBRE_TABLA_FIRMAS_PENDIENTES,camposWhere,datosWhere);
        Cursor cursor = datos.getCursor();
        ArrayList<FirmaPendiente> listaFirmas = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FirmaPendiente firma = getFirmaPendiente(cursor);
                listaFirmas.add(firma);
            } while (cursor.moveToNext());
        }
        datos.finalizar();

        return listaFirmas;
    }

    public static ArrayList<FirmaPendiente> getFirmasOmitibles(Context ctx, int idDocumento, int orden) {
        Log.w(DocumentsBdHelper.class.getName(), "getPendingSignaturesFromBD inicio");

        // Datos para consultar
        String[] datosWhere = {String.valueOf(idDocumento), "1", String.valueOf(orden)};
        ArrayList<String> camposWhere = new ArrayList<>();
        camposWhere.add(COLUMN_ID_DOCUMENTO);
        camposWhere.add(COLUMN_OMITIBLE);
        camposWhere.add(COLUMN_ORDEN);

        CursorObject datos = DataBaseHelper.getInstance(ctx).selectWhere(NOMBRE_TABLA_FIRMAS_PENDIENTES,camposWhere,datosWhere);
        Cursor cursor = datos.getCursor();
        ArrayList<FirmaPendiente> listaFirmas = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FirmaPendiente firma = getFirmaPendiente(cursor);
                listaFirmas.add(firma);
            } while (cursor.moveToNext());
        }
        datos.finalizar();

        return listaFirmas;
    }

    /**
     * Runs the same query as getFirmasOmitibles(ctx, idDocumento) and builds the whole list only
     * to test whether it is non-empty.
     */
    public static Boolean docTieneFirmasOmitibles(Context ctx, int idDocumento) {
        Log.w(DocumentsBdHelper.class.getName(), "getPendingSignaturesFromBD inicio");

        // Datos para consultar
        String[] datosWhere = {String.valueOf(idDocumento), "1"};
        ArrayList<String> camposWhere = new ArrayList<>();
        camposWhere.add(COLUMN_ID_DOCUMENTO);
        camposWhere.add(COLUMN_OMITIBLE);

        CursorObject datos = DataBaseHelper.getInstance(ctx).selectWhere(NOMBRE_TABLA_FIRMAS_PENDIENTES,camposWhere,datosWhere);
        Cursor cursor = datos.getCursor();
        ArrayList<FirmaPendiente> listaFirmas = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FirmaPendiente firma = getFirmaPendiente(cursor);
                listaFirmas.add(firma);
            } while (cursor.moveToNext());
        }
        datos.finalizar();

        return listaFirmas.size() > 0;
    }

    /**
     * Deletes by the primary key pair (document id, order), so at most one row goes. The other
     * fields of firma are ignored, and the return value is deleteWhere's count.
     */
    public static int deleteItem(Context ctx, FirmaPendiente firma) {
        Log.w(BorradoresBdHelper.class.getName(), "deleteBorrador inicio");
        DataBaseHelper db = DataBaseHelper.getInstance(ctx);
        String[] idsWhere = new String[]{String.valueOf(firma.getIdDoc()),String.valueOf(firma.getOrden())};
        ArrayList<String> campos = new ArrayList<>();
        campos.add(COLUMN_ID_DOCUMENTO);
        campos.add(COLUMN_ORDEN);
        return db.deleteWhere(NOMBRE_TABLA_FIRMAS_PENDIENTES, campos, idsWhere);
    }

    /**
     * Removes every pending signature of the document and returns how many were deleted.
     */
    public static int deleteDocSignatures(Context ctx, int idDocumento) {
        Log.w(DocumentsBdHelper.class.getName(), "deleteDocumento inicio");
        DataBaseHelper db = DataBaseHelper.getInstance(ctx);
        return db.deleteWhere(NOMBRE_TABLA_FIRMAS_PENDIENTES, COLUMN_ID_DOCUMENTO,new String[]{String.valueOf(idDocumento)});
    }

    public static String getNombreTabla() {
        return NOMBRE_TABLA_FIRMAS_PENDIENTES;
    }

    public static String getQueryCreacionTabla() { return QUERY_CREACION_TABLA_FIRMAS_PENDIENTES; }


    // Constantes
    // Columnas de la tabla
    public final static String NOMBRE_TABLA_FIRMAS_PENDIENTES = "firmasPendientes";
    private static final String COLUMN_ID_DOCUMENTO = "fiddocumento";
    /**
     * Order is declared as text but is written and read as an int. Together with the document id
     * it is the primary key, so a document holds one pending signature per order value.
     */
    private static final String COLUMN_ORDEN = "fidorden";
    private static final String COLUMN_ID_USUARIO = "fidusuario";
    private static final String COLUMN_OMITIBLE = "omitible";
    private static final String COLUMN_LOGIN_USUARIO = "loginUsuario";
    private static final String COLUMN_NOMBRE_CERTIFICADO = "nombreCertificado";
    private static final String COLUMN_LITERAL_FIRMA = "literalFirma";
    private static final String COLUMN_ESCENARIO = "escenario";

    // Queries
    private final static String QUERY_CREACION_TABLA_FIRMAS_PENDIENTES = "CREATE table " + NOMBRE_TABLA_FIRMAS_PENDIENTES + " ("
            + COLUMN_ID_DOCUMENTO + " integer NOT NULL,"
            + COLUMN_ORDEN + " text NOT NULL,"
            + COLUMN_ID_USUARIO + " text,"
            + COLUMN_OMITIBLE + " int,"
            + COLUMN_LOGIN_USUARIO + " text, "
            + COLUMN_NOMBRE_CERTIFICADO + " text, "
            + COLUMN_ESCENARIO + " text, "
            + COLUMN_LITERAL_FIRMA + " text, " +
            "primary key (" + COLUMN_ID_DOCUMENTO + ", " + COLUMN_ORDEN + "))";

}
