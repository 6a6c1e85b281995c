/*
 * Stores signing documents in a local SQLite table and reads them back as Documento objects
 * through the shared DataBaseHelper singleton. Every writer builds one ContentValues per document
 * with the same column set as the creation query. Every reader passes each cursor row to
 * makeDocFromCursor, so a new column has to be added to the query, the writers and that method
 * together. Reads obtain a CursorObject from DataBaseHelper, walk its cursor and then call
 * finalizar on it. The sync methods match incoming documents to stored rows by id, delete local
 * files whose state or signature count changed, and drop rows the incoming list no longer
 * contains, along with their pending signatures.
 */
package com.mobile.biosign.helpers.databasehelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mobile.biosign.data.Documento;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.helpers.FilesManager;
import com.mobile.biosign.helpers.MenuHelper;

import java.util.ArrayList;

public class DocumentsBdHelper {

    public static final String NOMBRE_TABLA_DOCUMENTOS = "documentos";
    private static final String COLUMN_ID_INT = "id_int";
    private static final String COLUMN_TITULO_1 = "titulo1";
    private static final String COLUMN_TITULO_2 = "titulo2";
    private static final String COLUMN_NOMBRE_ARCHIVO_DISPLAY = "nombre_archivo_display";
    private static final String COLUMN_NOMBRE_ARCHIVO_REAL = "nombre_archivo_real";
    private static final String COLUMN_NUM_FIRMAS = "num_firmas";
    private static final String COLUMN_NUM_FIRMA_ACTUAL = "num_firma_actual";
    private static final String COLUMN_ID_TIPO = "id_tipo_documento";
    private static final String COLUMN_ESTADO= "estado";
    private static final String COLUMN_TIPO_DOCUMENTO = "tipo_documento";
    /**
     * Holds the ordinal of Documento.FlujoFirma, not its name, so reordering that enum's constants
     * changes the meaning of rows already stored.
     */
    private static final String COLUMN_FLUJO_FIRMA = "flujo_firma";

    public static final int MODO_FIRMA_BIOMETRICO = 0;
    public static final int MODO_FIRMA_ELECTRONICO = 1;


    /**
     * id_int is the integer primary key; the column order here need not match the order writers
     * put values, because ContentValues map by column name.
     */
    private static final String QUERY_CREACION_TABLA_DOCUMENTOS = "CREATE table " + NOMBRE_TABLA_DOCUMENTOS + " ("
            + COLUMN_ID_INT + " integer primary key,"
            + COLUMN_TITULO_1 + " text,"
            + COLUMN_TITULO_2 + " text,"
            + COLUMN_NOMBRE_ARCHIVO_DISPLAY + " text,"
            + COLUMN_NOMBRE_ARCHIVO_REAL + " text,"
            + COLUMN_NUM_FIRMAS + " integer,"
            + COLUMN_ID_TIPO + " integer, "
            + COLUMN_ESTADO + " integer,"
            + COLUMN_NUM_FIRMA_ACTUAL + " integer, "
            + COLUMN_TIPO_DOCUMENTO + " text, "
            + COLUMN_FLUJO_FIRMA + " integer)"
            + " ";

    /**
     * Saves a batch of documents and returns false only when the single replace call at the end
     * reports -1. For a document already stored, the real file name and total signature count come
     * from the existing row, so the row keeps pointing at the same local file; every other column,
     * including the current signature number, comes from the incoming object. Pending signatures
     * are written for each document inside the loop, before any document row is written.
     */
    public static boolean updateDocsOnBD(Context context, GeneralData generalData, ArrayList<Documento> listadoDocs, Boolean biometrico){
        Log.w(DocumentsBdHelper.class.getName(), "SaveDocsOnBD inicio");
        ArrayList<ContentValues> valores = new ArrayList<>();
        for(Documento doc : listadoDocs){
            // One query per document; a null result means the id is not yet stored locally.
            Documento docBD = getDocFromBD(doc.getIdInt(), context);
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID_INT, doc.getIdInt());
            values.put(COLUMN_TITULO_1, doc.getTitulo1());
            values.put(COLUMN_TITULO_2, doc.getTitulo2());
            if(docBD != null) {//Si el documento ya estaba en la base de datos se conservan su fichero y su número de firmas
                values.put(COLUMN_NOMBRE_ARCHIVO_REAL, docBD.getFileRealName());
                values.put(COLUMN_NUM_FIRMAS, docBD.getNumFirmas());
                if(biometrico){
                    values.put(COLUMN_NUM_FIRMA_ACTUAL, doc.getNumFirmaActual(context));
                }else {
                    values.put(COLUMN_NUM_FIRMA_ACTUAL, doc.getNumFirmaActual(context));
                }
            }else{
                values.put(COLUMN_NOMBRE_ARCHIVO_REAL, doc.getFileRealName());
                values.put(COLUMN_NUM_FIRMAS, doc.getNumFirmas());
                values.put(COLUMN_NUM_FIRMA_ACTUAL, doc.getNumFirmaActual(context));
            }
            values.put(COLUMN_NOMBRE_ARCHIVO_DISPLAY, doc.getFileDisplayName());
            values.put(COLUMN_ID_TIPO, doc.getIdTipoDocumento());
            values.put(COLUMN_ESTADO, doc.getEstado());
            values.put(COLUMN_TIPO_DOCUMENTO,doc.getTipoDocumento());
            values.put(COLUMN_FLUJO_FIRMA, doc.getFlujoFirma().ordinal());
            valores.add(values);

            //Actualizamos las firmas pendientes de este documento.
            PendingSignaturesBDHelper.updateBD(context, doc.getListaFirmasPendientes(), true);
        }

        // All rows go to one replace call, so every lookup in the loop sees the table as it was
        // before this batch, even when the list repeats an id.
        long resultado = DataBaseHelper.getInstance(context).replace(NOMBRE_TABLA_DOCUMENTOS, valores);
        return resultado != -1;
    }

    /**
     * Obtiene un documento a partir de su id.
     */
    private static Documento getDocFromBD(int idDocumento, Context context) {
        // Returns null when the cursor is null, has no row, or reading it throws; the exception is
        // only logged. The finally block calls finalizar on every path that enters the try,
        // including the early return.
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        CursorObject cursorObject = dbHelper.selectWhere(DocumentsBdHelper.getNombreTabla(), COLUMN_ID_INT, new String[]{String.valueOf(idDocumento)}, true);
        Cursor cursor = null;
        try {
            Documento documento = null;
            cursor = cursorObject.getCursor();
            if (cursor != null){
                if(cursor.moveToFirst()){
                    // Only the first matching row is used.
                    documento = makeDocFromCursor(cursor);
                }
            }
            return documento;
        }catch (Exception e){
            Log.w(DocumentsBdHelper.class.getName(), "Error getDocFromBd " + e.getMessage());
        }finally {
            cursorObject.finalizar();
        }
        return null;
    }

    /**
     * Reads the cursor's current row, so callers must have moved it onto a row first; it does not
     * advance the cursor. The stored flujo_firma ordinal is mapped back with FlujoFirma.values(),
     * so a value outside that enum's range throws ArrayIndexOutOfBoundsException.
     */
    private static Documento makeDocFromCursor(Cursor cursor){
        int idInt = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_INT));
        String titulo1 = cursor.getString(cursor.getColumnIndex(COLUMN_TITULO_1));
        String titulo2 = cursor.getString(cursor.getColumnIndex(COLUMN_TITULO_2));
        String nombreArchivoDisplay = cursor.getString(cursor.getColumnIndex(COLUMN_NOMBRE_ARCHIVO_DISPLAY));
        String nombreArchivoReal = cursor.getString(cursor.getColumnIndex(COLUMN_NOMBRE_ARCHIVO_REAL));
        int numFirmas = cursor.getInt(cursor.getColumnIndex(COLUMN_NUM_FIRMAS));
        int idTipo = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_TIPO));
        int estado = cursor.getInt(cursor.getColumnIndex(COLUMN_ESTADO));
        int numFirmaActual = cursor.getInt(cursor.getColumnIndex(COLUMN_NUM_FIRMA_ACTUAL));
        String tipoDocumento = cursor.getString(cursor.getColumnIndex(COLUMN_TIPO_DOCUMENTO));
        int flujoFirma = cursor.getInt(cursor.getColumnIndex(COLUMN_FLUJO_FIRMA));
        Documento documento = new Documento();
        documento.setIdInt(idInt);
        documento.setTitulo1(titulo1);
        documento.setTitulo2(titulo2);
        documento.setFileDisplayName(nombreArchivoDisplay);
        documento.setFileRealName(nombreArchivoReal);
        documento.setNumFirmas(numFirmas);
        documento.setIdTipoDocumento(idTipo);
        documento.setEstado(estado);
        documento.setNumFirmaActual(numFirmaActual);
        documento.setTipoDocumento(tipoDocumento);
        documento.setFlujoFirma(Documento.FlujoFirma.values()[flujoFirma]);
        return documento;
    }

    /**
     * Static entry point that creates a throwaway instance to call the instance-level reader; the
     * instance holds no state.
     */
    public static ArrayList<Documento> getDocsFromBD(Context context){
        Log.w(DocumentsBdHelper.class.getName(), "getDocsFromBD inicio");
        DocumentsBdHelper documentsBdHelper = new DocumentsBdHelper();
        return documentsBdHelper.getDocumentosFromBD(context);
    }

    /**
     * Returns every stored row in the order selectTodos yields; an empty table or a null cursor
     * gives an empty list, never null.
     */
    private ArrayList<Documento> getDocumentosFromBD(Context context){
        Log.w(DocumentsBdHelper.class.getName(), "getDocumentosFromBD inicio");
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        CursorObject cursorObject = dbHelper.selectTodos(DocumentsBdHelper.getNombreTabla());
        Cursor cursor = cursorObject.getCursor();
        ArrayList<Documento> listaDocumentos = new ArrayList<>();
        if ((cursor != null) && (cursor.moveToFirst())){
            do{
                Documento documento = makeDocFromCursor(cursor);
                listaDocumentos.add(documento);
            }while(cursor.moveToNext());
        }
        cursorObject.finalizar();
        return listaDocumentos;
    }

    public static ArrayList<Documento> getDocumentosPorFirmadoFromBD(Context context, boolean firmados){
        Log.w(DocumentsBdHelper.class.getName(), "getDocumentosPorFirmadoFromBD inicio");
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        CursorObject cursorObject;
        Cursor cursor;
        // Both branches pass the same ESTADO_FIRMADO value on the estado column and differ only in
        // the final boolean, which carries the firmados choice into selectWhere.
        if(firmados){
            cursorObject = dbHelper.selectWhere(DocumentsBdHelper.getNombreTabla(), COLUMN_ESTADO, new String[]{String.valueOf(Global.ESTADO_FIRMADO)}, true);
        }else{
            cursorObject = dbHelper.selectWhere(DocumentsBdHelper.getNombreTabla(), COLUMN_ESTADO, new String[]{String.valueOf(Global.ESTADO_FIRMADO)}, false);
        }
        cursor = cursorObject.getCursor();
        ArrayList<Documento> listaDocumentos = new ArrayList<>();
        Log.w(DocumentsBdHelper.class.getName(), "getDocumentosPorFirmadoFromBD docs: " + listaDocumentos.size() );
        if (cursor.moveToFirst()){
            Log.w(DocumentsBdHelper.class.getName(), "getDocumentosPorFirmadoFromBD empezamos a recorrer");
            do{
                Documento documento = makeDocFromCursor(cursor);
                listaDocumentos.add(documento);
                Log.w(DocumentsBdHelper.class.getName(), "getDocumentosPorFirmadoFromBD id " + documento.getIdInt());
            }while (cursor.moveToNext());
            Log.w(DocumentsBdHelper.class.getName(), "getDocumentosPorFirmadoFromBD terminamos de recorrer");
        }
        cursorObject.finalizar();
        Log.w(DocumentsBdHelper.class.getName(), "getDocumentosPorFirmadoFromBD fin");
        return listaDocumentos;
    }

    //SORTER
    public static ArrayList<Documento> getDocumentosPorFirmadoFromBDWithOrder(Context context, boolean firmados, MenuHelper.OrdenListado ordenacion){
        // Same estado filter as getDocumentosPorFirmadoFromBD, plus an ORDER BY clause chosen from
        // ordenacion.
        Log.w(DocumentsBdHelper.class.getName(), "getDocumentosPorFirmadoFromBDWithOrder inicio");
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        CursorObject cursorObject;
        Cursor cursor;
        // Kept when ordenacion is null or is a constant with no case below, so highest id first is
        // the fallback order.
        String orden = "id_int DESC";//por defecto, ordenación por id de mayor a menor
        // The null check is needed because a switch on a null enum reference throws
        // NullPointerException.
        if (ordenacion != null) {
            // Example: OrdenacionTitulo1MayorAMenor sets orden to "titulo1 DESC".
            switch (ordenacion) {
                case OrdenacionNombreMenorAMayor:
                    orden = COLUMN_NOMBRE_ARCHIVO_DISPLAY + " ASC";
                    break;

                case OrdenacionNombreMayorAMenor:
                    orden = COLUMN_NOMBRE_ARCHIVO_DISPLAY + " DESC";
                    break;

                case OrdenacionTitulo1MenorAMayor:
                    orden = COLUMN_TITULO_1 + " ASC";
                    break;

                case OrdenacionTitulo1MayorAMenor:
                    orden = COLUMN_TITULO_1 + " DESC";
                    break;

                case OrdenacionTitulo2MenorAMayor:
                    orden = COLUMN_TITULO_2 + " ASC";
                    break;

                case OrdenacionTitulo2MayorAMenor:
                    orden = COLUMN_TITULO_2 + " DESC";
                    break;

                case OrdenacionEstadoMenorAMayor:
                    orden = COLUMN_ESTADO + " ASC";
                    break;

                case OrdenacionEstadoMayorAMenor:
                    orden = COLUMN_ESTADO + " DESC";
                    break;
            }
        }

        // Both calls pass true as the first flag and firmados as the second, and hand the raw
        // ordenacion to selectWhereWithOrder alongside the built clause.
        if(firmados){
            cursorObject = dbHelper.selectWhereWithOrder(DocumentsBdHelper.getNombreTabla(), COLUMN_ESTADO, orden, new String[]{String.valueOf(Global.ESTADO_FIRMADO)}, true,true, ordenacion);
        }else{
            cursorObject = dbHelper.selectWhereWithOrder(DocumentsBdHelper.getNombreTabla(), COLUMN_ESTADO, orden, new String[]{String.valueOf(Global.ESTADO_FIRMADO)}, true,false, ordenacion);
        }
        cursor = cursorObject.getCursor();
        ArrayList<Documento> listaDocumentos = new ArrayList<>();

        if (cursor.moveToFirst()){
            do{
                Documento documento = makeDocFromCursor(cursor);
                listaDocumentos.add(documento);
            }while (cursor.moveToNext());
        }
        cursorObject.finalizar();
        Log.w(DocumentsBdHelper.class.getName(), "getDocumentosPorFirmadoFromBDWithOrder fin");
        return listaDocumentos;
    }


    public static String getNombreTabla() {
        return NOMBRE_TABLA_DOCUMENTOS;
    }

    public static String getQueryCreacionTabla() {
        return QUERY_CREACION_TABLA_DOCUMENTOS;
    }

    /**
     * Builds one row for a new document and returns the SQLiteDatabase that
     * replaceSinFinalizarTransaccion gives back. Unlike updateDocsOnBD, no stored row is consulted
     * and no pending signatures are written. The real file name is the given name plus ".pdf": for
     * example, "contrato7" becomes "contrato7.pdf".
     */
    public static SQLiteDatabase getTransactionForNewDoc(Context context, GeneralData generalData, Documento doc, String nombreFichero){
        Log.w(DocumentsBdHelper.class.getName(), "getTransactionForNewDoc inicio");
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        ArrayList<ContentValues> valores = new ArrayList<>();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_INT, doc.getIdInt());
        values.put(COLUMN_TITULO_1, doc.getTitulo1());
        values.put(COLUMN_TITULO_2, doc.getTitulo2());
        values.put(COLUMN_NOMBRE_ARCHIVO_REAL, nombreFichero + ".pdf");
        values.put(COLUMN_NOMBRE_ARCHIVO_DISPLAY, doc.getFileDisplayName());
        values.put(COLUMN_NUM_FIRMAS, doc.getNumFirmas());
        values.put(COLUMN_ID_TIPO, doc.getIdTipoDocumento());
        values.put(COLUMN_ESTADO, doc.getEstado());
        values.put(COLUMN_NUM_FIRMA_ACTUAL, doc.getNumFirmaActual(context));
        values.put(COLUMN_TIPO_DOCUMENTO, doc.getTipoDocumento());
        values.put(COLUMN_FLUJO_FIRMA, doc.getFlujoFirma().ordinal());
        valores.add(values);
        return dbHelper.replaceSinFinalizarTransaccion(NOMBRE_TABLA_DOCUMENTOS, valores);
    }


    /**
     * Deletes the document row, then its pending signatures; the return value counts only document
     * rows, and the signature count is just logged. The document's file is not touched here, which
     * is why deleteDocsNotOnServer deletes the file before calling this.
     */
    public static int deleteDocumento(Context context, int docId){
        Log.w(DocumentsBdHelper.class.getName(), "deleteDocumento inicio");
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        int num = dbHelper.deleteWhere(NOMBRE_TABLA_DOCUMENTOS, COLUMN_ID_INT, new String[]{String.valueOf(docId)});
        int borradosFirmas = PendingSignaturesBDHelper.deleteDocSignatures(context, docId);
        Log.w(DocumentsBdHelper.class.getName(), "Borradas " + borradosFirmas + " del doc " + docId);
        return num;
    }

    /**
     * Comprueba si hay documentos en la base de datos
     */
    public static boolean hayDocumentos(Context context){
        return DataBaseHelper.hayDatosEnTabla(getNombreTabla(), context);
    }

    /**
     * Returns every row whose id_int matches through selectWhere, or an empty list when none does.
     */
    public static ArrayList<Documento> getDocPorId(Context context, int documentId){
        Log.w(DocumentsBdHelper.class.getName(), "getDocumentosPorFirmadoFromBD inicio");
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        CursorObject cursorObject;
        Cursor cursor;
        cursorObject = dbHelper.selectWhere(DocumentsBdHelper.getNombreTabla(), COLUMN_ID_INT, new String[]{String.valueOf(documentId)}, true);
        cursor = cursorObject.getCursor();
        ArrayList<Documento> listaDocumentos = new ArrayList<>();

        if (cursor.moveToFirst()){
            do{
                Documento documento = makeDocFromCursor(cursor);
                listaDocumentos.add(documento);
            }while (cursor.moveToNext());
        }
        cursorObject.finalizar();
        return listaDocumentos;
    }

    /**
     * String.valueOf turns a null filename into the text "null", so the query then runs against
     * that literal instead of throwing.
     */
    public static ArrayList<Documento> getDocByFilename(Context context, String filename){
        Log.w(DocumentsBdHelper.class.getName(), "getDocumentosPorFirmadoFromBD inicio");
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        CursorObject cursorObject;
        Cursor cursor;
        cursorObject = dbHelper.selectWhere(DocumentsBdHelper.getNombreTabla(), COLUMN_NOMBRE_ARCHIVO_REAL, new String[]{String.valueOf(filename)}, true);
        cursor = cursorObject.getCursor();
        ArrayList<Documento> listaDocumentos = new ArrayList<>();

        if (cursor.moveToFirst()){
            do{
                Documento documento = makeDocFromCursor(cursor);
                listaDocumentos.add(documento);
            }while (cursor.moveToNext());
        }
        cursorObject.finalizar();
        return listaDocumentos;
    }

    /**
     * Reconciles local documents with the incoming list and returns how many had their file or row
     * removed. Example: stored ids [1,2,3], incoming docs 2 (estado changed) and 4. Doc 2 loses
     * its file but keeps its row (count 1). Doc 4 is skipped because it is not stored. Then docs 1
     * and 3 lose file, row and pending signatures (count 3).
     */
    public static int deleteDocsNotOnServer(Context context, GeneralData generalData, ArrayList<Documento> listadoDocsServer){
        Log.w(DocumentsBdHelper.class.getName(), "deleteDocsNotOnServer inicio");
        int contador = 0;
        // Starts as the ids stored locally; each matched id is removed while the incoming list is
        // walked, so what remains are local documents absent from that list.
        ArrayList<Integer> listaIdsDocsServer = getDocIdsFromBD(context);
        for(Documento doc : listadoDocsServer){
            Integer id = doc.getIdInt();
            if(listaIdsDocsServer.contains(id)){
                Documento docBD = getDocFromBD(id, context);
                if((docBD != null)&&(docBD.getEstado() != doc.getEstado())){
                    String filepath = docBD.getFilePath(generalData);
                    FilesManager.delete(filepath);
                    contador++;
                }
                // Integer.valueOf makes this call remove(Object), which removes the id by value;
                // remove(int) would treat the id as a list position.
                listaIdsDocsServer.remove(Integer.valueOf(doc.getIdInt()));
            }
        }
        // Each leftover id is removed with its file, its row and, through deleteDocumento, its
        // pending signatures.
        for(Integer id : listaIdsDocsServer){
            Documento docBD = getDocFromBD(id, context);
            if(docBD != null){
                String filepath = docBD.getFilePath(generalData);
                FilesManager.delete(filepath);
                DocumentsBdHelper.deleteDocumento(context, id);
                contador++;
            }
        }
        return contador;
    }


    /**
     * Deletes the local file of every stored document whose signature counter differs from the
     * incoming copy, keeps its row, and returns how many files were deleted. Documents not stored
     * locally are skipped.
     */
    public static int deleteDocsWithDifferentSignatures(Context context, GeneralData generalData, ArrayList<Documento>listadoDocsServer){
        Log.w(DocumentsBdHelper.class.getName(), "deleteDocsWithDifferentSignatures inicio");
        int contador = 0;
        for(Documento doc : listadoDocsServer){
            Documento docBD = getDocFromBD(doc.getIdInt(), context);
            if((docBD != null)&&(docBD.getContadorFirmas() != doc.getContadorFirmas())){
                FilesManager.delete(docBD,generalData);
                contador++;
                Log.w(DocumentsBdHelper.class.getName(), "deleteDocsWithDifferentSignatures borrado el fichero del documento " + docBD.getIdInt() + " " + docBD.getFileDisplayName());
            }
        }
        return contador;
    }

    /**
     * Reads only id_int from every row; an empty table or a null cursor gives an empty list.
     */
    private static ArrayList<Integer> getDocIdsFromBD(Context context){
        Log.w(DocumentsBdHelper.class.getName(), "getDocumentosFromBD inicio");
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
        CursorObject cursorObject = dbHelper.selectTodos(DocumentsBdHelper.getNombreTabla());
        Cursor cursor = cursorObject.getCursor();
        ArrayList<Integer> listaIdsDocumentos = new ArrayList<>();
        if ((cursor != null) && (cursor.moveToFirst())){
            do{
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_INT));
                listaIdsDocumentos.add(id);
            }while(cursor.moveToNext());
        }
        cursorObject.finalizar();
        return listaIdsDocumentos;
    }


}
