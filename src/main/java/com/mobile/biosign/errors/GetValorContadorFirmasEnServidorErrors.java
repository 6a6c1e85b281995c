package com.mobile.biosign.errors;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * Clase para tratar los errores de la función de consultar el valor del contador de firmas en servidor
 *
 */
public class GetValorContadorFirmasEnServidorErrors {
	
	
	/** Almacenará una referencia a la excepcion de conxion si se ha producido al llamar a la función */
	static ConnectException connectException;
	/** Almacenará una referencia a la excepcion de Socket si se ha producido al llamar a la función */
	static SocketException socketException;
	/** Almacenará una referencia a la excepcion de canal cerrado si se ha producido al llamar a la función */
	static ClosedChannelException closedChannelException;
	/** Almacenará una referencia a la excepcion de host desconocido si se ha produciodo al llamar a la función */
	static UnknownHostException unknownHostException;
	/** Almacenará una referencia a la excepcion de Soap si se ha produciodo al llamar a la función */
	static SoapFault soapFaultException;
	/** Almacenará una referencia a la excepcion de IO si se ha produciodo al llamar a la función */
	static IOException ioException;
	/** Almacenará una referencia a la excepcion de parsing si se ha produciodo al llamar a la función */
	static XmlPullParserException xmlPullParseException;
	/** Almacenará una referencia a la excepcion desconocida si se ha produciodo al llamar a la función */
	static Exception unknownException;
	
	/** Almacenará una lista de errores de los returnCode y exceptions obtenidos de la llamada */
	static ArrayList<Exception> listaErrores = new ArrayList<Exception>();

	
	/**
	 * Método que devuelve la excepción de canal cerrado al llamar a la función, si se ha lanzado
	 * @return La excepción de canal cerrado de java, si existe
	 */
	public static ClosedChannelException getClosedChannelException() {
		return closedChannelException;
	}

	/**
	 * Método que devuelve la excepcion de conexion al llamar a la función, si se ha lazado
	 * @return La excepcion de conexion de java, si existe
	 */
	public static ConnectException getConnectException() {
		return connectException;
	}
	
	/**
	 * Método que devuelve la excepción IO al llamar a la función, si se ha lanzado
	 * @return La excepción IO de java, si existe
	 */
	public static IOException getIoException() {
		return ioException;
	}

	/**
	 * Método para obtener la excepcion de Soap, si se ha lanzado
	 * @return la excepcion de Soap, si existe
	 */
	public static SoapFault getSoapFaultException() {
		return soapFaultException;
	}

	/**
	 * Método que devuelve la excepcion de socket al llamar a la función, si se ha lazado
	 * @return La excepcion de socket de java, si existe
	 */
	public static SocketException getSocketException() {
		return socketException;
	}
	
	/**
	 * Método para obtener la excepcion desconocida, si se ha lanzado
	 * @return la excepcion desconocida al realizar la función del Web Service, si existe
	 */
	public static Exception getUnknownException() {
		return unknownException;
	}
	
	/**
	 * Método que devuelve la excepcion de host desconocido al llamar a la función, si se ha lazado
	 * @return La excepcion de host desconocido de java, si existe
	 */
	public static UnknownHostException getUnknownHostException() {
		return unknownHostException;
	}

	/**
	 * Método para obtener la excepcion de parsing, si se ha lanzado
	 * @return la excepcion de parsing, si existe
	 */
	public static XmlPullParserException getXmlPullParseException() {
		return xmlPullParseException;
	}

	/**
	 * Método que indica si hay error de comunicación al realizar la llamada al Web Service
	 * @return Boolean que indica si hay error de comunicación al realizar la llamada al Web Service
	 */
	public static boolean hayErrorComunicacion() {
		// Any captured UnknownHostException or IOException counts here; because ConnectException
		// and SocketException are IOException subtypes, a caller storing one of those in
		// ioException also trips this check.
		return getUnknownHostException() != null || getIoException() != null;
	}

	/**
	 * Método que indica si hay error de conexión al realizar la llamada al Web Service
	 * @return Boolean que indica si hay error de conexión al realizar la llamada al Web Service
	 */
	public static boolean hayErrorConexion() {	
		// Only the three dedicated fields are consulted, so a connection failure stored solely
		// through setIoException is reported as a communication error, not a connection error.
		return getConnectException() != null || getSocketException() != null || getClosedChannelException() != null;
	}
	
	/**
	 * Método que indica si hay error de desconocido al realizar la llamada al Web Service
	 * @return Boolean que indica si hay error de desconocido al realizar la llamada al Web Service
	 */
	public static boolean hayErrorDesconocido() {
		return getUnknownException() != null;
	}
	
	/**
	 * Método que indica si hay algún error de los que se informa
	 * @return boolean que indica si hay error o no
	 */
	public static boolean hayErrores() {	
		// The parsing check is evaluated after connection and communication, but all four are pure
		// null tests, so order only affects short-circuiting.
		return hayErrorConexion()||hayErrorComunicacion()||hayErrorParsing()||hayErrorDesconocido();
	}
	
	
	/**
	 * Método que indica si ha habido algun error de parsing
	 * @return boolean de la indicación
	 */
	public static boolean hayErrorParsing() {
		// A SOAP fault is grouped with XML pull parsing failures, so a server-side fault reads as
		// a parsing error to callers.
		return getSoapFaultException() != null || getXmlPullParseException() != null; 
	}
	
	/**
	 * Método para reiniciar todos los errores.
	 */
	public static void resetErrores() {
		// State is static and shared by every call, so this must run before each new call or
		// errors from an earlier call leak into the next result. listaErrores is not cleared here.
		connectException = null;
		socketException = null;
		closedChannelException = null;
		unknownHostException = null;
		soapFaultException = null;
		ioException = null;
		xmlPullParseException = null;
		unknownException = null;
	}
	
	
	/**
	 * Método para setear la excepción de canal cerrado al realizar la llamada al Web Service
	 * @param clossedChannelException excepción lanzada al realizar la llamada al Web Service
	 */
	public static void setClosedChannelException(ClosedChannelException clossedChannelException) {
		// Passing null still records an error: a placeholder exception is stored so the hay*
		// checks turn true. The same rule holds for every setter below.
		if (clossedChannelException != null)
			GetValorContadorFirmasEnServidorErrors.closedChannelException = clossedChannelException;
		else
			GetValorContadorFirmasEnServidorErrors.closedChannelException = new ClosedChannelException();
	}
	
	/**
	 * Método para setear la excepción de conexión al realizar la llamada al Web Service
	 * @param connectException excepción lanzada al realizar la llamada al Web Service
	 */
	public static void setConnectException(ConnectException connectException) {
		if (connectException != null)
			GetValorContadorFirmasEnServidorErrors.connectException = connectException;
		else
			GetValorContadorFirmasEnServidorErrors.connectException = new ConnectException();
	}
	
	/**
	 * Método para setear la excepción de IO al realizar la llamada al Web Service
	 * @param ioException excepción lanzada al realizar la llamada al Web Service
	 */
	public static void setIoException(IOException ioException) {
		if (ioException != null)
			GetValorContadorFirmasEnServidorErrors.ioException = ioException;
		else
			GetValorContadorFirmasEnServidorErrors.ioException = new IOException();
	}
	
	/**
	 * Método para setear la excepción de Soap al realizar la llamada al Web Service
	 * @param soapException excepción lanzada al realizar la llamada al Web Service
	 */
	public static void setSoapFaultException(SoapFault soapException) {
		if (soapException != null)
			GetValorContadorFirmasEnServidorErrors.soapFaultException = soapException;
		else
			GetValorContadorFirmasEnServidorErrors.soapFaultException = new SoapFault();
	}

	/**
	 * Método para setear la excepción de socket al realizar la llamada al Web Service
	 * @param socketException excepción lanzada al realizar la llamada al Web Service
	 */
	public static void setSocketException(SocketException socketException) {
		if (socketException != null)
			GetValorContadorFirmasEnServidorErrors.socketException = socketException;
		else
			GetValorContadorFirmasEnServidorErrors.socketException = new SocketException();
	}
	
	/**
	 * Método para setear la excepción host desconocido al llamar a la función del Web Service, si se lanza
	 * @param unknownHostException excepcion lanzada al realizar la función del Web Service
	 */
	public static void setUnknownHostException(UnknownHostException unknownHostException) {
		if (unknownHostException != null)
			GetValorContadorFirmasEnServidorErrors.unknownHostException = unknownHostException;
		else
			GetValorContadorFirmasEnServidorErrors.unknownHostException = new UnknownHostException();
	}
	
	/**
	 * Método para setear la excepción de parsing al realizar la llamada al Web Service
	 * @param xmlPullException excepción lanzada al realizar la llamada al Web Service
	 */
	public static void setXmlPullParseException(XmlPullParserException xmlPullException) {
		if (xmlPullException != null)
			GetValorContadorFirmasEnServidorErrors.xmlPullParseException = xmlPullException;
		else
			GetValorContadorFirmasEnServidorErrors.xmlPullParseException = new XmlPullParserException("");
	}

}
