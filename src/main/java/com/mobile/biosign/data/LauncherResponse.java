/*
 * Wraps one integer result code of a launch: -1 for success, 0 for cancellation, positive values
 * for specific errors and -100 for an unknown error. Two checks classify the code.
 */
package com.mobile.biosign.data;

public class LauncherResponse  {

    public static final int BIOSIGN_RESULT_ERROR_DESCONOCIDO = -100;
    public static final int BIOSIGN_RESULT_ERROR_PARSING = 33;
    public static final int BIOSIGN_RESULT_ERROR_COMUNICACION = 32;
    public static final int BIOSIGN_RESULT_ERROR_CONEXION_FIRMA_FIN = 31;
    public static final int BIOSIGN_RESULT_ERROR_CONEXION_FIRMA_INICIO = 30;
    public static final int BIOSIGN_RESULT_ERROR_CORRUPTO_FIRMADO = 25;
    public static final int BIOSIGN_RESULT_ERROR_CORRUPTO_PENDIENTE = 24;
    public static final int BIOSIGN_RESULT_ERROR_DESCARGA_FIRMADO = 23;
    public static final int BIOSIGN_RESULT_ERROR_DESCARGA_PENDIENTE = 22;
    public static final int BIOSIGN_RESULT_ERROR_DOCUMENTO_INEXISTENTE = 21;
    public static final int BIOSIGN_RESULT_ERROR_CONEXION_DESCARGA = 20;
    public static final int BIOSIGN_RESULT_ERROR_REQUEST_INVALID = 10;
    public static final int BIOSIGN_RESULT_ERROR_CONEXION_INTERNET = 1;
    public static final int BIOSIGN_RESULT_CANCELADO = 0;

    public static final int BIOSIGN_RESULT_OK = -1;





    private int responseCode;

    public LauncherResponse(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Only the cancel code 0 is invalid, so error codes count as valid here: 22 gives valid, and
     * so do -1 and -100.
     */
    public boolean isResponseValid() {

        boolean responseValid = true;

        if (responseCode == BIOSIGN_RESULT_CANCELADO) {
            responseValid = false;
        }

        return responseValid;

    }

    /**
     * Codes above 0 and -100 (unknown error) count as errors.
     */
    public boolean isResponseError() {

        boolean responseError = false;

        // Worked cases: 33 and -100 are errors, while -1 and 0 are not. Combine this with
        // isResponseValid to tell success from cancellation.
        if (responseCode > BIOSIGN_RESULT_CANCELADO || responseCode == BIOSIGN_RESULT_ERROR_DESCONOCIDO) {
            responseError = true;
        }

        return responseError;

    }
}
