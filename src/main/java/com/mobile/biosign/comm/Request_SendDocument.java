/*
 * Uploads a document file to the sync web service over SOAP, sending its bytes as Base64 together
 * with the stored user credentials, the document's titles and type and a recipient email.
 * sendDocument chooses between two paths by the draft flag: sendDocumentLocal calls the
 * SendDocument method, and sendDocumentServidor calls SendDraft, which drops the creation date and
 * external id and adds the document's internal id. Both load the service endpoint from the local
 * database on every call and return a Response_SendDocument, storing read and call failures on
 * that response rather than throwing them.
 */
package com.mobile.biosign.comm;

import android.app.ProgressDialog;
import android.content.Context;

import com.mobile.biosign.data.Documento;
import com.mobile.biosign.data.EndPointsEmpresa;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.errors.DocumentReadException;
import com.mobile.biosign.errors.InvalidFilenameException;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.helpers.FilesManager;
import com.mobile.biosign.helpers.databasehelpers.EndpointsSyncBdHelper;

import java.io.File;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Request_SendDocument {

    private final String PAGE = "SyncDevicesService.asmx";
    private final String METHOD_NAME_SEND_DOCUMENT = "SendDocument";
    private final String METHOD_NAME_SEND_DRAFT = "SendDraft";
    private final String NAMESPACE = "http://3gsmsync.movilfirma.com/";
    /**
     * These are the wire names the service expects. Each method pairs its paramNames array with
     * its paramValues array by index, so the two arrays must change together.
     */
    private final String REQUEST_PARAM_EMP = "codEmpresa";
    private final String REQUEST_PARAM_USER = "usuario";
    private final String REQUEST_PARAM_PASS = "password";
    private final String REQUEST_PARAM_TITULO_1 = "titulo1";
    private final String REQUEST_PARAM_TITULO_2 = "titulo2";
    private final String REQUEST_PARAM_EMAIL = "mailDestino";
    private final String REQUEST_PARAM_NOMBRE_FICHERO = "nombreFichero";
    private final String REQUEST_PARAM_ID_TIPO_DOCUMENTO = "idTipoDocumento";
    private final String REQUEST_PARAM_FICHERO = "fichero";
    private final String REQUEST_PARAM_DATE = "date";
    private final String REQUEST_PARAM_DATE_CREACION = "fechaCreacion";
    private final String REQUEST_PARAM_ID_EXTERNO = "idExterno";
    private final String REQUEST_PARAM_IDIOMA = "idioma";
    private final String REQUEST_PARAM_ID_BORRADOR = "idFichero";

    /**
     * Sends the document through SendDocument. If the file cannot be read, the response carries a
     * DocumentReadException and no request is made. The file name sent is the display name plus
     * ".pdf", so a display name of "Contrato" goes out as "Contrato.pdf".
     */
    public Response_SendDocument sendDocumentLocal(Documento documento, String email, File file, String nombreFichero, ProgressDialog progress, GeneralData generalData, Preferencias preferencias, Context context) {
        byte[] bytesFichero = null;
        Response_SendDocument response = new Response_SendDocument();
        EndPointsEmpresa endPoints = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(context);
        // Set only after readFile returns, which keeps the Base64 step below from running on a
        // null byte array.
        boolean leido = false;

        // Thirteen names. The fechaCreacion and idExterno entries receive empty strings in
        // paramValues.
        String[] paramNames = {REQUEST_PARAM_EMP,
                REQUEST_PARAM_USER,
                REQUEST_PARAM_PASS,
                REQUEST_PARAM_TITULO_1,
                REQUEST_PARAM_TITULO_2,
                REQUEST_PARAM_EMAIL,
                REQUEST_PARAM_NOMBRE_FICHERO,
                REQUEST_PARAM_ID_TIPO_DOCUMENTO,
                REQUEST_PARAM_FICHERO,
                REQUEST_PARAM_DATE,
                REQUEST_PARAM_DATE_CREACION,
                REQUEST_PARAM_ID_EXTERNO,
                REQUEST_PARAM_IDIOMA};
        try {
            bytesFichero = FilesManager.readFile(file);
            leido = true;
        } catch (Exception e) {
            response.setError(new DocumentReadException());
        }

        if (leido) {
            // Values follow the order of paramNames. The file bytes are wrapped in a SOAP-encoded
            // base64 primitive so they travel as binary content rather than as a plain string
            // parameter.
            Object[] paramValues = {preferencias.getCodigo(),
                    preferencias.getLogin(),
                    preferencias.getEncryptedPass(),
                    documento.getTitulo1(),
                    documento.getTitulo2(),
                    email,
                    documento.getFileDisplayName() + ".pdf",
                    documento.getIdTipoDocumento(),
                    new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64.encode(bytesFichero)),
                    Global.DATE,
                    "",
                    "",
                    preferencias.getIdioma()};

            // The endpoint URL comes from the database lookup above, and the progress dialog is
            // handed to WSRequest.
            WSRequest request = new WSRequest(NAMESPACE, endPoints.getEpSyncDevices(), METHOD_NAME_SEND_DOCUMENT, PAGE, paramNames, paramValues, progress);
            // Exceptions from the call or from parsing are recorded with setError, so callers
            // inspect the returned response instead of catching.
            try {
                SoapObject soapResponse = request.call();
                response.processResponse(soapResponse);
            } catch (Exception e) {
                response.setError(e);
            }
        }
        return response;
    }

    /**
     * Sends the document through SendDraft and adds the document's internal id under idFichero.
     * Read failures are handled the same way as in sendDocumentLocal.
     */
    public Response_SendDocument sendDocumentServidor(Documento documento, String email, File file, String nombreFichero, ProgressDialog progress, GeneralData generalData, Preferencias preferencias, Context context) {
        byte[] bytesFichero = null;
        Response_SendDocument response = new Response_SendDocument();
        EndPointsEmpresa endPoints = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(context);
        boolean leido = false;

        // Twelve names, with no fechaCreacion or idExterno. Here idioma comes before idFichero,
        // matching the value order below.
        String[] paramNames = {
                REQUEST_PARAM_EMP,
                REQUEST_PARAM_USER,
                REQUEST_PARAM_PASS,
                REQUEST_PARAM_TITULO_1,
                REQUEST_PARAM_TITULO_2,
                REQUEST_PARAM_EMAIL,
                REQUEST_PARAM_NOMBRE_FICHERO,
                REQUEST_PARAM_ID_TIPO_DOCUMENTO,
                REQUEST_PARAM_FICHERO,
                REQUEST_PARAM_DATE,
                REQUEST_PARAM_IDIOMA,
                REQUEST_PARAM_ID_BORRADOR
        };

        try {
            file.getName();
        } catch (Exception e) {
            response.setError(new InvalidFilenameException());
        }

        try {
            bytesFichero = FilesManager.readFile(file);
            leido = true;
        } catch (Exception e) {
            response.setError(new DocumentReadException());
        }

        if (leido) {
            // Values follow the order of paramNames. The last one, getIdInt, fills idFichero.
            Object[] paramValues = {preferencias.getCodigo(),
                    preferencias.getLogin(),
                    preferencias.getEncryptedPass(),
                    documento.getTitulo1(),
                    documento.getTitulo2(),
                    email,
                    documento.getFileDisplayName() + ".pdf",
                    documento.getIdTipoDocumento(),
                    new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64.encode(bytesFichero)),
                    Global.DATE,
                    preferencias.getIdioma(),
                    documento.getIdInt()};

            WSRequest request = new WSRequest(NAMESPACE, endPoints.getEpSyncDevices(), METHOD_NAME_SEND_DRAFT, PAGE, paramNames, paramValues, progress);
            try {
                SoapObject soapResponse = request.call();
                response.processResponse(soapResponse);
            } catch (Exception e) {
                response.setError(e);
            }

        }
        return response;
    }

    /**
     * Routes on usar_borrador: true uses the draft call and false uses the plain one. The flag is
     * a Boolean object, so a null value throws NullPointerException on unboxing instead of picking
     * a path.
     */
    public Response_SendDocument sendDocument(Documento documento, String email, File file, String nombreFichero, ProgressDialog progress, GeneralData generalData, Preferencias preferencias, Boolean usar_borrador, Context context){
        if (usar_borrador){
            return sendDocumentServidor(documento, email, file, nombreFichero, progress, generalData, preferencias, context);
        } else {
            return sendDocumentLocal(documento, email, file, nombreFichero,progress, generalData, preferencias, context);
        }
    }
}
