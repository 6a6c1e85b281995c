/*
 * Runs the signing of the document in Global.documentoSeleccionado, from the server
 * signature-counter check to storing the signed state. Server and signing-library calls run on
 * short-lived threads that post a what code to one UI-thread Handler. Its switch chains the next
 * step: counter fetch, coherence check, optional 15-second location capture and choice of pending
 * signature. Then comes either the biometric path (beginSignature, panel activity, endSignature)
 * or the cloud-certificate PIN path. Both paths meet in handleEndSignEndOK, which saves the
 * advanced counter and either loops back for the next signature or marks the document as signed.
 * docSeleccionado, firmaSeleccionada, context, biometricState and ultimaPosicion carry state
 * between these steps and threads.
 */
package com.mobile.biosign.ext;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.biosign.adapters.AdapterFirmasMultiples;
import com.mobile.biosign.comm.Request_AllowSignatureWithCloudCertificate;
import com.mobile.biosign.comm.Request_GetValorContadorFirmas;
import com.mobile.biosign.comm.Response_AllowSignatureWithCloudCertificate;
import com.mobile.biosign.comm.Response_GetValorContadorFirma;
import com.mobile.biosign.data.ContadorFirmasEnServidor;
import com.mobile.biosign.data.Documento;
import com.mobile.biosign.data.EndPointsEmpresa;
import com.mobile.biosign.data.FirmaPendiente;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.data.LauncherResponse;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.data.TipoDocumento;
import com.mobile.biosign.data.TipoFirma;
import com.mobile.biosign.errors.BiometricSignatureException;
import com.mobile.biosign.helpers.DialogHelper;
import com.mobile.biosign.helpers.FilesManager;
import com.mobile.biosign.helpers.LauncherHelper;
import com.mobile.biosign.helpers.Logger;
import com.mobile.biosign.helpers.Utils;
import com.mobile.biosign.helpers.databasehelpers.DocTypesBdHelper;
import com.mobile.biosign.helpers.databasehelpers.DocumentsBdHelper;
import com.mobile.biosign.helpers.databasehelpers.EndpointsSyncBdHelper;
import com.mobile.biosign.helpers.databasehelpers.GeneralDataBdHelper;
import com.mobile.biosign.helpers.databasehelpers.PendingSignaturesBDHelper;

import es.dorrodor.sealsignbss.SealSignBSSConstants;
import es.dorrodor.sealsignbss.SealSignBSSPanel;
import es.dorrodor.sealsignbssfrontend.BiometricSignatureContext;
import es.dorrodor.sealsignbssfrontend.IBiometricSignatureServiceBasic;
import es.dorrodor.sealsignbssservice.Configuration;

import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/*
 * Permite realizar el proceso de firma.
 */
public class Activity_Firma extends ConnectivityStateListenerActivity {

    // ---------------------------- constantes --------------------------------------------
    public static final String FIRMA_OK = "FIRMA_OK";
    /**
     * Result extra that handleDocHaCambiado sets to true after deleting the local copy of the
     * document, because the server counter no longer matches it.
     */
    public static final String DOC_HA_CAMBIADO = "DOC_HA_CAMBIADO";
    public static final String DOC_TIENE_OMITIBLES = "DOC_TIENE_OMITIBLES";
    private static final String TAG = Activity_Firma.class.getSimpleName();
    // Llegan al handler
    private static final int HANDLER_END_SIGN_BEGIN = 1;
    /**
     * What codes handled in crearHandler. SIGN_BEGIN, SIGN_END and CHANGE_DOCUMENT_STATE carry
     * only a boolean under MESSAGE_SIMPLE_RESULT, while the counter message carries a serialized
     * response under the key "respuesta".
     */
    private static final int HANDLER_END_SIGN_END = 2;
    private static final int HANDLER_END_CHANGE_DOCUMENT_STATE = 3;
    private static final int HANDLER_END_GET_VALOR_CONTADOR_FIRMAS_EN_SERVIDOR = 4;
    /**
     * Posted by the location timeout thread once LOCALIZACION_TIMEOUT_MAXIMO has passed; its
     * handler stops location updates and starts the signature.
     */
    protected static final int HANDLER_DESACTIVAR_LOCALIZACION = 150;
    protected static final int HANDLER_ACTIVAR_LOCALIZACION = 151;
    /**
     * Posted by the cloud-certificate thread with the server response serialized under
     * "respuesta".
     */
    protected static final int HANDLER_END_ALLOW_SIGNATURE_WITH_CLOUD_CERTIFICATE = 152;
    /**
     * Bundle key for the success flag. sendSimpleMessageToHandler writes it and isMessageOK reads
     * it, treating a missing key as failure.
     */
    private static final String MESSAGE_SIMPLE_RESULT = "result";
    /**
     * Max time we wait (in milliseconds) to stop acquiring a geolocated position.
     */
    private static final int LOCALIZACION_TIMEOUT_MAXIMO = 15000;
    // Private constants for taking the geoposition.
    /**
     * Time (in milliseconds) between consecutive retries when acquiring a geolocated position.
     */
    private static final long LOCALIZACION_TIMEOUT_PETICIONES = 1000;
    //Mensaje cuando ya no quedan mas firmas
    protected final static int NO_QUEDAN_FIRMAS_PENDIENTES_PARA_EL_USUARIO = 603;
    // Contendrá la excepción de firma-biométrica si hubiera.
    public static BiometricSignatureException biometricSignatureException;
    // --------------------------------------------------------------------------------------------
    private Handler handler;

    /**
     * onActivityResult matches the literal values 0 and 1 rather than these fields, so changing
     * either value needs that switch changed too. Both codes lead to the same handling.
     */
    private final int REQUEST_CODE_LAUNCH_SEALSIGN = 0;
    private final int REQUEST_CODE_LAUNCH_SEALSIGN_OFFLINE = 1;

    /**
     * One service object serves both library calls: beginSignature in the begin thread and
     * endSignature in the end thread.
     */
    private final IBiometricSignatureServiceBasic service = new IBiometricSignatureServiceBasic();
    /**
     * Library context returned by beginSignature on a worker thread. It stays null until a begin
     * succeeds, and both launchSealSignBSSPanel and the end thread take the instance from it.
     */
    private BiometricSignatureContext context = null;
    /**
     * Biometric state that the panel activity returns in its result Intent. The end thread passes
     * it to endSignature together with the context instance.
     */
    private byte[] biometricState;
    // --------------------------------------------------------------------------------------------
    private FirmaPendiente firmaSeleccionada;
    /**
     * Same object as Global.documentoSeleccionado, taken in initActivity. The change-state thread
     * sets it to null after saving the document as signed, so no step may read it after that
     * point.
     */
    Documento docSeleccionado = null;
    // Declare here the LocationListeners, Managers, etc.
    /**
     * A Thread to check if timeout of localization has been reached and acquired a positioning
     * through newtwork has not been possible.
     */
    private Thread hiloLocalizacion;
    /**
     * Location manager.
     */
    private LocationManager locationManager;
    /**
     * A location listener locating through internet.
     */
    private LocationListener locationListenerInternet;
    /**
     * A location listener locating through GPS.
     */
    private LocationListener locationListenerGPS;

    // --- Variables que reciben datos del Intent. ---
    protected boolean esFirmaOffline;
    // --- ---
    // Objetos que guardan los datos sobre la localización cuando se firma un documento.
    protected Location ultimaPosicion;

    // Se registra el proveedor de seguridad Bouncy Castle en primera posición.
    static {
        // Bouncy Castle is placed at provider position 1 only on API 21 and above. A failure is
        // only logged, so the class still loads.
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Security.insertProviderAt(new BouncyCastleProvider(), 1);
            }
        } catch (Exception e) {
            Log.d(Activity_Firma.class.getSimpleName(), "proveedor de seguridad: ", e);
        }
        // Cleared when the class loads. The begin and end error handlers show its message and then
        // reset it to null, so a later failure without an exception falls back to the generic
        // message.
        biometricSignatureException = null;
    }

    /**
     * Creación de la activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.appendLog("ActivityFirma onCreate");
        Log.d("ActivityFirma", "onCreate");
        super.onCreate(savedInstanceState);
        // initActivity must run before the counter thread starts, because it creates the handler
        // that the thread posts its result to.
        initActivity(savedInstanceState);
        // Para comprobar si el contador de firmas es el correcto.
        launchThreadGetValorContadorFirmasEnServidor();
        Logger.appendLog("ActivityFirma onCreate 2");
    }


    /**
     * Prepara la activity; en versiones anteriores a Android 8 se fija la orientación vertical.
     */
    private void initActivity(Bundle savedInstanceState) {
        Logger.appendLog("ActivityFirma initActivity");
        Log.d("ActivityFirma", "initActivity");
        if (Build.VERSION.SDK_INT < 26) {
            // 1 == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            setRequestedOrientation(1);
        }
        // Every later step reads this document, so it must be set in Global before the activity
        // starts.
        docSeleccionado = Global.documentoSeleccionado;

        // Se muestra la activity
        setContentView(R.layout.activity_firma);
        // Se crea el handler
        crearHandler();

        // While no location has been recorded, the position part of the provider string stays as
        // the empty fields "||||".
        ultimaPosicion = null;

        // Null until a pending signature is picked. The saas1 and ss1 document types sign without
        // a pending row, so for them it stays null.
        firmaSeleccionada = null;

        // Se carga el end-point de firma.
        EndPointsEmpresa endPointsEmpresa = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(contexto);
        // Configuramos el SW de la SealSign con la Configuration propia y con la del SealSignBSSFrontend.
        Configuration.setConfiguration(endPointsEmpresa.getEpFirma());
        // The same signing endpoint goes to both Configuration classes of the signing library, the
        // service one and the front-end one.
        es.dorrodor.sealsignbssfrontend.Configuration.setConfiguration(endPointsEmpresa.getEpFirma());

        // Runs after setContentView because it looks up the sign button in that layout.
        restaurarColorCorporativo();
        Logger.appendLog("ActivityFirma initActivity 2");
    }

    /**
     * Crea la instancia del handler para la actividad actual.
     */
    private void crearHandler() {
        Logger.appendLog("ActivityFirma crearHandler");
        Log.d("ActivityFirma", "crearHandler");
        // The no-argument Handler binds to the looper of the thread that creates it, here the UI
        // thread in onCreate. Every step below therefore runs on the UI thread, even though worker
        // threads post the messages.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Hides the progress dialog for every message, so the spinner of whichever
                // background step posted it is closed before the next step may open another.
                ocultarProgreso();
                // Only the counter and cloud-certificate messages read this Bundle directly; the
                // other messages go through isMessageOK.
                Bundle extras = msg.getData();
                switch (msg.what) {
                    case HANDLER_END_SIGN_BEGIN:
                        handleEndSignBegin(msg);
                        break;
                    case HANDLER_END_SIGN_END:
                        handleEndSignEnd(msg);
                        break;
                    case HANDLER_END_CHANGE_DOCUMENT_STATE:
                        // Only the success flag matters here; it becomes the FIRMA_OK extra.
                        handleEndChangeDocumentState(isMessageOK(msg));
                        break;
                    case HANDLER_END_GET_VALOR_CONTADOR_FIRMAS_EN_SERVIDOR:
                        handleEndGetValorContadorFirmasEnServidor(extras);
                        break;
                    case HANDLER_DESACTIVAR_LOCALIZACION:
                        // Reached only from the timeout thread started by activarLocalizacion.
                        desactivarLocalizacion();
                        break;
                    case HANDLER_END_ALLOW_SIGNATURE_WITH_CLOUD_CERTIFICATE:
                        handleEndAllowSignatureWithCloudCertificate(extras);
                        break;
                }
            }
        };
        Logger.appendLog("ActivityFirma crearHandler 2");
    }


    /**
     * Activa la localización, y crea el Thread para que compruebe el timeout de dicha localización.
     */
    private void activarLocalizacion() {

        Logger.appendLog("ActivityFirma activarLocalizacion");
        Log.d("ActivityFirma", "activarLocalizacion");
        // Primero comenzamos el seguimiento de localización.
        try {
            // Both providers report every 1000 ms with no minimum distance, and both listeners
            // write to ultimaPosicion. The position sent is therefore whichever reading arrived
            // last.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    LOCALIZACION_TIMEOUT_PETICIONES,
                    0,
                    locationListenerGPS);
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    LOCALIZACION_TIMEOUT_PETICIONES,
                    0,
                    locationListenerInternet);
        } catch (SecurityException e) {
            // Without location permission only a log line is written. The timeout thread below
            // still starts, so signing goes ahead after the timeout with no position.
            Log.d(TAG, "Error al iniciar la localización: no hay permisos");
        }

        // Segundo comprobamos si se cumple el timeout una vez pasado el tiempo establecido.
        hiloLocalizacion = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(LOCALIZACION_TIMEOUT_MAXIMO);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(HANDLER_DESACTIVAR_LOCALIZACION);
            }
        };
        hiloLocalizacion.start();
        Logger.appendLog("ActivityFirma activarLocalizacion 2");
    }

    /**
     * Compares the server counter with the local counter and with the document's total. Example
     * with 3 signatures: server 3 shows the fully-signed message and starts nothing. Server 1 with
     * local 1 goes on to initFirma. Server 2 with local 1 saves 2 as the current signature, then
     * either shows the resume dialog (saas1, ss1) or treats the document as changed.
     */
    private void checkCoherenciaContadorLocalFirmas(ContadorFirmasEnServidor conContadorFirmas) {
        Logger.appendLog("ActivityFirma checkCoherenciaContadorLocalFirmas");
        Log.d("ActivityFirma", "checkCoherenciaContadorLocalFirmas");
        int contFirmasEnServidor = conContadorFirmas.getCurrentSign();

        int contFirmasEnLocal = this.docSeleccionado.getContadorFirmas();
        int totalFirmasDocumento = this.docSeleccionado.getNumFirmas();

        Logger.appendLog("ActivityFirma contadorFirmaActualEnServidor " + contFirmasEnServidor);
        Logger.appendLog("ActivityFirma totalFirmasDocumento " + totalFirmasDocumento);

        if (contFirmasEnServidor >= totalFirmasDocumento) {
            String msgErrorPendiente = contexto.getString(R.string.recuperar_contador_firmas_documento_totalmente_firmado);
            DialogHelper.mostrarDialogo(msgErrorPendiente, true, Activity_Firma.this);
        } else if (contFirmasEnLocal != contFirmasEnServidor) {

            int contadorFirmaActualAnterior = this.docSeleccionado.getContadorFirmas();

            // The dialog's message is built now, before the counter is overwritten. Its Accept
            // button runs launchThreadBeginSignature later, after the counter below has been
            // saved.
            if (this.docSeleccionado.getTipoDocumento().equals("saas1") ||
                    this.docSeleccionado.getTipoDocumento().equals("ss1")) {
                showDialogErrorPrevioFirma(contadorFirmaActualAnterior, contFirmasEnServidor);
            }

            // The server value is stored and written to the database before either branch
            // continues, so the next start uses the server's position.
            this.docSeleccionado.setNumFirmaActual(contFirmasEnServidor);

            ArrayList<Documento> documentos = new ArrayList<>();
            documentos.add(this.docSeleccionado);
            GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
            DocumentsBdHelper.updateDocsOnBD(contexto, generalData, documentos, false);

            // For the other document types a mismatch means the local copy is stale. A message is
            // shown, and the copy is deleted with DOC_HA_CAMBIADO set in the result.
            if (!this.docSeleccionado.getTipoDocumento().equals("saas1") &&
                    !this.docSeleccionado.getTipoDocumento().equals("ss1")) {
                DialogHelper.mostrarDialogo(getString(R.string.doc_ha_cambiado), true, Activity_Firma.this);
                handleDocHaCambiado();
            }

        } else {
            initFirma();
        }
        Logger.appendLog("ActivityFirma checkCoherenciaContadorLocalFirmas 2");
    }

    /**
     * Deletes the local document file and sets RESULT_OK with DOC_HA_CAMBIADO true. It does not
     * call finish itself.
     */
    private void handleDocHaCambiado() {
        Logger.appendLog("ActivityFirma handleDocHaCambiado");
        GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);

        FilesManager.delete(this.docSeleccionado, generalData);
        Intent intent = new Intent();
        intent.putExtra(DOC_HA_CAMBIADO, true);
        setResult(RESULT_OK, intent);
        Logger.appendLog("ActivityFirma handleDocHaCambiado 2");
    }

    /**
     * When location is enabled in the stored general data, signing starts only after the location
     * timeout, from desactivarLocalizacion; otherwise it starts at once.
     */
    private void initFirma() {
        Logger.appendLog("ActivityFirma initFirma");
        Log.d("ActivityFirma", "initFirma");
        if (new GeneralDataBdHelper().getStoredData(contexto).getTieneLocalizacion()) getPosicion();
        else launchThreadBeginSignature();
        Logger.appendLog("ActivityFirma initFirma 2");
    }


    /**
     * Se desactiva la localización, se prepara la información sobre la última posición y se continúa
     * con el flujo normal.
     */
    private void desactivarLocalizacion() {
        Logger.appendLog("ActivityFirma desactivarLocalizacion");
        Log.d("ActivityFirma", "desactivarLocalizacion");
        // Se desactiva la localización para que no continúe el acceso al dispositivo.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListenerInternet);
            locationManager.removeUpdates(locationListenerGPS);
        }

        // Only activarLocalizacion sets hiloLocalizacion, so the signature starts here only after
        // a location capture.
        if (hiloLocalizacion != null) {
            try {
                ocultarProgreso();
                // The timeout thread posts this message as its last action, so join waits only for
                // it to end. An interrupt skips the signature start.
                hiloLocalizacion.join();
                launchThreadBeginSignature();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Logger.appendLog("ActivityFirma desactivarLocalizacion 2");
    }

    /**
     * Devuelve un cadena con la info de la última posición obtenida (GPS o NETWORK);
     * si esta no se encuentra definida devuelve una cadena defecto.
     */
    private String getInformacionPosicionObtenida(Location location) {
        Logger.appendLog("ActivityFirma getInformacionPosicionObtenida");
        Log.d("ActivityFirma", "getInformacionPosicionObtenida");
        String info;

        if (location != null) {
            // Para tratar la fecha.
            Date fecha1 = new Date(location.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String fechaStr = sdf.format(fecha1);

            info = new StringBuilder(location.getProvider()).append("|")
                    .append(location.getAccuracy()).append("|")
                    .append(location.getLatitude()).append("|")
                    .append(location.getLongitude()).append("|")
                    .append(fechaStr).toString();
        } else {
            info = new StringBuilder("||||").toString();
        }

        Logger.appendLog("ActivityFirma getInformacionPosicionObtenida 2");
        return info;
    }

    /**
     * Muestra la localización del usuario.
     */
    // ========================================================================================================================
    private void getPosicion() {
        // Order matters here. setupLocationListeners creates locationManager and the two listeners
        // that activarLocalizacion then registers. The "localizando" progress dialog stays up
        // until the handler hides it on the timeout message.
        Logger.appendLog("ActivityFirma getPosicion");
        Log.d("ActivityFirma", "getPosicion");
        // 1. Preparamos los avisos en pantalla -----------------------------------------------------------------------------
        String dialogTitle = "";
        String dialogMessage = getString(R.string.localizando);
        mostrarProgreso(dialogTitle, dialogMessage);

        // 2. Preparamos los listeners de localizacion. ----------------------------------------------------------------------
        setupLocationListeners();
        // 3. Activamos la localización
        activarLocalizacion();
        Logger.appendLog("ActivityFirma getPosicion 2");
    }
    // ========================================================================================================================

    // ---------------------------- Métodos de firma. ----------------------------
    // Cuando no se pudo firmar o se canceló la firma.
    private void handleActivityResultFirmaCancelada() {
        // Reports the cancel code and message to LauncherHelper and finishes, without calling
        // setResult here.
        Logger.appendLog("ActivityFirma handleActivityResultFirmaCancelada");
        Log.d("ActivityFirma", "handleActivityResultFirmaCancelada");
        LauncherHelper.setError(LauncherResponse.BIOSIGN_RESULT_CANCELADO,
                getString(R.string.firma_error_cancelar));
        // Bien, pues se sale de aquí.
        finish();
        Logger.appendLog("ActivityFirma handleActivityResultFirmaCancelada 2");
    }

    private void handleActivityResultFirmaOK(Intent data) {
        Logger.appendLog("ActivityFirma handleActivityResultFirmaOK");
        Log.d("ActivityFirma", "handleActivityResultFirmaOK");
        // Reached only with RESULT_OK, so data holds the biometric state returned by the panel. It
        // is kept in the field for the end thread.
        biometricState = data.getByteArrayExtra(SealSignBSSConstants.BIOMETRIC_STATE);
        // Éxito en la firma, cerramos la conexión. ---------------------------------------------------
        launchThreadEndSignature();
        Logger.appendLog("ActivityFirma handleActivityResultFirmaOK 2");
    }

    private void handleEndChangeDocumentState(boolean isOk) {
        Logger.appendLog("ActivityFirma handleEndChangeDocumentState");
        Log.d("ActivityFirma", "handleEndChangeDocumentState");
        // RESULT_OK is sent even when the change failed, so callers must read FIRMA_OK to tell
        // success from failure.
        Intent intent = new Intent();
        intent.putExtra(FIRMA_OK, isOk);
        setResult(RESULT_OK, intent);
        // Bien, pues se sale de aquí.
        finish();
        Logger.appendLog("ActivityFirma handleEndChangeDocumentState 2");
    }

    /**
     * Used when no pending signature is left and the activity was started through the launcher.
     * Every caller passes true, so the launcher side sees a successful finish.
     */
    private void handleEndFinFirmaExternos(boolean isOk) {
        Logger.appendLog("ActivityFirma handleEndFinFirmaExternos");
        Log.d("ActivityFirma", "handleEndChangeDocumentState");
        Intent intent = new Intent();
        intent.putExtra(FIRMA_OK, isOk);
        setResult(RESULT_OK, intent);
        // Bien, pues se sale de aquí.
        finish();
        Logger.appendLog("ActivityFirma handleEndFinFirmaExternos 2");
    }

    // Con el valor del contador de firmas en el servidor se realizan las demás comprobaciones.
    private void handleEndGetValorContadorFirmasEnServidor(Bundle extras) {
        Logger.appendLog("ActivityFirma handleEndGetValorContadorFirmasEnServidor");
        Log.d("ActivityFirma", "handleEndGetValorContadorFirmasEnServidor");
        // Se obtiene el objeto respuesta.
        Response_GetValorContadorFirma respuesta = (Response_GetValorContadorFirma) extras
                .getSerializable("respuesta");

        // Reading getErrores() requires the request to return a response object with an error
        // list, even when the call fails.
        boolean hayErrores = respuesta.getErrores().hayErrores();

        if (hayErrores) {
            // 603 is the value of NO_QUEDAN_FIRMAS_PENDIENTES_PARA_EL_USUARIO. With no signature
            // left, a launcher start ends with FIRMA_OK true, while an in-app start treats the
            // document as changed and deletes its local copy.
            if (respuesta.getCodigo() == 603) {
                String msgErrorPendiente = getString(R.string.no_hay_firmas_pendientes);
                DialogHelper.mostrarDialogo(msgErrorPendiente, true, Activity_Firma.this);
                if (LauncherHelper.vieneDeLauncher) {
                    handleEndFinFirmaExternos(true);
                } else {
                    handleDocHaCambiado();
                }
            } else {
                String msgError = respuesta.getMensaje(contexto);
                // An empty server message is replaced by the generic unknown-error text, so the
                // dialog does not show a blank message.
                if (msgError.equals("")) {
                    msgError = getString(R.string.error_desconocido);
                }
                DialogHelper.mostrarDialogo(msgError, true, Activity_Firma.this);
            }
        } else {
            // Only a response without errors goes on to compare counters and possibly start the
            // next signature.
            checkCoherenciaContadorLocalFirmas(respuesta.getContadorFirmasEnServidor());
        }

        Logger.appendLog("ActivityFirma handleEndGetValorContadorFirmasEnServidor 2");
    }

    private void handleEndSignBegin(Message msg) {
        Logger.appendLog("ActivityFirma handleEndSignBegin");
        Log.d("ActivityFirma", "handleEndSignBegin");
        if (isMessageOK(msg)) handleEndSignBeginOK();
        else handleEndSignBeginError();
        Logger.appendLog("ActivityFirma handleEndSignBegin 2");
    }


    /**
     * A library exception left in the static field supplies its message and launcher code 31.
     * Otherwise a communication error is shown with code 30. The activity stays open after the
     * dialog.
     */
    private void handleEndSignBeginError() {
        Logger.appendLog("ActivityFirma handleEndSignBeginError");
        Log.d("ActivityFirma", "handleEndSignBeginError");
        if (biometricSignatureException != null) {
            String message = biometricSignatureException.getMessage();
            if (message == null) {
                message = "";
            }
            DialogHelper.mostrarDialogo(message, true, Activity_Firma.this);
            biometricSignatureException = null;
            LauncherHelper.setError(31, message);
        } else {
            DialogHelper.mostrarDialogo(getString(R.string.error_comunicacion), true, Activity_Firma.this);
            LauncherHelper.setError(30, getString(R.string.error_conexion));
        }
        Logger.appendLog("ActivityFirma handleEndSignBeginError 2");
    }

    private void handleEndSignBeginOK() {
        Logger.appendLog("ActivityFirma handleEndSignBeginOK");
        Log.d("ActivityFirma", "handleEndSignBeginOK");
        // Vamos a lanzar el panel con los datos obtenidos de SW
        launchSealSignBSSPanel();
        Logger.appendLog("ActivityFirma handleEndSignBeginOK 2");
    }

    private void handleEndSignEnd(Message msg) {
        Logger.appendLog("ActivityFirma handleEndSignEnd");
        Log.d("ActivityFirma", "handleEndSignEnd");
        if (isMessageOK(msg)) handleEndSignEndOK();
        else handleEndSignEndError();
        Logger.appendLog("ActivityFirma handleEndSignEnd 2");
    }

    /**
     * Removes the pending-signature row that was just signed. firmaSeleccionada must be non-null
     * here; the selection steps in launchThreadBeginSignature and showDialogElegirFirma set it
     * before signing.
     */
    private void deleteSignatureOkFromBD() {
        Logger.appendLog("ActivityFirma deleteSignatureOkFromBD");
        Log.d("ActivityFirma", "deleteSignatureOkFromBD");
        ArrayList<FirmaPendiente> lista = PendingSignaturesBDHelper.getPendingSignaturesFromBD(contexto, this.firmaSeleccionada.getIdDoc());
        PendingSignaturesBDHelper.deleteItem(contexto, this.firmaSeleccionada);

        // Comprobamos si se ha eliminado correctamente.
        lista = PendingSignaturesBDHelper.getPendingSignaturesFromBD(contexto, this.firmaSeleccionada.getIdDoc());
        Logger.appendLog("ActivityFirma deleteSignatureOkFromBD 2");
    }

    /**
     * Both branches use launcher code 30. The exception's own message is preferred, and the field
     * is cleared afterwards.
     */
    private void handleEndSignEndError() {
        Logger.appendLog("ActivityFirma handleEndSignEndError");
        Log.d("ActivityFirma", "handleEndSignEndError");
        if (biometricSignatureException != null) {
            String message = biometricSignatureException.getMessage();
            if (message == null) {
                message = "";
            }
            DialogHelper.mostrarDialogo(message, true, Activity_Firma.this);
            biometricSignatureException = null;
            LauncherHelper.setError(30, message);
        } else {
            DialogHelper.mostrarDialogo(getString(R.string.error_fin_firma), true, Activity_Firma.this);
            LauncherHelper.setError(30, getString(R.string.error_fin_firma));

        }
        Logger.appendLog("ActivityFirma handleEndSignEndError 2");
    }

    /**
     * Called from the biometric end message and from a successful cloud-certificate response, so
     * both paths update the counter and the database in the same way.
     */
    private void handleEndSignEndOK() {
        Logger.appendLog("ActivityFirma handleEndSignEndOK");

        // Only the other document types select a pending-signature row, so only they have one to
        // delete.
        if(!this.docSeleccionado.getTipoDocumento().equals("saas1") &&
                !this.docSeleccionado.getTipoDocumento().equals("ss1")) {
            deleteSignatureOkFromBD();
        }

        Log.d("ActivityFirma", "handleEndSignEndOK");
        // The counter is advanced and saved before faltanFirmas is checked. The next counter fetch
        // therefore compares the server value with the advanced local value, and
        // checkCoherenciaContadorLocalFirmas must find them equal to start the next signature.
        this.docSeleccionado.setContadorFirmasNext();
        ArrayList<Documento> documentos = new ArrayList<>();
        documentos.add(this.docSeleccionado);
        GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
        DocumentsBdHelper.updateDocsOnBD(contexto, generalData, documentos, false);

        // Comprobación de si faltan firmas o no.
        if (this.docSeleccionado.faltanFirmas()) {
            Logger.appendLog("ActivityFirma faltan firmas");
            // Faltan firmas y por ello hay que obtener cuales son exactamente.
            launchThreadGetValorContadorFirmasEnServidor();
        } else {
            Logger.appendLog("ActivityFirma no faltan firmas");
            launchThreadChangeDocumentState();
        }
        Logger.appendLog("ActivityFirma handleEndSignEndOK 2");
    }


    /**
     * A missing key and a false value both count as failure, so a message built without the flag
     * is treated as an error.
     */
    private boolean isMessageOK(Message msg) {
        Logger.appendLog("ActivityFirma isMessageOK");
        Log.d("ActivityFirma", "isMessageOK");
        if (msg.getData().containsKey(MESSAGE_SIMPLE_RESULT) && msg.getData().getBoolean(MESSAGE_SIMPLE_RESULT)) {
            Logger.appendLog("ActivityFirma isMessageOK 2 true");
            return true;
        }
        Logger.appendLog("ActivityFirma isMessageOK 2 false");
        return false;
    }

    /**
     * Starts the panel activity with request code 0, so its result arrives in onActivityResult's
     * first case. The instance and biometric state come from the context set by a successful
     * beginSignature, so this must only run after HANDLER_END_SIGN_BEGIN reports success.
     */
    private void launchSealSignBSSPanel() {
        Log.d("ActivityFirma", "launchSealSignBSSPanel");
        Intent intent = new Intent(contexto, Activity_Panel_Firma.class);
        // Adds the size, margin, text and date extras before the biometric extras below.
        makeSignaturePanelDefaultSetup(intent);
        //Entrada
        intent.putExtra(SealSignBSSConstants.BIOMETRIC_INSTANCE, context.getInstance(null));
        intent.putExtra(SealSignBSSConstants.BIOMETRIC_STATE, context.getBiometricState(null));
        intent.putExtra(SealSignBSSConstants.ETIQUETA_TEXT, getTextoTipoFirma());
        // The log adds one to the stored counter: counter 0 of a 2-signature document logs
        // "Solicitando firma 1 de 2".
        Log.i(TAG, "launchSealSignBSSPanel. Solicitando firma " + (docSeleccionado.getContadorFirmas() + 1) +
                " de " + docSeleccionado.getNumFirmas());
        startActivityForResult(intent, REQUEST_CODE_LAUNCH_SEALSIGN);
    }

    /**
     * Sizes the signature box from the longer screen side, whatever the orientation. Example
     * 1080x1920: 1920 / 3 = 640 for both heights, and floor(640 * 1.2) = 768 for both widths.
     */
    private void makeSignaturePanelDefaultSetup(Intent intent) {
        int totalWidthAndHeightForBox = 3;
        double multiplierForIncrementSignAreaSixty = 1.2;

        int widthAndHeightForBox;
        int widthLand;
        int widthPort;
        int heightPort;
        int heightLand;

        int[] screenSize = Utils.getScreenSize(this);
        // When both sides are equal the second value is used, which gives the same result.
        if (screenSize[0] > screenSize[1]) {
            widthAndHeightForBox = screenSize[0] / totalWidthAndHeightForBox;
            widthLand = (int) Math.floor(widthAndHeightForBox * multiplierForIncrementSignAreaSixty);
        } else {
            widthAndHeightForBox = screenSize[1] / totalWidthAndHeightForBox;
            widthLand = (int) Math.floor(widthAndHeightForBox * multiplierForIncrementSignAreaSixty);
        }

        widthPort = widthLand;
        heightPort = widthAndHeightForBox;
        heightLand = widthAndHeightForBox;

        intent.putExtra(SealSignBSSConstants.WIDTH_PORT, widthPort);
        intent.putExtra(SealSignBSSConstants.HEIGHT_PORT, heightPort);
        intent.putExtra(SealSignBSSConstants.WIDTH_LAND, widthLand);
        intent.putExtra(SealSignBSSConstants.HEIGHT_LAND, heightLand);

        intent.putExtra(SealSignBSSConstants.BUTTON_UPPER_MARGIN, 10);
        intent.putExtra(SealSignBSSConstants.BUTTON_SIDE_MARGIN, 10);
        intent.putExtra(SealSignBSSConstants.BOTTOM_MARGIN, 15);

        intent.putExtra(SealSignBSSConstants.BUTTON_M_SAVE_TEXT, getString(R.string.firma_cuadro_guardar));
        intent.putExtra(SealSignBSSConstants.BUTTON_M_CLEAR_TEXT, getString(R.string.firma_cuadro_borrar));
        intent.putExtra(SealSignBSSConstants.DIALOG_TITLE_TEXT, getString(R.string.firma_cuadro_guardando));
        intent.putExtra(SealSignBSSConstants.DIALOG_MSG_TEXT, getString(R.string.firma_cuadro_espere));

        // The date shown in the panel comes from Global.getCurrentDate at launch time.
        intent.putExtra(SealSignBSSConstants.DATE_TEXT, Global.getCurrentDate());
        intent.putExtra(SealSignBSSConstants.TRANSPARENT_SIGNATURE, true);
    }

    private void launchSealSignBSSPanelDirectly() {
        Logger.appendLog("ActivityFirma launchSealSignBSSPanel");
        Log.d("ActivityFirma", "launchSealSignBSSPanel");
        // Configuramos lo mostrado
        Intent signButtonIntent = new Intent(contexto, SealSignBSSPanel.class);

        final int totalWidthAndHeightForBox = 3;

        final double multiplierForIncrementSignAreaSixty = 1.2;

        int widthAndHeightForBox;
        int widthLand;

        int[] screenSize = Utils.getScreenSize(this);
        if (screenSize[0] > screenSize[1]) {
            widthAndHeightForBox = screenSize[0] / totalWidthAndHeightForBox;
            widthLand = (int) Math.floor(widthAndHeightForBox * multiplierForIncrementSignAreaSixty);
        } else {
            widthAndHeightForBox = screenSize[1] / totalWidthAndHeightForBox;
            widthLand = (int) Math.floor(widthAndHeightForBox * multiplierForIncrementSignAreaSixty);
        }

        int widthPort = widthLand;
        int heightPort = widthAndHeightForBox;
        int heightLand = widthAndHeightForBox;

        signButtonIntent.putExtra(SealSignBSSConstants.WIDTH_PORT, widthPort);
        signButtonIntent.putExtra(SealSignBSSConstants.HEIGHT_PORT, heightPort);
        signButtonIntent.putExtra(SealSignBSSConstants.WIDTH_LAND, widthLand);
        signButtonIntent.putExtra(SealSignBSSConstants.HEIGHT_LAND, heightLand);

        signButtonIntent.putExtra(SealSignBSSConstants.BUTTON_UPPER_MARGIN, 10);
        signButtonIntent.putExtra(SealSignBSSConstants.BUTTON_SIDE_MARGIN, 10);
        signButtonIntent.putExtra(SealSignBSSConstants.BOTTOM_MARGIN, 15);

        signButtonIntent.putExtra(SealSignBSSConstants.BUTTON_M_SAVE_TEXT, getString(R.string.firma_cuadro_guardar));
        signButtonIntent.putExtra(SealSignBSSConstants.BUTTON_M_CLEAR_TEXT, getString(R.string.firma_cuadro_borrar));
        signButtonIntent.putExtra(SealSignBSSConstants.DIALOG_TITLE_TEXT, getString(R.string.firma_cuadro_guardando));
        signButtonIntent.putExtra(SealSignBSSConstants.DIALOG_MSG_TEXT, getString(R.string.firma_cuadro_espere));

        signButtonIntent.putExtra(SealSignBSSConstants.DATE_TEXT, Global.getNowDate());

        signButtonIntent.putExtra(SealSignBSSConstants.BIOMETRIC_INSTANCE, context.getInstance(null));
        signButtonIntent.putExtra(SealSignBSSConstants.BIOMETRIC_STATE, context.getBiometricState(null));
        signButtonIntent.putExtra(SealSignBSSConstants.ETIQUETA_TEXT, getTextoTipoFirma());
        signButtonIntent.putExtra(SealSignBSSConstants.TRANSPARENT_SIGNATURE, true);
        Log.i(TAG, "launchSealSignBSSPanel. Solicitando firma " + (docSeleccionado.getContadorFirmas() + 1) +
                " de " + docSeleccionado.getNumFirmas());
        startActivityForResult(signButtonIntent, REQUEST_CODE_LAUNCH_SEALSIGN);
        Logger.appendLog("ActivityFirma launchSealSignBSSPanel 2");
    }


    /*
     * Devuelve el texto del tipo de firma actual.
     * */
    private String getTextoTipoFirma() {
        Log.d("ActivityFirma", "getTextoTipoFirma()");
        String rst = "";
        try {
            TipoDocumento tipoDoc = DocTypesBdHelper.getFromBD(this.docSeleccionado.getIdTipoDocumento(), contexto);
            ArrayList<TipoFirma> arrayTipoFirma = tipoDoc.getTiposFirma();

            if (this.docSeleccionado.getTipoDocumento().equals("saas1") ||
                    this.docSeleccionado.getTipoDocumento().equals("ss1")) {
                // The saas1 and ss1 types use getNumFirmaActual directly as a zero-based index
                // into the document type's signature list.
                rst = arrayTipoFirma.get(this.docSeleccionado.getNumFirmaActual(contexto)).getTexto();
            } else {
                // The other types prefer the literal stored on the selected pending signature. If
                // firmaSeleccionada is null, the exception falls through to a lookup by order.
                try {
                    String literalFirma = firmaSeleccionada.getLiteralFirma();
                    rst = literalFirma;
                } catch (Exception e) {
                    ArrayList<FirmaPendiente> lista = PendingSignaturesBDHelper.getPendingSignaturesFromBD(contexto, docSeleccionado.getIdInt());


                    // orden is one-based, hence the minus one: orden 2 reads index 1. Random flow
                    // takes it from the selected signature and ordered flow from the first pending
                    // row. An empty list or a null selection ends in the outer catch.
                    int orden = 0;
                    if (this.docSeleccionado.getFlujoFirma() == Documento.FlujoFirma.ALEATORIA) {
                        orden = firmaSeleccionada.getOrden();
                    } else {
                        orden = lista.get(0).getOrden();
                    }
                    rst = arrayTipoFirma.get(orden - 1).getTexto();
                }
            }

        } catch (Exception e) {
            Log.w("getTexTipoFirma() ", "error param posicion " + e.getMessage());
        }
        return rst;
    }

    /*
     * Devuelve el texto del tipo de firma en la posición indicada.
     * */
    private String getTextoTipoFirma(int posicion) {
        Logger.appendLog("ActivityFirma getTextoTipoFirma(int posicion)");
        String rst = "";
        try {
            Log.d("ActivityFirma", "getTextoTipoFirma(int posicion)");
            TipoDocumento tipoDoc = DocTypesBdHelper.getFromBD(this.docSeleccionado.getIdTipoDocumento(), contexto);
            rst = tipoDoc.getTiposFirma().get(posicion).getTexto();
        } catch (Exception e) {
            Log.w("getTexTipoFirma(int posicion) ", "error param posicion " + posicion + " ex " + e.getMessage());
        }
        Logger.appendLog("ActivityFirma getTextoTipoFirma(int posicion) 2");
        return rst;
    }


    private String getUsuarioDetalleFirma(int posicionArray) {
        Logger.appendLog("ActivityFirma getUsuarioDetalleFirma");
        Log.d("ActivityFirma", "getUsuarioDetalleFirma");
        String usuario = "";
        try {
            TipoDocumento tipoDoc = DocTypesBdHelper.getFromBD(this.docSeleccionado.getIdTipoDocumento(), contexto);
            ArrayList<TipoFirma> arrayTipoFirma = tipoDoc.getTiposFirma();
            TipoFirma tipoFirma = arrayTipoFirma.get(posicionArray);
            usuario = "";
            Logger.appendLog("ActivityFirma getUsuarioDetalleFirma 2 " + usuario);
        } catch (Exception e) {
            Logger.appendLog("ActivityFirma getUsuarioDetalleFirma no");
            usuario = "No encontrado";
        }
        return usuario;
    }


    /**
     * Chooses which signature to request and how. saas1 and ss1 use the document type's mode and
     * no pending row, while the other types read pending rows from the database.
     */
    private void launchThreadBeginSignature() {
        Logger.appendLog("ActivityFirma launchThreadBeginSignature");
        Log.d("ActivityFirma", "launchThreadBeginSignature");
        Documento docSeleccionado = this.docSeleccionado;
        TipoDocumento tipoDocumento = DocTypesBdHelper.getFromBD(docSeleccionado.getIdTipoDocumento(), contexto);

        // For these types the mode comes from the document type, not from a pending row, so
        // neither branch passes a signature.
        if (docSeleccionado.getTipoDocumento().equals("saas1") ||
                docSeleccionado.getTipoDocumento().equals("ss1")) {
            if (tipoDocumento.getModoFirma() == FirmaPendiente.ModoFirma.BIOMETRICA) {
                launchThreadBeginBiometricSignature();
            } else {
                showDialogRequestCertificatePin(null);
            }

        } else {
            Documento.FlujoFirma tipoFlujo = docSeleccionado.getFlujoFirma();
            int id_doc = docSeleccionado.getIdInt();

            // Random flow: with more than one pending row the user picks one, and exactly one row
            // is used directly. An empty list throws on get(0) and lands in the catch, which shows
            // the no-pending message.
            if (tipoFlujo == Documento.FlujoFirma.ALEATORIA) {
                ArrayList<FirmaPendiente> lista = PendingSignaturesBDHelper.getPendingSignaturesFromBD(contexto, id_doc);

                try {
                    if (lista.size() > 1) {
                        showDialogElegirFirma(lista, docSeleccionado);

                    } else {
                        firmaSeleccionada = lista.get(0);

                        if (firmaSeleccionada.getModoFirma() == FirmaPendiente.ModoFirma.BIOMETRICA) {
                            launchThreadBeginBiometricSignature(firmaSeleccionada);
                        } else {
                            showDialogRequestCertificatePin(firmaSeleccionada);

                        }
                    }
                } catch (Exception e) {
                    // handleEndFinFirmaExternos runs only for launcher starts; otherwise only the
                    // message is shown.
                    String msgErrorPendiente = getString(R.string.no_hay_firmas_pendientes);
                    DialogHelper.mostrarDialogo(msgErrorPendiente, true, Activity_Firma.this);
                    if (LauncherHelper.vieneDeLauncher) {
                        handleEndFinFirmaExternos(true);
                    }
                }


            } else {
                // Flujo ordenado: se busca la siguiente firma pendiente.
                int nextSign = this.docSeleccionado.getContadorFirmas() + 1;
                // Ordered flow asks for the row whose number is the local counter plus one:
                // counter 1 requests signature 2.
                ArrayList<FirmaPendiente> lista = PendingSignaturesBDHelper.getPendingSignatureFromBD(contexto, id_doc, nextSign, null);

                try {
                    if (lista.size() > 0) {
                        firmaSeleccionada = lista.get(0);

                        if (firmaSeleccionada != null) {
                            if (firmaSeleccionada.getModoFirma() == FirmaPendiente.ModoFirma.BIOMETRICA) {
                                launchThreadBeginBiometricSignature(firmaSeleccionada);
                            } else {
                                showDialogRequestCertificatePin(firmaSeleccionada);
                            }
                        } else {
                            String msgErrorPendiente = getString(R.string.no_hay_firmas_pendientes);
                            DialogHelper.mostrarDialogo(msgErrorPendiente, true, Activity_Firma.this);
                            if (LauncherHelper.vieneDeLauncher) {
                                handleEndFinFirmaExternos(true);
                            }
                        }
                    } else {
                        String msgErrorPendiente = getString(R.string.no_hay_firmas_pendientes);
                        DialogHelper.mostrarDialogo(msgErrorPendiente, true, Activity_Firma.this);
                        if (LauncherHelper.vieneDeLauncher) {
                            handleEndFinFirmaExternos(true);
                        }
                    }

                } catch (Exception e) {
                    String msgErrorPendiente = getString(R.string.no_hay_firmas_pendientes);
                    DialogHelper.mostrarDialogo(msgErrorPendiente, true, Activity_Firma.this);
                    if (LauncherHelper.vieneDeLauncher) {
                        handleEndFinFirmaExternos(true);
                    }
                }

            }

        }

        Logger.appendLog("ActivityFirma launchThreadBeginSignature 2");

    }

    /**
     * Asks for the cloud-certificate PIN in a dialog that cannot be cancelled. firmaPendiente is
     * null for saas1 and ss1, which is why the certificate name is read only for the other types.
     */
    private void showDialogRequestCertificatePin(FirmaPendiente firmaPendiente) {
        Logger.appendLog("ActivityFirma showDialogRequestCertificatePin");
        Log.d("ActivityFirma", "showDialogRequestCertificatePin");

        // Hides any progress dialog left from an earlier step, such as the location wait, before
        // the PIN dialog appears.
        ocultarProgreso();

        final Dialog dialog = new Dialog(this, R.style.SendDocumentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.enter_certificate_pin_dialog);
        dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.style.LargeTitleTheme);
        dialog.setCancelable(false);

        final TextView textError = dialog.findViewById(R.id.textoError);
        final Button botonEnviar = dialog.findViewById(R.id.botonEnviar);
        final Button botonCancelar = dialog.findViewById(R.id.botonCancelar);

        // Se muestra el nombre del certificado de la firma pendiente.
        if (!this.docSeleccionado.getTipoDocumento().equals("saas1") &&
                !this.docSeleccionado.getTipoDocumento().equals("ss1")) {
            TextView nombreCertificado = dialog.findViewById(R.id.tv_nombre_certificado);
            nombreCertificado.setText(firmaPendiente.getNombreCertificado());
        }
        final EditText etPasswordCertificado = dialog.findViewById(R.id.txt_pin_certificado);

        //Listener mostrar/ocultar contraseña.
        etPasswordCertificado.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (etPasswordCertificado.getRight() - etPasswordCertificado.getCompoundDrawables()[2].getBounds().width())) {
                        etPasswordCertificado.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                } else {
                    if (event.getRawX() >= (etPasswordCertificado.getRight() - etPasswordCertificado.getCompoundDrawables()[2].getBounds().width())) {
                        etPasswordCertificado.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                }
                return false;
            }
        });

        String colorStringCorporativo = "";
        int colorCorporativo = Color.WHITE;

        // Get the color selected in the configuration tab.
        GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
        colorStringCorporativo = generalData.getColorCorporativo();
        if (colorStringCorporativo != null && !colorStringCorporativo.equals("")) colorCorporativo = Color.parseColor(colorStringCorporativo);

        // The buttons keep their layout colors when the stored color is empty, equals "#e91500" or
        // parses to white. Any other color is applied to both buttons.
        if (colorStringCorporativo != null && !colorStringCorporativo.equals("")) {

            if (colorStringCorporativo.equals("#e91500") || colorCorporativo == Color.WHITE) {
                //No hay que cambiar el color, colores por defecto.
            } else {
                botonEnviar.setBackgroundColor(colorCorporativo);
                botonCancelar.setBackgroundColor(colorCorporativo);
            }
        }

        // Cancel closes the dialog and finishes the activity without sending a result or a
        // launcher error.
        botonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                dialog.cancel();
                Activity_Firma.this.finish();
                Activity_Firma.this.finish();
            }
        });

        botonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty PIN keeps the dialog open with an inline error. A non-empty PIN is
                // encrypted by Utils.encryptCertificate before leaving the dialog, and only the
                // encrypted value is sent.
                if (etPasswordCertificado.getText().toString().equals("")) {
                    textError.setText(getString(R.string.dialog_mensaje_error_password_certificado));
                    textError.setVisibility(View.VISIBLE);
                } else {
                    dialog.dismiss();
                    //Encriptar la contraseña.
                    String encryptedPassword = Utils.encryptCertificate(etPasswordCertificado.getText().toString());
                    launchThreadAllowSignatureWithCloudCertificate(encryptedPassword);
                }
            }
        });

        // The dialog is not shown when the activity is already finishing.
        if (!isFinishing()) {
            dialog.show();
        }

        Logger.appendLog("ActivityFirma showDialogRequestCertificatePin 2");
    }


    /**
     * Sends the encrypted PIN with the provider string on a worker thread and posts the response.
     * The handler then continues in handleEndAllowSignatureWithCloudCertificate.
     */
    private void launchThreadAllowSignatureWithCloudCertificate(final String confidentialParameter) {
        Logger.appendLog("ActivityFirma launchThreadAllowSignatureWithCloudCertificate");
        Log.d("ActivityFirma", "launchThreadAllowSignatureWithCloudCertificate");
        //Mostramos diálogo modal.
        mostrarProgreso("", getString(R.string.dialog_mensaje_enviando));

        new Thread() {
            @Override
            public void run() {
                String firmaProveedor = "";
                try {

                    // Introducimos el nombre del proveedor.
                    GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
                    Preferencias preferencias = Global.getPreferencias(contexto);
                    if (!docSeleccionado.getTipoDocumento().equals("saas1") &&
                            !docSeleccionado.getTipoDocumento().equals("ss1")) {
                        firmaProveedor = Global.getProvider(generalData, preferencias, firmaSeleccionada);
                    } else {
                        firmaProveedor = Global.getProvider(generalData, preferencias, null);
                    }

                } catch (UnsupportedEncodingException e) {
                    // If getProvider throws this, the provider name stays empty and the request is
                    // still sent.
                    e.printStackTrace();
                }

                // The provider string is the provider name, the five position fields and the phone
                // model joined by '|', e.g. "<name>|gps|12.5|40.41|-3.7|<time>|<model>". With no
                // location it is "<name>||||||<model>".
                String proveedorNombreYPosicion = firmaProveedor + "|" + getInformacionPosicionObtenida(ultimaPosicion);
                String proveedorCompleto =
                        proveedorNombreYPosicion + "|" + Utils.getPhoneModel();

                // Llamada al servidor desde este hilo.
                Response_AllowSignatureWithCloudCertificate respuesta = new Request_AllowSignatureWithCloudCertificate().
                        AllowSignatureWithCloudCertificate(docSeleccionado, confidentialParameter, proveedorCompleto, Global.getPreferencias(contexto), contexto);

                // Se envía el objeto respuesta dentro de un Bundle.
                Bundle extras = new Bundle();
                extras.putSerializable("respuesta", respuesta);
                // Se manda el mensaje al handler junto con los extras.
                Message msg = new Message();
                msg.what = HANDLER_END_ALLOW_SIGNATURE_WITH_CLOUD_CERTIFICATE;
                msg.setData(extras);
                // The response returns to the UI thread inside the Bundle, so its type must be
                // Serializable for putSerializable.
                handler.sendMessage(msg);
            }

        }.start();

        Logger.appendLog("ActivityFirma launchThreadAllowSignatureWithCloudCertificate 2");
    }


    // -------------------------------------------------------------------------------

    /**
     * Lanza el hilo de inicio de la firma biométrica sin firma pendiente seleccionada.
     */
    private void launchThreadBeginBiometricSignature() {
        Logger.appendLog("ActivityFirma launchThreadBeginBiometricSignature");
        Log.d("ActivityFirma", "launchThreadBeginBiometricSignature");
        launchThreadBeginBiometricSignature(null);
        Logger.appendLog("ActivityFirma launchThreadBeginBiometricSignature 2");
    }

    /**
     * Stores the chosen row in firmaSeleccionada before the thread starts, because the thread
     * reads that field to pick the provider and the account.
     */
    private void launchThreadBeginBiometricSignature(final FirmaPendiente firmaPendiente) {
        Logger.appendLog("ActivityFirma launchThreadBeginBiometricSignature(final FirmaPendiente firmaPendiente)");
        Log.d("ActivityFirma", "launchThreadBeginBiometricSignature(final FirmaPendiente firmaPendiente)");
        mostrarProgreso("", getString(R.string.dialog_mensaje_conectando));

        this.firmaSeleccionada = firmaPendiente;

        new Thread() {
            public void run() {
                try {
                    // Waits LOCALIZACION_TIMEOUT_PETICIONES (1000 ms) before contacting the
                    // server.
                    sleep(LOCALIZACION_TIMEOUT_PETICIONES);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    String firmaProveedor = "";
                    // Introducimos el nombre del proveedor.
                    GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
                    Preferencias preferencias = Global.getPreferencias(contexto);
                    if (!docSeleccionado.getTipoDocumento().equals("saas1") &&
                            !docSeleccionado.getTipoDocumento().equals("ss1")) {
                        firmaProveedor = Global.getProvider(generalData, preferencias, firmaSeleccionada);
                    } else {
                        firmaProveedor = Global.getProvider(generalData, preferencias, null);
                    }
                    String proveedorNombreYPosicion = firmaProveedor + "|" + getInformacionPosicionObtenida(ultimaPosicion);
                    String proveedorCompleto =
                            proveedorNombreYPosicion + "|" + Utils.getPhoneModel();

                    Log.i(TAG, "BeginSignature: provider " + proveedorCompleto);
                    String uri;
                    String cuenta;
                    if (!docSeleccionado.getTipoDocumento().equals("saas1") &&
                            !docSeleccionado.getTipoDocumento().equals("ss1")) {
                        // Like the provider, the account depends on the selected row except for
                        // saas1 and ss1.
                        cuenta = Global.getAccount(generalData, preferencias, firmaSeleccionada);
                    } else {
                        cuenta = Global.getAccount(generalData, preferencias, null);
                    }
                    // Se crea la URI del documento a firmar realizada con el uri guardado en la base de datos.
                    uri = docSeleccionado.getUri();
                    // Llamada al servidor desde este hilo.
                    context = service.beginSignature("", cuenta, uri, proveedorCompleto);
                    sendSimpleMessageToHandler(HANDLER_END_SIGN_BEGIN, true);
                } catch (BiometricSignatureException e) {
                    // Both catch branches post failure. handleEndSignBeginError then uses
                    // biometricSignatureException if it is set, and the generic communication
                    // message if it is not.
                    sendSimpleMessageToHandler(HANDLER_END_SIGN_BEGIN, false);
                } catch (Exception e) {
                    sendSimpleMessageToHandler(HANDLER_END_SIGN_BEGIN, false);
                }
            }
        }.start();

        Logger.appendLog("ActivityFirma launchThreadBeginBiometricSignature(final FirmaPendiente firmaPendiente) 2");
    }

    /**
     * Lanza un hilo para que cambie el estado de documento.
     */
    private void launchThreadChangeDocumentState() {
        Logger.appendLog("ActivityFirma launchThreadChangeDocumentState");
        Log.d("ActivityFirma", "launchThreadChangeDocumentState");
        mostrarProgreso("", getString(R.string.dialog_mensaje_cargando));

        new Thread() {
            public void run() {
                try {
                    GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
                    // Se borra el documento antes de poner el estado en BBDD.
                    FilesManager.delete(docSeleccionado.getFilePath(generalData));
                    // Se borra también el fichero descifrado recibido en el Intent.
                    String pathToDelete = getIntent().getExtras().getString("decrypted_file_path");
                    FilesManager.delete(pathToDelete);
                    // Any exception in the deletions above skips this state change, so the
                    // document keeps its previous state and failure is posted.
                    docSeleccionado.setEstado(Global.ESTADO_FIRMADO);
                    ArrayList<Documento> documentos = new ArrayList<>();
                    documentos.add(docSeleccionado);
                    DocumentsBdHelper.updateDocsOnBD(contexto, generalData, documentos, false);
                    // Success is posted before the field is cleared. handleEndChangeDocumentState
                    // does not read docSeleccionado, so this order does not affect it.
                    sendSimpleMessageToHandler(HANDLER_END_CHANGE_DOCUMENT_STATE, true);
                    FilesManager.delete(docSeleccionado.getFilePath(generalData));
                    docSeleccionado = null;
                } catch (Exception e) {
                    sendSimpleMessageToHandler(HANDLER_END_CHANGE_DOCUMENT_STATE, false);
                }
            }

        }.start();
        Logger.appendLog("ActivityFirma launchThreadChangeDocumentState 2");
    }

    /**
     * Closes the signature with the library on a worker thread. It uses the context instance from
     * beginSignature and the state returned by the panel, and rebuilds the provider string in the
     * same format as the begin call.
     */
    private void launchThreadEndSignature() {
        Logger.appendLog("ActivityFirma launchThreadEndSignature");
        Log.d("ActivityFirma", "launchThreadEndSignature");
        mostrarProgreso("", getString(R.string.dialog_mensaje_enviando));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
                    String firmaProveedor = "";
                    Preferencias preferencias = Global.getPreferencias(contexto);
                    if (!docSeleccionado.getTipoDocumento().equals("saas1") &&
                            !docSeleccionado.getTipoDocumento().equals("ss1")) {
                        firmaProveedor = Global.getProvider(generalData, preferencias, firmaSeleccionada);
                    } else {
                        firmaProveedor = Global.getProvider(generalData, preferencias, null);
                    }
                    String proveedorNombreYPosicion = firmaProveedor + "|" + getInformacionPosicionObtenida(ultimaPosicion);
                    String proveedorCompleto =
                            proveedorNombreYPosicion + "|" + Utils.getPhoneModel();
                    Log.i(TAG, "EndSignature: provider " + proveedorCompleto);

                    String uri = docSeleccionado.getUri();

                    // Lamada a sealsign lib
                    service.endSignature(context.getInstance(null), biometricState, uri, proveedorCompleto);
                    sendSimpleMessageToHandler(HANDLER_END_SIGN_END, true);
                } catch (BiometricSignatureException e) {
                    sendSimpleMessageToHandler(HANDLER_END_SIGN_END, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendSimpleMessageToHandler(HANDLER_END_SIGN_END, false);
                }
            }

        }).start();
        Logger.appendLog("ActivityFirma launchThreadEndSignature 2");
    }

    /*
     * Lanza del hilo para el getValorContadorFirmasEnServidor
     * */
    private void launchThreadGetValorContadorFirmasEnServidor() {
        Logger.appendLog("ActivityFirma launchThreadGetValorContadorFirmasEnServidor");
        Log.d("ActivityFirma", "launchThreadGetValorContadorFirmasEnServidor");

        new Thread() {
            @Override
            public void run() {
                // Llamada al servidor desde este hilo.
                Response_GetValorContadorFirma respuesta = new Request_GetValorContadorFirmas()
                        .getValorContadorFirmasEnServidor(contexto);
                // Se envía el objeto respuesta dentro de un Bundle.
                Bundle extras = new Bundle();
                extras.putSerializable("respuesta", respuesta);
                // Se manda el mensaje al handler junto con los extras.
                Message msg = new Message();
                msg.what = HANDLER_END_GET_VALOR_CONTADOR_FIRMAS_EN_SERVIDOR;
                msg.setData(extras);
                handler.sendMessage(msg);
            }

        }.start();

        Logger.appendLog("ActivityFirma launchThreadGetValorContadorFirmasEnServidor 2");
    }

    /**
     * Método que contro als resultados al volver de un activity.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.appendLog("ActivityFirma onActivityResult");
        Log.d("ActivityFirma", "onActivityResult");
        Log.i(TAG, "onActivityResult: Request" + requestCode + ". Result" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    // Si ha ido todo bien (-1)
                    case RESULT_OK:
                        handleActivityResultFirmaOK(data);
                        break;
                    // Si se canceló la firma
                    case RESULT_CANCELED:
                        handleActivityResultFirmaCancelada();
                        break;
                }
                break;


            case 1:
                switch (resultCode) {
                    //Si ha ido todo bien
                    case RESULT_OK:
                        handleActivityResultFirmaOK(data);
                        break;
                    //Si cancelamos Activity
                    case RESULT_CANCELED:
                        handleActivityResultFirmaCancelada();
                        break;
                }
                break;
        }
        Logger.appendLog("ActivityFirma onActivityResult 2");
    }

    /**
     * Poner el color corporativo.
     */
    private void restaurarColorCorporativo() {
        Logger.appendLog("ActivityFirma restaurarColorCorporativo");
        Log.d("ActivityFirma", "restaurarColorCorporativo");
        // Se obtiene el botón de firmar.
        Button btnAction = findViewById(R.id.bt_firmar);
        if (btnAction != null) {
            try {
                // Da el color corporativo que guardó en la BBDD.
                btnAction.setBackgroundColor(Color.parseColor(new GeneralDataBdHelper().getStoredData(contexto).getColorCorporativo()));
            } catch (Exception e) {
                String error = e.getMessage();
                Log.w(Activity_Firma.class.getName(), "Error restaurarColorCorporativo " + error);
            }
        }
        Logger.appendLog("ActivityFirma restaurarColorCorporativo 2");
    }


    /**
     * Called from worker threads to hand a success flag under MESSAGE_SIMPLE_RESULT to the
     * UI-thread handler.
     */
    private void sendSimpleMessageToHandler(int what, boolean isOk) {
        Logger.appendLog("ActivityFirma sendSimpleMessageToHandler");
        Log.d("ActivityFirma", "sendSimpleMessageToHandler");

        Message msg = new Message();
        msg.what = what;
        Bundle data = new Bundle();
        data.putBoolean(MESSAGE_SIMPLE_RESULT, isOk);
        msg.setData(data);
        handler.sendMessage(msg);
        Logger.appendLog("ActivityFirma sendSimpleMessageToHandler 2");
    }


    /**
     * Se crean cada uno de los listeners. Entonces, cuando ocurre alguno de los eventos
     * de cada uno de ellos, se actualiza la información de localización correctamente.
     * Cada Listener se asocia a un LocationProvider, a través del criterio indicado
     * en la petición de las actualizaciones de localización.
     */
    protected void setupLocationListeners() {
        Logger.appendLog("ActivityFirma setupLocationListeners");
        Log.d("ActivityFirma", "setupLocationListeners");
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // On Location Changed --------------------------------------------------------------------------
        locationListenerInternet = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.w("LocAndroid", "onLocationChanged");
                ultimaPosicion = location;
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        }; // END  locationListenerNetwork

        // On Location Changed --------------------------------------------------------------------------
        // Prepare a location listener for GPS.
        locationListenerGPS = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                ultimaPosicion = location;
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) { /* Nothing todo */ }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) { /* Nothing todo */ }
        }; // END locationListenerGPS

        Logger.appendLog("ActivityFirma setupLocationListeners 2");
    }

    /**
     * Tells the user that the counter was resynchronized, naming the signature-type label at
     * getNumFirmaActual and the one after it. Accept is the only way out, and it restarts
     * launchThreadBeginSignature. If building the dialog throws, the exception is printed and no
     * signature is started from here.
     */
    private void showDialogErrorPrevioFirma(int cf_local, int cf_servidor) {
        Logger.appendLog("ActivityFirma showDialogErrorPrevioFirma");
        Log.d("ActivityFirma", "showDialogErrorPrevioFirma");

        try {

            final String textoTipoFirmaRealizada = getTextoTipoFirma();

            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Firma.this);

            String errorMsg = contexto.getString(R.string.recuperar_contador_firmas_exito_recepcion) +
                    " " + textoTipoFirmaRealizada +
                    contexto.getString(R.string.recuperar_contador_firmas_exito_recepcion_parte_2) +
                    " " +
                    getTextoTipoFirma(this.docSeleccionado.getNumFirmaActual(contexto)+1);
            builder.setMessage(errorMsg)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.firma_aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            /*llamada a la firma de nuevo con el docSeleccionado*/
                            launchThreadBeginSignature();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Logger.appendLog("ActivityFirma showDialogErrorPrevioFirma 2");

    }

    /**
     * Trata el resultado de enviar el pin del certificado.
     *
     * @param extras datos del mensaje con la respuesta del servidor.
     */
    private void handleEndAllowSignatureWithCloudCertificate(Bundle extras) {
        Logger.appendLog("ActivityFirma handleEndAllowSignatureWithCloudCertificate");
        Log.d("ActivityFirma", "handleEndAllowSignatureWithCloudCertificate");

        //Se oculta el diálogo modal
        ocultarProgreso();

        // Se obtiene el objeto respuesta.
        Response_AllowSignatureWithCloudCertificate respuesta = (Response_AllowSignatureWithCloudCertificate)
                extras.getSerializable("respuesta");

        boolean hayErrores = respuesta.getErrores().hayErrores();

        if (hayErrores) {
            String msgError = respuesta.getMensaje(contexto);
            if (msgError.equals("")) {
                msgError = getString(R.string.error_desconocido);
            }
            DialogHelper.mostrarDialogo(msgError, true, Activity_Firma.this);
        } else {

            // A successful cloud-certificate signature follows the same rule as a biometric one:
            // the pending row goes, the counter moves on, then either the counter is fetched
            // again or the document is marked as signed.
            handleEndSignEndOK();
        }


        Logger.appendLog("ActivityFirma handleEndAllowSignatureWithCloudCertificate 2");

    }


    /**
     * Lets the user pick one of several pending signatures in random flow. The list shows at most
     * three rows: with 60 px items, 2 entries give 120 px and 5 entries give 180 px, with the rest
     * scrolling.
     */
    private void showDialogElegirFirma(ArrayList<FirmaPendiente> lista, Documento doc) {
        Logger.appendLog("ActivityFirma showDialogElegirFirma");
        Log.d("ActivityFirma", "showDialogElegirFirma");

        final Dialog dialog = new Dialog(Activity_Firma.this, R.style.SendDocumentDialog);
        dialog.setContentView(R.layout.firmas_layout);

        dialog.setTitle(getString(R.string.elegir_firma));

        dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.style.LargeTitleTheme);

        dialog.setCancelable(false);

        ListView contenedorFirmas = dialog.findViewById(R.id.listaFirmas);
        ViewGroup.LayoutParams params = contenedorFirmas.getLayoutParams();
        // Changes the height to the specified *pixels*
        int alturaItem = (int) getResources().getDimension(R.dimen.listado_documento_altura);

        if (lista.size() <= 3) {
            params.height = alturaItem * lista.size();
            contenedorFirmas.setLayoutParams(params);
            contenedorFirmas.setMinimumHeight(alturaItem * lista.size());
            contenedorFirmas.requestLayout();
        } else {
            params.height = alturaItem * 3;
            contenedorFirmas.setLayoutParams(params);
        }

        //Adaptamos los items
        TipoDocumento tipoDoc = DocTypesBdHelper.getFromBD(doc.getIdTipoDocumento(), contexto);

        AdapterFirmasMultiples adapter = new AdapterFirmasMultiples
                (contexto, R.layout.list_item_firma, Activity_Firma.this,
                        lista, tipoDoc);

        contenedorFirmas.setSelection(0);
        contenedorFirmas.requestFocus();
        contenedorFirmas.setAdapter(adapter);
        contenedorFirmas.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        final String colorFondoBtn = GeneralData.getGeneralDataFromBD(contexto).getColorCorporativo();
        try {
            Log.d("ActivityFirma", "restaurarColor");
            final Button botonEnviar = dialog.findViewById(R.id.botonEnviar);
            final Button botonCancelar = dialog.findViewById(R.id.botonCancelar);
            if (colorFondoBtn != null && !colorFondoBtn.equals("")) {
                int color = Color.parseColor(colorFondoBtn);
                botonEnviar.setBackgroundColor(color);
                botonCancelar.setBackgroundColor(color);
            }

            //Implementando la funcionalidad de los botones del dialogo.
            Log.d("ActivityFirma", "setListeners");
            botonEnviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Send acts only after an item has been tapped, because firmaSeleccionada
                        // is reset to null just before the dialog opens. With nothing selected the
                        // tap does nothing and the dialog stays open.
                        if (firmaSeleccionada != null) {

                            if (firmaSeleccionada.getModoFirma() == FirmaPendiente.ModoFirma.BIOMETRICA) {
                                launchThreadBeginBiometricSignature(firmaSeleccionada);
                            } else {
                                showDialogRequestCertificatePin(firmaSeleccionada);
                            }

                            dialog.dismiss();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            botonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Cancel finishes the activity without a result.
                        dialog.dismiss();
                        Activity_Firma.this.finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            Log.d("ActivityFirma", "showDialogElegirFirma " + e.getMessage());
        }

        contenedorFirmas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // The adapter local is captured by this listener, so it must stay effectively
                // final.
                firmaSeleccionada = (FirmaPendiente) adapter.getItem(position);
            }
        });

        // Clears any earlier selection so Send cannot reuse a row from a previous pass.
        firmaSeleccionada = null;
        dialog.show();
        contenedorFirmas.setSelection(0);
        contenedorFirmas.requestFocus();
        Logger.appendLog("ActivityFirma showDialogElegirFirma 2");
    }
}
