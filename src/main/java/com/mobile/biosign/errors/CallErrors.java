/*
 * Records, in static slots shared by the whole program, the last exception of each kind raised by
 * a remote call, and answers whether any failure of a given category has been seen. Each setter
 * fills one slot, the hayError predicates test slots for non-null, hayErrores combines them, and
 * resetErrores empties every slot. A slot keeps its value until resetErrores runs, so a check
 * after a new call also reports errors from earlier calls unless a reset comes first. Subclasses
 * that declare no fields of their own read and write these same static slots.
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

public class CallErrors
{

	public static Exception unknownException;
	private static UserAuthException userAuthException;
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

	public static UserAuthException getUserAuthException()
	{
		return userAuthException;
	}

	public static XmlPullParserException getXmlPullParseException()
	{
		return xmlPullParseException;
	}

	public static boolean hayErrorAutenticacion()
	{
		return (getUserAuthException() != null);
	}

	public static boolean hayErrorComunicacion()
	{

		// UnknownHostException is itself an IOException but has its own slot; either one counts as
		// a communication error.
		return (getUnknownHostException() != null || getIoException() != null);
	}

	public static boolean hayErrorConexion()
	{

		// Three slots count as connection errors: connect, socket and closed channel.
		return (getConnectException() != null || getSocketException() != null || getClosedChannelException() != null);
	}

	public static boolean hayErrorDesconocido()
	{

		return (getUnknownException() != null);
	}

	public static boolean hayErrores()
	{

		// True when any of the nine slots is set; each slot belongs to exactly one of the five
		// categories here.
		return (hayErrorConexion() || hayErrorComunicacion() || hayErrorParsing() || hayErrorDesconocido() || hayErrorAutenticacion());
	}

	public static boolean hayErrorParsing()
	{

		return (getSoapFaultException() != null || getXmlPullParseException() != null);

	}

	/**
	 * After this every predicate returns false until a setter runs again.
	 */
	public static void resetErrores()
	{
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
		// A null argument still records a failure: a new default exception of the same type is
		// stored, so hayErrorConexion turns true. Each call replaces any earlier value, so only
		// the latest exception is kept.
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

	public static void setUnknownException(Exception exception)
	{
		if (exception != null)
		{
			unknownException = exception;
		}
		else
		{
			// A plain Exception with no message, so getUnknownException().getMessage() returns
			// null in this case.
			unknownException = new Exception();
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
