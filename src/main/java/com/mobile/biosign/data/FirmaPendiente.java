/*
 * Describes one signature still to be made on a document: document id, order, user, whether it can
 * be skipped, user login, certificate name, signing mode and a text for the signature. It is built
 * either from plain values or from a ksoap2 SoapObject returned by a web service, whose named
 * properties are read one by one through UtilsString converters. The SOAP path maps the server id
 * to a ModoFirma and throws on any other id, while a failing signature text falls back to "".
 */
package com.mobile.biosign.data;

import com.mobile.biosign.helpers.UtilsString;

import org.ksoap2.serialization.SoapObject;

public class FirmaPendiente {

    // Nombre de los parámetros de la respuesta del WS
    private static final String RESPONSE_PARAM_ESCENARIO = "fidescenario";
    private static final String RESPONSE_PARAM_ID_DOC    = "fiddocumento";
    private static final String RESPONSE_PARAM_ORDEN     = "fidorden";
    private static final String RESPONSE_PARAM_ID_USUARIO = "fidusuario";
    private static final String RESPONSE_PARAM_OMITIBLE  = "omitible";
    private static final String RESPONSE_PARAM_LOGIN_USUARIO = "loginUsuario";
    private static final String RESPONSE_PARAM_NOMBRE_CERTIFICADO = "nombreCertificado";
    private static final String RESPONSE_PARAM_LITERAL_FIRMA = "literalFirma";

    // Valores específicos de la respuesta del WS
    private static final int    SERVIDOR_FIRMA_BIOMETRICA   = 1;
    private static final int    SERVIDOR_FIRMA_ELECTRONICA  = 4;

    /**
     * The SOAP constructor maps server id 1 to BIOMETRICA and 4 to ELECTRONICA. The plain
     * constructor instead indexes values() by ordinal, where 0 is BIOMETRICA and 1 is ELECTRONICA.
     */
    public enum ModoFirma {
        BIOMETRICA, ELECTRONICA
    }


    /**
     * The no-argument constructor leaves these -1 ids and empty strings in place, and modoFirma
     * starts as null.
     */
    private int idDoc = -1;
    private int orden = -1;
    private int idUsuario = -1;
    private Boolean omitible = false;
    private String loginUsuario = "";
    private ModoFirma modoFirma;
    private String nombreCertificado = "";
    private String literalFirma = "";




    public FirmaPendiente() {
        super();
    }



    // Constructor
    public FirmaPendiente(int idDoc, int orden, int idUsuario, Boolean omitible, String LoginUsuario, String nombreCertificado, int idModoFirma) {
        super();
        this.idDoc = idDoc;
        this.orden = orden;
        this.idUsuario = idUsuario;
        this.omitible = omitible;
        this.loginUsuario = LoginUsuario;
        this.nombreCertificado = nombreCertificado;
        // idModoFirma is an ordinal, not a server id: 0 gives BIOMETRICA, 1 gives ELECTRONICA, and
        // any other value throws ArrayIndexOutOfBoundsException. literalFirma keeps its default ""
        // because this constructor takes none.
        modoFirma = ModoFirma.values()[idModoFirma];
    }

    // Constructor a partir de un SoapObject (respuesta del WS)
    public FirmaPendiente(SoapObject propiedadesFirmaBiometrica) throws Exception {

        // Establecemos el Id de Documento
        this.setIdDoc(UtilsString.getInt(propiedadesFirmaBiometrica.getProperty(RESPONSE_PARAM_ID_DOC).toString()));

        // Establecemos el Orden
        this.setOrden(UtilsString.getInt(propiedadesFirmaBiometrica.getProperty(RESPONSE_PARAM_ORDEN).toString()));

        // Establecemos el Id de Usuario
        this.setIdUsuario(UtilsString.getInt(propiedadesFirmaBiometrica.getProperty(RESPONSE_PARAM_ID_USUARIO).toString()));

        // Indica si es omitible o no
        this.setOmitible(UtilsString.getBooleanFromString(propiedadesFirmaBiometrica.getProperty(RESPONSE_PARAM_OMITIBLE).toString()));

        // Establecemos el Login de Usuario
        this.setLoginUsuario(UtilsString.getString(propiedadesFirmaBiometrica.getProperty(RESPONSE_PARAM_LOGIN_USUARIO).toString()));

        // Establecemos el nombre de Certificado
        this.setNombreCertificado(UtilsString.getString(propiedadesFirmaBiometrica.getProperty(RESPONSE_PARAM_NOMBRE_CERTIFICADO).toString()));

        // Establecemos el Id de Usuario
        this.setIdUsuario(UtilsString.getInt(propiedadesFirmaBiometrica.getProperty(RESPONSE_PARAM_ID_USUARIO).toString()));

        // Establecemos el Escenario de Firma
        try {
            // Obtenemos el Id del servidor contra el que se va a firmar
            int idServidorFirma = UtilsString.getInt(propiedadesFirmaBiometrica.getProperty(RESPONSE_PARAM_ESCENARIO).toString());

            // Asignamos el Modo de Firma
            switch (idServidorFirma) {

                // Example: fidescenario "4" gives idServidorFirma 4 and ELECTRONICA, "1" gives
                // BIOMETRICA, and anything else, such as 2, reaches default.
                case SERVIDOR_FIRMA_BIOMETRICA:
                    setModoFirma(ModoFirma.BIOMETRICA);
                    break;

                case SERVIDOR_FIRMA_ELECTRONICA:
                    setModoFirma(ModoFirma.ELECTRONICA);
                    break;

                default:
                    // Throwing aborts the constructor, so a response with an unknown scenario
                    // never yields an object; the catch below passes the exception straight on.
                    throw new Exception();
            }
        } catch (Exception pEscenario){
            throw pEscenario;
        }

        // Obtenemos el texto asociado al documento a soportar en la transacción
        try {
            // Any exception thrown while reading or converting literalFirma is swallowed and
            // leaves the text as "", so this field never blocks creation.
            this.setLiteralFirma(UtilsString.getString(propiedadesFirmaBiometrica.getProperty(RESPONSE_PARAM_LITERAL_FIRMA).toString()));
            // Covers UtilsString.getString returning null, so this constructor always leaves
            // literalFirma non-null.
            if (this.getLiteralFirma() == null) {
                this.setLiteralFirma("");
            }
        } catch (Exception pTextoFirma){
            this.setLiteralFirma("");
        }
    }

    public int getIdDoc() {
        return idDoc;
    }

    public void setIdDoc(int idDoc) {
        this.idDoc = idDoc;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public int getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(int idUsuario) {
        this.idUsuario = idUsuario;
    }

    /**
     * Boxed Boolean: the setter accepts null, so callers that unbox the getter must expect that
     * value.
     */
    public Boolean getOmitible() {
        return omitible;
    }

    public void setOmitible(Boolean omitible) {
        this.omitible = omitible;
    }

    public String getLoginUsuario() {
        return loginUsuario;
    }

    public void setLoginUsuario(String loginUsuario) {
        this.loginUsuario = loginUsuario;
    }

    /**
     * Stays null on an instance made by the no-argument constructor until setModoFirma is called.
     */
    public ModoFirma getModoFirma() {
        return modoFirma;
    }

    public void setModoFirma(ModoFirma modoFirma) {
        this.modoFirma = modoFirma;
    }

    public String getLiteralFirma() {
        return literalFirma;
    }

    public void setLiteralFirma(String literalFirma) {
        this.literalFirma = literalFirma;
    }

    public String getNombreCertificado() {
        return nombreCertificado;
    }

    public void setNombreCertificado(String nombreCertificado) {
        this.nombreCertificado = nombreCertificado;
    }

}
