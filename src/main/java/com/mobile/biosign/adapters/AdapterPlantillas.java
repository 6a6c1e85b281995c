/*
 * Shows each template with its name and a pending or downloaded state. A tap either copies a
 * downloaded template through the Activity_Listado or asks it to download one. setPlantillas
 * replaces the shown templates while keeping the list read by getView and the adapter's own list
 * in step.
 */
package com.mobile.biosign.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.data.Plantilla;
import com.mobile.biosign.ext.Activity_Listado;
import com.mobile.biosign.ext.R;

import java.util.ArrayList;

public class AdapterPlantillas extends ArrayAdapter<Plantilla> {

	private final Context context;
	private final Activity activity;
	private final int resourceItemLayout;
	private ArrayList<Plantilla> arrayPlantillas;
	
	public AdapterPlantillas(Context context, int resourceItemLayout, Activity activity, ArrayList<Plantilla> arrayPlantillas) {
		super(context, resourceItemLayout, arrayPlantillas);
		this.context = context;
		this.arrayPlantillas = arrayPlantillas;
		this.resourceItemLayout = resourceItemLayout;
		this.activity = activity;
	}
	
	/**
	 * getView reads templates by position from the list set here; the adapter's own list takes the
	 * same templates, so that it counts them and its list is told of the change.
	 */
	public void setPlantillas(ArrayList<Plantilla> arrayPlantillas) {
		// Copying first means clear() cannot empty the source when the caller passes in the
		// adapter's own list, which would otherwise leave addAll nothing to add.
		this.arrayPlantillas = new ArrayList<Plantilla>(arrayPlantillas);
		clear();
		addAll(this.arrayPlantillas);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(resourceItemLayout, parent, false);
		}
		
		final Plantilla plantilla = arrayPlantillas.get(position);
		if (plantilla != null) {
			TextView textoNombre = rowView.findViewById(R.id.textoNombre);
			TextView textoEstado = rowView.findViewById(R.id.textoEstado);
			ImageView imagenEstado = rowView.findViewById(R.id.imagen_estado);
			
			textoNombre.setText(plantilla.getNombre());
			
			// Defaults to the pending text and icon; only a downloaded template switches to the
			// downloaded text and the firmado icon.
			String estado = context.getString(R.string.listado_estado_pendiente);
			imagenEstado.setImageResource(R.drawable.pendiente);
			
			GeneralData g = GeneralData.getGeneralDataFromBD(context);
			if (plantilla.isDescargada(g))
			{
				estado = context.getString(R.string.listado_estado_descargada);
				imagenEstado.setImageResource(R.drawable.firmado);
			}
			
			textoEstado.setText(estado);
		}
		
		rowView.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {		
				// The state is read again at tap time, so a template downloaded after the row was
				// bound is copied instead of downloaded again.
				GeneralData g = GeneralData.getGeneralDataFromBD(context);
				if (plantilla.isDescargada(g))
				{
					plantilla.copyPlantilla((Activity_Listado)activity, g);
				}
				else
				{
					((Activity_Listado)activity).launchThreadDownloadPlantilla(plantilla);
				}
			}
		});
		return rowView;
	}
}
