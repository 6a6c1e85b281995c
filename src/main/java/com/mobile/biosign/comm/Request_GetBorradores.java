/*
 * Fetches the user's drafts from the sync devices service and returns them inside a response
 * object. It reads the locally stored sync endpoint URL and takes company code, login, encrypted
 * password and language from the global preferences. It sends these with the shared date value
 * through a WSRequest.
 */
package com.mobile.biosign.comm;

import android.content.Context;

import com.mobile.biosign.data.EndPointsEmpresa;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.helpers.databasehelpers.EndpointsSyncBdHelper;

public class Request_GetBorradores {

    private final String PAGE = "SyncDevicesService.asmx";
    private final String METHOD_NAME_GET_BORRADORES = "GetDrafts";
    private final String NAMESPACE = "http://docservice.example/";
    private final String REQUEST_PARAM_CODE = "emp";
    private final String REQUEST_PARAM_USER = "user";
    private final String REQUEST_PARAM_PASS = "pass";
    private final String REQUEST_PARAM_DATE = "date";
    private final String REQUEST_PARAM_IDIOMA = "idioma";

    public Response_GetBorradores getBorradores(Context context)
    {
        Response_GetBorradores response = new Response_GetBorradores();
        EndPointsEmpresa endPointsEmpresa = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(context);
        String url = endPointsEmpresa.getEpSyncDevices();
        Preferencias preferencias = Global.getPreferencias(context);
        // The trailing comma is legal Java and adds no element, so this array holds five names,
        // one for each value below at the same index.
        String[] nombreParametros = {
                REQUEST_PARAM_CODE,
                REQUEST_PARAM_USER,
                REQUEST_PARAM_PASS,
                REQUEST_PARAM_DATE,
                REQUEST_PARAM_IDIOMA,
        };
        String[] valoresParametros = {
                preferencias.getCodigo(),
                preferencias.getLogin(),
                preferencias.getEncryptedPass(),
                Global.DATE,
                preferencias.getIdioma()
        };
        WSRequest request = new WSRequest(NAMESPACE, url, METHOD_NAME_GET_BORRADORES, PAGE, nombreParametros, valoresParametros);
        try
        {
            response.processResponse(request.call());
        }
        catch (Exception e)
        {
            // Any failure of the call or of processResponse is kept on the response instead of
            // being thrown.
            response.setError(e);
        }
        return response;
    }
}
