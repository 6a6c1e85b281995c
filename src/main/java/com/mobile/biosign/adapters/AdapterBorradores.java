/*
 * Binds each draft to a row with its name and edit, delete and send buttons, and routes every
 * action to the Activity_Listado passed as activity, which the casts require it to be. Each row
 * shows either a pending-download layout or the downloaded-actions layout. The choice comes from
 * whether the draft came from the server and from its download state in GeneralData.
 * borradorClicked makes the same download-or-decrypt choice for a whole draft.
 */
package com.mobile.biosign.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.biosign.data.Borrador;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.ext.Activity_Listado;
import com.mobile.biosign.ext.R;

import java.util.ArrayList;

public class AdapterBorradores extends ArrayAdapter<Borrador>{

	private final Context context;
	private final Activity activity;
	private final int resourceItemLayout;
	private ArrayList<Borrador> arrayBorradores=new ArrayList<Borrador>();
	
	public AdapterBorradores(Context context, int resourceItemLayout, Activity activity, ArrayList<Borrador> arrayBorradores) {
		super(context, resourceItemLayout, arrayBorradores);
		this.context=context;
		this.arrayBorradores=arrayBorradores;
		this.resourceItemLayout = resourceItemLayout;
		this.activity=activity;
	}
	
	/**
	 * Reloads GeneralData on each call so the downloaded check uses the current stored state. A
	 * draft not yet downloaded is fetched first; otherwise it is decrypted for editing.
	 */
	public void borradorClicked(Borrador b) {

		// Descargar
		GeneralData generalData = GeneralData.getGeneralDataFromBD(context);

		if (!b.getIsDownloaded(generalData)) {
			((Activity_Listado) activity).launchThreadDownloadDraft(b);
		}
		// Descifrar
		else {
			((Activity_Listado) activity).launchThreadDecryptDraft(b);
		}

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a non-null convertView is reused and only a null one is inflated.
		// Text, visibility and listeners below are rebound on every call, so a reused row never
		// keeps the previous draft's actions.
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(resourceItemLayout, parent, false);
		}

		final Borrador borrador = arrayBorradores.get(position);
		if (borrador != null) {
			TextView textoNombre = rowView.findViewById(R.id.textoNombre);
			ImageView botonEditar = rowView.findViewById(R.id.botonEditar);
			ImageView botonBorrar = rowView.findViewById(R.id.botonBorrar);
			ImageView botonEnviar = rowView.findViewById(R.id.botonEnviar);

			textoNombre.setText(borrador.getNombreArchivoDisplay());

			// Edit decrypts without checking download state. It sits in the downloaded-actions
			// layout, which is hidden for server drafts not yet downloaded.
			botonEditar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((Activity_Listado) activity).launchThreadDecryptDraft(borrador);
				}

			});

			botonBorrar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Read at click time rather than bind time, so the deletion uses the state
					// current when the user taps.
					GeneralData generalData = GeneralData.getGeneralDataFromBD(context);
					((Activity_Listado) activity).deleteBorrador(borrador, generalData);
				}

			});

			botonEnviar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((Activity_Listado) activity).showDialogSend(borrador);
				}
			});
			
			// Ocultamos los botones si es descargable y aún no lo ha descargado.
			// Solo se usa con borradores en remoto
			LinearLayout layoutDescargaPendiente = rowView.findViewById(R.id.layoutDescargaPendiente);
			LinearLayout layoutAccionesDescargado = rowView.findViewById(R.id.layoutAccionesDescargado);
			
			// Only a server draft that is not yet downloaded gets the pending layout. A local
			// draft always shows the actions, because the && stops at getIsFromServer before
			// getIsDownloaded is called.
			GeneralData generalData = GeneralData.getGeneralDataFromBD(getContext());
			// El documento se muestra con las opciones de no descargado, sólo si es descargable y no se ha descargado ya
			if (borrador.getIsFromServer() && !borrador.getIsDownloaded(generalData)) {
				layoutAccionesDescargado.setVisibility(View.GONE);
				layoutDescargaPendiente.setVisibility(View.VISIBLE);
			}
			// El documento se muestra con las opciones de documento descargado en todos los demás casos
			else {
				layoutAccionesDescargado.setVisibility(View.VISIBLE);
				layoutDescargaPendiente.setVisibility(View.GONE);
			}
			
			// Set even while the layout is hidden, but it can only be tapped in the pending state,
			// where it starts the same download as borradorClicked.
			layoutDescargaPendiente.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					((Activity_Listado) activity).launchThreadDownloadDraft(borrador);
				}
			});
		}
		return rowView;
	}
}
