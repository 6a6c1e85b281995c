/*
 * Collects the failures of one remote request in per-instance slots, one per exception kind, so
 * unlike the static CallErrors each record is independent and can be serialized. setException
 * sorts a caught exception into its slot by runtime type, the hayError predicates group slots into
 * categories, hayErrores combines them, and getExceptionMessage picks one message to show. Some
 * slots belong to two categories: invalidRequestException counts as a connection and an
 * authentication error, noDocumentException as a communication and an authentication error. A new
 * instance starts with every slot empty, and resetErrores empties them again so the object can be
 * reused for another request.
 */
package com.mobile.biosign.errors;

import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

public class CommErrors implements Serializable
{
	private static final long serialVersionUID = 754703160419979527L;
	private ConnectException connectException = null;
	private SocketException socketException = null;
	private ClosedChannelException closedChannelException = null;
	private UnknownHostException unknownHostException = null;
	private SoapFault soapFaultException = null;
	private IOException ioException = null;
	private XmlPullParserException xmlPullParserException = null;
	private Exception unknownException = null;
	/**
	 * Starts null through the constructor's call to resetErrores even without an initializer.
	 */
	private UserAuthException userAuthException;
	private ValorContadorFirmasException valorContadorFirmasException = null;
	private TransmissionException transmissionException = null;
	private NoDocumentException noDocumentException = null;
	private InvalidUserException invalidUserException = null;
	private InvalidRequestException invalidRequestException = null;
	private InvalidFilenameException invalidFilenameException = null;
	private DocumentReadException documentReadError = null;
	private DocumentRequestException documentRequestError = null;

	public ConnectException getConnectException()
	{
		return connectException;
	}

	public SocketException getSocketException()
	{
		return socketException;
	}

	public ClosedChannelException getClosedChannelException()
	{
		return closedChannelException;
	}

	public UnknownHostException getUnknownHostException()
	{
		return unknownHostException;
	}

	public SoapFault getSoapFaultException()
	{
		return soapFaultException;
	}

	public IOException getIoException()
	{
		return ioException;
	}

	public XmlPullParserException getXmlPullParseException()
	{
		return xmlPullParserException;
	}

	public Exception getUnknownException()
	{
		return unknownException;
	}

	public UserAuthException getUserAuthException()
	{
		return userAuthException;
	}

	public ValorContadorFirmasException getValorContadorFirmasException()
	{
		return valorContadorFirmasException;
	}

	public Exception getTransmissionException()
	{
		return transmissionException;
	}

	public Exception getNoDocumentException()
	{
		return noDocumentException;
	}

	public Exception getInvalidUserException()
	{
		return invalidUserException;
	}

	public Exception getInvalidRequestException()
	{
		return invalidRequestException;
	}

	public Exception getInvalidFilenameException()
	{
		return invalidFilenameException;
	}

	public Exception getDocumentReadError()
	{
		return this.documentReadError;
	}

	public Exception getDocumentRequestError()
	{
		return this.documentRequestError;
	}

	public boolean hayErrorComunicacion()
	{
		// Besides the UnknownHost and IO slots, the transmission and no-document slots count here;
		// a no-document error also makes hayErrorAutenticacion true.
		return (getUnknownHostException() != null || getIoException() != null || getTransmissionException() != null || getNoDocumentException() != null);
	}

	public boolean hayErrorConexion()
	{
		// An invalid request counts as a connection error as well as an authentication error.
		return (getConnectException() != null || getSocketException() != null || getClosedChannelException() != null || getInvalidRequestException() != null);
	}

	public boolean hayErrorDesconocido()
	{

		return (getUnknownException() != null);
	}

	public boolean hayErrorParsing()
	{
		return (getSoapFaultException() != null || getXmlPullParseException() != null);

	}

	public boolean hayErrorAutenticacion()
	{
		// Four slots count as authentication errors, two of which also belong to another category.
		return (getUserAuthException() != null || getInvalidRequestException() != null || getNoDocumentException() != null || getInvalidUserException() != null);
	}

	public boolean hayValorContadorFirmasError()
	{
		return (getValorContadorFirmasException() != null);
	}

	public boolean hayDocumentReadError()
	{
		// An invalid filename is reported as a document read error.
		return (getDocumentReadError() != null || getInvalidFilenameException() != null);
	}

	public boolean hayDocumentRequestError()
	{
		return (getDocumentRequestError() != null);
	}

	/**
	 * An InvalidUserException counts as an authentication error.
	 */
	public boolean hayErrores()
	{

		// True when any of the seventeen slots is set; every slot is reached by at least one of
		// the eight predicates.
		return (hayErrorConexion() || hayErrorComunicacion() || hayErrorParsing() || hayErrorDesconocido() || hayErrorAutenticacion() || hayDocumentReadError() || hayDocumentRequestError() || hayValorContadorFirmasError());
	}

	public void setConnectException(ConnectException c)
	{
		// A null argument still records the error: a new default instance of the same type is
		// stored so the slot reads as set. Each call replaces the earlier value.
		if (c != null)
		{
			connectException = c;
		}
		else
		{
			connectException = new ConnectException();
		}
	}

	public void setSocketException(SocketException s)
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

	public void setClosedChannelException(ClosedChannelException c)
	{
		if (c != null)
		{
			closedChannelException = c;
		}
		else
		{
			closedChannelException = new ClosedChannelException();
		}
	}

	public void setUnknownHostException(UnknownHostException u)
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

	public void setSoapFaultException(SoapFault soapFault)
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

	public void setIOException(IOException io)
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

	public void setXmlPullParserException(XmlPullParserException xml)
	{
		if (xml != null)
		{
			xmlPullParserException = xml;
		}
		else
		{
			xmlPullParserException = new XmlPullParserException("");
		}
	}

	public void setUnknownException(Exception exception)
	{
		if (exception != null)
		{
			unknownException = exception;
		}
		else
		{
			unknownException = new Exception();
		}
	}

	public void setUserAuthException(UserAuthException e)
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

	public void setValorContadorFirmasException(ValorContadorFirmasException e)
	{
		if (e != null)
		{
			valorContadorFirmasException = e;
		}
		else
		{
			valorContadorFirmasException = new ValorContadorFirmasException();
		}
	}
	public void setTransmissionException(TransmissionException e)
	{
		if (e != null)
		{
			transmissionException = e;
		}
		else
		{
			transmissionException = new TransmissionException();
		}
	}

	public void setNoDocumentException(NoDocumentException e)
	{
		if (e != null)
		{
			noDocumentException = e;
		}
		else
		{
			noDocumentException = new NoDocumentException();
		}
	}

	public void setInvalidUserException(InvalidUserException e)
	{
		if (e != null)
		{
			invalidUserException = e;
		}
		else
		{
			invalidUserException = new InvalidUserException();
		}
	}

	public void setInvalidRequestException(InvalidRequestException e)
	{
		if (e != null)
		{
			invalidRequestException = e;
		}
		else
		{
			invalidRequestException = new InvalidRequestException();
		}

	}

	public void setInvalidFilenameException(InvalidFilenameException e)
	{
		if (e != null)
		{
			invalidFilenameException = e;
		}
		else
		{
			invalidFilenameException = new InvalidFilenameException();
		}
	}

	public void setDocumentReadError(DocumentReadException e)
	{
		if (e != null)
		{
			documentReadError = e;
		}
		else
		{
			documentReadError = new DocumentReadException();
		}

	}

	public void setDocumentRequestError(DocumentRequestException e)
	{
		if (e != null)
		{
			documentRequestError = e;
		}
		else
		{
			documentRequestError = new DocumentRequestException();
		}

	}

	public CommErrors()
	{

		resetErrores();
	}

	public void setException(Exception e)
	{
		// Tests run from specific to general because the types nest: ConnectException is a
		// SocketException, and SocketException, ClosedChannelException and UnknownHostException
		// are IOExceptions, so moving the IOException test earlier would file them all under
		// ioException. Example: a ConnectException matches the first test, fills only
		// connectException, and makes hayErrorConexion true without touching ioException. A
		// non-null exception fills exactly one slot, the first that matches; anything unmatched
		// falls to unknownException. A null e fails every instanceof test, including the last, so
		// nothing is recorded.
		if(e instanceof ConnectException)
			setConnectException((ConnectException) e);

		else if(e instanceof SocketException)
			setSocketException((SocketException) e);

		else if(e instanceof ClosedChannelException)
			setClosedChannelException((ClosedChannelException) e);

		else if(e instanceof UnknownHostException)
			setUnknownHostException((UnknownHostException) e);

		else if(e instanceof SoapFault)
			setSoapFaultException((SoapFault) e);

		else if(e instanceof IOException)
			setIOException((IOException)e);

		else if(e instanceof XmlPullParserException)
			setXmlPullParserException((XmlPullParserException)e);

		else if(e instanceof UserAuthException)
			setUserAuthException((UserAuthException)e);

		else if(e instanceof ValorContadorFirmasException)
			setValorContadorFirmasException((ValorContadorFirmasException)e);

		else if(e instanceof TransmissionException)
			setTransmissionException((TransmissionException)e);

		else if(e instanceof NoDocumentException)
			setNoDocumentException((NoDocumentException)e);

		else if(e instanceof InvalidUserException)
			setInvalidUserException((InvalidUserException)e);

		else if(e instanceof InvalidRequestException)
			setInvalidRequestException((InvalidRequestException)e);

		else if(e instanceof InvalidFilenameException)
			setInvalidFilenameException((InvalidFilenameException)e);

		else if(e instanceof DocumentReadException)
			setDocumentReadError((DocumentReadException)e);

		else if(e instanceof DocumentRequestException)
			setDocumentRequestError((DocumentRequestException)e);

		else if(e instanceof Exception)
			setUnknownException(e);

	}

	public String getExceptionMessage(){
		// Only three slots supply a message, in priority order unknownException,
		// userAuthException, then valorContadorFirmasException; errors in any other slot give an
		// empty string.
		String message = "";
		if(this.unknownException!=null){
			// This branch wins even when other slots, such as userAuthException, are also set.
			message = this.unknownException.getMessage();
		}else{
			// A user auth error whose message is null is passed over so
			// valorContadorFirmasException can supply one.
			if(userAuthException!=null && userAuthException.getMessage()!=null){
				message = userAuthException.getMessage();
			}else{
				if(valorContadorFirmasException!=null && valorContadorFirmasException.getMessage()!=null){
					message = valorContadorFirmasException.getMessage();
				}
			}
		}
		// unknownException's message may be null, e.g. for the plain Exception stored when
		// setUnknownException gets null, so the result is turned into an empty string and never
		// returned as null.
		if(message == null)
			message = "";
		return message;
	}
	/**
	 * Called by the constructor; clears all seventeen slots so hayErrores returns false until
	 * setException or a setter runs.
	 */
	public void resetErrores()
	{
		connectException = null;
		socketException = null;
		closedChannelException = null;
		unknownHostException = null;
		soapFaultException = null;
		ioException = null;
		xmlPullParserException = null;
		unknownException = null;
		userAuthException = null;
		valorContadorFirmasException = null;
		transmissionException = null;
		noDocumentException = null;
		invalidUserException = null;
		invalidRequestException = null;
		invalidFilenameException = null;
		documentReadError = null;
		documentRequestError = null;
	}
}
