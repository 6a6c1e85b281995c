/*
 * Extracts company, user, password and document values for a launch request. They come either from
 * a Uri whose "param" query value is Base64-encoded or from a Bundle with one key per value. Both
 * paths run from the constructors, which throw a plain Exception when given null; the Bundle path
 * also throws when isRequestValid finds none of company, user or password. Callers then read the
 * values through the getters and can check isDocumentoValido before acting on a document.
 */
package com.mobile.biosign.data;

import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.mobile.biosign.helpers.UtilsString;

public class LauncherRequest {

    /**
     * These keys are shared by the Uri query and the Bundle; "param" only exists in the Uri form.
     */
    private final String BIOSIGN_REQUEST_PARAM    = "param";
    private final String BIOSIGN_REQUEST_EMPRESA  = "empresa";
    private final String BIOSIGN_REQUEST_USUARIO  = "usuario";
    private final String BIOSIGN_REQUEST_PASSWORD = "password";
    private final String BIOSIGN_REQUEST_DOCUMENTO = "documento";


    private String requestEmpresa;
    private String requestUsuario;
    private String requestPassword;
    private String requestDocumento;


    public LauncherRequest(Uri requestUri) throws Exception {

        setRequestFromUri(requestUri);

    }

    public LauncherRequest(Bundle controlRequest) throws Exception {

        setRequestFromBundle(controlRequest);
    }





    public String getDocumento() {
        return requestDocumento;
    }

    public String getEmpresa() {
        return requestEmpresa;
    }

    public String getPassword() {
        return requestPassword;
    }

    public String getUsuario() {
        return requestUsuario;
    }

    /**
     * Checks the company and the document.
     */
    public boolean isDocumentoValido(){

        boolean isValid = false;


        // Both company and document must pass UtilsString.isValid; user and password are not
        // looked at.
        if (UtilsString.isValid(requestEmpresa) && UtilsString.isValid(requestDocumento)) {

            isValid = true;

        } else {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Passes when any one of company, user or password is valid, checked in that order. The
     * document plays no part, so a Bundle holding only a document is rejected.
     */
    private boolean isRequestValid(){

        boolean isValid = false;

        if (UtilsString.isValid(requestEmpresa)) {

            isValid = true;

        } else if (UtilsString.isValid(requestUsuario)) {

            isValid = true;

        } else if (UtilsString.isValid(requestPassword)) {

            isValid = true;

        } else {
            isValid = false;
        }

        return isValid;
    }

    public void setDocumento(String documento) {
        requestDocumento = documento;

    }

    public void setEmpresa(String empresa) {
        requestEmpresa = empresa;

    }

    public void setPassword(String password) {
        requestPassword = password;

    }

    private void setRequestDocumentoFromBundle(Bundle controlRequest) {

        if (controlRequest.containsKey(BIOSIGN_REQUEST_DOCUMENTO)) {

            requestDocumento = controlRequest.getString(BIOSIGN_REQUEST_DOCUMENTO);

        }  else {

            requestDocumento = null;
        }
    }

    private void setRequestEmpresaFromBundle(Bundle controlRequest) {

        if (controlRequest.containsKey(BIOSIGN_REQUEST_EMPRESA)) {

            requestEmpresa = controlRequest.getString(BIOSIGN_REQUEST_EMPRESA);

        }  else {

            requestEmpresa = null;
        }
    }

    /**
     * Each helper overwrites its field and sets null when the key is absent, so all four fields
     * are assigned before the validity check runs.
     */
    private void setRequestFromBundle(Bundle controlRequest) throws Exception {

        if (controlRequest != null) {


            setRequestEmpresaFromBundle(controlRequest);
            setRequestUsuarioFromBundle(controlRequest);
            setRequestPasswordFromBundle(controlRequest);
            setRequestDocumentoFromBundle(controlRequest);


            if (!isRequestValid()) {

                throw new Exception();

            }
        } else {
            throw new Exception();
        }
    }

    private void setRequestFromUri(Uri requestUri) throws Exception {
        Log.i("LauncherRequest","Request From Uri");
        if (requestUri != null) {
            String requestEncoded = requestUri.toString();
            // getQueryParameter returns the value already URL-decoded. That value is then
            // Base64-decoded as UTF-8 text that holds the real query.
            String queryEncoded = Uri.parse(requestEncoded).getQueryParameter(BIOSIGN_REQUEST_PARAM);
            String queryDecoded = null;
            byte[] data = Base64.decode(queryEncoded, Base64.DEFAULT);

            queryDecoded = new String(data, "UTF-8");

            // Esto que viene es para sacarle al último valor el trailer ambiguo
            String requestDecoded = requestEncoded.substring(0, requestEncoded.indexOf(BIOSIGN_REQUEST_PARAM)) + queryDecoded;
            // The URI is cut at the first occurrence of the text "param" anywhere in it, and the
            // decoded query is appended. For example, ...?param=X, where X decodes to
            // "empresa=1&documento=7", becomes ...?empresa=1&documento=7.
            Uri requestDecodedUri = Uri.parse(requestDecoded);


            String requestEmpresa = requestDecodedUri.getQueryParameter(BIOSIGN_REQUEST_EMPRESA);
            String requestUsuario = requestDecodedUri.getQueryParameter(BIOSIGN_REQUEST_USUARIO);
            String requestPassword = requestDecodedUri.getQueryParameter(BIOSIGN_REQUEST_PASSWORD);
            String requestDocumento = requestDecodedUri.getQueryParameter(BIOSIGN_REQUEST_DOCUMENTO);

            // Keys missing from the decoded query give null. Unlike the Bundle path, no
            // isRequestValid check runs, so an empty decoded query still yields an object.
            setEmpresa(requestEmpresa);
            setUsuario(requestUsuario);
            setPassword(requestPassword);
            setDocumento(requestDocumento);
        } else {
            throw new Exception();
        }
    }

    private void setRequestPasswordFromBundle(Bundle controlRequest) {

        if (controlRequest.containsKey(BIOSIGN_REQUEST_PASSWORD)) {

            requestPassword = controlRequest.getString(BIOSIGN_REQUEST_PASSWORD);

        }  else {

            requestPassword = null;
        }
    }

    private void setRequestUsuarioFromBundle(Bundle controlRequest) {

        if (controlRequest.containsKey(BIOSIGN_REQUEST_USUARIO)) {
            String usuario = controlRequest.getString(BIOSIGN_REQUEST_USUARIO);
            this.requestUsuario = usuario;
            Log.i("LauncherRequest", usuario);

        }  else {
            requestUsuario = null;
            Log.i("LauncherRequest", "Usuario is null");
        }
    }

    public void setUsuario(String usuario) {
        requestUsuario = usuario;
    }

}
