/*
 * Loads general data from the public sync service for a user identified by short code, e-mail and
 * PIN. It builds the request from the locally stored sync devices URL, the public page and the
 * preferences held by Global. It adds the shared date, the language and the app version, and
 * returns a response holding either the parsed result or the error.
 */
package com.mobile.biosign.comm;

import android.content.Context;

import com.mobile.biosign.data.EndPointsEmpresa;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.helpers.VersionHelper;
import com.mobile.biosign.helpers.databasehelpers.EndpointsSyncBdHelper;

public class Request_GetGeneralDataPublico {

    private final String PAGE = "SyncDevicesServicePublico.asmx";
    private final String METHOD_NAME_GET_GENERAL_DATA = "GetGeneralDataV2";
    private final String NAMESPACE = "http://docservice.example/";
    private final String REQUEST_PARAM_CODIGO_CORTO = "codigoCorto";
    private final String REQUEST_PARAM_EMAIL = "eMail";
    private final String REQUEST_PARAM_PIN = "PIN";
    private final String REQUEST_PARAM_DATE = "date";
    private final String REQUEST_PARAM_IDIOMA = "idioma";
    private final String REQUEST_PARAM_VERSION = "version";

    public Response_GetGeneralDataPublico getGeneralDataPublico(Context context) {
        Response_GetGeneralDataPublico response = new Response_GetGeneralDataPublico();
        EndPointsEmpresa endPointsEmpresa = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(context);
        String url = endPointsEmpresa.getEpSyncDevices();
        Preferencias preferencias = Global.getPreferencias(context);
        String[] nombreParametros = {
                REQUEST_PARAM_CODIGO_CORTO,
                REQUEST_PARAM_EMAIL,
                REQUEST_PARAM_PIN,
                REQUEST_PARAM_DATE,
                REQUEST_PARAM_IDIOMA,
                REQUEST_PARAM_VERSION
        };
        // Kept in the same order as the names (short code, e-mail, PIN, date, language, version);
        // a mismatch would send values under the wrong names.
        String[] valoresParametros = {
                preferencias.getCodCorto(),
                preferencias.geteMail(),
                preferencias.getPin(),
                Global.DATE,
                preferencias.getIdioma(),
                VersionHelper.getVersion(context)
        };
        WSRequest request = new WSRequest(NAMESPACE, url, METHOD_NAME_GET_GENERAL_DATA, PAGE, nombreParametros, valoresParametros);
        try
        {
            response.processResponse(request.call());
        }
        catch (Exception e)
        {
            // Only the call and processResponse are inside the try, so problems reading endpoints
            // or preferences are thrown to the caller.
            response.setError(e);
        }
        return response;
    }
}
