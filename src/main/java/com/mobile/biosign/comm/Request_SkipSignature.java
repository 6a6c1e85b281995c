/*
 * Asks the sync service to skip one pending signature through the SkipSignatureV2 SOAP method.
 * skipSignature builds eight parameters from the stored credentials and language, the pending
 * signature's document id and order, and the app version. It sends them to the endpoint read from
 * the local database and returns a Response_SkipSignature with the parsed reply or the caught
 * error.
 */
package com.mobile.biosign.comm;

import android.app.ProgressDialog;
import android.content.Context;

import com.mobile.biosign.data.EndPointsEmpresa;
import com.mobile.biosign.data.FirmaPendiente;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.helpers.VersionHelper;
import com.mobile.biosign.helpers.databasehelpers.EndpointsSyncBdHelper;

import org.ksoap2.serialization.SoapObject;

public class Request_SkipSignature {
    
	private final String PAGE = "SyncDevicesService.asmx";
    private final String METHOD_NAME_SKIP_SIGNATURE = "SkipSignatureV2";
    private final String NAMESPACE = "http://3gsmsync.movilfirma.com/";
    private final String REQUEST_PARAM_EMP = "codEmpresa";
    private final String REQUEST_PARAM_USER = "usuario";
    private final String REQUEST_PARAM_PASS = "password";
    private final String REQUEST_PARAM_DATE = "date";
    private final String REQUEST_PARAM_IDIOMA = "idioma";
    private final String REQUEST_PARAM_ID_DOC = "idDoc";
    private final String REQUEST_PARAM_ORDEN = "orden";
    private final String REQUEST_PARAM_VERSION = "version";

    public Response_SkipSignature skipSignature(FirmaPendiente firmaPendiente, ProgressDialog progress, GeneralData informacionGeneral, Preferencias preferencias, Context context) {
    	Response_SkipSignature response = new Response_SkipSignature();
        EndPointsEmpresa endPoints = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(context);
    	
    	String[] paramNames = {REQUEST_PARAM_EMP,
								REQUEST_PARAM_USER,
								REQUEST_PARAM_PASS,
								REQUEST_PARAM_DATE,
								REQUEST_PARAM_IDIOMA,
								REQUEST_PARAM_ID_DOC,
								REQUEST_PARAM_ORDEN,
								REQUEST_PARAM_VERSION};
    	
    	// The order is sent with an "f" prefix, so order 2 goes out as "f2". The version is the
    	// string form of what VersionHelper returns for this context.
    	Object[] paramValues = {preferencias.getCodigo(),
				preferencias.getLogin(),
				preferencias.getEncryptedPass(),
				Global.DATE,
				preferencias.getIdioma(),
				firmaPendiente.getIdDoc(),
				"f"+firmaPendiente.getOrden(),
		VersionHelper.getVersion(context).toString()};
    	
    	// The progress dialog is passed through to WSRequest.
    	WSRequest request = new WSRequest(NAMESPACE, endPoints.getEpSyncDevices(), METHOD_NAME_SKIP_SIGNATURE, PAGE, paramNames, paramValues, progress);
		// Any exception from the call or from parsing ends up in response.setError.
		try {
			SoapObject soapResponse = request.call();

			response.processResponse(soapResponse);
		} catch (Exception e) {
			response.setError(e);
		}
        return response;	
	}
}
