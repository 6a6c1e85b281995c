/*
 * Drives the filter bar and list headers of the list screen hosted by Activity_Listado. The
 * constructor looks up the views and wires click listeners on the filter buttons, the sortable
 * column titles and the refresh button. It then shows or hides the templates bar from the stored
 * GeneralData flag. Choosing a filter goes through activarMostrarMenu, which records the choice,
 * resets every button, hides all headers, highlights the chosen button, shows its header and asks
 * the activity to redraw its list. The active menu and the sort orders live in static fields, so
 * every instance shares them.
 */
package com.mobile.biosign.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.ext.Activity_Listado;
import com.mobile.biosign.ext.R;

import java.util.ArrayList;

public class MenuHelper {

	/**
	 * The four lists the bar can switch between; menuActivo always holds one of them.
	 */
	public enum MenuActivo{pendientes, firmados, plantillas, borradores};
	/**
	 * Two values per sortable column (name, title 1, title 2, state), one for each direction.
	 */
	public enum OrdenListado{OrdenacionNombreMayorAMenor, OrdenacionNombreMenorAMayor, OrdenacionTitulo1MayorAMenor, OrdenacionTitulo1MenorAMayor, OrdenacionTitulo2MayorAMenor, OrdenacionTitulo2MenorAMayor, OrdenacionEstadoMayorAMenor, OrdenacionEstadoMenorAMayor};
	
	private final Activity actividad;
	/**
	 * Being static, the choice persists across instances. It starts on pendientes, which is what
	 * the refresh button and showInfoMensaje act on before any filter is clicked.
	 */
	public static MenuActivo menuActivo = MenuActivo.pendientes;
	private TextView tituloNombre, titulo1, titulo2, tituloEstado, tvMensaje;
	private Button botonFiltroPendientes, botonFiltroFirmados, botonFiltroBorradores, botonFiltroPlantillas;
	/**
	 * The refresh button's label is set by activarMostrarMenu and its action is chosen from
	 * menuActivo at click time.
	 */
	Button buttonActualizar;
	
	LinearLayout cabeceraDocumentosFirma, cabeceraBorradores, cabeceraPlantillas;  //Cabeceras en funcion del menu activo.
	/**
	 * Filled by initCabeceras with the three header bars, so that ocultarCabeceras can hide them
	 * all before one is shown.
	 */
	ArrayList<LinearLayout> listadoCabeceras = new ArrayList<LinearLayout>();
	private TextView cabeceraListado;
	
	/**
	 * The activity must be an Activity_Listado, because it is cast to that type here and in the
	 * listeners. Views are looked up at once, so its layout must already be inflated.
	 */
	public MenuHelper(Activity actividad) {
		this.actividad = actividad;

		initListenersListado(actividad);
    	
		enableBarraMenuPlantillas((Activity_Listado) actividad,actividad.getApplicationContext());
	}

	/**
	 * One sort order per list, where null means no column has been chosen yet. The header
	 * listeners below only ever change ordenActivoListadoDocumentos; the other two change only
	 * through their setters.
	 */
	private static OrdenListado ordenActivoListadoDocumentos = null;
	private static OrdenListado ordenActivoListadoBorradores = null;
	private static OrdenListado ordenActivoListadoPlantillas = null;

	public static OrdenListado getOrdenActivoListadoDocumentos() {
		return ordenActivoListadoDocumentos;
	}

	public static void setOrdenActivoListadoDocumentos(OrdenListado ordenActivoListadoDocumentos) {
		MenuHelper.ordenActivoListadoDocumentos = ordenActivoListadoDocumentos;
	}

	public static OrdenListado getOrdenActivoListadoBorradores() {
		return ordenActivoListadoBorradores;
	}

	public static void setOrdenActivoListadoBorradores(OrdenListado ordenActivoListadoBorradores) {
		MenuHelper.ordenActivoListadoBorradores = ordenActivoListadoBorradores;
	}

	public static OrdenListado getOrdenActivoListadoPlantillas() {
		return ordenActivoListadoPlantillas;
	}

	public static void setOrdenActivoListadoPlantillas(OrdenListado ordenActivoListadoPlantillas) {
		MenuHelper.ordenActivoListadoPlantillas = ordenActivoListadoPlantillas;
	}

	/**
	 * The selected button's background is the corporate colour from GeneralData, lightened by
	 * ColorHelper. When that colour is null, empty or "#e91500", or when its lighter form is
	 * white, the granate_3gmg_light resource is used instead. Each case also sets white text,
	 * shows the refresh button with a list-specific label, sets the list title, shows the matching
	 * header bar and calls showListadoActivo.
	 */
	public void activarMostrarMenu(MenuActivo menu , Context context) {

		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a
		// malformed stored colour fails here.
		String colorCorporativo = GeneralData.getGeneralDataFromBD(context).getColorCorporativo();
		int colorLightOne = Color.WHITE;

		if (colorCorporativo != null && !colorCorporativo.equals("")) {
			int color = Color.parseColor(colorCorporativo);
			colorLightOne = ColorHelper.getLighterColor(color);
		}

		// menuActivo is updated before the redraw, so the refresh button and showInfoMensaje
		// already act on the new list.
		setMenuActivo(menu);
    	// Every button is reset and every header hidden first, and then the case below marks just
    	// one. Switching from firmados to plantillas therefore leaves only plantillas highlighted.
    	desmarcarMenus(context);
    	ocultarCabeceras();
    	
    	switch (menu) {
			case pendientes:
			// For example, a stored colour whose lighter form is not white is used. "#e91500" or
			// an empty value falls back to the resource colour.
			if (colorCorporativo != null && !colorCorporativo.equals("") && !colorCorporativo.equals("#e91500") && colorLightOne != Color.WHITE) {
				botonFiltroPendientes.setBackgroundColor(colorLightOne);
			}else {
				botonFiltroPendientes.setBackgroundColor(actividad.getResources().getColor(R.color.granate_3gmg_light));
			}
			botonFiltroPendientes.setTextColor(actividad.getResources().getColor(R.color.blanco));
			buttonActualizar.setVisibility(View.VISIBLE);
			buttonActualizar.setText(R.string.boton_actualizar_documentos);
			cabeceraListado.setText(R.string.listado_cabecera_pendientes);
			
			//Mostramos el menu de firmas sobre documentos.
			cabeceraDocumentosFirma.setVisibility(View.VISIBLE);

			//Actualizamos el listado.
			((Activity_Listado) actividad).showListadoActivo();
			break;

			case firmados:
			if (colorCorporativo != null && !colorCorporativo.equals("") && !colorCorporativo.equals("#e91500") && colorLightOne != Color.WHITE) {
				botonFiltroFirmados.setBackgroundColor(colorLightOne);
			}else {
				botonFiltroFirmados.setBackgroundColor(actividad.getResources().getColor(R.color.granate_3gmg_light));
			}
			botonFiltroFirmados.setTextColor(actividad.getResources().getColor(R.color.blanco));
			buttonActualizar.setVisibility(View.VISIBLE);
			buttonActualizar.setText(R.string.boton_actualizar_documentos);
			cabeceraListado.setText(R.string.listado_cabecera_firmados);
    		
    		//Mostramos el menu de firmas sobre documentos.
    		cabeceraDocumentosFirma.setVisibility(View.VISIBLE);

    		//Actualizamos el listado.
    		((Activity_Listado) actividad).showListadoActivo();
			break;

			// Templates and drafts each get their own refresh label and header bar, while
			// pendientes and firmados share cabeceraDocumentosFirma.
			case plantillas:
    		if (colorCorporativo != null && !colorCorporativo.equals("") && !colorCorporativo.equals("#e91500") && colorLightOne != Color.WHITE) {
    			botonFiltroPlantillas.setBackgroundColor(colorLightOne);
			}else {
				botonFiltroPlantillas.setBackgroundColor(actividad.getResources().getColor(R.color.granate_3gmg_light));
			}
			botonFiltroPlantillas.setTextColor(actividad.getResources().getColor(R.color.blanco));
			buttonActualizar.setVisibility(View.VISIBLE);
			buttonActualizar.setText(R.string.boton_actualizar_plantillas);
			cabeceraListado.setText(R.string.listado_cabecera_plantillas);
    		
    		//Mostramos el menu de firmas sobre plantillas.
    		cabeceraPlantillas.setVisibility(View.VISIBLE);
    		
    		//Actualizamos el listado.
    		((Activity_Listado) actividad).showListadoActivo();
    		
			break;

			case borradores:
			if (colorCorporativo != null && !colorCorporativo.equals("") && !colorCorporativo.equals("#e91500") && colorLightOne != Color.WHITE) {
				botonFiltroBorradores.setBackgroundColor(colorLightOne);
			}else {
				botonFiltroBorradores.setBackgroundColor(actividad.getResources().getColor(R.color.granate_3gmg_light));
			}
			botonFiltroBorradores.setTextColor(actividad.getResources().getColor(R.color.blanco));
			buttonActualizar.setVisibility(View.VISIBLE);
			buttonActualizar.setText(R.string.boton_actualizar_borradores);
			cabeceraListado.setText(R.string.listado_cabecera_borradores);
    		
    		//Mostramos el menu de firmas sobre borradores.
    		cabeceraBorradores.setVisibility(View.VISIBLE);
    		
    		//Actualizamos el listado.
    		((Activity_Listado) actividad).showListadoActivo();
			break;
		}
		
    }
    
    /**
     * Returns the filter buttons to the unselected look: a transparent background, with text in
     * either the corporate colour or the granate_3gmg resource. It uses the same null, empty,
     * "#e91500" and white test as activarMostrarMenu, but on the colour without lightening. The
     * drafts and templates buttons are only touched when GeneralData reports templates, which
     * matches the case in which initListenersBotonesBarraMenuInferior looks them up.
     */
    private void desmarcarMenus(Context context) {

    	GeneralData generalData = GeneralData.getGeneralDataFromBD(context);
    	String colorCorporativo = generalData.getColorCorporativo();
    	int colorInt = Color.WHITE;

    	if (colorCorporativo != null && !colorCorporativo.equals("")) {
			colorInt = Color.parseColor(colorCorporativo);
		}

    	if (colorCorporativo != null && !colorCorporativo.equals("") && !colorCorporativo.equals("#e91500") && colorInt != Color.WHITE) {
    		//Para color corporativo
    		botonFiltroPendientes.setBackgroundColor(actividad.getResources().getColor(R.color.transparent));
			botonFiltroPendientes.setTextColor(colorInt);
			
			botonFiltroFirmados.setBackgroundColor(actividad.getResources().getColor(R.color.transparent));
			botonFiltroFirmados.setTextColor(colorInt);
    		
    		if (generalData.getTienePlantillas()) {
				botonFiltroBorradores.setBackgroundColor(actividad.getResources().getColor(R.color.transparent));
				botonFiltroBorradores.setTextColor(colorInt);

				botonFiltroPlantillas.setBackgroundColor(actividad.getResources().getColor(R.color.transparent));
				botonFiltroPlantillas.setTextColor(colorInt);
			}
		}else{
    		//Para color original
    		botonFiltroPendientes.setBackgroundColor(actividad.getResources().getColor(R.color.transparent));
			botonFiltroPendientes.setTextColor(actividad.getResources().getColor(R.color.granate_3gmg));
			
			botonFiltroFirmados.setBackgroundColor(actividad.getResources().getColor(R.color.transparent));
			botonFiltroFirmados.setTextColor(actividad.getResources().getColor(R.color.granate_3gmg));
    		
    		if (generalData.getTienePlantillas()) {
				botonFiltroBorradores.setBackgroundColor(actividad.getResources().getColor(R.color.transparent));
				botonFiltroBorradores.setTextColor(actividad.getResources().getColor(R.color.granate_3gmg));

				botonFiltroPlantillas.setBackgroundColor(actividad.getResources().getColor(R.color.transparent));
				botonFiltroPlantillas.setTextColor(actividad.getResources().getColor(R.color.granate_3gmg));
			}
		}
    }

	/**
	 * Without templates the bar is set to GONE rather than INVISIBLE, so it takes up no layout
	 * space.
	 */
	void enableBarraMenuPlantillas(Activity_Listado actividad, Context context){
		
		GeneralData generalData = GeneralData.getGeneralDataFromBD(context);
		
		if (generalData.getTienePlantillas()) {
			actividad.findViewById(R.id.barra_menu_plantillas).setVisibility(View.VISIBLE);
		}else{
			actividad.findViewById(R.id.barra_menu_plantillas).setVisibility(View.GONE);
		}
	}
    
    /**
     * Reads the static field, so it reflects the last choice made through any instance.
     */
    public MenuActivo getMenuActivo() {
		return menuActivo;
	}
    
    /**
     * Gives an unselected filter row a shorter height and a top margin equal to the height
     * difference, so its bottom lines up with a selected row. For example, heights of 48px and
     * 40px give a height of 40 with a top margin of 8. Width 0 with weight 1 shares the row
     * equally, and both values are truncated to int.
     */
    private LinearLayout.LayoutParams getParamsFilterSignedDisabled() {
    	
    	float longitudActivadoUnFilaPulgadas = actividad.getResources().getDimension(R.dimen.listado_filtros_linea_height);
    	float longitudDesactivadoUnaFilaPulgadas = actividad.getResources().getDimension(R.dimen.listado_filtros_linea_desactivado_height);
    	float longitudDiferencia = longitudActivadoUnFilaPulgadas - longitudDesactivadoUnaFilaPulgadas;
    	  
    	LinearLayout.LayoutParams paramsDisabled = new LinearLayout.LayoutParams(0, (int) longitudDesactivadoUnaFilaPulgadas);
    	paramsDisabled.weight = 1;
    	paramsDisabled.topMargin = (int)longitudDiferencia;

    	return paramsDisabled;
    }
    
    /**
     * Counterpart for a selected row: full height from the activado dimension, no margin, and the
     * same equal-share width.
     */
    private LinearLayout.LayoutParams getParamsFilterSignedEnabled() {
    	float longitudActivadoUnFilaPulgadas = actividad.getResources().getDimension(R.dimen.listado_filtros_linea_activado_height);
    	
    	LinearLayout.LayoutParams paramsDisabled = new LinearLayout.LayoutParams(0, (int) longitudActivadoUnFilaPulgadas);
    	paramsDisabled.weight = 1;
    	
    	return paramsDisabled;
    }

	/**
	 * ocultarCabeceras calls setVisibility on each of these, so all three ids must exist in the
	 * layout.
	 */
	private void initCabeceras(){
    	cabeceraBorradores = actividad.findViewById(R.id.barra_titulos_borradores);
		cabeceraDocumentosFirma = actividad.findViewById(R.id.barra_titulos_documentos_firma);
		cabeceraPlantillas = actividad.findViewById(R.id.barra_titulos_plantillas);
		
		listadoCabeceras.add(cabeceraBorradores);
		listadoCabeceras.add(cabeceraDocumentosFirma);
		listadoCabeceras.add(cabeceraPlantillas);
	}
    
    /**
     * Every header sorts only the document list, ordenActivoListadoDocumentos, by its own column. A
     * click flips to ascending only when the current order equals that header's own descending
     * value. Every other state, including null, goes to that header's descending order.
     */
    private void initCabecerasListadoOrdenacion() {
    	//Orden por nombre
    	tituloNombre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//De mayor a menor o de menor a mayor.
				if (ordenActivoListadoDocumentos != null) {
					// Example: a click while sorted by name descending gives ascending. A click
					// while sorted by name ascending, or by any other column, gives descending.
					switch (ordenActivoListadoDocumentos) {
					case OrdenacionNombreMayorAMenor:
						
						ordenActivoListadoDocumentos = OrdenListado.OrdenacionNombreMenorAMayor;
						break;

					default:
						ordenActivoListadoDocumentos = OrdenListado.OrdenacionNombreMayorAMenor;
						break;
					}
				}else{
					ordenActivoListadoDocumentos = OrdenListado.OrdenacionNombreMayorAMenor;
				}
				((Activity_Listado) actividad).showListadoActivo();				
			}
		});
    	
    	//OrdenPor 1
    	titulo1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//De mayor a menor o de menor a mayor.
				if (ordenActivoListadoDocumentos != null) {
					// Same toggle as the name header but for title 1, so a click made after
					// sorting by name starts at descending.
					switch (ordenActivoListadoDocumentos) {
					case OrdenacionTitulo1MayorAMenor:
						
						ordenActivoListadoDocumentos = OrdenListado.OrdenacionTitulo1MenorAMayor;
						break;

					default:
						ordenActivoListadoDocumentos = OrdenListado.OrdenacionTitulo1MayorAMenor;
						break;
					}
				}else{
					ordenActivoListadoDocumentos = OrdenListado.OrdenacionTitulo1MayorAMenor;
				}
				((Activity_Listado) actividad).showListadoActivo();				
			}
		});
    	
    	//OrdenPor 2
    	titulo2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//De mayor a menor o de menor a mayor.
				if (ordenActivoListadoDocumentos != null) {
					switch (ordenActivoListadoDocumentos) {
					case OrdenacionTitulo2MayorAMenor:
						
						ordenActivoListadoDocumentos = OrdenListado.OrdenacionTitulo2MenorAMayor;
						break;

					default:
						ordenActivoListadoDocumentos = OrdenListado.OrdenacionTitulo2MayorAMenor;
						break;
					}
				}else{
					ordenActivoListadoDocumentos = OrdenListado.OrdenacionTitulo2MayorAMenor;
				}
				((Activity_Listado) actividad).showListadoActivo();				
			}
		});

    	//OrdenPor Estado
		tituloEstado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//De mayor a menor o de menor a mayor.
				if (ordenActivoListadoDocumentos != null) {
					// Same toggle for the state column. Every listener ends by asking the activity
					// to redraw with the new order.
					switch (ordenActivoListadoDocumentos) {
						case OrdenacionEstadoMayorAMenor:

							ordenActivoListadoDocumentos = OrdenListado.OrdenacionEstadoMenorAMayor;
							break;

						default:
							ordenActivoListadoDocumentos = OrdenListado.OrdenacionEstadoMayorAMenor;
							break;
					}
				}else{
					ordenActivoListadoDocumentos = OrdenListado.OrdenacionEstadoMayorAMenor;
				}
				((Activity_Listado) actividad).showListadoActivo();
			}
		});
	}
	

    /**
     * Each filter button only calls activarMostrarMenu with its own menu and the activity context.
     * The templates and drafts buttons are looked up and wired only when GeneralData reports
     * templates, and otherwise stay null.
     */
    private void initListenersBotonesBarraMenuInferior(final Context context) {
    	botonFiltroPendientes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activarMostrarMenu(MenuActivo.pendientes, context);
			}
		});
		
    	botonFiltroFirmados.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activarMostrarMenu(MenuActivo.firmados, context);
			}
		});

		if (GeneralData.getGeneralDataFromBD(context).getTienePlantillas()) {
			botonFiltroPlantillas = actividad.findViewById(R.id.bt_filtro_plantillas);
			// The drafts button is the view with id bt_filtro_documentos.
			botonFiltroBorradores = actividad.findViewById(R.id.bt_filtro_documentos);

			botonFiltroPlantillas.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activarMostrarMenu(MenuActivo.plantillas, context);
				}
			});

			botonFiltroBorradores.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activarMostrarMenu(MenuActivo.borradores, context);
				}
			});
		}
	}
    
    /**
     * The lookups must come before the init calls, because those calls use the fields set here.
     * initCabecerasListadoOrdenacion needs the four title views. The parameter shadows the field
     * but is the same activity passed by the constructor.
     */
    void initListenersListado(final Activity actividad){
		tvMensaje = actividad.findViewById(R.id.tv_mensaje);
		
		tituloNombre = actividad.findViewById(R.id.titulo_nombre);
		titulo1 = actividad.findViewById(R.id.titulo_1);
		titulo2 = actividad.findViewById(R.id.titulo_2);
		tituloEstado = actividad.findViewById(R.id.titulo_estado);
		
		botonFiltroPendientes = actividad.findViewById(R.id.bt_filtro_no_firmado);
		botonFiltroFirmados = actividad.findViewById(R.id.bt_filtro_firmado);
		
		cabeceraListado = actividad.findViewById(R.id.tv_cabecera_listado);
		
		buttonActualizar = actividad.findViewById(R.id.bt_actualizar);
		
		initListenersBotonesBarraMenuInferior(actividad);
		initCabeceras();  //Cabeceras necesitan la actividad para obtener su referencia.
		initCabecerasListadoOrdenacion();
		

    	// Refresh reloads only the data behind the active list. Pending and signed share
    	// launchThreadGetDocumentos, while templates and drafts each have their own loader.
    	buttonActualizar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (menuActivo) {
					case pendientes:
						//Actualizamos la lista de documentos pendientes.
						((Activity_Listado) actividad).launchThreadGetDocumentos();
						break;
		
					case firmados:
						//Actualizamos la lista de documentos firmados.
						((Activity_Listado) actividad).launchThreadGetDocumentos();
						break;
		
					case plantillas:
						//Actualizamos las plantillas disponibles.
						((Activity_Listado) actividad).launchThreadGetPlantillas();
						break;
		
					case borradores:
						//Actualizamos los borradores disponibles.
						((Activity_Listado) actividad).launchThreadGetBorradores();
						break;
				}
			}
		});
	}
    	
    /**
     * True only while the signed list is the active one.
     */
    boolean mostrarFirmados () {
		return menuActivo == MenuActivo.firmados;
	}
    
    /**
     * Hides all three header bars; activarMostrarMenu then shows the one for the chosen menu.
     */
    private void ocultarCabeceras() {
    	for (LinearLayout linearLayout:listadoCabeceras) {
    		linearLayout.setVisibility(View.GONE);
    	}
    }
    
    /**
     * The name and state titles are fixed resource strings. The two middle titles are read from
     * stored GeneralData on each call.
     */
    public void refreshTableTitles (Context ctx) {
		tituloNombre.setText(actividad.getString(R.string.tabla_titulo_nombre));
		tituloEstado.setText(actividad.getString(R.string.tabla_titulo_estado));
		
		GeneralData general = GeneralData.getGeneralDataFromBD(ctx);
		
		titulo1.setText(general.getTitulo1());
		titulo2.setText(general.getTitulo2());
    }

	public void setMenuActivo(MenuActivo menuActivo) {
		MenuHelper.menuActivo = menuActivo;
	}

	/**
	 * lleno selects the full-list message and false selects the empty-list message, with one
	 * string per menu. The default branches cannot be reached with the four enum values, and they
	 * leave the text unchanged.
	 */
	public void showInfoMensaje(boolean lleno){
		MenuHelper.MenuActivo menuActivo = getMenuActivo();
		if (lleno) {
			switch (menuActivo) {
				case pendientes:
					tvMensaje.setText(actividad.getString(R.string.listado_mensaje_pendientes_lleno));
					break;
				case firmados:
					tvMensaje.setText(actividad.getString(R.string.listado_mensaje_firmados_lleno));
					break;
				case plantillas:
					tvMensaje.setText(actividad.getString(R.string.listado_mensaje_plantillas_lleno));
					break;
				case borradores:
					tvMensaje.setText(actividad.getString(R.string.listado_mensaje_borradores_lleno));
					break;
				default:
					break;
			}
		}else{
			switch (menuActivo) {
				case pendientes:
					tvMensaje.setText(actividad.getString(R.string.listado_mensaje_pendientes_vacio));
					break;
				case firmados:
					tvMensaje.setText(actividad.getString(R.string.listado_mensaje_firmados_vacio));
					break;
				case plantillas:
					tvMensaje.setText(actividad.getString(R.string.listado_mensaje_plantillas_vacio));
					break;
				case borradores:
					tvMensaje.setText(actividad.getString(R.string.listado_mensaje_borradores_vacio));
					break;
				default:
					break;
			}
		}
	}
}
