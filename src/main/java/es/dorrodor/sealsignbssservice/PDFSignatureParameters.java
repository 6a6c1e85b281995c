/*
 * Carries a set of PDF signing options, made of strings, ints and boolean flags, as a kSOAP2
 * SoapObject. Its 18 fields are exposed by index 0 to 17 through getPropertyCount,
 * getPropertyInfo, getProperty and setProperty, which is the path the serializer uses to write and
 * read it. On the way out, int and boolean fields are boxed and described as integer or boolean
 * elements. On the way in, setProperty rebuilds them by parsing the text of each value. The
 * background image is stored as Base64 text, encoded once by its setter.
 */
package es.dorrodor.sealsignbssservice;

import java.util.Hashtable;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Field order here matches property indices 0 to 17 in getProperty, getPropertyInfo and
 * setProperty.
 */
public final class PDFSignatureParameters extends SoapObject {
    private String PDFPassword;
    /**
     * Holds Base64 text from setPDFSignatureBackground, or the string setProperty received at
     * index 1.
     */
    private String PDFSignatureBackground;
    /**
     * The int fields start at 0 and the boolean fields at false. getProperty boxes them on every
     * call and never returns null for them, so fields that were never set are still written with
     * those defaults.
     */
    private int PDFSignatureBackgroundHeight;
    private boolean PDFSignatureBackgroundStretch;
    private int PDFSignatureBackgroundWidth;
    private String PDFSignatureFieldName;
    private boolean PDFSignatureFilterOnlyDocSignatures;
    private boolean PDFSignatureVisible;
    private boolean PDFSignatureWidgetAutoPos;
    private boolean PDFSignatureWidgetAutoSize;
    private int PDFSignatureWidgetHeight;
    private boolean PDFSignatureWidgetHideText;
    private int PDFSignatureWidgetOffsetX;
    private int PDFSignatureWidgetOffsetY;
    private boolean PDFSignatureWidgetOnAllPages;
    private int PDFSignatureWidgetOnPage;
    private int PDFSignatureWidgetRotate;
    private int PDFSignatureWidgetWidth;

    public PDFSignatureParameters() {
        // getPropertyInfo copies this namespace, through the inherited field, onto each of the 18
        // properties.
        super("http://schemas.datacontract.org/2004/07/SealSignDSSTypes", "");
    }

    public void setPDFPassword(String PDFPassword) {
        this.PDFPassword = PDFPassword;
    }

    /**
     * The getters' argument is never read; it only fills the signature, so any value works.
     */
    public String getPDFPassword(String dummy) {
        return this.PDFPassword;
    }

    public void setPDFSignatureBackground(byte[] PDFSignatureBackground) {
        // Encodes the image bytes here, so getPDFSignatureBackground and getProperty(1) return the
        // Base64 string rather than the original array.
        this.PDFSignatureBackground = Base64.encode(PDFSignatureBackground);
    }

    /**
     * Returns the Base64 text, not a byte array; the byte array argument is not read and may be
     * null.
     */
    public String getPDFSignatureBackground(byte[] dummy) {
        return this.PDFSignatureBackground;
    }

    public void setPDFSignatureBackgroundHeight(int PDFSignatureBackgroundHeight) {
        this.PDFSignatureBackgroundHeight = PDFSignatureBackgroundHeight;
    }

    public int getPDFSignatureBackgroundHeight(int dummy) {
        return this.PDFSignatureBackgroundHeight;
    }

    public void setPDFSignatureBackgroundStretch(boolean PDFSignatureBackgroundStretch) {
        this.PDFSignatureBackgroundStretch = PDFSignatureBackgroundStretch;
    }

    public boolean getPDFSignatureBackgroundStretch(boolean dummy) {
        return this.PDFSignatureBackgroundStretch;
    }

    public void setPDFSignatureBackgroundWidth(int PDFSignatureBackgroundWidth) {
        this.PDFSignatureBackgroundWidth = PDFSignatureBackgroundWidth;
    }

    public int getPDFSignatureBackgroundWidth(int dummy) {
        return this.PDFSignatureBackgroundWidth;
    }

    public void setPDFSignatureFieldName(String PDFSignatureFieldName){
        this.PDFSignatureFieldName = PDFSignatureFieldName;
    }

    public String getPDFSignatureFieldName(String dummy){
        return this.PDFSignatureFieldName;
    }

    public void setPDFSignatureFilterOnlyDocSignatures(boolean PDFSignatureFilterOnlyDocSignatures) {
        this.PDFSignatureFilterOnlyDocSignatures = PDFSignatureFilterOnlyDocSignatures;
    }

    public boolean getPDFSignatureFilterOnlyDocSignatures(boolean dummy) {
        return this.PDFSignatureFilterOnlyDocSignatures;
    }

    public void setPDFSignatureVisible(boolean PDFSignatureVisible) {
        this.PDFSignatureVisible = PDFSignatureVisible;
    }

    public boolean getPDFSignatureVisible(boolean dummy) {
        return this.PDFSignatureVisible;
    }

    public void setPDFSignatureWidgetAutoPos(boolean PDFSignatureWidgetAutoPos) {
        this.PDFSignatureWidgetAutoPos = PDFSignatureWidgetAutoPos;
    }

    public boolean getPDFSignatureWidgetAutoPos(boolean dummy) {
        return this.PDFSignatureWidgetAutoPos;
    }

    public void setPDFSignatureWidgetAutoSize(boolean PDFSignatureWidgetAutoSize) {
        this.PDFSignatureWidgetAutoSize = PDFSignatureWidgetAutoSize;
    }

    public boolean getPDFSignatureWidgetAutoSize(boolean dummy) {
        return this.PDFSignatureWidgetAutoSize;
    }

    public void setPDFSignatureWidgetHeight(int PDFSignatureWidgetHeight) {
        this.PDFSignatureWidgetHeight = PDFSignatureWidgetHeight;
    }

    public int getPDFSignatureWidgetHeight(int dummy) {
        return this.PDFSignatureWidgetHeight;
    }

    public void setPDFSignatureWidgetHideText(boolean PDFSignatureWidgetHideText) {
        this.PDFSignatureWidgetHideText = PDFSignatureWidgetHideText;
    }

    public boolean getPDFSignatureWidgetHideText(boolean dummy) {
        return this.PDFSignatureWidgetHideText;
    }

    public void setPDFSignatureWidgetOffsetX(int PDFSignatureWidgetOffsetX) {
        this.PDFSignatureWidgetOffsetX = PDFSignatureWidgetOffsetX;
    }

    public int getPDFSignatureWidgetOffsetX(int dummy) {
        return this.PDFSignatureWidgetOffsetX;
    }

    public void setPDFSignatureWidgetOffsetY(int PDFSignatureWidgetOffsetY) {
        this.PDFSignatureWidgetOffsetY = PDFSignatureWidgetOffsetY;
    }

    public int getPDFSignatureWidgetOffsetY(int dummy) {
        return this.PDFSignatureWidgetOffsetY;
    }

    public void setPDFSignatureWidgetOnAllPages(boolean PDFSignatureWidgetOnAllPages) {
        this.PDFSignatureWidgetOnAllPages = PDFSignatureWidgetOnAllPages;
    }

    public boolean getPDFSignatureWidgetOnAllPages(boolean dummy) {
        return this.PDFSignatureWidgetOnAllPages;
    }

    public void setPDFSignatureWidgetOnPage(int PDFSignatureWidgetOnPage) {
        this.PDFSignatureWidgetOnPage = PDFSignatureWidgetOnPage;
    }

    public int getPDFSignatureWidgetOnPage(int dummy) {
        return this.PDFSignatureWidgetOnPage;
    }

    public void setPDFSignatureWidgetRotate(int PDFSignatureWidgetRotate){
        this.PDFSignatureWidgetRotate = PDFSignatureWidgetRotate;
    }

    public int getPDFSignatureWidgetRotate(int dummy){
        return this.PDFSignatureWidgetRotate;
    }

    public void setPDFSignatureWidgetWidth(int PDFSignatureWidgetWidth) {
        this.PDFSignatureWidgetWidth = PDFSignatureWidgetWidth;
    }

    public int getPDFSignatureWidgetWidth(int dummy) {
        return this.PDFSignatureWidgetWidth;
    }

    /**
     * Each call wraps a primitive in a new Integer or Boolean, matching the type getPropertyInfo
     * gives for that index, so the serializer writes it as that element type. For example, after
     * setPDFSignatureWidgetOnPage(3), index 15 yields Integer 3 and index 14 yields Boolean false
     * if it was never set. Indices outside 0 to 17 return null.
     */
    public Object getProperty(int which) {
        switch(which) {
            case 0:
                return this.PDFPassword;
            case 1:
                return this.PDFSignatureBackground;
            case 2:
                return new Integer(this.PDFSignatureBackgroundHeight);
            case 3:
                return new Boolean(this.PDFSignatureBackgroundStretch);
            case 4:
                return new Integer(this.PDFSignatureBackgroundWidth);
            case 5:
                return this.PDFSignatureFieldName;
            case 6:
                return new Boolean(this.PDFSignatureFilterOnlyDocSignatures);
            case 7:
                return new Boolean(this.PDFSignatureVisible);
            case 8:
                return new Boolean(this.PDFSignatureWidgetAutoPos);
            case 9:
                return new Boolean(this.PDFSignatureWidgetAutoSize);
            case 10:
                return new Integer(this.PDFSignatureWidgetHeight);
            case 11:
                return new Boolean(this.PDFSignatureWidgetHideText);
            case 12:
                return new Integer(this.PDFSignatureWidgetOffsetX);
            case 13:
                return new Integer(this.PDFSignatureWidgetOffsetY);
            case 14:
                return new Boolean(this.PDFSignatureWidgetOnAllPages);
            case 15:
                return new Integer(this.PDFSignatureWidgetOnPage);
            case 16:
                return new Integer(this.PDFSignatureWidgetRotate);
            case 17:
                return new Integer(this.PDFSignatureWidgetWidth);
            default:
                return null;
        }
    }

    /**
     * Must match the 18 cases in each index-based method. Adding a field means raising this and
     * adding a case at the same index in getProperty, getPropertyInfo and setProperty, or the
     * serializer pairs names with the wrong values.
     */
    public int getPropertyCount() {
        return 18;
    }

    public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {
        // Set before the switch, so even an index outside 0 to 17 gets the namespace while name
        // and type stay as the caller left them.
        info.namespace = this.namespace;
        // Each case must give the same index, name and type that getProperty and setProperty use.
        // Strings use STRING_CLASS, ints INTEGER_CLASS and flags BOOLEAN_CLASS, matching the boxed
        // objects getProperty returns.
        switch(index) {
            case 0:
                info.name = "PDFPassword";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 1:
                info.name = "PDFSignatureBackground";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 2:
                info.name = "PDFSignatureBackgroundHeight";
                info.type = PropertyInfo.INTEGER_CLASS;
                break;
            case 3:
                info.name = "PDFSignatureBackgroundStretch";
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case 4:
                info.name = "PDFSignatureBackgroundWidth";
                info.type = PropertyInfo.INTEGER_CLASS;
                break;
            case 5:
                info.name = "PDFSignatureFieldName";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 6:
                info.name = "PDFSignatureFilterOnlyDocSignatures";
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case 7:
                info.name = "PDFSignatureVisible";
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case 8:
                info.name = "PDFSignatureWidgetAutoPos";
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case 9:
                info.name = "PDFSignatureWidgetAutoSize";
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case 10:
                info.name = "PDFSignatureWidgetHeight";
                info.type = PropertyInfo.INTEGER_CLASS;
                break;
            case 11:
                info.name = "PDFSignatureWidgetHideText";
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case 12:
                info.name = "PDFSignatureWidgetOffsetX";
                info.type = PropertyInfo.INTEGER_CLASS;
                break;
            case 13:
                info.name = "PDFSignatureWidgetOffsetY";
                info.type = PropertyInfo.INTEGER_CLASS;
                break;
            case 14:
                info.name = "PDFSignatureWidgetOnAllPages";
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case 15:
                info.name = "PDFSignatureWidgetOnPage";
                info.type = PropertyInfo.INTEGER_CLASS;
                break;
            case 16:
                info.name = "PDFSignatureWidgetRotate";
                info.type = PropertyInfo.INTEGER_CLASS;
                break;
            case 17:
                info.name = "PDFSignatureWidgetWidth";
                info.type = PropertyInfo.INTEGER_CLASS;
                break;
        }
    }

    /**
     * Indices 0, 1 and 5 are cast straight to String. Int and boolean indices are rebuilt from
     * value.toString(), so a wrapper object or any object whose text is the value is accepted. An
     * index outside 0 to 17 changes nothing.
     */
    public void setProperty(int index, Object value) {
        switch(index){
            case 0:
                this.PDFPassword = (String)value;
                break;
            case 1:
                this.PDFSignatureBackground = (String)value;
                break;
            case 2:
                // Text that is not a decimal int, such as "12.5" or "3000000000" (beyond the int
                // range), throws NumberFormatException. A null value throws NullPointerException
                // at toString, and the field keeps its old value.
                this.PDFSignatureBackgroundHeight = Integer.parseInt(value.toString());
                break;
            case 3:
                // Only the exact lowercase text "true" sets the flag. "TRUE", "True" or "1" all
                // give false with no exception, so a differently written true is stored as false.
                this.PDFSignatureBackgroundStretch = "true".equals(value.toString());
                break;
            case 4:
                this.PDFSignatureBackgroundWidth = Integer.parseInt(value.toString());
                break;
            case 5:
                this.PDFSignatureFieldName = (String)value;
                break;
            case 6:
                this.PDFSignatureFilterOnlyDocSignatures = "true".equals(value.toString());
                break;
            case 7:
                this.PDFSignatureVisible = "true".equals(value.toString());
                break;
            case 8:
                this.PDFSignatureWidgetAutoPos = "true".equals(value.toString());
                break;
            case 9:
                this.PDFSignatureWidgetAutoSize = "true".equals(value.toString());
                break;
            case 10:
                // Parsed the same way as index 2: "120" becomes 120, "-5" becomes -5, and blank
                // text throws NumberFormatException.
                this.PDFSignatureWidgetHeight = Integer.parseInt(value.toString());
                break;
            case 11:
                this.PDFSignatureWidgetHideText = "true".equals(value.toString());
                break;
            case 12:
                this.PDFSignatureWidgetOffsetX = Integer.parseInt(value.toString());
                break;
            case 13:
                this.PDFSignatureWidgetOffsetY = Integer.parseInt(value.toString());
                break;
            case 14:
                // The same comparison as index 3: the flag becomes true only when value.toString()
                // returns exactly "true".
                this.PDFSignatureWidgetOnAllPages = "true".equals(value.toString());
                break;
            case 15:
                this.PDFSignatureWidgetOnPage = Integer.parseInt(value.toString());
                break;
            case 16:
                this.PDFSignatureWidgetRotate = Integer.parseInt(value.toString());
                break;
            case 17:
                // Last case, so no break is needed; any later index falls out of the switch
                // without touching a field.
                this.PDFSignatureWidgetWidth = Integer.parseInt(value.toString());
        }
    }

}
