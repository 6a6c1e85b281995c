/*
 * Tracks, in static slots of its own, the last exception of each kind from a remote call,
 * separately from CallErrors because it does not extend that class. Setters fill a slot, storing a
 * new default exception when given null; the hayError predicates test slots for non-null and group
 * them into connection, communication, parsing, unknown and authentication errors, and hayErrores
 * combines all five. Values persist across calls until resetErrores, so a check after a new call
 * also reports older failures unless a reset comes first.
 */
package com.mobile.biosign.errors;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

public class GetTiposFirmaErrors
{

	static Exception unknownException;
	/**
	 * Typed Object and without a getter, so only setUserAuthException, resetErrores and
	 * hayErrorAutenticacion reach it.
	 */
	private static Object userAuthException;
	static ArrayList<Exception> listaErrores = new ArrayList<Exception>();
	static ConnectException connectException;
	static SocketException socketException;
	static ClosedChannelException closedChannelException;
	static UnknownHostException unknownHostException;
	static SoapFault soapFaultException;
	static IOException ioException;
	static XmlPullParserException xmlPullParseException;

	public static ClosedChannelException getClosedChannelException()
	{
		return closedChannelException;
	}

	public static ConnectException getConnectException()
	{
		return connectException;
	}

	public static IOException getIoException()
	{
		return ioException;
	}

	public static SoapFault getSoapFaultException()
	{
		return soapFaultException;
	}

	public static SocketException getSocketException()
	{
		return socketException;
	}

	public static Exception getUnknownException()
	{
		return unknownException;
	}

	public static UnknownHostException getUnknownHostException()
	{
		return unknownHostException;
	}

	public static XmlPullParserException getXmlPullParseException()
	{
		return xmlPullParseException;
	}

	public static boolean hayErrorAutenticacion()
	{
		// Reads the field directly because there is no getter for it.
		return (userAuthException != null);
	}

	public static boolean hayErrorComunicacion()
	{

		// UnknownHostException is an IOException but keeps its own slot; either one counts as a
		// communication failure.
		return (getUnknownHostException() != null || getIoException() != null);
	}

	public static boolean hayErrorConexion()
	{

		return (getConnectException() != null || getSocketException() != null || getClosedChannelException() != null);
	}

	public static boolean hayErrorDesconocido()
	{

		return (getUnknownException() != null);
	}

	public static boolean hayErrores()
	{

		// Covers all nine slots: three connection, two communication, two parsing, one unknown,
		// one authentication.
		return (hayErrorConexion() || hayErrorComunicacion() || hayErrorParsing() || hayErrorDesconocido() || hayErrorAutenticacion());
	}

	public static boolean hayErrorParsing()
	{

		return (getSoapFaultException() != null || getXmlPullParseException() != null);

	}

	public static void resetErrores()
	{
		// Empties every slot; afterwards each predicate returns false until a setter runs.
		connectException = null;
		socketException = null;
		closedChannelException = null;
		unknownHostException = null;
		soapFaultException = null;
		ioException = null;
		xmlPullParseException = null;
		unknownException = null;
		userAuthException = null;
	}

	public static void setClosedChannelException(ClosedChannelException c)
	{
		// Null still records a failure by storing a new default ClosedChannelException; a later
		// call overwrites the earlier value.
		if (c != null)
		{
			closedChannelException = c;
		}
		else
		{
			closedChannelException = new ClosedChannelException();
		}
	}

	public static void setConnectException(ConnectException c)
	{
		if (c != null)
		{
			connectException = c;
		}
		else
		{
			connectException = new ConnectException();
		}
	}

	public static void setIoException(IOException io)
	{
		if (io != null)
		{
			ioException = io;
		}
		else
		{
			ioException = new IOException();
		}
	}

	public static void setSoapFaultException(SoapFault soapFault)
	{
		if (soapFault != null)
		{
			soapFaultException = soapFault;
		}
		else
		{
			soapFaultException = new SoapFault();
		}
	}

	public static void setSocketException(SocketException s)
	{
		if (s != null)
		{
			socketException = s;
		}
		else
		{
			socketException = new SocketException();
		}
	}

	public static void setUnknownHostException(UnknownHostException u)
	{
		if (u != null)
		{
			unknownHostException = u;
		}
		else
		{
			unknownHostException = new UnknownHostException();
		}
	}

	public static void setUserAuthException(UserAuthException e)
	{
		if (e != null)
		{
			userAuthException = e;
		}
		else
		{
			// The fallback is a UserAuthException even though the field is typed Object.
			userAuthException = new UserAuthException();
		}
	}

	public static void setXmlPullParseException(XmlPullParserException xml)
	{

		if (xml != null)
		{
			xmlPullParseException = xml;
		}
		else
		{
			xmlPullParseException = new XmlPullParserException("");
		}

	}
}
