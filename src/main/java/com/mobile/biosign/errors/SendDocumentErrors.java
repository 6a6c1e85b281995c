package com.mobile.biosign.errors;

/**
 * 
 * Clase para tratar los errores de la función de envío de documentos
 *
 */
public class SendDocumentErrors extends CallErrors{
	
	
	/** Almacenará una referencia a la excepcion generada con el nombre del fichero si
	 * se ha producido al intentar obtener el fichero
	 */
	private static Exception invalidFilenameException;
	/**
	 * Holds the failure met when reading the document contents, kept until resetErrores.
	 */
	private static Exception documentReadError;
	/**
	 * Holds the failure met when building or sending the document request.
	 */
	private static Exception documentRequestError;
	
	
	/**
	 * Método que devuelve la excepción de Filename al intentar obtener el fichero a partir del nombre,
	 *  si se ha lanzado
	 * @return Exception lanzada al obtener el fichero a partir del nombre, si existe
	 */
	public static Exception getInvalidFilenameException() {
		return invalidFilenameException;
	}
	
	
	/**
	 * Método para obtener la excepcion generada al leer el documento
	 * @return la excepcion generada al leer el documento, si existe
	 */
	public static Exception getDocumentReadError() {
		return documentReadError;
	}
	
	public static Exception getDocumentRequestError() {
		return documentRequestError;
	}


	/**
	 * A bad file name also counts as a read error, so callers need not test the two separately.
	 */
	public static boolean hayDocumentReadError() {
		return documentReadError != null || invalidFilenameException != null;
	}
	
	public static boolean hayDocumentRequestError() {
		return documentRequestError != null;
	}
	
	/**
	 * Método que indica si hay algún error de los que se informa
	 * @return boolean que indica si hay error o no
	 */
	public static boolean hayErrores() {	
		// This hides the CallErrors version, adding authentication and both document checks to the
		// base four; static methods are not overridden, so the class name used by the caller
		// decides which set is checked.
		return hayErrorConexion() || hayErrorComunicacion() || hayErrorParsing() || hayErrorDesconocido() || hayErrorAutenticacion() || hayDocumentReadError() || hayDocumentRequestError();
	}
	
	/**
	 * Método para setear la excepción de Filename al intentar obtener el fichero
	 * @param invalidFilenameException excepción lanzada al intentar obtener el fichero
	 */
	public static void setInvalidFilenameException(Exception invalidFilenameException) {
		// Null still marks the error with a plain placeholder Exception so hayDocumentReadError
		// turns true.
		if (invalidFilenameException != null)
			SendDocumentErrors.invalidFilenameException = invalidFilenameException;
		else
			SendDocumentErrors.invalidFilenameException = new Exception();
	}

	/**
	 * Método para setear la excepción generada al leer el documento
	 * @param documentReadError excepción generada al leer el documento
	 */
	public static void setDocumentReadError(Exception documentReadError) {
		if (documentReadError != null)
			SendDocumentErrors.documentReadError = documentReadError;
		else
			SendDocumentErrors.documentReadError = new Exception();
	}

	public static void setDocumentRequestError(Exception documentRequestError) {
		if (documentRequestError != null)
			SendDocumentErrors.documentRequestError = documentRequestError;
		else
			SendDocumentErrors.documentRequestError = new Exception();
	}
	
	/**
	 * Método para reiniciar todos los errores.
	 */
	public static void resetErrores() {
		// The shared CallErrors state is cleared first, then the fields specific to this class, so
		// a single call resets everything hayErrores consults.
		CallErrors.resetErrores();
		invalidFilenameException = null;
		documentReadError = null;
		documentRequestError = null;
	}
}
