/*
 * Holds a user's session settings: access code, login, password, language, user id, company logo,
 * and an optional short code, email and PIN. The public static names are the keys under which
 * these values are stored. getIdioma falls back to "ES-es" when no language is set, and
 * getEncryptedPass passes the password through Utils.encrypt.
 */
package com.mobile.biosign.data;

import com.mobile.biosign.helpers.Utils;

import java.io.UnsupportedEncodingException;

public class Preferencias {


	/**
	 * These keys are static but not final, so an assignment anywhere changes the key for all code
	 * that reads it.
	 */
	public static String PREFS_PARAMETER_IDIOMA = "idioma";
	public static String PREFS_PARAMETER_CODE = "codigo";
	public static String PREFS_PARAMETER_USER = "user";
	public static String PREFS_PARAMETER_PASSWORD = "pass";
	public static String PREFS_PARAMETER_ID_USER = "idusuario";
	public static String PREFS_PARAMETER_COLOR_CORPORATIVO = "colorCorporativo";
	public static String PREFS_PARAMETER_LOGO_EMPRESA = "logoEmpresa";
	public static String PREFS_PARAMETER_ID_EMPRESA = "idempresa";


	private final String idiomaDefecto = "ES-es";

	private String codigo;
	private String login = "publico";
	private String pass = "";
	private String logoEmpresa;
	private String idusuario;
	private String idioma;
	private String codCorto;
	private String eMail;
	private String pin;

	/**
	 * With this constructor, idusuario, logoEmpresa, codCorto, eMail and pin stay null until they
	 * are set.
	 */
	public Preferencias(String codigo, String login, String pass, String idioma) {
		super();
		this.codigo = codigo;
		this.login = login;
		this.pass = pass;
		this.idioma = idioma;
	}

	public Preferencias(String codigo, String login, String pass, String idioma, String codCorto, String eMail, String pin) {
		super();
		this.codigo = codigo;
		this.login = login;
		this.pass = pass;
		this.idioma = idioma;
		this.codCorto = codCorto;
		this.eMail = eMail;
		this.pin = pin;
	}

	/**
	 * Returns null when Utils.encrypt throws UnsupportedEncodingException, so callers must handle
	 * a null result.
	 */
	public String getEncryptedPass(){
		String pcrypt = null;
		try {
			pcrypt = Utils.encrypt( getPass());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return pcrypt;
	}

	public String getIdioma() {
		// Both null and "" give the default language.
		if(idioma==null || idioma.equals("")) return idiomaDefecto;
		else return idioma;
	}

	public String getIdUsuario(){
		return idusuario;
	}

	public String getLogin() {
		return login;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getLogoEmpresa(){
		return logoEmpresa;
	}

	public String getPass() {
		return pass;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public void setIdUsuario(String usuario){
		idusuario = usuario;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setLogoEmpresa(String logoEmpresa){
		this.logoEmpresa = logoEmpresa;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}


	public String getCodCorto() {	return  codCorto; }

	public void setCodCorto(String codCorto) {	this.codCorto = codCorto; }

	public String geteMail() { return  eMail; }

	public void seteMail(String eMail) { this.eMail = eMail; }

	public String getPin() { return  pin; }

	public void setPin(String pin) { this.pin = pin; }
}
