/*
 * Retrieves document types together with their signing details from the sync devices service.
 * Credentials are company code, login and encrypted password from the global preferences. The
 * request also carries the shared date, the language and the app version, and goes to the sync
 * endpoint read from the local database. The result, or the error, comes back in a response
 * object.
 */
package com.mobile.biosign.comm;

import android.content.Context;

import com.mobile.biosign.data.EndPointsEmpresa;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.helpers.VersionHelper;
import com.mobile.biosign.helpers.databasehelpers.EndpointsSyncBdHelper;

public class Request_GetTiposDocumento {

    private final String PAGE = "SyncDevicesService.asmx";
    private final String METHOD_NAME_GET_TIPOS_DOCUMENTO = "GetDocumentTypesAndSignDetailsV2";
    private final String NAMESPACE = "http://docservice.example/";
    private final String REQUEST_PARAM_CODE = "emp";
    private final String REQUEST_PARAM_USER = "user";
    private final String REQUEST_PARAM_PASS = "pass";
    private final String REQUEST_PARAM_DATE = "date";
    private final String REQUEST_PARAM_IDIOMA = "idioma";
    private final String REQUEST_PARAM_VERSION = "version";

    public Response_GetTiposDocumento getTiposDocumento(Context context)
    {
        Response_GetTiposDocumento response = new Response_GetTiposDocumento();
        EndPointsEmpresa endPointsEmpresa = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(context);
        String url = endPointsEmpresa.getEpSyncDevices();
        Preferencias preferencias = Global.getPreferencias(context);
        String[] nombreParametros = {
                REQUEST_PARAM_CODE,
                REQUEST_PARAM_USER,
                REQUEST_PARAM_PASS,
                REQUEST_PARAM_DATE,
                REQUEST_PARAM_IDIOMA,
                REQUEST_PARAM_VERSION
        };
        // The app version is last in both arrays, so names and values stay aligned index by index
        // across all six entries.
        String[] valoresParametros = {
                preferencias.getCodigo(),
                preferencias.getLogin(),
                preferencias.getEncryptedPass(),
                Global.DATE,
                preferencias.getIdioma(),
                VersionHelper.getVersion(context)
        };
        WSRequest request = new WSRequest(NAMESPACE, url, METHOD_NAME_GET_TIPOS_DOCUMENTO, PAGE, nombreParametros, valoresParametros);
        try
        {
            response.processResponse(request.call());
        }
        catch (Exception e)
        {
            // Any exception from the call or from processResponse lands on the response; the
            // method itself does not throw for those.
            response.setError(e);
        }
        return response;
    }
}
