/*
 * Plain holder for one access record that ties a company, a user and a document together, with an
 * optional record id and access date. Values only go in through the constructors and setters and
 * come out through the getters; nothing is checked or derived.
 */
package com.mobile.biosign.data;

public class Acceso {

	String fechaAcceso = "";
	String id = "";
	String idDocumento = "";
	String idEmpresa = "";
	String idUsuario = "";
	
	/**
	 * Only the three link ids are set here, so id and fechaAcceso keep their empty-string
	 * defaults. There is no setter for id, so a record built this way keeps id as "".
	 */
	public Acceso(String idEmpresa, String idUsuario, String idDocumento) {
		this.idEmpresa = idEmpresa;
		this.idUsuario = idUsuario;
		this.idDocumento = idDocumento;
	}

	/**
	 * Fills all five fields, including id, which this constructor is the only way to set.
	 */
	public Acceso(String id, String fechaAcceso, String idEmpresa, String idUsuario, String idDocumento) {
		this.id = id;
		this.fechaAcceso = fechaAcceso;
		this.idEmpresa = idEmpresa;
		this.idUsuario = idUsuario;
		this.idDocumento = idDocumento;
	}

	public String getFechaAcceso() {
		return fechaAcceso;
	}

	public String getId() {
		return id;
	}

	public String getIdDocumento() {
		return idDocumento;
	}

	public String getIdEmpresa() {
		return idEmpresa;
	}

	public String getIdUsuario() {
		return idUsuario;
	}

	public void setFechaAcceso(String fechaAcceso) {
		this.fechaAcceso = fechaAcceso;
	}

	public void setIdDocumento(String idDocumento) {
		this.idDocumento = idDocumento;
	}

	public void setIdEmpresa(String idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}

}
