/*
 * Fetches templates from the sync devices service and returns them wrapped in a response object.
 * It authenticates with company code, login and encrypted password from the global preferences,
 * and sends the shared date and the language. The request goes to the locally stored sync
 * endpoint.
 */
package com.mobile.biosign.comm;

import android.content.Context;

import com.mobile.biosign.data.EndPointsEmpresa;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.helpers.databasehelpers.EndpointsSyncBdHelper;

public class Request_GetPlantillas {

    private final String PAGE = "SyncDevicesService.asmx";
    private final String METHOD_NAME_GET_GENERAL_DATA = "GetPlantillas";
    private final String NAMESPACE = "http://docservice.example/";
    private final String REQUEST_PARAM_CODE = "emp";
    private final String REQUEST_PARAM_USER = "user";
    private final String REQUEST_PARAM_PASS = "pass";
    private final String REQUEST_PARAM_DATE = "date";
    private final String REQUEST_PARAM_IDIOMA = "idioma";

    public Response_GetPlantillas getPlantillas(Context context)
    {
        Response_GetPlantillas response = new Response_GetPlantillas();
        EndPointsEmpresa endPointsEmpresa = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(context);
        String url = endPointsEmpresa.getEpSyncDevices();
        Preferencias preferencias = Global.getPreferencias(context);
        String[] nombreParametros = {
                REQUEST_PARAM_CODE,
                REQUEST_PARAM_USER,
                REQUEST_PARAM_PASS,
                REQUEST_PARAM_DATE,
                REQUEST_PARAM_IDIOMA,
        };
        // Five values are aligned by index with the five names; the trailing comma in the names
        // array adds no element.
        String[] valoresParametros = {
                preferencias.getCodigo(),
                preferencias.getLogin(),
                preferencias.getEncryptedPass(),
                Global.DATE,
                preferencias.getIdioma()
        };
        WSRequest request = new WSRequest(NAMESPACE, url, METHOD_NAME_GET_GENERAL_DATA, PAGE, nombreParametros, valoresParametros);
        try
        {
            response.processResponse(request.call());
        }
        catch (Exception e)
        {
            // Errors are stored on the response and it is returned anyway, so callers must check
            // it before using any templates.
            response.setError(e);
        }
        return response;
    }
}
