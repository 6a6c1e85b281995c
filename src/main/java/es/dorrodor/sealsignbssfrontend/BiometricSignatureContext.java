package es.dorrodor.sealsignbssfrontend;

import java.util.Hashtable;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
	Content of a Biometric Signature Context.<br>
	It contains the current state of the signature process.<br>
 */
public final class BiometricSignatureContext extends SoapObject
{

/**
	Default constructor
*/
	public BiometricSignatureContext()
	{
		// Empty namespace and name. The serializer takes element names from getPropertyInfo, not
		// from this object.
		super("", "");
	}

	private byte[] biometricState;


/**				<b>Byte array with the BiometricState.</b>
	It represents the current state of the Biometric Signature Process.
*/
	public void setBiometricState(byte[] biometricState)
	{
		this.biometricState = biometricState;
	}


/**	Byte array with the BiometricState.<br>
	It represents the current state of the Biometric Signature Process.
	The parameter is not used.
*/
	public byte[] getBiometricState(final byte[] serializer)
	{
		return this.biometricState;
	}

	private String instance;


/**				<b>Identifier of the process instance.</b>
*/
	public void setInstance(String instance)
	{
		this.instance = instance;
	}


/**	Identifier of the process instance.
	The parameter is not used.
*/
	public String getInstance(final String serializer)
	{
		return this.instance;
	}





	@Override
	public Object getProperty(int index)
	{
		// Index order must match setProperty and getPropertyInfo: 0 is biometricState, 1 is
		// instance. Indexes outside 0..1 return null.
		switch(index)
		{

			case 0:
				return biometricState;

			case 1:
				return instance;

		}
		return null;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch(index)
		{
		
			// The value must be a SoapPrimitive. Any other type throws ClassCastException, and a
			// null value throws NullPointerException.
			case 0:
				// the state arrives base64-encoded
				biometricState = org.kobjects.base64.Base64.decode(((SoapPrimitive) value).toString());
			break;
			
			case 1:
				instance = ((SoapPrimitive)value).toString();
			break;

		}
	}

	/**
	 * The type for index 0 is byte[] while setProperty expects base64 text, so the two directions
	 * are not symmetric.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info)
	{
		switch(index)
		{
			case 0:
				info.name = "biometricState";
				info.type = byte[].class;
				break;
			case 1:
				info.name = "instance";
				info.type = String.class;
				break;
			default:
				break;
		}
	}

	@Override
	public int getPropertyCount()
	{
		// Must equal the number of cases above. Callers copy properties by index up to this count.
		return 2;
	}
}
