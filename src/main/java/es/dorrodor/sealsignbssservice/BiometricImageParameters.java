/*
 * Holds the ten placement and appearance settings of one signature image as a kSOAP2 SoapObject,
 * so the serialization envelope can read and write them by index. The envelope asks
 * getPropertyCount for the number of slots. For each index it then calls getPropertyInfo to learn
 * the element name and type, and getProperty or setProperty to move the value. The three switches
 * share one index-to-field mapping, so a field added or moved must change in all three and in the
 * count.
 */
package es.dorrodor.sealsignbssservice;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Placement and appearance parameters of a biometric signature image
 *
 */
public final class BiometricImageParameters extends SoapObject {

    private String attachmentName;
    /**
     * Primitive fields default to false or 0, so an object whose setters were never called still
     * sends values such as autoSize false and height 0 rather than leaving them out.
     */
    private boolean autoSize;
    private int height;
    private int offsetX;
    private int offsetY;
    private boolean onAllPages;
    private int onPage;
    private int rotate;
    private boolean signatureVisible;
    private int width;

    public BiometricImageParameters() {
        // The namespace given here is stored in the SoapObject and copied into every PropertyInfo
        // by getPropertyInfo, so each child element is written in this namespace.
        super("http://schemas.datacontract.org/2004/07/SealSignBSSTypes", "");
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachmentName(String attachmentName) {
        return this.attachmentName;
    }

    public void setAutoSize(boolean value) {
        this.autoSize = value;
    }

    public boolean getAutoSize(boolean autoSize) {
        return this.autoSize;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight(int height) {
        return this.height;
    }

    public void setOffsetX(int value) {
        this.offsetX = value;
    }

    public int getOffsetX(int offsetX) {
        return this.offsetX;
    }

    public void setOffsetY(int value) {
        this.offsetY = value;
    }

    public int getOffsetY(int offsetY) {
        return this.offsetY;
    }

    public void setOnAllPages(boolean value) {
        this.onAllPages = value;
    }

    public boolean getOnAllPages(boolean onAllPages) {
        return this.onAllPages;
    }

    public void setOnPage(int value) {
        this.onPage = value;
    }

    public int getOnPage(int onPage) {
        return this.onPage;
    }

    public void setRotate(int value) {
        this.rotate = value;
    }

    public int getRotate(int rotate) {
        return this.rotate;
    }

    public void setSignatureVisible(boolean value) {
        this.signatureVisible = value;
    }

    public boolean getSignatureVisible(boolean signatureVisible) {
        return this.signatureVisible;
    }

    public void setWidth(int value) {
        this.width = value;
    }

    public int getWidth(int width) {
        return this.width;
    }

    @Override
    public Object getProperty(int index) {
        // Stays null for any index outside 0 to 9, so an out-of-range index yields null instead of
        // an exception.
        Object result = null;

        switch (index) {
            case 0:
                result = this.attachmentName;
                break;
            case 1:
                // Primitives are boxed to the same wrapper class that getPropertyInfo declares for
                // the index, Boolean for index 1 and Integer for index 2.
                result = new Boolean(this.autoSize);
                break;
            case 2:
                result = new Integer(this.height);
                break;
            case 3:
                result = new Integer(this.offsetX);
                break;
            case 4:
                result = new Integer(this.offsetY);
                break;
            case 5:
                result = new Boolean(this.onAllPages);
                break;
            case 6:
                result = new Integer(this.onPage);
                break;
            case 7:
                result = new Integer(this.rotate);
                break;
            case 8:
                result = new Boolean(this.signatureVisible);
                break;
            case 9:
                result = new Integer(this.width);
                break;
        }

        return result;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in the three switches, because the envelope walks indices
        // 0 up to this count minus one.
        return 10;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // The namespace is set before the switch, so it applies even for an index with no case;
        // name and type then keep whatever the caller put in info.
        info.namespace = this.namespace;
        switch (index) {
            case 0:
                info.name = "attachmentName";
                info.type = String.class;
                break;
            case 1:
                info.name = "autoSize";
                info.type = Boolean.class;
                break;
            case 2:
                info.name = "height";
                info.type = Integer.class;
                break;
            case 3:
                info.name = "offsetX";
                info.type = Integer.class;
                break;
            case 4:
                info.name = "offsetY";
                info.type = Integer.class;
                break;
            case 5:
                info.name = "onAllPages";
                info.type = Boolean.class;
                break;
            case 6:
                info.name = "onPage";
                info.type = Integer.class;
                break;
            case 7:
                info.name = "rotate";
                info.type = Integer.class;
                break;
            case 8:
                info.name = "signatureVisible";
                info.type = Boolean.class;
                break;
            case 9:
                info.name = "width";
                info.type = Integer.class;
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                // Unlike the other cases, the value is cast rather than converted through
                // toString, so it must already be a String or null.
                this.attachmentName = (String) value;
                break;
            case 1:
                // Only the exact text "true" gives true, so "True", "1" or "yes" all become false;
                // a null value throws NullPointerException from toString.
                this.autoSize = "true".equals(value.toString());
                break;
            case 2:
                // parseInt throws NumberFormatException on text such as "12.5" or an empty string,
                // so a malformed number aborts the read; "120" gives 120.
                this.height = Integer.parseInt(value.toString());
                break;
            case 3:
                this.offsetX = Integer.parseInt(value.toString());
                break;
            case 4:
                this.offsetY = Integer.parseInt(value.toString());
                break;
            case 5:
                this.onAllPages = "true".equals(value.toString());
                break;
            case 6:
                this.onPage = Integer.parseInt(value.toString());
                break;
            case 7:
                this.rotate = Integer.parseInt(value.toString());
                break;
            case 8:
                this.signatureVisible = "true".equals(value.toString());
                break;
            case 9:
                this.width = Integer.parseInt(value.toString());
                break;
        }

    }
}
