package com.mobile.biosign.ext;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import es.dorrodor.sealsignbss.SealSignBSSConstants;
import es.dorrodor.sealsignbss.SealSignBSSView;

/**
 * This screen captures a handwritten signature. It returns RESULT_OK with the BIOMETRIC_STATE
 * bytes only when a non-empty state is obtained; every other path returns RESULT_CANCELED.
 */
public class Activity_Panel_Firma extends Activity {

	private static final String TAG = Activity_Panel_Firma.class.getSimpleName();
	private static String ACTIVITY_TAG = "Panel_Firma";
	
	private String textSignaturePanel = "";
  private String biometricContextInstance = "";
  private byte[] biometricContextState = null;

	private TextView textViewSignaturePanel;
  private SealSignBSSView signatureView;
	private Button cancelButton;
	private Button clearButton;
	private Button signButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(ACTIVITY_TAG, "onCreate");
	    super.onCreate(savedInstanceState);
	    initActivity(savedInstanceState);
	}

	/** 
	 * Metodo para iniclizar los campos de la actividad
	 *
	 * @param savedInstanceState Información almacenada de la actividad al guardar su estado al destruirse
	 */
	private void initActivity(Bundle savedInstanceState) {
		Log.d(ACTIVITY_TAG, "initActivity");
	    // Orientation is forced to portrait only below API 26 (O); on newer versions the setting
	    // is skipped.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }	  

        setContentView(R.layout.activity_panel_firma);

		// Intent extras take priority over saved state; the saved bundle is read only when the
		// intent carries no extras.
		Bundle infobundle = this.getIntent().getExtras();
	    if (infobundle != null) {
  		  textSignaturePanel = infobundle.getString(SealSignBSSConstants.ETIQUETA_TEXT);
        biometricContextInstance = infobundle.getString(SealSignBSSConstants.BIOMETRIC_INSTANCE);
        biometricContextState = infobundle.getByteArray(SealSignBSSConstants.BIOMETRIC_STATE);
	    } else if (savedInstanceState != null) {
  		  textSignaturePanel = savedInstanceState.getString(SealSignBSSConstants.ETIQUETA_TEXT);
        biometricContextInstance = savedInstanceState.getString(SealSignBSSConstants.BIOMETRIC_INSTANCE);
        biometricContextState = savedInstanceState.getByteArray(SealSignBSSConstants.BIOMETRIC_STATE);
	    }      
	    
	    initViews();
        checkParameters();
	}
	
	/** 
	 * Método que inicializa los elementos de la UI
	 * 
	 */
	private void initViews() {
		textViewSignaturePanel = findViewById(R.id.textSignaturePanel);		
    signatureView = findViewById(R.id.signatureView);
		cancelButton = findViewById(R.id.cancelButton);
		clearButton = findViewById(R.id.clearButton);
		signButton = findViewById(R.id.signButton);
		
		// When there is no label text, the view is hidden with INVISIBLE rather than GONE, so the
		// space it occupies in the layout stays reserved.
		if (textSignaturePanel == null || textSignaturePanel.equals(""))
			textViewSignaturePanel.setVisibility(View.INVISIBLE);
		else
			textViewSignaturePanel.setText(textSignaturePanel);
		
		signatureView.setTransparentSignature(true);
	}

	/**
	 * Método ejecutado al pulsar el botón de cancelar de la pantalla. Devuelve que no se ha obtenido ninguna firma
	 * @param view 
	 */
	public void buttonCancel_onClick(View view) {
		setResult(RESULT_CANCELED);
		finish();	
	}
	
	/**
	 * Método ejecutado al pulsar el botón de clear de la pantalla. Limpia la información de la firma recibida
	 * @param view
	 */
	public void buttonClear_onClick(View view) {
		signatureView.cleanSignature();
	}

	/**
	 * Método ejecutado al pulsar el botón de firmar de la pantalla. Devuelve que se ha realizado la firma y devuelve la propia firma
	 * @param view
	 */
  public void buttonSign_onClick(View view) {
      byte[] state = null;  
      boolean getSignatureWithoutError = false;
      try {
        // Se obtiene el estado generado por el dibujo manual de la firma
        state = signatureView.getSignature(biometricContextInstance, biometricContextState); 
        getSignatureWithoutError = true;
      } catch (Exception e) {
        Log.d(TAG, "buttonSign_onClick: getSignature error:", e);
      }

      // A signature counts as valid only when the capture threw nothing and returned at least one
      // byte; a null or empty state cancels.
      boolean validSignature = getSignatureWithoutError && (state != null && state.length != 0);

      if (validSignature) {
        // The launching intent is reused as the result, so its original extras travel back along
        // with the new state.
        Intent result = getIntent();
        result.putExtra(SealSignBSSConstants.BIOMETRIC_STATE, state);
        setResult(RESULT_OK, result);
      } else {
        setResult(RESULT_CANCELED);
      }
      finish();
  }
  
  /** 
   * Método para comprobar los parámetros obtenidos en la intent. Si no se encuentran estos parámetros se devuelve error
   * 
   */
  private void checkParameters() {
    // Both a non-empty instance and a non-empty state are required. Without them the activity
    // cancels right away, even though onCreate has already shown the views.
    boolean validInstance = biometricContextInstance != null && !biometricContextInstance.equals("");
    boolean validState = biometricContextState != null && biometricContextState.length != 0;

    if (!validInstance || !validState) {
          setResult(RESULT_CANCELED);
          finish();
      }
  }	
}
