/*
 * Holds the reply of the begin-signature call: an opaque biometric state decoded from base64, and
 * an instance string. beginSignature fills it by passing each returned property to setProperty by
 * position, so index 0 must carry the state and index 1 the instance.
 */
package es.dorrodor.sealsignbssservice;

import java.util.Hashtable;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Contains response data from BeginSignature call
 * 
 */
public final class BiometricSignatureBeginResponseBasic extends SoapObject {

	private byte[] biometricState;
	private String instance;

	public BiometricSignatureBeginResponseBasic() {
		super("", "");
	};

	public void setBiometricState(byte[] encodedBiometricState) {
		this.biometricState = encodedBiometricState;
	}

	public byte[] getBiometricState(byte[] biometricState) {
		return this.biometricState;
	}
	
	public void setInstance(String encodedInstance) {
		this.instance = encodedInstance;
	}

	public String getInstance(String instance) {
		return this.instance;
	}

	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return biometricState;
		case 1:
			return instance;
		default:
			return null;
		}

	}

	public int getPropertyCount() {
		return 2;
	}

	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case 0:
			info.name = "biometricState";
			info.type = byte[].class;
			break;

		case 1:
			info.name = "instance";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			break;
		}
	}

	public void setProperty(int index, Object arg1) {
		switch (index) {
		case 0:
			// Expects a SoapPrimitive whose text is base64; the decoded bytes replace the stored
			// state, and any other object type fails the cast.
			biometricState = Base64.decode(((SoapPrimitive) arg1).toString());
			break;
		case 1:
			instance = ((SoapPrimitive)arg1).toString();
			break;
		default:
			break;
		}
	}

}
