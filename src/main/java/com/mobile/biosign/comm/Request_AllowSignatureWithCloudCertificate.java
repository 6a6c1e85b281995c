/*
 * Asks the server to allow electronic signing of one document with a cloud certificate, and wraps
 * the outcome in a response object. The URL comes from the locally stored company endpoints, and
 * the credentials and language come from the passed preferences. A WSRequest is built from
 * parallel arrays of names and values.
 */
package com.mobile.biosign.comm;

import android.content.Context;

import com.mobile.biosign.data.Documento;
import com.mobile.biosign.data.EndPointsEmpresa;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.helpers.VersionHelper;
import com.mobile.biosign.helpers.databasehelpers.EndpointsSyncBdHelper;

public class Request_AllowSignatureWithCloudCertificate {

    private final String PAGE = "3GSMelectronicFrontend.asmx";
    private final String METHOD_NAME_ALLOW_ELECTRONIC_SIGNATURE = "allowDocumentElectronicSignatureV2";
    private final String NAMESPACE = "http://tempuri.org/";
    private final String REQUEST_PARAM_EMP = "codigoEmpresa";
    private final String REQUEST_PARAM_USER = "login";
    private final String REQUEST_PARAM_PASS = "password";
    private final String REQUEST_PARAM_DATE = "date";
    private final String REQUEST_PARAM_IDIOMA = "idioma";
    private final String REQUEST_PARAM_ID_DOCUMENTO = "idDocumento";
    private final String REQUEST_PARAM_PASSWORD_CERTIFICADO = "passwordCertificado";
    private final String REQUEST_PARAM_PROVIDER = "provider";
    private final String REQUEST_PARAM_VERSION = "version";

    public Response_AllowSignatureWithCloudCertificate AllowSignatureWithCloudCertificate(Documento documento, String PasswordCertificado, String provider, Preferencias preferencias, Context context) {

        Response_AllowSignatureWithCloudCertificate response = new Response_AllowSignatureWithCloudCertificate();
        // Lookups before the try block are unguarded, so an exception raised here reaches the
        // caller instead of the response.
        EndPointsEmpresa endPointsEmpresa = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(context);
        String url = endPointsEmpresa.getEpFirmaElectronica();
        String[] nombreParametros = {
                REQUEST_PARAM_EMP,
                REQUEST_PARAM_USER,
                REQUEST_PARAM_PASS,
                REQUEST_PARAM_DATE,
                REQUEST_PARAM_IDIOMA,
                REQUEST_PARAM_ID_DOCUMENTO,
                REQUEST_PARAM_PASSWORD_CERTIFICADO,
                REQUEST_PARAM_PROVIDER,
                REQUEST_PARAM_VERSION
        };
        // Values are matched to the names above by index, so both arrays must be reordered
        // together. Because this is an Object array, it passes the getIdInt result without
        // converting it to a String.
        Object[] valoresParametros = {
                preferencias.getCodigo(),
                preferencias.getLogin(),
                preferencias.getEncryptedPass(),
                Global.DATE,
                preferencias.getIdioma(),
                documento.getIdInt(),
                PasswordCertificado,
                provider,
                VersionHelper.getVersion(context)
        };
        WSRequest request = new WSRequest(NAMESPACE, url, METHOD_NAME_ALLOW_ELECTRONIC_SIGNATURE, PAGE, nombreParametros, valoresParametros);
        try
        {
            response.processResponse(request.call());
        }
        catch (Exception e)
        {
            // Exceptions from call or processResponse are stored on the response, so callers check
            // it for an error instead of catching one.
            response.setError(e);
        }
        return response;
    }
}
