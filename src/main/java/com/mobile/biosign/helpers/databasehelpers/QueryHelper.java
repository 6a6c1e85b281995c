/*
 * Gathers the SQL used to manage the app's eight local tables, taking each table's name and CREATE
 * statement from its helper class. It builds creation statements, drop statements and existence
 * checks against sqlite_master from one shared list of table names. It also names a smaller set of
 * key tables. Adding a table means adding it both to getTableCreationQueries and to getTableNames.
 */
package com.mobile.biosign.helpers.databasehelpers;

import java.util.ArrayList;

public class QueryHelper {

    /**
     * The statements follow the same table order as getTableNames, and they are returned in that
     * order.
     */
    public ArrayList<String> getTableCreationQueries(){
        ArrayList<String> queries = new ArrayList<>();
        queries.add(DocumentsBdHelper.getQueryCreacionTabla());
        queries.add(AccesosBDHelper.getQueryCreacionTabla());
        queries.add(GeneralDataBdHelper.getQueryCreacionTabla());
        queries.add(DocTypesBdHelper.getQueryCreacionTabla());
        queries.add(EndpointsSyncBdHelper.getQueryCreacionTabla());
        queries.add(BorradoresBdHelper.getQueryCreacionTabla());
        queries.add(PlantillasBdHelper.getQueryCreacionTabla());
        queries.add(PendingSignaturesBDHelper.getQueryCreacionTabla());
        return queries;
    }

    /**
     * Each statement uses "if exists", so dropping a table that was never created does not fail.
     */
    public ArrayList<String> getTableDropQueries(){
        ArrayList<String> queries = new ArrayList<>();
        ArrayList<String> tableNames = getTableNames();
        for (String tName : tableNames) {
            queries.add(getDropQuery(tName));
        }
        return queries;
    }

    static ArrayList<String> getTableNames() {
        ArrayList<String> queries = new ArrayList<>();
        queries.add(DocumentsBdHelper.getNombreTabla());
        queries.add(AccesosBDHelper.getNombreTabla());
        queries.add(GeneralDataBdHelper.getNombreTabla());
        queries.add(DocTypesBdHelper.getNombreTabla());
        queries.add(EndpointsSyncBdHelper.getNombreTabla());
        queries.add(BorradoresBdHelper.getNombreTabla());
        queries.add(PlantillasBdHelper.getNombreTabla());
        queries.add(PendingSignaturesBDHelper.getNombreTabla());

        return queries;
    }

    private String getDropQuery(String tName) {
        return "drop table if exists " + tName;
    }

    /**
     * Each query returns one row when the named table exists and no rows when it does not, one
     * query per table in getTableNames order.
     */
    public ArrayList<String> getTableExistenceQueries() {
        ArrayList<String> queries = new ArrayList<>();
        ArrayList<String> tableNames = getTableNames();
        for (String tName : tableNames) {
            queries.add(getExistenceQuery(tName));
        }
        return queries;
    }

    private String getExistenceQuery(String tName) {
        // The table name is placed inside single quotes in the SQL text, so names must not contain
        // a quote.
        return "SELECT name FROM sqlite_master WHERE type='table' AND name='" + tName + "'";
    }


    /**
     * Devuelve las tablas consideradas clave.
     */
    public static ArrayList<String> getKeyTableNames() {
        // Three of the eight tables from getTableNames: general data, document types and sync
        // endpoints.
        ArrayList<String> list_names = new ArrayList<>();
        list_names.add(GeneralDataBdHelper.getNombreTabla());
        list_names.add(DocTypesBdHelper.getNombreTabla());
        list_names.add(EndpointsSyncBdHelper.getNombreTabla());
        return list_names;
    }
}
