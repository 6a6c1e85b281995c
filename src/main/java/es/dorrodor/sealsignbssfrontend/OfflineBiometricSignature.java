package es.dorrodor.sealsignbssfrontend;

import java.util.Hashtable;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
	Content of an Offline Biometric Signature, sent to the service when offline signatures are synchronized.<br>
 */
public final class OfflineBiometricSignature extends SoapObject
{

/**
	Default constructor
*/
	public OfflineBiometricSignature()
	{
		// This namespace is copied into every property by getPropertyInfo and must match the
		// mapping registered by the sync methods.
		super("http://schemas.datacontract.org/2004/07/SealSignBSSFrontend", "");
	}

	private String account;


/**				<b>Account.</b>
*/
	public void setAccount(String account)
	{
		this.account = account;
	}


/**	Account. The parameter is not used.
*/
	public String getAccount(final String serializer)
	{
		return this.account;
	}

	private String id;


/**				<b>Identifier.</b>
*/
	public void setId(String id)
	{
		this.id = id;
	}


/**	Identifier. The parameter is not used.
*/
	public String getId(final String serializer)
	{
		return this.id;
	}

	private String instance;


/**				<b>Instance.</b>
*/
	public void setInstance(String instance)
	{
		this.instance = instance;
	}


/**	Instance. The parameter is not used.
*/
	public String getInstance(final String serializer)
	{
		return this.instance;
	}

	private String offlineBiometricState;


/**				<b>Byte array with signature information.</b>
	It is stored base64-encoded.
*/
	public void setOfflineBiometricState(byte[] offlineBiometricState)
	{
		// The bytes are stored as base64 text, so the property type stays String. Encoding a null
		// array fails here.
		this.offlineBiometricState = org.kobjects.base64.Base64.encode(offlineBiometricState);
	}


/**	Base64-encoded signature information. The parameter is not used.
*/
	public String getOfflineBiometricState(final String serializer)
	{
		// Returns the encoded text, not the original bytes.
		return this.offlineBiometricState;
	}

	private String providerParameter;


/**				<b>Parameter in provider's context.</b>
*/
	public void setProviderParameter(String providerParameter)
	{
		this.providerParameter = providerParameter;
	}


/**	Parameter in provider's context. The parameter is not used.
*/
	public String getProviderParameter(final String serializer)
	{
		return this.providerParameter;
	}

	private String uri;


/**				Reference
*/
	public void setUri(String uri)
	{
		this.uri = uri;
	}


/**	Reference. The parameter is not used.
*/
	public String getUri(final String serializer)
	{
		return this.uri;
	}





	@Override
	public Object getProperty(int index)
	{
		// Index order must agree across getProperty, setProperty and getPropertyInfo: account, id,
		// instance, offlineBiometricState, providerParameter, uri.
		switch(index)
		{

			case 0:
				return account;

			case 1:
				return id;

			case 2:
				return instance;

			case 3:
				return offlineBiometricState;

			case 4:
				return providerParameter;

			case 5:
				return uri;

		}
		return null;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch(index)
		{
		
			// Values are cast to String. A SoapPrimitive or any other type throws
			// ClassCastException.
			case 0:
				account = (String) value;
			break;
			
			case 1:
				id = (String) value;
			break;
			
			case 2:
				instance = (String) value;
			break;
			
			// This takes text that is already base64 encoded. It is not encoded again, unlike
			// setOfflineBiometricState.
			case 3:
				offlineBiometricState = (String) value;
			break;
			
			case 4:
				providerParameter = (String) value;
			break;
			
			case 5:
				uri = (String) value;
			break;

		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info)
	{

		// Every field is qualified with the class namespace before the index switch, including for
		// unknown indexes.
		info.namespace = this.namespace;
		
		switch(index)
		{
			case 0:
				info.name = "account";
				info.type = String.class;
				break;
			case 1:
				info.name = "id";
				info.type = String.class;
				break;
			case 2:
				info.name = "instance";
				info.type = String.class;
				break;
			case 3:
				info.name = "offlineBiometricState";
				info.type = String.class;
				break;
			case 4:
				info.name = "providerParameter";
				info.type = String.class;
				break;
			case 5:
				info.name = "uri";
				info.type = String.class;
				break;
			default:
				break;
		}
	}

	@Override
	public int getPropertyCount()
	{
		// Must equal the number of indexes handled above (0..5).
		return 6;
	}
}
