/*
 * Requests the company's endpoint addresses for the stored short code, e-mail and PIN, and returns
 * them in a response object. Unlike the other requests, it does not read locally stored endpoints;
 * it calls the fixed configuration URL in Global.URL_GET_CONFIG.
 */
package com.mobile.biosign.comm;

import android.content.Context;

import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.helpers.VersionHelper;

import java.io.IOException;

public class Request_GetEndPointsEmpresa {

    private final String PAGE = "FirmaSaasCFGServices.asmx";
    private final String METHOD_NAME_GET_DIRECCIONES = "GetDireccionesFromShortCodeV2";
    private final String NAMESPACE = "http://docservice.example/";
    private final String REQUEST_PARAM_COD_CORTO = "codigoCorto";
    private final String REQUEST_PARAM_MAIL = "mailDestinatario";
    private final String REQUEST_PARAM_PIN = "pin";
    private final String REQUEST_PARAM_DATE = "date";
    private final String REQUEST_PARAM_IDIOMA = "idioma";
    private final String REQUEST_PARAM_VERSION = "version";

    public Response_GetEndPointsEmpresa getEndPointsEmpresa(Context context) {
        Response_GetEndPointsEmpresa response = new Response_GetEndPointsEmpresa();
        Preferencias preferencias = Global.getPreferencias(context);
        // Five names are sent in this order; the e-mail comes first here, so the values below
        // start with the e-mail as well.
        String[] nombreParametros = {
                REQUEST_PARAM_MAIL,
                REQUEST_PARAM_COD_CORTO,
                REQUEST_PARAM_PIN,
                REQUEST_PARAM_DATE,
                REQUEST_PARAM_VERSION
        };
        String[] valoresParametros = {
                preferencias.geteMail(),
                preferencias.getCodCorto(),
                preferencias.getPin(),
                Global.DATE,
                VersionHelper.getVersion(context)

        };
        WSRequest request = new WSRequest(NAMESPACE, Global.URL_GET_CONFIG, METHOD_NAME_GET_DIRECCIONES, PAGE, nombreParametros, valoresParametros);
        try {
            response.processResponse(request.call());
        } catch (IOException ioe) {
            response.setError(ioe);
        } catch (Exception e) {
            response.setError(e);
        }
        return response;
    }


}
