package com.mobile.biosign.ext;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.mobile.biosign.comm.Request_SetAccessRecords;
import com.mobile.biosign.comm.Response_SetAccessRecords;
import com.mobile.biosign.data.Acceso;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.helpers.databasehelpers.AccesosBDHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity that, whenever the network comes up while it is started, sends access records
 * stored in the local database to the server and deletes those that were accepted.
 */
public class ConnectivityStateListenerActivity extends AppCompatActivity {

	
	private static final String TAG = ConnectivityStateListenerActivity.class.getSimpleName();
	
	/** Código de mensaje del handler para el envío de los registros de acceso */
	protected static final int HANDLER_WHAT_SET_ACCESS_RECORDS = 0;

	/** Referencia a la activity actual */
	protected ConnectivityStateListenerActivity contexto;
	/** Dialogo de diálogo de progreso */
	protected ProgressDialog dialogoProgreso;

	/** Receiver que controla el estado de la red para saber si se puede enviar o no datos al servidor **/
	private BroadcastReceiver receiver;	
	
	/** Possible accesos saved OK */
	List<Integer> accesosEnviadosOK = new ArrayList<Integer>();
	
	/** Handler para mostrar, y ocultar información de checker para indicar que se ha enviado información de acceso al servidor */
	private Handler handler;
	
	/**
	 * Metodo alocalizarse la activity
	 * Se crea el handler y se registra el receptor de estado de la red
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		crearHandler();
		// Registering here and again in onStart is harmless, because setConnectivityStateListener
		// does nothing when a receiver already exists.
		setConnectivityStateListener();
		contexto = this;
	}
	
	/**
	 * Metodo alocalizarse la activity
	 * Se quita el receptor de estado de la red.
	 */
	@Override
	public void onPause() 
	{
		super.onPause();
		// The receiver is removed on pause and registered again in onResume.
		quitarRegistroReceiver();		
	}
	
	/**
	 * Método alocalizarse la activity
	 * Se registra el receptor de estado de la red
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setConnectivityStateListener();
	}
	
	/**
	 * Método alocalizarse la activity
	 * Se borra el registro de control de estado de la red al salir de esta actividad
	 */
	@Override
	protected void onStop() {
		quitarRegistroReceiver();
		super.onStop();
	}
	
	/** 
	 * Metodo para crear el Handler
	 */
	private void crearHandler() {		
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {

				switch (message.what) {
					case HANDLER_WHAT_SET_ACCESS_RECORDS:
						break;
				} 
			}
		};
	}
	
	
	/**
	 * Método que envia los registros almacenados
	 */
	private void enviarRegistrosAlmacenados(Context context) {
		
		try {			
			// Records are read on the calling thread; only the sending happens on a background
			// thread.
			ArrayList<Acceso> listadoAccesos = AccesosBDHelper.getAccesosFromBD(getApplicationContext());
			
			if (!listadoAccesos.isEmpty()) {
			    launchThreadSetAccessRecords(listadoAccesos, context);
			}
			else Log.i("FILE", "No hay registros de acceso a fichero almacenados");
		}
		catch (Exception ex)
		{
			String message = ex.getMessage();
			Log.w(ConnectivityStateListenerActivity.class.getName(), "Error enviando registros " + message);
		}
	}
	
	/**
	 * Metodo para lanzar el thread de enviar el listado de accesos almacenados
	 * @param listadoAccesos Listado de los accesos a enviar
	 */
	private void launchThreadSetAccessRecords(final List<Acceso> listadoAccesos, final Context context) {
		// Records are sent one by one. Each one is deleted only when its own response has no
		// errors, so failed ones stay stored for the next connectivity event.
		Thread thread = new Thread() {
			public void run() {
				Request_SetAccessRecords request = new Request_SetAccessRecords();
				Preferencias preferencias = Global.getPreferencias(getApplicationContext());
				Response_SetAccessRecords respuesta;

				for (int i = 0; i < listadoAccesos.size(); i++) {
				    respuesta = request.setAccessRecords(listadoAccesos.get(i), preferencias, getApplicationContext());
				    
					// hayErrores is reached through an instance, but because the method is static,
					// the declared type of getErrores() decides which version runs.
					if (!respuesta.getErrores().hayErrores()) {
					  AccesosBDHelper.deleteAcceso(getApplicationContext(), respuesta.getIdAcceso());
					}
				}
			}
		};
		thread.start();
	}

	
	/**
	 * Metodo que descarta el receiver de estaod e conextividad
	 */
	private void quitarRegistroReceiver()
	{
		try
		{
			if (receiver != null) {
			  unregisterReceiver(receiver);
			  // Setting the receiver to null lets setConnectivityStateListener register it again
			  // later, and prevents a second unregister call.
			  receiver = null;
			}
		}
		catch (Exception ex)
		{
			Log.w(ConnectivityStateListenerActivity.class.getName(), "Error anulando registro receiver " + ex.getMessage());
		}	
	}

	/**
	 * Metodo para setear el estado de recepción de los datos.
	 */
	private void setConnectivityStateListener() {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(final Context context, final Intent intent) {

					ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
					// A network that is still connecting also counts, so the send may start before
					// the link can carry traffic.
					boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

					if (isConnected) {
						Log.i(TAG, "Enviando accesos pendientes");
						enviarRegistrosAlmacenados(context);				
					}
				}
			};
			// A receiver registered for CONNECTIVITY_ACTION usually gets a first broadcast right
			// after registering, so pending records may be sent on each start.
			registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}
	
	protected void mostrarProgreso(String titulo, String texto) {	
		final String mensaje = texto;
		final Runnable runnableUpdateDialogo = new Runnable() {
			public void run() {
				dialogoProgreso.setMessage(mensaje);
			}
		};

		// A new dialog is created only when none is showing; otherwise the existing dialog's
		// message is updated on the UI thread.
		if (dialogoProgreso == null || !dialogoProgreso.isShowing()) {	
			dialogoProgreso = new ProgressDialog(this.contexto, android.R.style.Theme_Panel);
			dialogoProgreso.setMessage(texto);
			dialogoProgreso.setCancelable(false);
			dialogoProgreso.setIndeterminate(true);

			// An empty title leaves the dialog untitled. A null title throws here.
			if (!titulo.equals(""))
				dialogoProgreso.setTitle(titulo);

			dialogoProgreso.show();
		}
		else
			runOnUiThread(runnableUpdateDialogo);
	}

	protected void mostrarProgresoSinFondo(String titulo, String texto) {

		final String mensaje = texto;
		final Runnable runnableUpdateDialogo = new Runnable() {
			public void run() {
				dialogoProgreso.setMessage(mensaje);
			}
		};

		if (dialogoProgreso == null || !dialogoProgreso.isShowing()) {	
			dialogoProgreso = new ProgressDialog(this.contexto, android.R.style.Theme_Panel);
			dialogoProgreso.setMessage(texto);
			dialogoProgreso.setCancelable(false);
			dialogoProgreso.setIndeterminate(true);

			if (!titulo.equals(""))
				dialogoProgreso.setTitle(titulo);

			dialogoProgreso.show();
		}
		else
			runOnUiThread(runnableUpdateDialogo);
	}

	/**
	 * Ocultar el dialogo de progreso si existe y está desplegado
	 */
	protected void ocultarProgreso() {	
		if (dialogoProgreso != null && dialogoProgreso.isShowing()) {	
			try {
				dialogoProgreso.dismiss();
				// The reference is cleared only if dismiss succeeds; if dismiss throws, the
				// exception is ignored and the old dialog reference is kept.
				dialogoProgreso = null;
			}
			catch (Exception exDismiss)
			{
			}
		}
	}
}
