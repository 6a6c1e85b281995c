/*
 * Reports one access record to the sync service through the SetAccessRecords SOAP method.
 * setAccessRecords pairs ten parameter names with string values taken from the stored preferences,
 * the shared date constant and the Acceso fields. It posts them to the endpoint read from the
 * local database and returns a Response_SetAccessRecords holding either the parsed reply or the
 * caught error.
 */
package com.mobile.biosign.comm;

import android.content.Context;

import com.mobile.biosign.data.Acceso;
import com.mobile.biosign.data.EndPointsEmpresa;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.helpers.databasehelpers.EndpointsSyncBdHelper;

import org.ksoap2.serialization.SoapObject;

public class Request_SetAccessRecords {

	private final String PAGE = "SyncDevicesService.asmx";
    private final String METHOD_NAME_SET_ACCESS_RECORDS = "SetAccessRecords";
    private final String NAMESPACE = "http://3gsmsync.movilfirma.com/";
    /**
     * The credential names here are emp, user and pass, unlike the codEmpresa, usuario and
     * password used by the other requests in this package.
     */
    private final String REQUEST_PARAM_EMP = "emp";
    private final String REQUEST_PARAM_USER = "user";
    private final String REQUEST_PARAM_PASS = "pass";
    private final String REQUEST_PARAM_DATE = "date";
    private final String REQUEST_PARAM_ACCESO_ID_ACCESO = "idAcceso";
    private final String REQUEST_PARAM_ACCESO_ID_DOC = "idDocumentoA";
    private final String REQUEST_PARAM_ACCESO_ID_EMPRESA = "idEmpresaA";
    private final String REQUEST_PARAM_ACCESO_ID_USUARIO = "idUsuarioA";
    private final String REQUEST_PARAM_ACCESO_FECHA_ACCESO = "fechaAccesoA";
    private final String REQUEST_PARAM_IDIOMA = "idioma";

    public Response_SetAccessRecords setAccessRecords(Acceso acceso, Preferencias preferencias, Context context) {
    	
    	Response_SetAccessRecords response = new Response_SetAccessRecords();
        EndPointsEmpresa endPoints = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(context);
    	
    	String[] paramNames = {REQUEST_PARAM_EMP,
				REQUEST_PARAM_USER,
				REQUEST_PARAM_PASS,
				REQUEST_PARAM_DATE,
				REQUEST_PARAM_ACCESO_ID_ACCESO,
				REQUEST_PARAM_ACCESO_ID_DOC,
				REQUEST_PARAM_ACCESO_ID_EMPRESA,
				REQUEST_PARAM_ACCESO_ID_USUARIO,
				REQUEST_PARAM_ACCESO_FECHA_ACCESO,
				REQUEST_PARAM_IDIOMA};
        
        // This is a String array in paramNames order, so every Acceso getter used here must return
        // a String.
        String[] paramValues = {preferencias.getCodigo(),
				preferencias.getLogin(),
				preferencias.getEncryptedPass(),
				Global.DATE,
				acceso.getId(),
				acceso.getIdDocumento(),
				acceso.getIdEmpresa(),
				acceso.getIdUsuario(),
				acceso.getFechaAcceso(),
		preferencias.getIdioma()};
        
        // Uses the WSRequest constructor that takes no progress dialog.
        WSRequest request = new WSRequest(NAMESPACE, endPoints.getEpSyncDevices(), METHOD_NAME_SET_ACCESS_RECORDS, PAGE, paramNames, paramValues);
		// Failures of the call or of processResponse are stored on the response, not thrown.
		try {
			SoapObject soapResponse = request.call();

			response.processResponse(soapResponse);
		} catch (Exception e) {
			response.setError(e);
		}
        return response;
	}
}
