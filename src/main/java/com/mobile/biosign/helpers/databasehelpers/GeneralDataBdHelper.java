/*
 * Keeps the company profile (id, name, two titles, template and location flags, corporate colour
 * and logo) in a table that updateData rewrites through replaceWithDrop and getStoredData reads
 * back as a GeneralData. Booleans pass through DataBaseHelper's int conversions in both
 * directions. The table name and creation SQL sit in mutable static fields with setters, so every
 * caller shares whatever was last set.
 */
package com.mobile.biosign.helpers.databasehelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mobile.biosign.data.GeneralData;

public class GeneralDataBdHelper {

    public static String NOMBRE_TABLA_DATOS_EMPRESA = "datos_empresa";
    public static final String COLUMN_ID_EMPRESA = "idempresa";
    public static final String COLUMN_NOMBRE = "nombre";
    public static final String COLUMN_TITULO1 = "titulo1";
    public static final String COLUMN_TITULO2 = "titulo2";
    public static final String COLUMN_TIENE_PLANTILLAS = "tieneplantillas";
    public static final String COLUMN_TIENE_LOCALIZACION = "tienelocalizacion";
    public static final String COLUMN_COLOR_CORPORATIVO = "colorcorporativo";
    public static final String COLUMN_IMAGEN_LOGO = "imagenlogo";

    /**
     * Built once at class initialisation from the table name at that moment, so a later
     * setNombreTablaDatosEmpresa does not change this text; only setQueryCreacionTabla does.
     */
    private static String QUERY_CREACION_TABLA_DATOS_EMPRESA = "create table " + NOMBRE_TABLA_DATOS_EMPRESA  +  " ( "
            + COLUMN_ID_EMPRESA + " int primary key, "
            + COLUMN_NOMBRE + " text not null, "
            + COLUMN_TITULO1 + " text, "
            + COLUMN_TITULO2 + " text, "
            + COLUMN_TIENE_PLANTILLAS + " int, "
            + COLUMN_TIENE_LOCALIZACION + " int, "
            + COLUMN_COLOR_CORPORATIVO + " text, "
            + COLUMN_IMAGEN_LOGO + " text )";

    /**
     * Devuelve el nombre de la tabla.
     * @return String con el nombre.
     */
    public static String getNombreTabla() {
        return NOMBRE_TABLA_DATOS_EMPRESA;
    }

    /**
     * Changes the table name used by getNombreTabla, updateData and getStoredData for all callers,
     * since the field is static.
     */
    public static void setNombreTablaDatosEmpresa(String nombre){
        NOMBRE_TABLA_DATOS_EMPRESA = nombre;
    }

    /**
     * Devuelve la query de creación de la tabla.
     * @return String.
     */
    public static String getQueryCreacionTabla(){
        return QUERY_CREACION_TABLA_DATOS_EMPRESA;
    }

    /**
     * Instance method that overwrites the static query shared by all callers, including later
     * calls to getQueryCreacionTabla.
     */
    public void setQueryCreacionTabla(String query){
        QUERY_CREACION_TABLA_DATOS_EMPRESA = query;
    }

    /**
     * Flags are stored as ints via getIntFromBoolean, and the logo is stored as the string from
     * getImagenLogoAsString. The nombre column is declared not null, so a profile with a null name
     * is rejected by SQLite.
     */
    public static  Boolean updateData(Context context, GeneralData generalData){
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_EMPRESA, generalData.getIdEmpresa());
        values.put(COLUMN_NOMBRE, generalData.getNombre());
        values.put(COLUMN_TITULO1, generalData.getTitulo1());
        values.put(COLUMN_TITULO2, generalData.getTitulo2());
        values.put(COLUMN_TIENE_PLANTILLAS, DataBaseHelper.getIntFromBoolean(generalData.getTienePlantillas()));
        values.put(COLUMN_TIENE_LOCALIZACION, DataBaseHelper.getIntFromBoolean(generalData.getTieneLocalizacion()));
        values.put(COLUMN_COLOR_CORPORATIVO, generalData.getColorCorporativo());
        values.put(COLUMN_IMAGEN_LOGO, generalData.getImagenLogoAsString());

        return DataBaseHelper.getInstance(context).replaceWithDrop(NOMBRE_TABLA_DATOS_EMPRESA, values);
    }

    /**
     * Reads only the first row and returns null when the table is empty or the cursor is null; the
     * two flags come back through getBooleanFromInt.
     */
    public GeneralData getStoredData(Context context){
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);

        CursorObject cursorObject = dbHelper.selectTodos(GeneralDataBdHelper.getNombreTabla());
        Cursor cursor = cursorObject.getCursor();
        GeneralData generalData = null;
        if ((cursor != null) && (cursor.moveToFirst())){
            int idEmpresa = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_EMPRESA));
            String nombre = cursor.getString(cursor.getColumnIndex(COLUMN_NOMBRE));
            String titulo1 = cursor.getString(cursor.getColumnIndex(COLUMN_TITULO1));
            String titulo2 = cursor.getString(cursor.getColumnIndex(COLUMN_TITULO2));
            Boolean tienePlantillas= DataBaseHelper.getBooleanFromInt(cursor.getInt(cursor.getColumnIndex(COLUMN_TIENE_PLANTILLAS)));
            Boolean tieneLocalizacion = DataBaseHelper.getBooleanFromInt(cursor.getInt(cursor.getColumnIndex(COLUMN_TIENE_LOCALIZACION)));
            String colorCorporativo = cursor.getString(cursor.getColumnIndex(COLUMN_COLOR_CORPORATIVO));
            String imagenLogo = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGEN_LOGO));
            generalData = new GeneralData(idEmpresa, nombre, titulo1, titulo2, tienePlantillas, tieneLocalizacion, colorCorporativo, imagenLogo);
        }
        cursorObject.finalizar();
        return generalData;
    }
}
