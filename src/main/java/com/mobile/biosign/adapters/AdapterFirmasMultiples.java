package com.mobile.biosign.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobile.biosign.data.FirmaPendiente;
import com.mobile.biosign.data.TipoDocumento;
import com.mobile.biosign.ext.R;

import java.util.ArrayList;

/**
 * Adaptador de las firmas múltiples
 */
public class AdapterFirmasMultiples extends ArrayAdapter<FirmaPendiente> {

	/**
	 * Contexto
	 */
	private final Context context;
	
	/** Resource Item Layout */
	private final int resourceItemLayout;
	
	/**
	 * Actividad activa
	 */
	private final Activity activity;
	
	/**
	 * Lista de firmas
	 */
	private ArrayList<FirmaPendiente> arrayFirmas = new ArrayList<FirmaPendiente>();
	
	/**
	 * Tipo de documento
	 */
	private TipoDocumento tipoDoc;
	
	/**
	 * Constructor
	 * @param context Contexto
	 * @param resourceItemLayout Resource Item Layout
	 * @param activity Actividad activa
	 * @param arrayFirmas Lista de firmas
	 * @param tipoDoc Tipo de documento
	 */
	public AdapterFirmasMultiples(Context context, int resourceItemLayout, Activity activity, ArrayList<FirmaPendiente> arrayFirmas, TipoDocumento tipoDoc) {
		super(context, resourceItemLayout, arrayFirmas);
		this.context = context;
		this.arrayFirmas = arrayFirmas;
		this.tipoDoc = tipoDoc;
		this.resourceItemLayout = resourceItemLayout;
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old text if the lookup below fails.
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(resourceItemLayout, parent, false);
		}

		final FirmaPendiente firma = arrayFirmas.get(position);
		if (firma != null) {			
			try
			{
				TextView textoNombre = rowView.findViewById(R.id.textoNombre);
				// getOrden is 1-based: an order of 1 reads the first signature type of the
				// document type. An order of 0, one past the list end, or a null tipoDoc throws.
				// The error is caught and printed, and the row is still returned.
				textoNombre.setText(tipoDoc.getTiposFirma().get(firma.getOrden() - 1).getTexto());
			}
			catch (Exception e)
			{
				e.printStackTrace();	
			}
		}
		return rowView;
	}
}
