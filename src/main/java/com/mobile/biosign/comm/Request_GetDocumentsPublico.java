/*
 * Retrieves the document list from the public sync service for a user identified by short code,
 * e-mail and PIN rather than by login and password. The base URL is the locally stored sync
 * devices endpoint, while PAGE selects the public service file. The request also sends the shared
 * date, the language and the app version from VersionHelper.
 */
package com.mobile.biosign.comm;

import android.content.Context;

import com.mobile.biosign.data.EndPointsEmpresa;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.helpers.VersionHelper;
import com.mobile.biosign.helpers.databasehelpers.EndpointsSyncBdHelper;

public class Request_GetDocumentsPublico {

    private final String PAGE = "SyncDevicesServicePublico.asmx";
    private final String METHOD_NAME_GET_DOCUMENTS = "GetDocumentsV2";
    private final String NAMESPACE = "http://docservice.example/";
    private final String REQUEST_PARAM_CODIGO_CORTO = "codigoCorto";
    private final String REQUEST_PARAM_EMAIL = "eMail";
    private final String REQUEST_PARAM_PIN = "PIN";
    private final String REQUEST_PARAM_DATE = "date";
    private final String REQUEST_PARAM_IDIOMA = "idioma";
    private final String REQUEST_PARAM_VERSION = "version";

    public Response_GetDocumentsPublico getDocumentos(Context context) {
        Response_GetDocumentsPublico response = new Response_GetDocumentsPublico();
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
        // Order matters: each value is sent under the name at the same index, so codCorto pairs
        // with codigoCorto, eMail with eMail, and the PIN with PIN.
        String[] valoresParametros = {
                preferencias.getCodCorto(),
                preferencias.geteMail(),
                preferencias.getPin(),
                Global.DATE,
                preferencias.getIdioma(),
                VersionHelper.getVersion(context)
        };
        WSRequest request = new WSRequest(NAMESPACE, url, METHOD_NAME_GET_DOCUMENTS, PAGE, nombreParametros, valoresParametros);
        try
        {
            response.processResponse(request.call());
        }
        catch (Exception e)
        {
            // Exceptions from the call or from parsing are recorded on the response; ones thrown
            // while reading endpoints or preferences above propagate to the caller.
            response.setError(e);
        }
        return response;
    }
}
