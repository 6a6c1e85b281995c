/*
 * Groups the image options of a biometric signature for SOAP transfer. These are one main
 * BiometricImageParameters, a Vector of further ones, and a token text. getPropertyInfo tells the
 * envelope how to write each slot, including that the Vector items are BiometricImageParameters
 * elements and the namespace each one uses. setProperty casts incoming values directly instead of
 * parsing text, so it relies on the envelope already having built objects of these classes, which
 * needs class mappings such as those that syncOfflineSignatures registers.
 */
package es.dorrodor.sealsignbssservice;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public final class BiometricSignatureParameters extends SoapObject {

    private Vector<BiometricImageParameters> advancedImageParameters;
    private BiometricImageParameters imageParameters;
    private String imageTokenText;

    /**
     * The empty namespace is copied into info at the start of getPropertyInfo, but every case then
     * replaces it with an explicit namespace.
     */
    public BiometricSignatureParameters() {
        super("", "");
    }

    public void setAdvancedImageParameters(Vector<BiometricImageParameters> value) {
        this.advancedImageParameters = value;
    }

    public Vector<BiometricImageParameters> getAdvancedImageParameters(Vector<BiometricImageParameters> advancedImageParameters) {
        return this.advancedImageParameters;
    }

    public void setImageParameters(BiometricImageParameters value) {
        this.imageParameters = value;
    }

    public BiometricImageParameters getImageParameters(BiometricImageParameters imageParameters) {
        return this.imageParameters;
    }

    public void setImageTokenText(String value) {
        this.imageTokenText = value;
    }

    public String getImageTokenText(String imageTokenText) {
        return this.imageTokenText;
    }

    @Override
    public Object getProperty(int index) {
        // Any index outside 0 to 2 returns null.
        Object result = null;

        switch (index) {
            case 0:
                result = this.advancedImageParameters;
                break;
            case 1:
                result = this.imageParameters;
                break;
            case 2:
                result = this.imageTokenText;
                break;
        }

        return result;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        info.namespace = this.namespace;
        switch (index) {
            case 0:
                // Describes each item of the Vector, so every entry is written as an element named
                // BiometricImageParameters of that class.
                PropertyInfo varInfo = new PropertyInfo();
                varInfo.name = "BiometricImageParameters";
                varInfo.type = BiometricImageParameters.class;

                info.name = "advancedImageParameters";
                info.elementType = varInfo;
                info.namespace = "http://schemas.datacontract.org/2004/07/SealSignBSSTypes";
                info.type = Vector.class;
                break;
            case 1:
                info.name = "imageParameters";
                info.namespace = "http://schemas.datacontract.org/2004/07/SealSignBSSTypes";
                info.type = BiometricImageParameters.class;
                break;
            case 2:
                info.name = "imageTokenText";
                info.namespace = "http://schemas.datacontract.org/2004/07/SealSignBSSTypes";
                info.type = String.class;
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                // Unchecked cast: the item types inside the Vector are not verified here, so a
                // wrong item type surfaces only later, when an element is read as
                // BiometricImageParameters.
                this.advancedImageParameters = (Vector<BiometricImageParameters>) value;
                break;
            case 1:
                this.imageParameters = (BiometricImageParameters) value;
                break;
            case 2:
                this.imageTokenText = (String) value;
                break;
        }

    }
}
