/*
 * Keeps a company's general display data: id, name, two titles, template and location flags,
 * corporate colour and logo bytes. It is built from plain values or a
 * Response_GetGeneralDataPublico, or loaded from the database through GeneralDataBdHelper. The
 * logo is held as raw bytes: the String overload of setImagenLogo decodes Base64 on the way in,
 * and getImagenLogoAsString encodes it on the way out, both with Base64.DEFAULT.
 */
package com.mobile.biosign.data;

import android.content.Context;
import android.util.Base64;

import com.mobile.biosign.comm.Response_GetGeneralDataPublico;
import com.mobile.biosign.helpers.databasehelpers.GeneralDataBdHelper;

public class GeneralData {

    private int IdEmpresa = -1;
    private String Nombre = "";
    private String Titulo1 = "";
    private String Titulo2 = "";
    private Boolean TienePlantillas = false;
    private Boolean TieneLocalizacion = false;
    private String ColorCorporativo = "";
    private byte[] ImagenLogo = null;


    public GeneralData() {
    }

    /**
     * Leaves ImagenLogo null; use the constructor that takes a Base64 string to include a logo.
     */
    public GeneralData(int IdEmpresa, String Nombre, String Titulo1, String Titulo2, Boolean TienePlantillas, Boolean TieneLocalizacion, String ColorCorporativo) {
        setIdEmpresa(IdEmpresa);
        setNombre(Nombre);
        setTitulo1(Titulo1);
        setTitulo2(Titulo2);
        setTienePlantillas(TienePlantillas);
        setTieneLocalizacion(TieneLocalizacion);
        setColorCorporativo(ColorCorporativo);
    }

    public GeneralData(Response_GetGeneralDataPublico generalDataPublico) {
        setIdEmpresa(generalDataPublico.getIdEmpresa());
        setNombre(generalDataPublico.getNombre());
        setTitulo1(generalDataPublico.getTitulo1());
        setTitulo2(generalDataPublico.getTitulo2());
        setTienePlantillas(generalDataPublico.getTienePlantillas());
        setTieneLocalizacion(generalDataPublico.getTieneLocalizacion());
        setColorCorporativo(generalDataPublico.getColorCorporativo());
        setImagenLogo(generalDataPublico.getImagenLogo());
    }

    /**
     * IdEmpresa is boxed here and unboxed by setIdEmpresa(int), so a null id throws
     * NullPointerException. The String ImagenLogo argument selects the private decoding setter.
     */
    public GeneralData(Integer IdEmpresa, String Nombre, String Titulo1, String Titulo2, Boolean TienePlantillas, Boolean TieneLocalizacion, String ColorCorporativo, String ImagenLogo) {
        setIdEmpresa(IdEmpresa);
        setNombre(Nombre);
        setTitulo1(Titulo1);
        setTitulo2(Titulo2);
        setTienePlantillas(TienePlantillas);
        setTieneLocalizacion(TieneLocalizacion);
        setColorCorporativo(ColorCorporativo);
        setImagenLogo(ImagenLogo);
    }

    /**
     * Null or empty input clears the logo to null rather than to an empty array. A string that is
     * not valid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    private void setImagenLogo(String logoBase64) {

        if ((logoBase64 != null) && (!logoBase64.equals(""))) {
            ImagenLogo = Base64.decode(logoBase64, Base64.DEFAULT);
        } else {
            ImagenLogo = null;
        }
    }

    public int getIdEmpresa() {
        return IdEmpresa;
    }

    public String getNombre() {
        return Nombre;
    }

    public String getTitulo1() {
        return Titulo1;
    }

    public String getTitulo2() {
        return Titulo2;
    }

    public Boolean getTienePlantillas() {
        return TienePlantillas;
    }

    public void setTienePlantillas(Boolean tienePlantillas) {
        TienePlantillas = tienePlantillas;
    }

    public void setIdEmpresa(int idEmpresa) {
        IdEmpresa = idEmpresa;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public void setTitulo1(String titulo1) {
        Titulo1 = titulo1;
    }

    public void setTitulo2(String titulo2) {
        Titulo2 = titulo2;
    }

    public void setTieneLocalizacion(Boolean tieneLocalizacion) {
        TieneLocalizacion = tieneLocalizacion;
    }

    public void setColorCorporativo(String colorCorporativo) {
        ColorCorporativo = colorCorporativo;
    }

    public void setImagenLogo(byte[] imagenLogo) {
        ImagenLogo = imagenLogo;
    }

    public Boolean getTieneLocalizacion() {
        return TieneLocalizacion;
    }

    public String getColorCorporativo() {
        return ColorCorporativo;
    }

    public byte[] getImagenLogo() {
        return ImagenLogo;
    }

    /**
     * Never returns null. When the helper returns null, the caller gets a fresh default object
     * with IdEmpresa -1, empty strings, false flags and no logo.
     */
    public static GeneralData getGeneralDataFromBD(Context context) {

        GeneralData generalData = new GeneralDataBdHelper().getStoredData(context);

        if (generalData == null) {
            generalData = new GeneralData();
        }

        return generalData;
    }

    /**
     * Returns "" for a null or zero-length logo. Otherwise it returns Base64.DEFAULT output, which
     * wraps long results with line breaks.
     */
    public String getImagenLogoAsString() {

        String strImagenLogo = "";

        byte[] byteImagenLogo = this.getImagenLogo();

        if ((byteImagenLogo != null) && (byteImagenLogo.length > 0)) {

            strImagenLogo = Base64.encodeToString(this.getImagenLogo(), Base64.DEFAULT);

        }

        return strImagenLogo;
    }
}
