/*
 * Login screen that checks that the email, short code and PIN are filled in, stores them, and then
 * runs three server requests one after another: company endpoints, public general data, then
 * document types. Each request runs on its own worker thread, which puts its serializable response
 * into a Bundle under "respuesta" and posts it to the handler with its own what code. The handler
 * then processes the result on the thread that created it: it saves the data to the database and
 * starts the next request, or stops with an error dialog. The last step opens Activity_Listado.
 * When another app started the screen, LauncherHelper keeps the error code and message, and finish
 * returns the result to that app. The screen also restores the language, the corporate colour and
 * the logo from stored preferences and general data.
 */
package com.mobile.biosign.ext;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.biosign.comm.Request_GetEndPointsEmpresa;
import com.mobile.biosign.comm.Request_GetGeneralDataPublico;
import com.mobile.biosign.comm.Request_GetTiposDocumento;
import com.mobile.biosign.comm.Response_GetEndPointsEmpresa;
import com.mobile.biosign.comm.Response_GetGeneralDataPublico;
import com.mobile.biosign.comm.Response_GetTiposDocumento;
import com.mobile.biosign.data.EndPointsEmpresa;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.data.LauncherResponse;
import com.mobile.biosign.data.PassEncryptor;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.data.UserData;
import com.mobile.biosign.errors.CommErrors;
import com.mobile.biosign.helpers.DialogHelper;
import com.mobile.biosign.helpers.ImageUtils;
import com.mobile.biosign.helpers.LauncherHelper;
import com.mobile.biosign.helpers.Logger;
import com.mobile.biosign.helpers.Utils;
import com.mobile.biosign.helpers.androidpermissions.PermissionManager;
import com.mobile.biosign.helpers.databasehelpers.DataBaseHelper;
import com.mobile.biosign.helpers.databasehelpers.DocTypesBdHelper;
import com.mobile.biosign.helpers.databasehelpers.EndpointsSyncBdHelper;
import com.mobile.biosign.helpers.databasehelpers.GeneralDataBdHelper;

import es.dorrodor.sealsignbssservice.IBiometricSignatureServiceBasic;

import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.transport.KeepAliveHttpsTransportSE;

public class Activity_Main extends ConnectivityStateListenerActivity {
	/**
	 * Built in crearHandler on the UI thread during onCreate, and posted to by every worker
	 * thread. It exists before any request can start, because the enter button's listener is
	 * registered only after crearHandler.
	 */
	private Handler handler;
	/**
	 * These what codes tell the three request results apart in handleMessage, so they must stay
	 * distinct. A message with any other code is ignored.
	 */
	private static int HANDLER_WHAT_GET_TIPOS_DOCUMENTO = 8;
	private static int HANDLER_WHAT_GET_GENERAL_DATA = 9;
	private static int HANDLER_WHAT_GET_ENDPOINTS_EMPRESA = 10;
	private ImageView empresaLogo;
	private EditText etEmail;
	private EditText etCodCorto;
	private EditText etPin;
	private Button buttonEntrar;
	
	private Menu mainMenu;
	private Bitmap bmpLogoEmpresa;


	@Override
	public void onCreate(Bundle savedInstanceState)  {
		
		// Window features have to be requested before setContentView. Both calls ask for the
		// action bar to overlay the content.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		Logger.appendLog("Activity_Main onCreate 1");

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);

		// initActivity can finish the screen at once when the launch request is rejected. The log
		// line below runs even then.
		initActivity();
		Logger.appendLog("Activity_Main onCreate 2");

	

	}

	@Override
	public void onResume(){

		Logger.appendLog("Activity_Main onresume 1");

		super.onResume();
		// Both Global login-time sync flags are cleared on every resume;
		// initBanderaPlantillasDownload clears the second one.
		Global.setBorradoresSincronizadasEnLogin(false);
		initBanderaPlantillasDownload();

		// finish does not return here, so the layout requests below still run on a screen that is
		// closing.
		if (LauncherHelper.hayQueSalirDelLogin() == true){
			finish();
		}

		findViewById(R.id.tv_email).requestLayout();
		findViewById(R.id.tv_cod_corto).requestLayout();
		findViewById(R.id.tv_pin).requestLayout();
		
		Log.i("Activity_Main", "onresume");

		Logger.appendLog("Activity_Main onresume 2");

	}

	
	private void initActivity(){

		Logger.appendLog("Activity_Main initactivity");

		// Flags are reset before the intent is read, so leerPeticion starts from a fresh
		// LauncherHelper state. If it rejects the intent, finish returns the result to the caller.
		LauncherHelper.resetLauncherHelperFlags();
		if (!LauncherHelper.leerPeticion(getIntent())) {
			finish();
			return;
		}

		restoreIdioma();

		// Permissions are requested, but both callbacks are empty, so the screen continues the
		// same way whether or not they are granted.
		ArrayList<String> permisosRequeridos = new ArrayList<String>();
		permisosRequeridos.add(Manifest.permission.ACCESS_FINE_LOCATION);
		permisosRequeridos.add(Manifest.permission.READ_PHONE_STATE);
		permisosRequeridos.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		PermissionManager permisos = PermissionManager.getInstance(this.getApplicationContext());
		permisos.checkPermissions(permisosRequeridos, new PermissionManager.PermissionRequestListener() {
			
			@Override
			public void onPermissionGranted() {
				
			}
			
			@Override
			public void onPermissionDenied() {
				
			}
		});

		empresaLogo = findViewById(R.id.iv_main_logo);

		ActionBar barra = getSupportActionBar();

		// getSupportActionBar returns null when the theme has no action bar, so the styling is
		// skipped in that case.
		if (barra != null){
		
		barra.setDisplayShowTitleEnabled(false);
		barra.setDisplayShowHomeEnabled(false);
		barra.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blanco)));
		barra.show();
		
		}
			etEmail = findViewById(R.id.et_email);
	
			etCodCorto = findViewById(R.id.et_cod_corto);
	
			etPin = findViewById(R.id.et_pin);
			
			// Colour and logo are set from what is already in the database, meaning data from an
			// earlier login. The stock logo is always shown first; a custom logo appears only
			// after general data has been fetched again.
			restoreColors();
			
			restoreStockLogo();
			
			showAnimacionLogoTop();

			// The handler is created before the click listener, so any request started by a tap
			// has a handler to post to.
			crearHandler();
	
			crearOnClickListenerEntrar();
		
		Logger.appendLog("Activity_Main initactivity salgo");	
		}


	/**
	 * A start by another app gets back the result that the flow recorded.
	 */
	@Override
	public void finish() {
		// This runs on every finish, including the restart done by setTestLocale. A caller app
		// therefore gets the result that LauncherHelper holds at that moment.
		if (LauncherHelper.vieneDeLauncher)
			LauncherHelper.devolverResultado(this);
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_main, menu);

		this.mainMenu = menu;

		return true;
		

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only "english" and "portuguese" are matched in setTestLocale. "ES-es" reaches the final
	    // else and gives es_ES.
	    switch (item.getItemId()) {
	        case R.id.esp:
	        	setTestLocale("ES-es");
	            return true;
	        case R.id.eng:
	        	setTestLocale("english");
	            return true;
	        case R.id.pt:
	        	setTestLocale("portuguese");
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	
	private void crearHandler(){
		handler = new Handler() {

			public void handleMessage(Message msg) 
			{ 
				// Every launchThread method packs its response under the same "respuesta" key, and
				// each handleEnd method reads it back from there.
				Bundle datos = msg.getData();
				if (msg.what == HANDLER_WHAT_GET_TIPOS_DOCUMENTO){
					handleEndGetTiposDocumento(datos);
				} 
				else if (msg.what == HANDLER_WHAT_GET_GENERAL_DATA){
					handleEndGetGeneralData(datos);
				}
				else if (msg.what == HANDLER_WHAT_GET_ENDPOINTS_EMPRESA){
					handleEndGetEndPointsEmpresa(datos);
				}
			} 
		}; 
	}

	private void crearOnClickListenerEntrar(){
		buttonEntrar = findViewById(R.id.boton_entrada);
		buttonEntrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.appendLog("Activity_Main onClick");


				// Taps are ignored while the progress dialog is showing, so a second request chain
				// cannot start on top of a running one. dialogoProgreso is null until the first
				// show.
				if ((dialogoProgreso == null) || (!dialogoProgreso.isShowing())){
					String email = etEmail.getText().toString();
					String codCorto = etCodCorto.getText().toString();
					String pin = etPin.getText().toString();
					// The progress dialog is shown before the fields are checked. The else branch
					// hides it again before showing the error.
					mostrarProgreso(getString(R.string.listado_carga_titulo), getString(R.string.login_cargandoLogin));
					// getText().toString() gives an empty string for a blank field. Any one of the
					// three being empty shows the login error and sends no request.
					if (	(email != null) && (!email.equals("")) 
							&& (codCorto != null) && (!codCorto.equals(""))
							&& (pin != null) && (!pin.equals("")) ){
						
						// The credentials are stored before the user-change check and before the
						// first request runs.
						saveShortCredentialsOnPreferences(email, codCorto, pin);
						
						// If Utils.checkCambioUsuario reports a different user, the whole database
						// is reset before the endpoints are fetched.
						if (Utils.checkCambioUsuario(contexto)){
							//BORRAR TODO!!
							DataBaseHelper bdHelper = DataBaseHelper.getInstance(contexto);
							bdHelper.resetDB();
						}
						launchThreadGetEndPointsEmpresa();
					}
					else {
						ocultarProgreso();
						DialogHelper.mostrarDialogo(getString(R.string.login_error), false, Activity_Main.this);
					}
				}
				Logger.appendLog("Activity_Main onClick fin");

			}
		});
	}


/*Lanzado de Threads y Gestion de respuestas*/
	private void launchThreadGetEndPointsEmpresa(){

		Logger.appendLog("Activity_Main launchThreadGetEndPointsEmpresa");

		// The dialog is recreated with this step's message and made non-cancelable. The later two
		// steps make it cancelable.
		ocultarProgreso();
		mostrarProgreso("", getString(R.string.dialog_mensaje_getEndPointsEmpresa));
		dialogoProgreso.setCancelable(false);

		// The network call runs off the UI thread. The anonymous thread keeps a reference to this
		// activity until the request returns.
		new Thread(){  
			public void run() {  

				Request_GetEndPointsEmpresa requestGetEndPointsEmpresa = 
					new Request_GetEndPointsEmpresa();

				Response_GetEndPointsEmpresa respuesta = requestGetEndPointsEmpresa.getEndPointsEmpresa(contexto);

                Bundle data = new Bundle();
                // putSerializable requires Response_GetEndPointsEmpresa to be Serializable. The
                // handler casts it back under the same key.
                data.putSerializable("respuesta", respuesta);

                Message msg = new Message(); 
                msg.what = HANDLER_WHAT_GET_ENDPOINTS_EMPRESA; 
                msg.setData(data); 

                handler.sendMessage (msg);

				Logger.appendLog("Activity_Main launchThreadGetEndPointsEmpresa 2");

			} 
		}.start();
	}

	private void handleEndGetEndPointsEmpresa(Bundle datos){

		Logger.appendLog("Activity_Main handleEndGetEndPointsEmpresa");

		// The dialog is hidden first. The next launchThread call, if any, shows it again.
		ocultarProgreso();
		
		Response_GetEndPointsEmpresa respuestaEndPointsEmpresa = 
				(Response_GetEndPointsEmpresa)datos.getSerializable("respuesta");

		// If the request fails, endpoints saved earlier in the database are used instead. The
		// chain stops only if there are none or some are missing (faltanEndPoints).
		if (respuestaEndPointsEmpresa.getErrores().hayErrores()){

			EndPointsEmpresa endPointsCuelgaBD = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(contexto);

			if (      (endPointsCuelgaBD == null) || (endPointsCuelgaBD.faltanEndPoints())      ) {
				//no hay endpoints validos en BD: se muestra error y NO se continua con la siguiente peticion
				String mensajeError = getString(R.string.error_comunicacion);
				// For an HTTP-style 401 code, the server's text is shown and the launcher result
				// code is 34. Every other failure gives the generic communication error and
				// BIOSIGN_RESULT_ERROR_COMUNICACION.
				if (respuestaEndPointsEmpresa.getCodigo() == 401) {
					mensajeError = respuestaEndPointsEmpresa.getErrorText();
					LauncherHelper.setError(34, mensajeError);
				}
				else
					LauncherHelper.setError(LauncherResponse.BIOSIGN_RESULT_ERROR_COMUNICACION, mensajeError);

				// The dialog flag is true only when another app started this screen.
				if (LauncherHelper.vieneDeLauncher)
					DialogHelper.mostrarDialogo(mensajeError, true, Activity_Main.this);
				else
					DialogHelper.mostrarDialogo(mensajeError, false,Activity_Main.this);			
			}

			//hay endpoints validos guardados en BD
			else {

				//se continua con la siguiente peticion usando los endpoints de BD
				launchThreadGetGeneralDataPublico();				
			}

			// This runs in both error cases. Only credenciales[0] reaches the stored preferences,
			// because saveUserDataOnPreferences does not read its user and password parameters.
			String[] credenciales = Global.getOldPreferencias();
			saveUserDataOnPreferences(credenciales[0], credenciales[1], credenciales[2]);

		}
		
		//se ha podido hacer la peticion sin errores
		else{
			// On success, the chain continues only if the endpoints were stored. If the store
			// fails, saveEndPointsOnBD has already shown its dialog and nothing further runs.
			if (saveEndPointsOnBD(respuestaEndPointsEmpresa))
				launchThreadGetGeneralDataPublico();
		}
		Logger.appendLog("Activity_Main handleEndGetEndPointsEmpresa 2");

	}
	
	
	
	private void launchThreadGetGeneralDataPublico(){
		
		Logger.appendLog("Activity_Main launchThreadGetGeneralDataPublico");

		ocultarProgreso();
		mostrarProgreso("", getString(R.string.dialog_mensaje_getGeneralData));
		// Dismissing this dialog does not stop the thread. Its result is still posted and handled.
		dialogoProgreso.setCancelable(true);
		new Thread(){  
			public void run() {  
				
				Request_GetGeneralDataPublico requestGetGeneralDataPublico = new Request_GetGeneralDataPublico();
				
				Response_GetGeneralDataPublico respuesta = requestGetGeneralDataPublico.getGeneralDataPublico(contexto);
	
	                Bundle data = new Bundle();
	                data.putSerializable("respuesta", respuesta);
	
	                Message msg = new Message(); 
	                msg.what = HANDLER_WHAT_GET_GENERAL_DATA; 
	                msg.setData(data); 
	
	                handler.sendMessage (msg);
	
			} 
		}.start();
		
		// This log line runs right after start(), before the request has finished.
		Logger.appendLog("Activity_Main launchThreadGetGeneralDataPublico 2");

		
	}

	private void handleEndGetGeneralData(Bundle datos){
		
		Logger.appendLog("Activity_Main handleEndGetGeneralData");
		
		ocultarProgreso();
		
		Response_GetGeneralDataPublico respuestaGetGeneralData = (Response_GetGeneralDataPublico)datos.getSerializable("respuesta");
		
		CommErrors error = respuestaGetGeneralData.getErrores();

		// If the error has no message, the generic unknown-error text is used. Either way the
		// launcher result is BIOSIGN_RESULT_ERROR_DESCONOCIDO, unless the authentication branch
		// below replaces it with 34.
		if (error.hayErrores()){
			String mensajeError = respuestaGetGeneralData.getMensaje(contexto);
			if (mensajeError.equals("")){
				mensajeError = getString(R.string.error_desconocido);
				LauncherHelper.setError(LauncherResponse.BIOSIGN_RESULT_ERROR_DESCONOCIDO, mensajeError);
			}
			LauncherHelper.setError(LauncherResponse.BIOSIGN_RESULT_ERROR_DESCONOCIDO, mensajeError);

			if (LauncherHelper.vieneDeLauncher)
				DialogHelper.mostrarDialogo(mensajeError, true, Activity_Main.this);
			else
				DialogHelper.mostrarDialogo(mensajeError, false,Activity_Main.this);
			
			// On an authentication error, the old preferences are restored, the result code
			// becomes 34, and the dialog is shown once more.
			if (error.hayErrorAutenticacion()){
				String[] credenciales = Global.getOldPreferencias();
				saveUserDataOnPreferences(credenciales[0], credenciales[1], credenciales[2]);
				LauncherHelper.setError(34, mensajeError);

				if (LauncherHelper.vieneDeLauncher)
					DialogHelper.mostrarDialogo(mensajeError, true, Activity_Main.this);
				else
					DialogHelper.mostrarDialogo(mensajeError, false,Activity_Main.this);
			}

		}
		else{
			// After a user change, Utils.deleteData clears old data before the new general data is
			// saved.
			if (Utils.checkCambioUsuario(contexto)){
				Utils.deleteData(contexto);
			}
			
			//Guardamos datos de usuario en preferencias del dispositivo
			saveUserDataOnPreferences(respuestaGetGeneralData.getNombre(), "assdf23", "sdaa\u00f1l");
			
			//Guardamos datos Generales en BD
			saveGeneralDataOnBD(respuestaGetGeneralData);


			//Refrescamos colores y logo
			restoreColors();
			restoreLogo();

			// saveGeneralDataOnBD returns nothing, so the chain continues even if that save failed
			// and showed a dialog.
			launchThreadGetTiposDocumento();
		}
		Logger.appendLog("Activity_Main handleEndGetGeneralData 2");

	}


	
	private void launchThreadGetTiposDocumento(){
		
		Logger.appendLog("Activity_Main launchThreadGetTiposDocumento");

		ocultarProgreso();
		mostrarProgreso("", getString(R.string.dialog_mensaje_getTiposDocumento));
		dialogoProgreso.setCancelable(true);
		new Thread(){  
			public void run() {  
				Request_GetTiposDocumento requestGetTiposDocumento = new Request_GetTiposDocumento();

				Response_GetTiposDocumento respuesta = requestGetTiposDocumento.getTiposDocumento(contexto);

				Bundle data = new Bundle();
				data.putSerializable("respuesta", respuesta);

				Message msg = new Message(); 
				msg.what = HANDLER_WHAT_GET_TIPOS_DOCUMENTO; 
				msg.setData(data); 



				handler.sendMessage (msg);

			} 
		}.start();
		Logger.appendLog("Activity_Main launchThreadGetTiposDocumento 2");


	}

	private void handleEndGetTiposDocumento(Bundle datos){
		
		Logger.appendLog("Activity_Main handleEndGetTiposDocumento");

		ocultarProgreso();
		Response_GetTiposDocumento respuestaGetTiposDocumento = (Response_GetTiposDocumento)datos.getSerializable("respuesta");
		
		CommErrors error = respuestaGetTiposDocumento.getErrores();

		// The error handling mirrors handleEndGetGeneralData. The dialog on the next line is shown
		// for every error, with the flag false whatever the caller.
		if (error.hayErrores()){
			String mensajeError = respuestaGetTiposDocumento.getMensaje(contexto);
			if (mensajeError.equals("")){
				mensajeError = getString(R.string.error_desconocido);
				LauncherHelper.setError(LauncherResponse.BIOSIGN_RESULT_ERROR_DESCONOCIDO, mensajeError);
				if (LauncherHelper.vieneDeLauncher)
					DialogHelper.mostrarDialogo(mensajeError, true, Activity_Main.this);
				else
					DialogHelper.mostrarDialogo(mensajeError, false,Activity_Main.this);
			}
			DialogHelper.mostrarDialogo(mensajeError, false,Activity_Main.this);
			// An authentication error restores the old preferences and sets launcher result code
			// 34.
			if (error.hayErrorAutenticacion()){
				String[] credenciales = Global.getOldPreferencias();
				saveUserDataOnPreferences(credenciales[0], credenciales[1], credenciales[2]);
				LauncherHelper.setError(34, mensajeError);

				if (LauncherHelper.vieneDeLauncher)
					DialogHelper.mostrarDialogo(mensajeError, true, Activity_Main.this);
				else
					DialogHelper.mostrarDialogo(mensajeError, false,Activity_Main.this);
			}

		}
		else{
			Log.i("Activity_Inicio", "Obtener todos los documentos");
			//Guarda los tipos de documento en BD.
			saveDocTypesOnBd (respuestaGetTiposDocumento);

			launchActivity_Listado();
		}
		Logger.appendLog("Activity_Main handleEndGetTiposDocumento 2");

	}

	/*Metodos de acceso a datos*/
	
	public UserData getStoredUserData(){
		
		Logger.appendLog("Activity_Main getStoredUserData");

		// Missing keys come back as empty strings. The UserData constructor receives them in the
		// order code, user, password.
		SharedPreferences settings = getSharedPreferences(Global.PREFS_NAME, 0);
		String codigo= settings.getString(Preferencias.PREFS_PARAMETER_CODE, "");
		String usuario= settings.getString(Preferencias.PREFS_PARAMETER_USER, "");
		String password= settings.getString(Preferencias.PREFS_PARAMETER_PASSWORD, "");
		
		UserData userData = new UserData(codigo, usuario, password);
		
		Logger.appendLog("Activity_Main getStoredUserData 2");

		return userData;
	}
	
	
	
	private Boolean saveEndPointsOnBD(Response_GetEndPointsEmpresa respuestaEndPointsEmpresa){
		
		Logger.appendLog("Activity_Main saveEndPointsOnBD");

		EndpointsSyncBdHelper endPointsSyncBdHelper = new EndpointsSyncBdHelper();
		EndPointsEmpresa endPoints = new EndPointsEmpresa(respuestaEndPointsEmpresa);		

		// The returned flag decides in handleEndGetEndPointsEmpresa whether the general-data
		// request is started.
		Boolean resultado = endPointsSyncBdHelper.updateData(contexto, endPoints);
		if (!resultado)
			DialogHelper.mostrarDialogo(getString(R.string.error_guardado_bd_endpoints), false, Activity_Main.this);
		
		Logger.appendLog("Activity_Main saveEndPointsOnBD 2");

		return resultado; 
	}

	private void saveGeneralDataOnBD(Response_GetGeneralDataPublico respuestaGetGeneralData){
		
		Logger.appendLog("Activity_Main saveGeneralDataOnBD");

		GeneralData generalData = new GeneralData(respuestaGetGeneralData);	
		
		// On failure, a dialog is shown but the caller is not told.
		Boolean resultadoGuardarGeneralData = GeneralDataBdHelper.updateData(contexto, generalData);
		if (!resultadoGuardarGeneralData)
			DialogHelper.mostrarDialogo(getString(R.string.error_guardado_bd_general_data), false, Activity_Main.this);
		
		Logger.appendLog("Activity_Main saveGeneralDataOnBD 2");

		
	}

	private void saveDocTypesOnBd(Response_GetTiposDocumento respuestaGetTiposDocumento){
		
		Logger.appendLog("Activity_Main saveDocTypesOnBd");

		DocTypesBdHelper docTypesBdHelper = new DocTypesBdHelper();

		Boolean resultadoGuardarTiposDocumento = docTypesBdHelper.updateData(contexto, respuestaGetTiposDocumento);
		if (!resultadoGuardarTiposDocumento)
			DialogHelper.mostrarDialogo(getString(R.string.error_guardado_bd_doc_types), false, Activity_Main.this);

		Logger.appendLog("Activity_Main saveDocTypesOnBd 2");

	}
	
	private void initBanderaPlantillasDownload(){
		
		Logger.appendLog("Activity_Main initBanderaPlantillasDownload");

		//ini update plantillas
		Global.setPlantillasSincronizadasEnLogin(false);
		Logger.appendLog("Activity_Main initBanderaPlantillasDownload 2");

	}

	/*Metodos de navegacion*/
	private void launchActivity_Listado(){
		
		Logger.appendLog("Activity_Main launchActivity_Listado");

		// This flag is cleared before leaving, so LauncherHelper treats later logins as not the
		// first one.
		LauncherHelper.isLoginFirstTimeLaunched = false;
		//Lanzamos activity_Listado
		Intent intentListado = new Intent(this.contexto, Activity_Listado.class);

		//BORRAR PILA DE NAVEGACION
		intentListado.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		ocultarProgreso();

		startActivity(intentListado);
		
		super.ocultarProgreso();

		Logger.appendLog("Activity_Main launchActivity_Listado 2");

	}
	

	
	private void restoreLogo() {
		
		GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
		// The general data is read from the database, where handleEndGetGeneralData has just
		// stored it. An empty or null logo falls back to the stock image.
		byte[] imagenLogo = generalData.getImagenLogo();
		
		if ((imagenLogo != null) && (imagenLogo.length > 0)) {
			restoreCustomLogoFromGeneralData(imagenLogo);
		}
		else {
			restoreStockLogo();
		}
	}

	private void restoreStockLogo() {
		
		Logger.appendLog("Activity_Main restoreStockLogo");

		Drawable d = getResources().getDrawable(R.drawable.portafirmas);
		// The logo height comes from a dimension and ImageUtils gives the width for that height.
		// If the width is over 80% of the screen, it is capped: on a 480 px screen the limit is
		// 384, so a width of 500 becomes 384 and the height is recomputed from 384.
		int altura = (int)getResources().getDimension(R.dimen.altura_logo_foldersign);
		int anchura = ImageUtils.getAnchuraAjustadaParaAltura(d, altura);
		double maxAnchura = ImageUtils.getAnchuraPantalla(contexto) * 0.8; //el 80% del ancho de la pantalla
		if (anchura > maxAnchura) {
			anchura = (int)Math.round(maxAnchura);
			altura = ImageUtils.getAlturaAjustadaParaAnchura(d, (int)Math.round(maxAnchura));
		}
		
		RelativeLayout.LayoutParams paramsLogo = new RelativeLayout.LayoutParams(
		         RelativeLayout.LayoutParams.WRAP_CONTENT,
		         RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsLogo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// The stock logo is drawn as the background. Clearing the image bitmap first stops a
		// custom logo set earlier from being drawn over it.
		empresaLogo.setImageBitmap(null);
		empresaLogo.getLayoutParams().width = anchura;
		empresaLogo.getLayoutParams().height = altura;
		empresaLogo.setBackgroundDrawable(d);		
		
		Logger.appendLog("Activity_Main restoreStockLogo 2");

	}
	
	private void restoreCustomLogoFromGeneralData(byte[] imagenLogo){
		
		Logger.appendLog("Activity_Main restoreCustomLogoFromGeneralData");

    	// BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and that null is
    	// passed on to ImageUtils.
    	Bitmap bmLogoEmpresa = BitmapFactory.decodeByteArray(imagenLogo, 0, imagenLogo.length);
		// The view is hidden while it is resized and made visible again once the new bitmap is in
		// place.
		empresaLogo.setVisibility(View.GONE);
		int altura = (int)Activity_Main.this.getResources().getDimension(R.dimen.altura_logo_foldersign);
		int anchura = ImageUtils.getAnchuraAjustadaParaAltura(bmLogoEmpresa, altura);
		// This uses the same 80%-of-screen cap as restoreStockLogo, with the height recomputed
		// from the capped width.
		double maxAnchura = ImageUtils.getAnchuraPantalla(contexto) * 0.8; //el 80% del ancho de la pantalla
		if (anchura > maxAnchura) {
			anchura = (int)Math.round(maxAnchura);
			altura = ImageUtils.getAlturaAjustadaParaAnchura(bmLogoEmpresa, (int)Math.round(maxAnchura));
		}
		
		RelativeLayout.LayoutParams paramsLogo = new RelativeLayout.LayoutParams(
		         RelativeLayout.LayoutParams.WRAP_CONTENT,
		         RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsLogo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		empresaLogo.getLayoutParams().width = anchura;
		empresaLogo.getLayoutParams().height = altura;
		// The background is cleared so the stock drawable left by restoreStockLogo does not show
		// behind the custom bitmap.
		empresaLogo.setBackgroundDrawable(null);
		empresaLogo.setImageBitmap(bmLogoEmpresa);
		empresaLogo.setVisibility(View.VISIBLE);
		
		BitmapDrawable logoActionBarDrawable = new BitmapDrawable(bmLogoEmpresa);
		// This replaces the bitmap set just above with a drawable wrapping the same bitmap, so
		// this call is what the view ends up showing.
		empresaLogo.setImageDrawable(logoActionBarDrawable);
		Logger.appendLog("Activity_Main restoreCustomLogoFromGeneralData 2");

	}
	
	private void restoreColors() {
		
		Logger.appendLog("Activity_Main restoreColors");

		GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
		String colorCorporativo = generalData.getColorCorporativo();
		if ((colorCorporativo != null) && (!colorCorporativo.equals(""))){
			try{
				// Color.parseColor accepts strings such as "#FF0000" and throws for anything it
				// cannot parse.
				int color = Color.parseColor(colorCorporativo);
				Button boton = findViewById(R.id.boton_entrada); 
				boton.setBackgroundColor(color);	
				ImageView espacioInferior2 = findViewById(R.id.espacioinferior2); 
				espacioInferior2.setBackgroundColor(color);	
			}
			catch(Exception e){
				// A colour that cannot be parsed is cleared and saved back, so the next restore
				// skips it.
				generalData.setColorCorporativo(null);
				GeneralDataBdHelper.updateData(contexto, generalData);
			}
		}
		Logger.appendLog("Activity_Main restoreColors 2");


	}
	
	private void restoreIdioma() {
		
		Logger.appendLog("Activity_Main restoreIdioma");

		Global.setPreferencias(null);
		// The stored language string is what setIdioma saved earlier.
		String idioma = Global.getPreferencias(contexto).getIdioma();

		if (idioma.equals("")) setTestLocale(idioma);
		Logger.appendLog("Activity_Main restoreIdioma 2");


	}
	
	/*Metodos para guardar datos en las Preferences del Dispositivo*/
	
	public void saveShortCredentialsOnPreferences(String correoElectronico, String codCorto, String pin){
		
		Logger.appendLog("Activity_Main saveShortCredentialsOnPreferences");

		// This is a read-modify-write of the shared Preferencias object. Only the three
		// short-login fields change before it is written back through Global.
		Preferencias preferencias = Global.getPreferencias(this.getApplicationContext());
		preferencias.seteMail(correoElectronico);
		preferencias.setCodCorto(codCorto);
		preferencias.setPin(pin);
		
		Global.setPreferencias(this.getApplicationContext(), preferencias);
		Logger.appendLog("Activity_Main saveShortCredentialsOnPreferences 2");

	}

	public void saveUserDataOnPreferences(String codigo, String user, String password){
		
		Logger.appendLog("Activity_Main saveUserDataOnPreferences");

		Preferencias preferencias = Global.getPreferencias(this.getApplicationContext());
		// The code is set before the try, so it is saved even if decryption fails.
		preferencias.setCodigo(codigo);
		
		String decryptedUser = "";
		String decryptedPass = "";
		try {
			
			// Each key is built by joining constants from the two imported classes. Each one is
			// then passed to PassEncryptor.decrypt together with the package name.
			String userKey =  IBiometricSignatureServiceBasic.t1 + KeepAliveHttpsTransportSE.jk;
			String passKeyOne = IBiometricSignatureServiceBasic.kl + KeepAliveHttpsTransportSE.op;
			
			
			decryptedUser = PassEncryptor.decrypt(this.getApplicationContext().getPackageName(),userKey);
			decryptedPass = PassEncryptor.decrypt(this.getApplicationContext().getPackageName(),passKeyOne);
			// If either decrypt call throws, neither setter runs. Login and password keep their
			// previous values, and the object is still saved below.
			preferencias.setLogin(decryptedUser);
			preferencias.setPass(decryptedPass);
			

		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		Global.setPreferencias(this.getApplicationContext(), preferencias);
		Logger.appendLog("Activity_Main saveUserDataOnPreferences 2");

	}
	
	private void setIdioma(String pIdioma) {
		
		Logger.appendLog("Activity_Main setIdioma");

		// The raw string from setTestLocale, such as "ES-es", is stored as is and is not mapped to
		// a locale code.
		Preferencias preferencias = Global.getPreferencias(contexto);
		preferencias.setIdioma(pIdioma);
		
		Global.setPreferencias(contexto, preferencias);
		Logger.appendLog("Activity_Main setIdioma 2");


	}
	
	private void setTestLocale(String s) {
		
		Logger.appendLog("Activity_Main setTestLocale");

		Resources resources = getResources();
	    DisplayMetrics dm = resources.getDisplayMetrics();
	    Configuration config = resources.getConfiguration();
	    // Any string other than "english" or "portuguese" falls back to es_ES.
	    if (s.equals("english")) 
	    	config.locale = Locale.ENGLISH;
	    else if (s.equals("portuguese"))
		    config.locale = new Locale("pt","PT");
	    else
	    	config.locale = new Locale("es","ES");
	    // Updating the shared Resources configuration changes the locale used for later resource
	    // loads. The screen is restarted below so its views are rebuilt in the new language.
	    resources.updateConfiguration(config, dm);
	    
	    setIdioma(s);
	    
	    // The same intent is reused, so the restarted screen reads the same launcher request again
	    // in initActivity. The finish call here also runs the launcher-result override.
	    Intent refresh = getIntent();	    	    
	    finish();	    	    
	    startActivity(refresh);	    
	    Logger.appendLog("Activity_Main setTestLocale 2");

	}
	
	
	private void showAnimacionLogoTop() {
		
		Logger.appendLog("Activity_Main showAnimacionLogoTop");

		// This local looks up the same view as the empresaLogo field, which initActivity assigns
		// before calling this method.
		ImageView empresaLogo = findViewById(R.id.iv_main_logo);
		
		// The animation starts once, when the screen is created, and not again on resume.
		Animation animacion = AnimationUtils.loadAnimation(this, R.anim.animacion_inicio);
		empresaLogo.startAnimation(animacion);
		Logger.appendLog("Activity_Main showAnimacionLogoTop 2");


	}
}
