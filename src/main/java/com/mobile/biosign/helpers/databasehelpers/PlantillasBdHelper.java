/*
 * Keeps a local table of templates in line with the server. updatePlantillas writes the templates
 * from a server response in one replace call. deleteItemsNotOnServer removes local templates, both
 * their files and their rows, whose ids are missing from a server list. The readers rebuild
 * Plantilla objects from rows, parsing the fechaact column from its string form into a long.
 */
package com.mobile.biosign.helpers.databasehelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.mobile.biosign.comm.Response_GetPlantillas;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.data.Plantilla;
import com.mobile.biosign.helpers.FilesManager;

import java.util.ArrayList;

public class PlantillasBdHelper {

    /**
     * Deletes the rows whose id equals idDoc and returns the count from deleteWhere.
     */
    public static int deletePlantilla(Context context, String idDoc) {
        DataBaseHelper db = DataBaseHelper.getInstance(context);
        String[] idsWhere = new String[]{String.valueOf(idDoc)};
        return db.deleteWhere(NOMBRE_TABLA_PLANTILLAS, COLUMN_ID, idsWhere);
    }

    public static boolean hayPlantillas(Context con) {
        return DataBaseHelper.hayDatosEnTabla(getNombreTabla(), con);
    }

    /**
     * Static entry point that creates a throwaway instance to run the instance reader.
     */
    public static ArrayList<Plantilla> getPlantillasFromBD(Context con) {
        return new PlantillasBdHelper().getAllPlantillasFromBD(con);
    }
    private ArrayList<Plantilla> getAllPlantillasFromBD(Context con) {
        CursorObject datos = DataBaseHelper.getInstance(con).selectTodos(getNombreTabla());
        Cursor cursor = datos.getCursor();
        ArrayList<Plantilla> listaPlantillas = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                String nombre = cursor.getString(cursor.getColumnIndex(COLUMN_NOMBRE));
                String filename = cursor.getString(cursor.getColumnIndex(COLUMN_FILENAME));
                String idTipoFirma = cursor.getString(cursor.getColumnIndex(COLUMN_ID_TIPO_FIRMA));
                // A null or non-numeric fechaact makes Long.parseLong throw. Nothing catches it
                // here, so the whole read fails and the cursor is not released.
                long fechaAct = Long.parseLong(cursor.getString(cursor.getColumnIndex(COLUMN_FECHA_ACT)));

                Plantilla plantilla = new Plantilla(id,nombre,filename,idTipoFirma,fechaAct);

                listaPlantillas.add(plantilla);
            } while (cursor.moveToNext());
        }
        datos.finalizar();

        return listaPlantillas;
    }

    /**
     * Returns every template whose filename equals the argument. The column is not unique, so the
     * list can hold several entries. A null filename becomes the literal text "null" through
     * String.valueOf.
     */
    public static ArrayList<Plantilla> getTemplateByFilename(Context ctx, String filename) {
        Log.w(BorradoresBdHelper.class.getName(), "getTemplateByFilename inicio");
        DataBaseHelper db = DataBaseHelper.getInstance(ctx);
        String datosWhere = String.valueOf(filename);
        String camposWhere = COLUMN_FILENAME;

        CursorObject datos = db.selectWhere(NOMBRE_TABLA_PLANTILLAS, camposWhere, new String[]{datosWhere}, true);
        Cursor cursor = datos.getCursor();
        ArrayList<Plantilla> plantillas = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                String nombre = cursor.getString(cursor.getColumnIndex(COLUMN_NOMBRE));
                String filename_ = cursor.getString(cursor.getColumnIndex(COLUMN_FILENAME));
                String idTipoFirma = cursor.getString(cursor.getColumnIndex(COLUMN_ID_TIPO_FIRMA));
                long fechaAct = Long.parseLong(cursor.getString(cursor.getColumnIndex(COLUMN_FECHA_ACT)));

                Plantilla plantilla = new Plantilla(id,nombre,filename_,idTipoFirma,fechaAct);

                plantillas.add(plantilla);
            } while (cursor.moveToNext());
        }
        datos.finalizar();

        return plantillas;
    }

    /**
     * Starts from all local ids and removes each id found on the server, leaving the local-only
     * ones. For example, local {1,2,3} and server {2} leave {1,3}, so both files and rows are
     * deleted and the method returns 2.
     */
    public static int deleteItemsNotOnServer(Context ctx, GeneralData gd, ArrayList<Plantilla> server_items) {
        Log.w(PlantillasBdHelper.class.getName(), "deleteDocsNotOnServer inicio");
        //borrar de list_all_on_bd todas las que estan en list_all_on_server
        ArrayList<Integer> list_all_on_bd = getIdsFromBD(ctx);
        for (Plantilla doc : server_items) {
            // Boxing to Integer makes this call remove(Object), which matches by value. An int
            // argument would instead remove by list index.
            list_all_on_bd.remove(Integer.valueOf(doc.getId()));
        }

        int numborrados = 0;
        //borrar de list_all_on_bd (las que quedan, int id) si existe en bd
        for (Integer id : list_all_on_bd) {
            // A null result, when the row is gone or could not be read, skips the delete and
            // leaves the count unchanged.
            Plantilla elem = getFromBD(id, ctx);
            if(elem != null){
                // The file path is the templates directory joined directly to the stored filename.
                // The file is deleted before its row.
                FilesManager.delete(FilesManager.getPathTemplates(gd) + elem.getFilename());
                deletePlantilla(ctx, id.toString());
                numborrados++;
            }
        }
        return numborrados;
    }
    /**
     * Reads the id column of every row as an int. A null cursor gives an empty list.
     */
    private static ArrayList<Integer> getIdsFromBD(Context ctx) {
        Log.w(DocumentsBdHelper.class.getName(), "getIdsFromBD inicio");
        CursorObject datos = DataBaseHelper.getInstance(ctx).selectTodos(NOMBRE_TABLA_PLANTILLAS);
        Cursor cursor = datos.getCursor();
        ArrayList<Integer> list_id = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                list_id.add(id);
            } while (cursor.moveToNext());
        }
        datos.finalizar();

        return list_id;
    }
    /**
     * Returns the first row whose id matches, or null when none matches. Any exception, including
     * a fechaact parse failure, is logged and also returns null. The finally block releases the
     * cursor in every case.
     */
    private static Plantilla getFromBD(int id, Context ctx) {
        DataBaseHelper db = DataBaseHelper.getInstance(ctx);
        String datosWhere = String.valueOf(id);
        String camposWhere = COLUMN_ID;

        CursorObject datos = db.selectWhere(getNombreTabla(), camposWhere, new String[]{datosWhere}, true);
        Plantilla plantilla = null;
        try {
            Cursor cursor = datos.getCursor();

            if (cursor != null && cursor.moveToFirst()) {
                String id_ = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                String nombre = cursor.getString(cursor.getColumnIndex(COLUMN_NOMBRE));
                String filename = cursor.getString(cursor.getColumnIndex(COLUMN_FILENAME));
                String idTipoFirma = cursor.getString(cursor.getColumnIndex(COLUMN_ID_TIPO_FIRMA));
                long fechaAct = Long.parseLong(cursor.getString(cursor.getColumnIndex(COLUMN_FECHA_ACT)));
                plantilla = new Plantilla(id_, nombre, filename, idTipoFirma, fechaAct);
            }
        } catch (Exception e) {
            Log.w(DocumentsBdHelper.class.getName(), "Error getDocFromBd " + e.getMessage());
        } finally {
            datos.finalizar();
        }

        return plantilla;
    }

    public static String getNombreTabla() {
        return NOMBRE_TABLA_PLANTILLAS;
    }
    public static String getQueryCreacionTabla() { return QUERY_CREACION_TABLA_PLANTILLAS; }


    // Constantes
    // Columnas de la tabla
    private final static String NOMBRE_TABLA_PLANTILLAS = "plantillas";

    /**
     * id is the integer primary key, so a template id occurs at most once in the table.
     */
    private static String COLUMN_ID = "id";
    private static String COLUMN_NOMBRE = "nombre";
    private static String COLUMN_FILENAME = "filename";
    private static String COLUMN_ID_TIPO_FIRMA = "idtipofirma";
    private static String COLUMN_FECHA_ACT = "fechaact";

    // Queries
    private final static String QUERY_CREACION_TABLA_PLANTILLAS = "CREATE table " + NOMBRE_TABLA_PLANTILLAS + " ("
            + COLUMN_ID + " integer primary key,"
            + COLUMN_NOMBRE + " text,"
            + COLUMN_FILENAME + " text,"
            + COLUMN_ID_TIPO_FIRMA + " int,"
            + COLUMN_FECHA_ACT + " INTEGER)";


    /**
     * Writes each template in the response. It removes nothing, so templates missing from the
     * response remain until deleteItemsNotOnServer runs. Returns true when replace reports
     * anything other than -1.
     */
    public boolean updatePlantillas(Context ctx, Response_GetPlantillas getPlantillasResponse) {
        ArrayList<Plantilla> listaPlantillas = getPlantillasResponse.getPlantillas();
        ArrayList<ContentValues> list_elements = new ArrayList<>();
        for (Plantilla elem : listaPlantillas) {
            ContentValues datos = new ContentValues();

            datos.put(COLUMN_ID,elem.getId());
            datos.put(COLUMN_NOMBRE,elem.getNombre());
            datos.put(COLUMN_FILENAME,elem.getFilename());
            datos.put(COLUMN_ID_TIPO_FIRMA,elem.getIdTipoFirma());
            // The readers parse this column with Long.parseLong, so the stored value must be a
            // plain decimal number or later reads fail.
            datos.put(COLUMN_FECHA_ACT,elem.getSFechaAct());

            list_elements.add(datos);
        }

        long idIns = DataBaseHelper.getInstance(ctx).replace(getNombreTabla(),list_elements);
        return idIns != -1;
    }

}
