/*
 * Asks the server for the current signature counter value of the selected document. The document
 * id is not passed in but read from the shared Global.documentoSeleccionado, so that field must be
 * set before this call. Credentials, language and version come from the global preferences and
 * VersionHelper, and the request goes to the locally stored sync endpoint.
 */
package com.mobile.biosign.comm;

import android.content.Context;

import com.mobile.biosign.data.EndPointsEmpresa;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.helpers.VersionHelper;
import com.mobile.biosign.helpers.databasehelpers.EndpointsSyncBdHelper;

public class Request_GetValorContadorFirmas {

    private final String PAGE = "SyncDevicesService.asmx";
    private final String METHOD_NAME_GET_VALOR_CONTADOR_FIRMAS_SERVIDOR = "GetCurrentSignV2";
    private final String NAMESPACE = "http://docservice.example/";
    private final String REQUEST_PARAM_CODE = "emp";
    private final String REQUEST_PARAM_USER = "user";
    private final String REQUEST_PARAM_PASS = "pass";
    private final String REQUEST_PARAM_DATE = "date";
    private final String REQUEST_PARAM_DOCUMENT_ID = "idDocument";
    private final String REQUEST_PARAM_IDIOMA = "idioma";
    private final String REQUEST_PARAM_VERSION = "version";

    public Response_GetValorContadorFirma getValorContadorFirmasEnServidor(Context context)
    {
        Response_GetValorContadorFirma response = new Response_GetValorContadorFirma();
        EndPointsEmpresa endPointsEmpresa = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(context);
        String url = endPointsEmpresa.getEpSyncDevices();
        Preferencias preferencias = Global.getPreferencias(context);
        String[] nombreParametros = {
                REQUEST_PARAM_CODE,
                REQUEST_PARAM_USER,
                REQUEST_PARAM_PASS,
                REQUEST_PARAM_DATE,
                REQUEST_PARAM_DOCUMENT_ID,
                REQUEST_PARAM_IDIOMA,
                REQUEST_PARAM_VERSION
        };
        // The id is converted to a String so it fits this String array, and it sits fifth, between
        // date and language, matching idDocument in the names. For example, an id of 42 is sent as
        // "42".
        String[] valoresParametros = {
                preferencias.getCodigo(),
                preferencias.getLogin(),
                preferencias.getEncryptedPass(),
                Global.DATE,
                String.valueOf(Global.documentoSeleccionado.getIdInt()),
                preferencias.getIdioma(),
                VersionHelper.getVersion(context)
        };
        WSRequest request = new WSRequest(NAMESPACE, url, METHOD_NAME_GET_VALOR_CONTADOR_FIRMAS_SERVIDOR, PAGE, nombreParametros, valoresParametros);
        try
        {
            response.processResponse(request.call());
        }
        catch (Exception e)
        {
            // Failures of the call are recorded on the response. If documentoSeleccionado is null,
            // the exception occurs before the try and reaches the caller.
            response.setError(e);
        }
        return response;
    }
}
