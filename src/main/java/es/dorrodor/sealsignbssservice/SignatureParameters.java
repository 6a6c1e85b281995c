/*
 * Holds eleven signature values as a kSOAP2 SoapObject: ten strings and a nested
 * PDFSignatureParameters. The serializer reads them through indices 0 to 10 in getPropertyCount,
 * getPropertyInfo and getProperty, and setProperty writes parsed values back by the same indices.
 * Unlike the other two types here, the object does not pass a namespace to its properties.
 * getPropertyInfo writes a fixed namespace into each property itself, except the nested PDF
 * parameters.
 */
package es.dorrodor.sealsignbssservice;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Field order here matches property indices 0 to 10 in the index-based methods below.
 */
public final class SignatureParameters extends SoapObject {
    private String city;
    private String country;
    private PDFSignatureParameters pdfParameters;
    private String policyCMSQualifierURI;
    private String policyDigest;
    private String policyIdentifier;
    private String postalCode;
    private String reason;
    private String reference;
    private String signerRole;
    private String state;

    public SignatureParameters() {
        // getPropertyInfo never reads the namespace passed here; it assigns namespaces property by
        // property instead.
        super("", "");
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * The getters' argument is never read, so any value, including null, may be passed.
     */
    public String getCity(String dummy) {
        return this.city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry(String dummy) {
        return this.country;
    }

    public void setPdfParameters(PDFSignatureParameters pdfSignatureParameters) {
        // Keeps a reference to the object passed in, so changes made to it later are seen when
        // this object is serialized.
        this.pdfParameters = pdfSignatureParameters;
    }

    public PDFSignatureParameters getPdfParameters(PDFSignatureParameters dummy) {
        return this.pdfParameters;
    }

    public void setPolicyCMSQualifierURI(String policyCMSQualifierURI) {
        this.policyCMSQualifierURI = policyCMSQualifierURI;
    }

    public String getPolicyCMSQualifierURI(String dummy) {
        return policyCMSQualifierURI;
    }

    public void setPolicyDigest(String policyDigest) {
        this.policyDigest = policyDigest;
    }

    public String getPolicyDigest(String dummy) {
        return this.policyDigest;
    }

    public void setPolicyIdentifier(String policyIdentifier) {
        this.policyIdentifier = policyIdentifier;
    }

    public String getPolicyIdentifier(String dummy) {
        return this.policyIdentifier;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPostalCode(String dummy) {
        return this.postalCode;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason(String dummy) {
        return this.reason;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference(String dummy) {
        return this.reference;
    }

    public void setSignerRole(String signerRole) {
        this.signerRole = signerRole;
    }

    public String getSignerRole(String dummy) {
        return this.signerRole;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState(String dummy) {
        return this.state;
    }

    /**
     * Returns each field as stored at the index getPropertyInfo describes; index 2 is null until
     * setPdfParameters or setProperty(2) has run. Any index outside 0 to 10 returns null.
     */
    public Object getProperty(int which) {
        switch(which) {
            case 0:
                return this.city;
            case 1:
                return this.country;
            case 2:
                return this.pdfParameters;
            case 3:
                return this.policyCMSQualifierURI;
            case 4:
                return this.policyDigest;
            case 5:
                return this.policyIdentifier;
            case 6:
                return this.postalCode;
            case 7:
                return this.reason;
            case 8:
                return this.reference;
            case 9:
                return this.signerRole;
            case 10:
                return this.state;
            default:
                return null;
        }
    }

    /**
     * Must equal the number of cases in getProperty, getPropertyInfo and setProperty; a new field
     * needs a case at the same index in all three.
     */
    public int getPropertyCount() {
        return 11;
    }

    /**
     * The namespace is set inside each case, not before the switch, so an index outside 0 to 10
     * leaves info entirely as the caller passed it.
     */
    public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {
        switch(index) {
            case 0:
                info.name = "city";
                info.namespace = "http://schemas.datacontract.org/2004/07/SealSignDSSTypes";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 1:
                info.name = "country";
                info.namespace = "http://schemas.datacontract.org/2004/07/SealSignDSSTypes";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 2:
                // This case sets no namespace, so the nested element keeps whatever namespace is
                // already in info. The PDFSignatureParameters type carries its own namespace for
                // its inner properties.
                info.name = "pdfParameters";
                info.type = PDFSignatureParameters.class;
                break;
            case 3:
                info.name = "policyCMSQualifierURI";
                info.namespace = "http://schemas.datacontract.org/2004/07/SealSignDSSTypes";
                // Cases 3 to 10 give String.class as the type, while cases 0 and 1 use
                // PropertyInfo.STRING_CLASS; each pairs a name with the field getProperty returns
                // at the same index.
                info.type = String.class;
                break;
            case 4:
                info.name = "policyDigest";
                info.namespace = "http://schemas.datacontract.org/2004/07/SealSignDSSTypes";
                info.type = String.class;
                break;
            case 5:
                info.name = "policyIdentifier";
                info.namespace = "http://schemas.datacontract.org/2004/07/SealSignDSSTypes";
                info.type = String.class;
                break;
            case 6:
                info.name = "postalCode";
                info.namespace = "http://schemas.datacontract.org/2004/07/SealSignDSSTypes";
                info.type = String.class;
                break;
            case 7:
                info.name = "reason";
                info.namespace = "http://schemas.datacontract.org/2004/07/SealSignDSSTypes";
                info.type = String.class;
                break;
            case 8:
                info.name = "reference";
                info.namespace = "http://schemas.datacontract.org/2004/07/SealSignDSSTypes";
                info.type = String.class;
                break;
            case 9:
                info.name = "signerRole";
                info.namespace = "http://schemas.datacontract.org/2004/07/SealSignDSSTypes";
                info.type = String.class;
                break;
            case 10:
                info.name = "state";
                info.namespace = "http://schemas.datacontract.org/2004/07/SealSignDSSTypes";
                info.type = String.class;
        }
    }

    /**
     * Casts without checking: a value of the wrong type throws ClassCastException, null is stored
     * as null, and an index outside 0 to 10 changes nothing. Index 2 needs an already built
     * PDFSignatureParameters, not text.
     */
    public void setProperty(int which, Object value) {
        switch(which) {
            case 0:
                this.city = ((String) value);
                break;
            case 1:
                this.country = ((String) value);
                break;
            case 2:
                this.pdfParameters = ((PDFSignatureParameters) value);
                break;
            case 3:
                this.policyCMSQualifierURI = ((String) value);
                break;
            case 4:
                this.policyDigest = ((String) value);
                break;
            case 5:
                this.policyIdentifier = ((String) value);
                break;
            case 6:
                this.postalCode = ((String) value);
                break;
            case 7:
                this.reason = ((String) value);
                break;
            case 8:
                this.reference = ((String) value);
                break;
            case 9:
                this.signerRole = ((String) value);
                break;
            case 10:
                this.state = ((String) value);
        }
    }
}
