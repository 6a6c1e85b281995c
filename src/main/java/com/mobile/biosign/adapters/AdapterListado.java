/*
 * Fills each document row with its display name, two titles, and a state text and icon, then makes
 * the whole row open the document. A tap looks the document up again by id among those stored in
 * the database and keeps it in Global.documentoSeleccionado. It then asks the Activity_Listado to
 * decrypt the document if it is already downloaded, or to download it otherwise. The state text
 * and icon come from four checks against GeneralData, which is reloaded from the database for each
 * row and each tap.
 */
package com.mobile.biosign.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.biosign.data.Documento;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.ext.Activity_Listado;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.ext.R;
import com.mobile.biosign.helpers.databasehelpers.DocumentsBdHelper;

import java.util.ArrayList;

/**
 * The layout, context and activity are static, so building a new adapter replaces those used by
 * every instance. Each adapter draws its own list of documents.
 */
public class AdapterListado extends ArrayAdapter<Documento> {

	private ArrayList<Documento> documentos;
	private static int resource;
	private static Context context;
	private static Activity activity;
	private final String textoCampoVacio = "-";

	public AdapterListado(Context context, int resource, Activity_Listado activity, ArrayList<Documento> documentos) {
		super(context, AdapterListado.resource, documentos);
		AdapterListado.context = context;
		AdapterListado.resource = resource;
		this.documentos = documentos;
		AdapterListado.activity = activity;
	}

	/**
	 * The launch calls below take no document, so the selection must be stored in Global before
	 * either runs. The lookup uses the database copy rather than the row's own object.
	 */
	public void documentoClicked(int idDocumento) {
		Log.w(Activity_Listado.class.getName(), "documentoClicked");
		Global.documentoSeleccionado = Documento.getDocumentoById(DocumentsBdHelper.getDocsFromBD(getContext()), idDocumento);

		GeneralData generalData = GeneralData.getGeneralDataFromBD(context);

		// Descifrar
		if (Global.documentoSeleccionado.getIsDownloaded(generalData)) {
			Log.w(Activity_Listado.class.getName(), "descifrar");
			((Activity_Listado) activity).launchThreadDecryptFile();
		}
		// Descargar
		else {
			Log.w(Activity_Listado.class.getName(), "descargar");
			((Activity_Listado) activity).launchThreadDownloadDocument();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = vi.inflate(resource, null);
		}

		final Documento documento = documentos.get(position);
		if (documento != null) {
					
			// Each view is checked for null before use, so a row layout that lacks any of them
			// still binds the rest.
			TextView textoNombre = rowView.findViewById(R.id.textoNombre);
			TextView textoTitulo1 = rowView.findViewById(R.id.textoTitulo1);
			TextView textoTitulo2 = rowView.findViewById(R.id.textoTitulo2);
			TextView textoEstado = rowView.findViewById(R.id.textoEstado);
			ImageView imagenEstado = rowView.findViewById(R.id.imagen_estado);
			
			// ****************** Nombre ****************** 
			if(textoNombre != null) {
				textoNombre.setText(documento.getFileDisplayName());
			}

			// ****************** Texto 1 ****************** 
			if (textoTitulo1 != null) {
				// An empty title shows textoCampoVacio; for example, titulo1 "" and titulo2 "Ref"
				// display as "-" and "Ref".
				textoTitulo1.setText(!documento.getTitulo1().equals("")?documento.getTitulo1():textoCampoVacio);			
			}	

			// ****************** Texto 2 ****************** 
			if (textoTitulo2 != null) {
				textoTitulo2.setText(!documento.getTitulo2().equals("")?documento.getTitulo2():textoCampoVacio);			
			}

			// ****************** Estado ****************** 
			if (textoEstado != null) {
				initTextViewState(textoEstado, documento);

			}
			// ****************** imagen_estado ****************** 
			if (imagenEstado != null) {
				initImageViewState(imagenEstado, documento);

			}	
		}				
		// The listener is replaced on every bind, so a recycled row opens the document now at its
		// position.
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				documentoClicked(documento.getIdInt());		
			}
		});

		return rowView;
	}


	/**
	 * Rellena un imageview con un icono dependiendo del estado del documento
	 * 
	 * @param imageView
	 * @param object
	 * @return
	 */
	private ImageView initImageViewState(ImageView imageView, Documento object) {
		GeneralData generalData = GeneralData.getGeneralDataFromBD(getContext());

		// Drawable del icono
		Drawable drawable = context.getResources().getDrawable(R.drawable.pendiente);
		// The icon starts as pendiente and keeps it if no check matches. The first matching state
		// wins, and both signed states share the firmado icon.
		try {
			if (object.isNotDownloadedAndPendiente(generalData)){
				drawable = context.getResources().getDrawable(R.drawable.pendiente);
			}else if (object.isDownloadedAndPendiente(generalData)){
				drawable = context.getResources().getDrawable(R.drawable.descargado);
			}else if (object.isNotDownloadedAndFirmado(generalData)){
				drawable = context.getResources().getDrawable(R.drawable.firmado);
			}else if (object.isDownloadedAndFirmado(generalData)){
				drawable = context.getResources().getDrawable(R.drawable.firmado);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		imageView.setImageDrawable(drawable);
		((BitmapDrawable) drawable).setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		return imageView;
	}

	/**
	 * Rellena un textview con el texto del estado del documento
	 * 
	 * @param t
	 * @param object
	 * @return
	 */
	private TextView initTextViewState(TextView t, Documento object) {
		GeneralData generalData = GeneralData.getGeneralDataFromBD(getContext());
		// The checks run in the same order as the icon's, so text and icon agree. If none matches,
		// the text is not set.
		if (object.isNotDownloadedAndPendiente(generalData)){
			t.setText(getContext().getString(R.string.listado_estado_pendiente));
		}else if (object.isDownloadedAndPendiente(generalData)){
			t.setText(getContext().getString(R.string.listado_estado_descargado));
		}else if (object.isNotDownloadedAndFirmado(generalData)){
			t.setText(getContext().getString(R.string.listado_estado_firmado));
		}else if (object.isDownloadedAndFirmado(generalData)){
			t.setText(getContext().getString(R.string.listado_estado_firmado_descargado));
		}
		return t;
	}

}
