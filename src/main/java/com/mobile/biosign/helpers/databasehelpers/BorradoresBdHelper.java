/*
 * Keeps drafts in the borradores table. Drafts are written from a server response or one at a
 * time, read all at once, by idint or by file name, and server drafts the server no longer lists
 * are pruned. Rows are keyed on idint together with is_from_server, so a server draft and a local
 * draft may share an idint. Each read goes through a CursorObject from the shared DataBaseHelper,
 * which is finalized once the rows are copied into Borrador objects. Pruning also deletes each
 * draft's file under FilesManager.getPathBorradores.
 */
package com.mobile.biosign.helpers.databasehelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.mobile.biosign.comm.Response_GetBorradores;
import com.mobile.biosign.data.Borrador;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.helpers.FilesManager;

import java.util.ArrayList;

public class BorradoresBdHelper {
    private static final String COLUMN_ID_INT = "idint";
    private static final String COLUMN_NOMBRE_ARCHIVO_REAL = "nombre_archivo_real";
    private static final String COLUMN_NOMBRE_ARCHIVO_DISPLAY = "nombre_archivo_mostrar";
    private static final String COLUMN_NUM_FIRMAS = "num_firmas";
    private static final String COLUMN_ID_TIPO = "id_tipo_documento";
    private static final String COLUMN_ESTADO = "estado";
    private static final String COLUMN_NUM_FIRMA_ACTUAL = "num_firma_actual";
    private static final String COLUMN_TIPO_DOCUMENTO = "tipo_documento";
    private static final String COLUMN_IS_FROM_SERVER = "is_from_server";

    /**
     * Public and non-final, unlike the column names; the creation query and getNombreTabla read
     * this value.
     */
    public static String NOMBRE_TABLA_BORRADORES = "borradores";
    /**
     * The composite primary key (idint, is_from_server) allows one server row and one local row
     * for each idint.
     */
    public static String QUERY_CREACION_TABLA_BORRADORES = "CREATE table " + NOMBRE_TABLA_BORRADORES +
            " (" + COLUMN_ID_INT + " int," +
            COLUMN_NOMBRE_ARCHIVO_REAL + " text," +
            COLUMN_NOMBRE_ARCHIVO_DISPLAY + " text," +
            COLUMN_NUM_FIRMAS + " int," +
            COLUMN_ID_TIPO + " int," +
            COLUMN_ESTADO + " int," +
            COLUMN_NUM_FIRMA_ACTUAL + " int," +
            COLUMN_TIPO_DOCUMENTO + " text, " +
            COLUMN_IS_FROM_SERVER + " int, " +
            "primary key (" + COLUMN_ID_INT + ", " + COLUMN_IS_FROM_SERVER + "))";

    /**
     * Builds one ContentValues per draft in the response and sends them all in a single replace
     * call, returning its result unchanged; an empty response still reaches replace with an empty
     * list.
     */
    public long updateBorradores(Context context, Response_GetBorradores response) {

        Log.w(BorradoresBdHelper.class.getName(), "updateBorradores inicio");
        ArrayList<Borrador> borradores = response.getBorradores();

        ArrayList<ContentValues> valuesList = new ArrayList<>();
        for (Borrador borrador : borradores) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID_INT, borrador.getIdInt());

            String nombreArchivoReal;
            // When the real file name is null or empty, the column is left out of the values
            // instead of being written as empty.
            if (borrador.getNombreArchivoReal() != null && !borrador.getNombreArchivoReal().equals("")) {
                nombreArchivoReal = borrador.getNombreArchivoReal();
                values.put(COLUMN_NOMBRE_ARCHIVO_REAL, nombreArchivoReal);
            }
            values.put(COLUMN_NOMBRE_ARCHIVO_DISPLAY, borrador.getNombreArchivoDisplay());

            int num_firmas = borrador.getNumFirmas();
            values.put(COLUMN_NUM_FIRMAS, num_firmas);

            int idTipo = borrador.getIdTipoDocumento();
            values.put(COLUMN_ID_TIPO, idTipo);

            int estado = borrador.getEstado();
            values.put(COLUMN_ESTADO, estado);

            int numFirmaActual = borrador.getNumFirmaActual();
            values.put(COLUMN_NUM_FIRMA_ACTUAL, numFirmaActual);

            String tipoDocumento = borrador.getTipoDocumento();
            values.put(COLUMN_TIPO_DOCUMENTO, tipoDocumento);

            // The flag is put as returned by getIsFromServer; reads turn the stored int back into
            // a Boolean with DataBaseHelper.getBooleanFromInt.
            values.put(COLUMN_IS_FROM_SERVER, borrador.getIsFromServer());

            valuesList.add(values);
        }


        DataBaseHelper dataBase = DataBaseHelper.getInstance(context);
        long res = dataBase.replace(NOMBRE_TABLA_BORRADORES, valuesList);

        return res;
    }

    /**
     * Writes one draft in the same way as updateBorradores, but takes the real file name from the
     * draft's file found through getFichero instead of its stored field.
     */
    public long updateBorrador(Context context, Borrador borrador, GeneralData data) {

        Log.w(BorradoresBdHelper.class.getName(), "updateBorrador inicio");
        ArrayList<ContentValues> valuesList = new ArrayList<>();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_INT, borrador.getIdInt());

        String nombreArchivoReal;
        // Any exception while getting the file or its name, including a null file, stores an empty
        // name instead of stopping the write; updateBorradores instead leaves the column out.
        try {
            nombreArchivoReal = borrador.getFichero(context, data).getName();
        } catch (Exception e) {
            nombreArchivoReal = "";
        }
        values.put(COLUMN_NOMBRE_ARCHIVO_REAL, nombreArchivoReal);

        values.put(COLUMN_NOMBRE_ARCHIVO_DISPLAY, borrador.getNombreArchivoDisplay());

        int num_firmas = borrador.getNumFirmas();
        values.put(COLUMN_NUM_FIRMAS, num_firmas);

        int idTipo = borrador.getIdTipoDocumento();
        values.put(COLUMN_ID_TIPO, idTipo);

        int estado = borrador.getEstado();
        values.put(COLUMN_ESTADO, estado);

        int numFirmaActual = borrador.getNumFirmaActual();
        values.put(COLUMN_NUM_FIRMA_ACTUAL, numFirmaActual);

        String tipoDocumento = borrador.getTipoDocumento();
        values.put(COLUMN_TIPO_DOCUMENTO, tipoDocumento);

        values.put(COLUMN_IS_FROM_SERVER, borrador.getIsFromServer());

        valuesList.add(values);

        DataBaseHelper dataBase = DataBaseHelper.getInstance(context);
        long res = dataBase.replace(NOMBRE_TABLA_BORRADORES, valuesList);

        return res;
    }

    public static String getNombreTabla() {
        return NOMBRE_TABLA_BORRADORES;
    }

    public static String getQueryCreacionTabla() {
        return QUERY_CREACION_TABLA_BORRADORES;
    }

    /**
     * Static entry point that builds a throwaway instance only to call the private reader.
     */
    public static ArrayList<Borrador> getBorradoresFromBD(Context context) {
        Log.w(BorradoresBdHelper.class.getName(), "getBorradoresFromBD inicio");
        BorradoresBdHelper helper = new BorradoresBdHelper();

        return helper.getDraftsFromBD(context);
    }

    /**
     * Reads every row, server and local, into new Borrador objects in cursor order; an empty table
     * gives an empty list. idint and the counters are read as ints, and the names and
     * tipo_documento as strings.
     */
    private ArrayList<Borrador> getDraftsFromBD(Context context) {
        Log.w(BorradoresBdHelper.class.getName(), "getDraftsFromBD inicio");
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        CursorObject cOb = dbHelper.selectTodos(NOMBRE_TABLA_BORRADORES);

        Cursor todosBorradores = cOb.getCursor();
        ArrayList<Borrador> borradores = new ArrayList<>();

        if (todosBorradores.moveToFirst()) {
            do {
                int idInt = todosBorradores.getInt(todosBorradores.getColumnIndex(COLUMN_ID_INT));
                String nombreArchivoReal = todosBorradores.getString(todosBorradores.getColumnIndex(COLUMN_NOMBRE_ARCHIVO_REAL));
                String nombreArchivoDisplay = todosBorradores.getString(todosBorradores.getColumnIndex(COLUMN_NOMBRE_ARCHIVO_DISPLAY));
                int num_firmas = todosBorradores.getInt(todosBorradores.getColumnIndex(COLUMN_NUM_FIRMAS));
                int idTipo = todosBorradores.getInt(todosBorradores.getColumnIndex(COLUMN_ID_TIPO));
                int estado = todosBorradores.getInt(todosBorradores.getColumnIndex(COLUMN_ESTADO));
                int numFirmaActual = todosBorradores.getInt(todosBorradores.getColumnIndex(COLUMN_NUM_FIRMA_ACTUAL));
                String tipoDocumento = todosBorradores.getString(todosBorradores.getColumnIndex(COLUMN_TIPO_DOCUMENTO));
                Boolean isFromServer = DataBaseHelper.getBooleanFromInt(todosBorradores.getInt(todosBorradores.getColumnIndex(COLUMN_IS_FROM_SERVER)));

                Borrador borrador = new Borrador();
                borrador.setIdInt(idInt);
                borrador.setNombreArchivoDisplay(nombreArchivoDisplay);
                borrador.setNombreArchivoReal(nombreArchivoReal);
                borrador.setNumFirmas(num_firmas);
                borrador.setIdTipoDocumento(idTipo);
                borrador.setEstado(estado);
                borrador.setNumFirmaActual(numFirmaActual);
                borrador.setTipoDocumento(tipoDocumento);
                borrador.setIsFromServer(isFromServer);

                borradores.add(borrador);
            } while (todosBorradores.moveToNext());
        }

        cOb.finalizar();
        Log.w(BorradoresBdHelper.class.getName(), "getDraftsFromBD fin");
        return borradores;
    }

    /**
     * Looks a draft up by idint alone, without is_from_server. When a server row and a local row
     * share the idint, only the first row the cursor returns is used. Returns null when no row
     * matches.
     */
    public static Borrador getBorrador(Context context, int idInt) {
        Log.w(BorradoresBdHelper.class.getName(), "getBorrador inicio");
        DataBaseHelper dataBase = DataBaseHelper.getInstance(context);

        String column = COLUMN_ID_INT;
        String[] values = new String[1];
        values[0] = String.valueOf(idInt);

        CursorObject cOb = dataBase.selectWhere(NOMBRE_TABLA_BORRADORES, column, values, true);

        Cursor cursor = cOb.getCursor();
        Borrador borrador = null;
        if (cursor.moveToFirst()) {
            borrador = new Borrador();

            String nombreArchivoReal = cursor.getString(cursor.getColumnIndex(COLUMN_NOMBRE_ARCHIVO_REAL));
            String nombreArchivoDisplay = cursor.getString(cursor.getColumnIndex(COLUMN_NOMBRE_ARCHIVO_DISPLAY));
            int num_firmas = cursor.getInt(cursor.getColumnIndex(COLUMN_NUM_FIRMAS));
            int idTipo = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_TIPO));
            int estado = cursor.getInt(cursor.getColumnIndex(COLUMN_ESTADO));
            int numFirmaActual = cursor.getInt(cursor.getColumnIndex(COLUMN_NUM_FIRMA_ACTUAL));
            String tipoDocumento = cursor.getString(cursor.getColumnIndex(COLUMN_TIPO_DOCUMENTO));
            Boolean isFromServer = DataBaseHelper.getBooleanFromInt(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FROM_SERVER)));

            // idint comes from the argument, which matched the filtered column, rather than being
            // read from the row.
            borrador.setIdInt(idInt);
            borrador.setNombreArchivoDisplay(nombreArchivoDisplay);
            borrador.setNombreArchivoReal(nombreArchivoReal);
            borrador.setNumFirmas(num_firmas);
            borrador.setIdTipoDocumento(idTipo);
            borrador.setEstado(estado);
            borrador.setNumFirmaActual(numFirmaActual);
            borrador.setTipoDocumento(tipoDocumento);
            borrador.setIsFromServer(isFromServer);
        }
        cOb.finalizar();

        return borrador;
    }

    /**
     * The filter names only idint, not is_from_server; the count from deleteWhere is returned.
     */
    public static int deleteBorrador(Context context, int idInt) {
        Log.w(BorradoresBdHelper.class.getName(), "deleteBorrador inicio");
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);

        String where = COLUMN_ID_INT;
        String[] conditions = new String[1];
        conditions[0] = String.valueOf(idInt);

        return dbHelper.deleteWhere(NOMBRE_TABLA_BORRADORES, where, conditions);
    }

    /**
     * Delegates the empty-table check for borradores to DataBaseHelper.hayDatosEnTabla.
     */
    public static boolean hayDatos(Context context) {
        return DataBaseHelper.hayDatosEnTabla(BorradoresBdHelper.getNombreTabla(), context);
    }

    /**
     * Gets Drafts from DB using the item filename as filter
     *
     * @param context  the context
     * @param fileName the name of the file
     * @return the items that has the same file name
     */
    public static ArrayList<Borrador> getBorradorByFilename(Context context, String fileName) {
        Log.w(BorradoresBdHelper.class.getName(), "getBorrador inicio");
        DataBaseHelper dataBase = DataBaseHelper.getInstance(context);

        // Matches on nombre_archivo_real, and every matching row, server or local, is returned; a
        // null fileName becomes the text "null" through String.valueOf.
        String column = COLUMN_NOMBRE_ARCHIVO_REAL;
        String[] values = new String[1];
        values[0] = String.valueOf(fileName);

        CursorObject cOb = dataBase.selectWhere(NOMBRE_TABLA_BORRADORES, column, values, true);

        Cursor todosBorradores = cOb.getCursor();
        ArrayList<Borrador> borradores = new ArrayList<>();

        if (todosBorradores.moveToFirst()) {
            do {
                int idInt = todosBorradores.getInt(todosBorradores.getColumnIndex(COLUMN_ID_INT));
                Borrador borrador = new Borrador();

                String nombreArchivoReal = todosBorradores.getString(todosBorradores.getColumnIndex(COLUMN_NOMBRE_ARCHIVO_REAL));
                String nombreArchivoDisplay = todosBorradores.getString(todosBorradores.getColumnIndex(COLUMN_NOMBRE_ARCHIVO_DISPLAY));
                int num_firmas = todosBorradores.getInt(todosBorradores.getColumnIndex(COLUMN_NUM_FIRMAS));
                int idTipo = todosBorradores.getInt(todosBorradores.getColumnIndex(COLUMN_ID_TIPO));
                int estado = todosBorradores.getInt(todosBorradores.getColumnIndex(COLUMN_ESTADO));
                int numFirmaActual = todosBorradores.getInt(todosBorradores.getColumnIndex(COLUMN_NUM_FIRMA_ACTUAL));
                String tipoDocumento = todosBorradores.getString(todosBorradores.getColumnIndex(COLUMN_TIPO_DOCUMENTO));
                Boolean isFromServer = DataBaseHelper.getBooleanFromInt(todosBorradores.getInt(todosBorradores.getColumnIndex(COLUMN_IS_FROM_SERVER)));

                borrador.setIdInt(idInt);
                borrador.setNombreArchivoDisplay(nombreArchivoDisplay);
                borrador.setNombreArchivoReal(nombreArchivoReal);
                borrador.setNumFirmas(num_firmas);
                borrador.setIdTipoDocumento(idTipo);
                borrador.setEstado(estado);
                borrador.setNumFirmaActual(numFirmaActual);
                borrador.setTipoDocumento(tipoDocumento);
                borrador.setIsFromServer(isFromServer);

                borradores.add(borrador);
            } while (todosBorradores.moveToNext());
        }

        cOb.finalizar();

        return borradores;
    }

    /**
     * Deletes from BD, together with their files, the server items that are not in the given list.
     * @param context
     * @param data
     * @param items
     * @return the amount of items deleted
     */
    public static int deleteItemsNotOnServer(Context context, GeneralData data, ArrayList<Borrador> items) {
        Log.w(PlantillasBdHelper.class.getName(), "deleteDocsNotOnServer inicio");

        // Starts from the idint of every stored server row; items then remove the ids the server
        // still has, and whatever is left gets deleted.
        ArrayList<Integer> currentIds = getIdsBorradoresDeServidorFromBD(context);

        for (Borrador borrador : items) {
            // Integer.valueOf makes this remove the matching element instead of the element at
            // that index; ids in items that are not stored are ignored. Example: stored server ids
            // [3, 5, 8] and items holding 5 leave [3, 8], so two drafts and their files are
            // deleted and 2 is returned.
            currentIds.remove(Integer.valueOf(borrador.getIdInt()));
        }

        int totalDeleted = 0;
        // Only the server rows of the leftovers are read and deleted; a local draft with the same
        // idint is kept.
        ArrayList<String> claveServidor = new ArrayList<>();
        claveServidor.add(COLUMN_ID_INT);
        claveServidor.add(COLUMN_IS_FROM_SERVER);
        // Walks all drafts so that each leftover id yields its full row, including the real file
        // name needed for the path.
        for (Borrador borrador : getBorradoresFromBD(context)) {
            if (borrador.getIsFromServer() && currentIds.contains(borrador.getIdInt())) {

                // The path is the drafts directory for this GeneralData followed by the stored
                // real file name.
                String pathBorra = FilesManager.getPathBorradores(data) + borrador.getNombreArchivoReal();
                FilesManager.delete(pathBorra);
                // The values line up by position with claveServidor: the id as text for idint and
                // "1" for is_from_server.
                DataBaseHelper.getInstance(context).deleteWhere(NOMBRE_TABLA_BORRADORES, claveServidor, new String[]{String.valueOf(borrador.getIdInt()), String.valueOf(1)});
                // Counts each draft handled here; deleteWhere's own result is not used.
                totalDeleted++;
            }
        }

        return totalDeleted;
    }

    /**
     * Collects the idint of every row, server and local alike, in cursor order; a null cursor
     * gives an empty list.
     */
    private static ArrayList<Integer> getIdsFromBD(Context context) {

        Log.w(DocumentsBdHelper.class.getName(), "getIdsFromBD inicio");
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        CursorObject cOb = dbHelper.selectTodos(NOMBRE_TABLA_BORRADORES);

        Cursor cursor = cOb.getCursor();
        ArrayList<Integer> listaIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_INT));
                listaIds.add(id);
            } while (cursor.moveToNext());
        }

        cOb.finalizar();

        return listaIds;
    }

    /**
     * Collects the idint of server rows only, matching is_from_server against the text "1".
     */
    private static ArrayList<Integer> getIdsBorradoresDeServidorFromBD(Context context) {
        Log.w(DocumentsBdHelper.class.getName(), "getIdsFromBD inicio");
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        String[] filterValues = new String[1];
        filterValues[0] = String.valueOf(1);
        ArrayList<String> filterColumns = new ArrayList<>();
        filterColumns.add(COLUMN_IS_FROM_SERVER);

        // This selectWhere overload takes a list of columns with one value each, unlike the
        // single-column form with a boolean flag used by the lookups above.
        CursorObject cOb = dbHelper.selectWhere(NOMBRE_TABLA_BORRADORES, filterColumns, filterValues);

        Cursor cursor = cOb.getCursor();
        ArrayList<Integer> listaIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_INT));
                listaIds.add(id);
            } while (cursor.moveToNext());
        }

        cOb.finalizar();

        return listaIds;
    }

}
