/*
 * Holds the fields of an offline biometric signature request as a kSOAP2 SoapObject, so the
 * envelope can write and read it as a complex type. Callers fill it through the typed setters. The
 * serializer instead walks indices 0 to 8 through getPropertyCount, getPropertyInfo and
 * getProperty, and setProperty writes parsed values back by the same indices. Two nested
 * SoapObjects, BiometricSignatureParameters and SignatureParameters, travel as properties. The
 * biometric state is kept as Base64 text.
 */
package es.dorrodor.sealsignbssservice;

import java.util.Hashtable;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Field order here matches property indices 0 to 8 in the three index-based methods below.
 */
public final class OfflineBiometricSignature extends SoapObject {
    private String account;
    private String biometricOptions;
    private BiometricSignatureParameters biometricParameters;
    private String biometricSignatureType;
    private String id;
    private String instance;
    /**
     * Holds Base64 text from setOfflineBiometricState, or whatever string setProperty received at
     * index 6.
     */
    private String offlineBiometricState;
    private String options;
    private SignatureParameters parameters;

    public OfflineBiometricSignature() {
        // getPropertyInfo copies this namespace, through the inherited namespace field, onto every
        // property it describes.
        super("http://schemas.datacontract.org/2004/07/SealSignBSSService", "");
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * The getters' argument is never read, so any value, including null, may be passed; getOptions
     * takes a String array for the same unused slot.
     */
    public String getAccount(String dummy) {
        return this.account;
    }

    public void setBiometricOptions(String biometricOptions) {
        this.biometricOptions = biometricOptions;
    }

    public String getBiometricOptions(String dummy) {
        return this.biometricOptions;
    }

    public void setBiometricParameters(BiometricSignatureParameters biometricParameters) {
        this.biometricParameters = biometricParameters;
    }

    public BiometricSignatureParameters getBiometricParameters(BiometricSignatureParameters dummy) {
        return this.biometricParameters;
    }

    public void setBiometricSignatureType(String biometricSignatureType) {
        this.biometricSignatureType = biometricSignatureType;
    }

    public String getBiometricSignatureType(String dummy) {
        return this.biometricSignatureType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId(String dummy) {
        return this.id;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public String getInstance(String dummy) {
        return this.instance;
    }

    public void setOfflineBiometricState(byte[] offlineBiometricState) {
        // Encodes here, once, so getOfflineBiometricState and getProperty(6) hand out the Base64
        // string, never the bytes passed in.
        this.offlineBiometricState = Base64.encode(offlineBiometricState);
    }

    public String getOfflineBiometricState(String dummy) {
        return this.offlineBiometricState;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getOptions(String[] dummy) {
        return this.options;
    }

    public void setParameters(SignatureParameters parameters) {
        this.parameters = parameters;
    }

    public SignatureParameters getParameters(SignatureParameters dummy) {
        return this.parameters;
    }

    /**
     * Returns each field as stored, at the same index getPropertyInfo names, so index 6 yields
     * Base64 text; any index outside 0 to 8 returns null.
     */
    public Object getProperty(int which) {
        switch(which) {
            case 0:
                return this.account;
            case 1:
                return this.biometricOptions;
            case 2:
                return this.biometricParameters;
            case 3:
                return this.biometricSignatureType;
            case 4:
                return this.id;
            case 5:
                return this.instance;
            case 6:
                return this.offlineBiometricState;
            case 7:
                return this.options;
            case 8:
                return this.parameters;
            default:
                return null;
        }
    }

    /**
     * Must equal the number of cases in getProperty, getPropertyInfo and setProperty; a new field
     * needs this raised and a case at the same index in all three.
     */
    public int getPropertyCount() {
        return 9;
    }

    /**
     * The namespace is set before the switch, so an index outside 0 to 8 still gets it while name
     * and type stay as the caller left them. Indices 2 and 8 report the nested classes, so those
     * are written as complex elements.
     */
    public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {
        info.namespace = this.namespace;
        switch(index) {
            case 0:
                info.name = "account";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 1:
                info.name = "biometricOptions";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 2:
                info.name = "biometricParameters";
                info.type = BiometricSignatureParameters.class;
                break;
            case 3:
                info.name = "biometricSignatureType";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 4:
                info.name = "id";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 5:
                info.name = "instance";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 6:
                info.name = "offlineBiometricState";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 7:
                info.name = "options";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 8:
                info.name = "parameters";
                info.type = SignatureParameters.class;
        }
    }

    /**
     * Casts without checking: a value of the wrong type throws ClassCastException, null is stored
     * as null, and an index outside 0 to 8 changes nothing. Index 6 stores the text as given, with
     * no encoding.
     */
    public void setProperty(int which, Object value) {
        switch(which) {
            case 0:
                this.account = ((String) value);
                break;
            case 1:
                this.biometricOptions = ((String) value);
                break;
            case 2:
                this.biometricParameters = ((BiometricSignatureParameters) value);
                break;
            case 3:
                this.biometricSignatureType = ((String) value);
                break;
            case 4:
                this.id = ((String) value);
                break;
            case 5:
                this.instance = ((String) value);
                break;
            case 6:
                this.offlineBiometricState = ((String) value);
                break;
            case 7:
                this.options = ((String) value);
                break;
            case 8:
                this.parameters = ((SignatureParameters) value);
        }
    }
}
