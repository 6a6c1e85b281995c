/*
 * Adds four static slots to those inherited from CallErrors and hides the CallErrors predicates
 * with versions that also consult them. invalidRequestException counts as both a connection and an
 * authentication error, noDocumentException as both a communication and an authentication error.
 * Its own resetErrores clears the inherited slots too, while CallErrors.resetErrores leaves the
 * four added slots untouched.
 */
package com.mobile.biosign.errors;

public class GetFileErrors extends CallErrors
{

	public static Exception transmissionException;
	public static Exception noDocumentException;
	public static Exception invalidUserException;
	public static Exception invalidRequestException;

	public static Exception getInvalidRequestException()
	{
		return invalidRequestException;
	}

	public static Exception getInvalidUserException()
	{
		return invalidUserException;
	}

	public static Exception getNoDocumentException()
	{
		return noDocumentException;
	}

	public static Exception getTransmissionException()
	{
		return transmissionException;
	}

	public static boolean hayErrorAutenticacion()
	{
		return (getUserAuthException() != null || invalidRequestException != null || noDocumentException != null || invalidUserException != null);
	}

	public static boolean hayErrorComunicacion()
	{
		return (getUnknownHostException() != null || getIoException() != null || transmissionException != null || noDocumentException != null);
	}

	public static boolean hayErrorConexion()
	{
		return (getConnectException() != null || getSocketException() != null || getClosedChannelException() != null || invalidRequestException != null);
	}

	public static boolean hayErrorDesconocido()
	{

		return (getUnknownException() != null);
	}

	public static boolean hayErrores()
	{

		// These calls resolve to this class's hiding static versions, so the four added slots
		// count; CallErrors.hayErrores ignores them.
		return (hayErrorConexion() || hayErrorComunicacion() || hayErrorParsing() || hayErrorDesconocido() || hayErrorAutenticacion());
	}

	public static boolean hayErrorParsing()
	{

		return (getSoapFaultException() != null || getXmlPullParseException() != null);

	}

	public static void resetErrores()
	{
		// The inherited slots are static and shared, so this also clears errors recorded through
		// CallErrors or its other subclasses.
		CallErrors.resetErrores();
		transmissionException = null;
		noDocumentException = null;
		invalidUserException = null;
		invalidRequestException = null;
	}

	public static void setInvalidRequestException(Exception e)
	{
		// As in CallErrors, null stores a plain new Exception so the slot still reads as an error.
		if (e != null)
		{
			invalidRequestException = e;
		}
		else
		{
			invalidRequestException = new Exception();
		}

	}

	public static void setInvalidUserException(Exception e)
	{
		if (e != null)
		{
			invalidUserException = e;
		}
		else
		{
			invalidUserException = new Exception();
		}
	}

	public static void setNoDocumentException(Exception e)
	{
		if (e != null)
		{
			noDocumentException = e;
		}
		else
		{
			noDocumentException = new Exception();
		}
	}

	public static void setTransmissionException(Exception e)
	{
		if (e != null)
		{
			transmissionException = e;
		}
		else
		{
			transmissionException = new Exception();
		}
	}

}
