/*
 * Wraps each operation of a SOAP 1.1 signing service in a blocking method that builds a request
 * object, serializes it through a ksoap2 envelope set up for .NET services, posts it to the URL
 * held in Configuration and converts the reply. Every method rereads the static Configuration
 * values on each call, so a change there applies to the next request. A session starts with
 * beginSignature or beginSignatureFromArray, whose returned context carries the instance
 * identifier and state that endSignature and endSignatureToArray take back. The sync methods send
 * states captured offline, singly or as a vector of OfflineBiometricSignature objects, together
 * with the document bytes.
 */
package es.dorrodor.sealsignbssfrontend;

import com.mobile.biosign.errors.BiometricSignatureException;
import com.mobile.biosign.ext.Activity_Firma;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**	SOAP client for the IBiometricSignatureServiceBasic web service.
	Basic authentication is sent when a user name and a password are configured.
	Errors while reading a response are stored in Activity_Firma.biometricSignatureException
	and thrown as BiometricSignatureException.
 */
public final class IBiometricSignatureServiceBasic
{
	/**
		Default constructor
	 */
	public IBiometricSignatureServiceBasic()
	{
	}


	//BeginSignature

	/**	This method begins a new Biometric Signature Process which will create a new instance of this process.
	@return the context of the new process, or null when the service returns no response.
	 */
	public BiometricSignatureContext beginSignature(String id, String account, String uri, String providerParameter) throws Exception
	{
		// Stays null unless getResponse yields an object; a null here leads to the null return at
		// the end.
		SoapObject response = null;

		// Namespace and operation name must match the service contract; the same namespace
		// prefixes the SOAPAction string used in call below.
		SoapObject request = new SoapObject("http://tempuri.org/", "BeginSignature");

		// SoapObject keeps properties in insertion order and writes them in that order, so this
		// sequence is the element order the service receives.
		request.addProperty("id", id);
		request.addProperty("account", account);
		request.addProperty("uri", uri);
		request.addProperty("providerParameter", providerParameter);

		// SOAP 1.1 envelope; dotNet selects the encoding ksoap2 uses for .NET services,
		// implicitTypes leaves out xsi:type attributes, and bodyOut is the object serialized by
		// call.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.bodyOut = request;

		// Remains null when no credentials are configured, and then the request carries no
		// Authorization header.
		List headerList = null;

		// Both values must be set; with only one, the request goes out without credentials.
		// Example: user a and password b give the text a:b, encoded to YTpi, so the header reads
		// Basic YTpi.
		if ((Configuration.getUserName() != null) && (Configuration.getPassword() != null))
		{
			headerList = new ArrayList();

			String text = Configuration.getUserName() + ":" + Configuration.getPassword();
			// getBytes uses the platform default charset, so characters outside ASCII are encoded
			// according to it.
			String string = new String(Base64.encode(text.getBytes()));

			headerList.add(new HeaderProperty("Authorization","Basic " + string));
		}

		// The endpoint is read from Configuration at each call, so setConfiguration changes apply
		// to the next request.
		HttpTransportSE httpTransport = new HttpTransportSE(Configuration.getWsUrl());
		// debug makes the transport keep requestDump and responseDump with the raw XML exchanged.
		httpTransport.debug = true;

		// call sits outside the try, so I/O and XML parsing errors thrown by it reach the caller
		// unwrapped and leave Activity_Firma.biometricSignatureException as it was.
		httpTransport.call("http://tempuri.org/IBiometricSignatureServiceBasic/BeginSignature", envelope, headerList);
		
		try
		{
			// A SOAP fault from the service is thrown here rather than by call; a reply body that
			// is not a SoapObject fails the cast and lands in the general catch.
			response = (SoapObject) envelope.getResponse();
		}
		catch (SoapFault e)
		{
			String errorStr = e.getMessage();
			
			// The field and the thrown exception are separate objects with the same message; the
			// field is overwritten by each failure in any method here and is not cleared on
			// success.
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}
		catch (Exception e)
		{
			// Covers everything else, including the ClassCastException from the cast; the message
			// copied may be null.
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}
			
		if (response != null)
		{
			BiometricSignatureContext result;
			// Properties are copied by position: index 0 becomes biometricState and index 1
			// instance, so the reply's element order must match
			// BiometricSignatureContext.setProperty, which ignores further indices. This copy runs
			// after the try, so an exception from it is not recorded in Activity_Firma.
			int c = response.getPropertyCount();
			result = new BiometricSignatureContext();
			for (int i = 0;i < c;i++)
			{
				result.setProperty(i, response.getProperty(i));
			}
			return result;
		}
		return null;
	}

	
	//BeginSignatureFromArray
	
	/**	This method begins a new Biometric Signature Process for the given document bytes,
		which will create a new instance of this process.
	 */
	public BiometricSignatureContext beginSignatureFromArray(String id, String account, String uri, String providerParameter, byte[] document) throws Exception
	{
		SoapObject response = null;
		
		// Same request as BeginSignature with the document bytes appended as a fifth property.
		SoapObject request = new SoapObject("http://tempuri.org/", "BeginSignatureFromArray");
		request.addProperty("id", id);
		request.addProperty("account", account);
		request.addProperty("uri", uri);
		request.addProperty("providerParameter", providerParameter);
		// The document goes as base64 text typed with the SOAP encoding namespace; encoding builds
		// the whole text in memory, roughly a third larger than the document.
		SoapPrimitive var = new SoapPrimitive(SoapEnvelope.ENC, "base64", org.kobjects.base64.Base64.encode(document));
		request.addProperty("document", var);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.bodyOut = request;

		List headerList = null;

		// Same Basic header rule as beginSignature: both credentials or none.
		if ((Configuration.getUserName() != null) && (Configuration.getPassword() != null))
		{
			headerList = new ArrayList();

			String text = Configuration.getUserName() + ":" + Configuration.getPassword();
			String string = new String(Base64.encode(text.getBytes()));

			headerList.add(new HeaderProperty("Authorization","Basic " + string));
		}

		HttpTransportSE httpTransport = new HttpTransportSE(Configuration.getWsUrl());
		httpTransport.debug = true;

		// As before, errors from call itself are not wrapped or recorded.
		httpTransport.call("http://tempuri.org/IBiometricSignatureServiceBasic/BeginSignatureFromArray", envelope, headerList);
		
		try
		{
			response = (SoapObject) envelope.getResponse();
		}
		catch (SoapFault e)
		{
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}
		catch (Exception e)
		{
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}
		
		
		// As in beginSignature, an envelope with no response body returns null.
		if (response == null)
			return null;
		BiometricSignatureContext result;
		// Same positional copy into BiometricSignatureContext as beginSignature, outside the try.
		int c = response.getPropertyCount();
		result = new BiometricSignatureContext();
		for (int i = 0;i < c;i++)
		{
			result.setProperty(i, response.getProperty(i));
		}
		return result;
	}
	

	//EndSignature

	/**	This method ends the biometric signature stored by an instance.
		@param instance Identifier of the instance obtained when the process was started.
		@param biometricState The current state of the process.
		@param providerParameter Parameter in provider's context.
	 */
	public void endSignature(String instance, byte[] biometricState, String uri, String providerParameter) throws Exception
	{
		// Takes back the instance and state from the context returned at the start; no value is
		// returned to the caller.
		SoapObject request = new SoapObject("http://tempuri.org/", "EndSignature");
		request.addProperty("instance", instance);
		
		// The state is base64-encoded again, the reverse of the decode in
		// BiometricSignatureContext.setProperty, because the service takes it as base64 text.
		SoapPrimitive var = new SoapPrimitive(SoapEnvelope.ENC, "base64", org.kobjects.base64.Base64.encode(biometricState));
		request.addProperty("biometricState", var);
		
		request.addProperty("uri", uri);
		request.addProperty("providerParameter", providerParameter);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.bodyOut = request;

		List headerList = null;

		if ((Configuration.getUserName() != null) && (Configuration.getPassword() != null))
		{
			headerList = new ArrayList();

			String text = Configuration.getUserName() + ":" + Configuration.getPassword();
			String string = new String(Base64.encode(text.getBytes()));

			headerList.add(new HeaderProperty("Authorization","Basic " + string));
		}		
		
		// Only this method passes a timeout, 60000 milliseconds or one minute, and it leaves debug
		// off; the others use the transport's default timeout.
		HttpTransportSE httpTransport = new HttpTransportSE(Configuration.getWsUrl(), 60000);
		httpTransport.call("http://tempuri.org/IBiometricSignatureServiceBasic/EndSignature", envelope, headerList);

		try
		{
			// The result is discarded; the call is kept so a SOAP fault from the service is thrown
			// and recorded.
			envelope.getResponse();
		}
		catch (SoapFault e)
		{
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}
		catch (Exception e)
		{
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}		
		
	}



	//EndSignatureToArray

	/**			Method EndSignatureToArray
	
	@return the decoded response bytes, or null when there is no response
	 */
	public byte[] endSignatureToArray(String instance, byte[] biometricState, String uri, String providerParameter) throws Exception
	{
		SoapObject response = null;
		// Same fields as EndSignature; this variant returns the bytes the service sends back.
		SoapObject request = new SoapObject("http://tempuri.org/", "EndSignatureToArray");
		request.addProperty("instance", instance);
		
		SoapPrimitive var = new SoapPrimitive(SoapEnvelope.ENC, "base64", org.kobjects.base64.Base64.encode(biometricState));
		request.addProperty("biometricState", var);
		
		request.addProperty("uri", uri);
		request.addProperty("providerParameter", providerParameter);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.bodyOut = request;

		List headerList = null;

		if ((Configuration.getUserName() != null) && (Configuration.getPassword() != null))
		{
			headerList = new ArrayList();

			String text = Configuration.getUserName() + ":" + Configuration.getPassword();
			String string = new String(Base64.encode(text.getBytes()));

			headerList.add(new HeaderProperty("Authorization","Basic " + string));
		}		
		
		// No timeout argument and no debug flag here, unlike endSignature's one-minute transport.
		HttpTransportSE httpTransport = new HttpTransportSE(Configuration.getWsUrl());
		httpTransport.call("http://tempuri.org/IBiometricSignatureServiceBasic/EndSignatureToArray", envelope, headerList);

		try
		{
			// The reply must be a SoapObject to pass the cast; any other type is recorded and
			// rethrown by the general catch.
			response = (SoapObject) envelope.getResponse();
		}
		catch (SoapFault e)
		{
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}
		catch (Exception e)
		{
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}
		
		
		if (response != null)
		{
			 
			// The whole response object is converted with toString and that text is
			// base64-decoded, so the returned bytes depend on how SoapObject renders the reply as
			// text.
			return org.kobjects.base64.Base64.decode(response.toString());
		}
		return null;
	}


	//SyncOfflineSignature

	/**			Method SyncOfflineSignature
	 */
	public void syncOfflineSignature(String id, String account, String uri, String providerParameter, byte[] document, String instance, byte[] offlineBiometricState) throws Exception
	{
		// Sends one state captured offline with its document, identifiers and instance in a single
		// request, in this element order.
		SoapObject request = new SoapObject("http://tempuri.org/", "SyncOfflineSignature");
		request.addProperty("id", id);
		request.addProperty("account", account);
		request.addProperty("uri", uri);
		request.addProperty("providerParameter", providerParameter);
		
		// var is reused for the second base64 field; addProperty already holds the first
		// primitive, so reassigning the local leaves it unchanged.
		SoapPrimitive var = new SoapPrimitive(SoapEnvelope.ENC, "base64", org.kobjects.base64.Base64.encode(document));
		request.addProperty("document", var);
		
		request.addProperty("instance", instance);
		
		var = new SoapPrimitive(SoapEnvelope.ENC, "base64", org.kobjects.base64.Base64.encode(offlineBiometricState));
		request.addProperty("offlineBiometricState", var);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.bodyOut = request;

		List headerList = null;

		if ((Configuration.getUserName() != null) && (Configuration.getPassword() != null))
		{
			headerList = new ArrayList();

			String text = Configuration.getUserName() + ":" + Configuration.getPassword();
			String string = new String(Base64.encode(text.getBytes()));

			headerList.add(new HeaderProperty("Authorization","Basic " + string));
		}		
		
		HttpTransportSE httpTransport = new HttpTransportSE(Configuration.getWsUrl());
		httpTransport.debug = true;

		httpTransport.call("http://tempuri.org/IBiometricSignatureServiceBasic/SyncOfflineSignature", envelope, headerList);

		try
		{
			// Only a SOAP fault matters here; any reply value is ignored.
			envelope.getResponse();
		}
		catch (SoapFault e)
		{
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}
		catch (Exception e)
		{
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}			
		
	}


	//SyncOfflineSignatures

	/**			Method SyncOfflineSignatures
	 */
	public void syncOfflineSignatures(Vector<OfflineBiometricSignature> offlineSignatures, byte[] document) throws Exception
	{
		SoapObject request = new SoapObject("http://tempuri.org/", "SyncOfflineSignatures");
		// element type of the offlineSignatures vector
		PropertyInfo elementPropertyInfo = new PropertyInfo();
		// Each vector element is written as an OfflineBiometricSignature element, whose fields
		// ksoap2 reads through getPropertyInfo and getProperty in index order 0 to 5.
		elementPropertyInfo.setType(OfflineBiometricSignature.class);
		elementPropertyInfo.setName("OfflineBiometricSignature");
		
		PropertyInfo var_propertyInfo = new PropertyInfo();
		var_propertyInfo.setType(Vector.class);
		var_propertyInfo.setName("offlineSignatures");
		// States inside the elements are already base64 text from setOfflineBiometricState, so
		// they travel as plain strings rather than base64 primitives like the document.
		var_propertyInfo.setValue(offlineSignatures);
		// With the element type set, the vector goes out as one offlineSignatures element holding
		// one child per signature.
		var_propertyInfo.setElementType(elementPropertyInfo);
		
		request.addProperty(var_propertyInfo);
		
		SoapPrimitive var = new SoapPrimitive(SoapEnvelope.ENC, "base64", org.kobjects.base64.Base64.encode(document));
		request.addProperty("document", var);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.bodyOut = request;
		// Maps the data-contract namespace and type name to OfflineBiometricSignature; the
		// namespace equals the one given in that class's constructor, so serialized elements carry
		// it.
		envelope.addMapping("http://schemas.datacontract.org/2004/07/SealSignBSSFrontend", "OfflineBiometricSignature", OfflineBiometricSignature.class); 

		List headerList = null;

		if ((Configuration.getUserName() != null) && (Configuration.getPassword() != null))
		{
			headerList = new ArrayList();

			String text = Configuration.getUserName() + ":" + Configuration.getPassword();
			String string = new String(Base64.encode(text.getBytes()));

			headerList.add(new HeaderProperty("Authorization","Basic " + string));
		}		
		
		HttpTransportSE httpTransport = new HttpTransportSE(Configuration.getWsUrl());
		httpTransport.debug = true;

		httpTransport.call("http://tempuri.org/IBiometricSignatureServiceBasic/SyncOfflineSignatures", envelope, headerList);

		try
		{
			// Only a SOAP fault matters; the reply value is discarded.
			envelope.getResponse();
		}
		catch (SoapFault e)
		{
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}
		catch (Exception e)
		{
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}			
		
	}
	
	//SyncOfflineSignaturesToArray

	/**			Method SyncOfflineSignaturesToArray
	
	@return the decoded response bytes, or null when there is no response
	 */
	public byte[] syncOfflineSignaturesToArray(Vector<OfflineBiometricSignature> offlineSignatures, byte[] document) throws Exception
	{
		SoapObject response = null;
		
		
		// Same request as SyncOfflineSignatures; this variant returns the reply as bytes.
		SoapObject request = new SoapObject("http://tempuri.org/", "SyncOfflineSignaturesToArray");
		// element type of the offlineSignatures vector
		PropertyInfo elementPropertyInfo = new PropertyInfo();
		elementPropertyInfo.setType(OfflineBiometricSignature.class);
		elementPropertyInfo.setName("OfflineBiometricSignature");
		
		PropertyInfo var_propertyInfo = new PropertyInfo();
		var_propertyInfo.setType(Vector.class);
		var_propertyInfo.setName("offlineSignatures");
		var_propertyInfo.setValue(offlineSignatures);
		var_propertyInfo.setElementType(elementPropertyInfo);
		
		request.addProperty(var_propertyInfo);
		
		SoapPrimitive var = new SoapPrimitive(SoapEnvelope.ENC, "base64", org.kobjects.base64.Base64.encode(document));
		request.addProperty("document", var);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.bodyOut = request;
		// The mapping is set again because each call builds a fresh envelope that knows no earlier
		// mappings.
		envelope.addMapping("http://schemas.datacontract.org/2004/07/SealSignBSSFrontend", "OfflineBiometricSignature", OfflineBiometricSignature.class); 

		List headerList = null;

		if ((Configuration.getUserName() != null) && (Configuration.getPassword() != null))
		{
			headerList = new ArrayList();

			String text = Configuration.getUserName() + ":" + Configuration.getPassword();
			String string = new String(Base64.encode(text.getBytes()));

			headerList.add(new HeaderProperty("Authorization","Basic " + string));
		}		
		
		HttpTransportSE httpTransport = new HttpTransportSE(Configuration.getWsUrl());
		httpTransport.debug = true;

		httpTransport.call("http://tempuri.org/IBiometricSignatureServiceBasic/SyncOfflineSignaturesToArray", envelope, headerList);
		
		try
		{
			// Cast and error handling as in endSignatureToArray.
			response = (SoapObject) envelope.getResponse();
		}
		catch (SoapFault e)
		{
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}
		catch (Exception e)
		{
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}			
		
		
		if (response != null)
		{
			 
			// Decoded from the reply's toString text, as in endSignatureToArray.
			return org.kobjects.base64.Base64.decode(response.toString());
		}
		return null;
	}
	
	
	//SyncOfflineSignatureToArray

	/**			Method SyncOfflineSignatureToArray
	
	@return the decoded response bytes, or null when there is no response
	 */
	public byte[] syncOfflineSignatureToArray(String id, String account, String uri, String providerParameter, byte[] document, String instance, byte[] offlineBiometricState) throws Exception
	{
		SoapObject response = null;
		
		// Same fields and order as SyncOfflineSignature; this variant returns the reply as bytes.
		SoapObject request = new SoapObject("http://tempuri.org/", "SyncOfflineSignatureToArray");
		request.addProperty("id", id);
		request.addProperty("account", account);
		request.addProperty("uri", uri);
		request.addProperty("providerParameter", providerParameter);
		
		SoapPrimitive var = new SoapPrimitive(SoapEnvelope.ENC, "base64", org.kobjects.base64.Base64.encode(document));
		request.addProperty("document", var);
		
		request.addProperty("instance", instance);
		
		var = new SoapPrimitive(SoapEnvelope.ENC, "base64", org.kobjects.base64.Base64.encode(offlineBiometricState));
		request.addProperty("offlineBiometricState", var);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.bodyOut = request;

		List headerList = null;

		if ((Configuration.getUserName() != null) && (Configuration.getPassword() != null))
		{
			headerList = new ArrayList();

			String text = Configuration.getUserName() + ":" + Configuration.getPassword();
			String string = new String(Base64.encode(text.getBytes()));

			headerList.add(new HeaderProperty("Authorization","Basic " + string));
		}		
		
		HttpTransportSE httpTransport = new HttpTransportSE(Configuration.getWsUrl());
		httpTransport.debug = true;

		httpTransport.call("http://tempuri.org/IBiometricSignatureServiceBasic/SyncOfflineSignatureToArray", envelope, headerList);
		
		try
		{
			// As in the other ToArray methods, only a SoapObject reply passes the cast.
			response = (SoapObject) envelope.getResponse();
		}
		catch (SoapFault e)
		{
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}
		catch (Exception e)
		{
			String errorStr = e.getMessage();
			
			Activity_Firma.biometricSignatureException = new BiometricSignatureException(errorStr);
			throw new BiometricSignatureException(errorStr);
		}			
		
		
		if (response != null)
		{
			 
			// The returned bytes come from decoding the reply's text form; null when getResponse
			// gives no object.
			return org.kobjects.base64.Base64.decode(response.toString());
		}
		return null;
	}
}
