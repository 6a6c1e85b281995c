/*
 * Hosts a SignaturePad that fills the layout and turns a finished capture into a signed request.
 * getOfflineSignature hashes the document with SHA-1, while getSignature passes the caller's
 * instance and document to SignedXmlRequest. Both then encode the pad's strokes and require a
 * non-zero byte in the first record. They render the PNG, optionally stamping the request's
 * signature bytes in hex at the center, and store it in biometricImage. Finally they schedule a
 * pad clear on the UI thread and return the bytes from SignedXmlRequest.buildRequest. The static
 * session key is shared by all instances: while it is non-null every capture is rejected and
 * listener notification stops after the first listener.
 */
package es.dorrodor.sealsignbss;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import app.codec.Block;
import app.codec.Datagram;
import app.codec.SignaturePad;
import es.smartcastle.asn1.ASN1Encodable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.spongycastle.crypto.digests.SHA1Digest;

public class SealSignBSSView extends RelativeLayout {

    /**
     * Static, so shared by every view in the process. getSignature sets it when ASN1Encodable.d()
     * returns null, and from then on every capture fails with STRINGS[4].
     */
    private static String sessionKey = null;

    /**
     * Filled once by the static block below. The signing methods use its entries as a settings
     * name, a log tag and message, exception messages, a color for Color.parseColor, an instance
     * marker and a session key value.
     */
    private static final String[] STRINGS;

    private Context context = null;

    private SignaturePad signaturePad = null;
    private boolean stylusOnly = false;
    private boolean transparentSignature = false;
    /**
     * Defaults to true, so both signing methods stamp the request signature into the stored image
     * unless setDocumentHashInImage(false) is called.
     */
    private boolean documentHashInImage = true;

    /**
     * Package-private so StartedClearedCanceledNotifier can iterate it. Entries are only ever
     * added, duplicates are allowed, and each one receives the pad's start, clear and cancel
     * events.
     */
    ArrayList<SealSignBSSEventListener> listeners = new ArrayList<SealSignBSSEventListener>();
    /**
     * Null until a signing call succeeds; it then holds either the raw pad PNG or the stamped
     * copy.
     */
    private byte[] biometricImage = null;
    /**
     * getOfflineSignature stores a fresh random UUID here and getSignature stores the caller's
     * value. It is assigned before the capture check, so it changes even when the call then
     * throws.
     */
    private String biometricInstance = null;

    // Decodes the string table used by this view
    static {
        // Two passes fill the 11 slots by reading length-prefixed segments, where each following
        // segment's length is the char just after the previous one. Each char is XORed with a
        // seven-entry cycle chosen by k % 7, and a pass stops once a segment end reaches its
        // limit. The first pass starts at length 10 with limit 185 and mixes 0x10 into the mask;
        // the second starts at 18 with limit 50 and mixes 0xef.
        String[] strings = new String[11];
        int count = 0;
        char length = '\n';
        int end = -1;
        while (true) {
            int start = end + 1;
            end = length + start;
            char[] chars = ""
                    .substring(start, end).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int pos = k % 7;
                chars[k] = (char) (chars[k] ^ (0x10 ^ (pos != 0
                        ? pos != 1 ? pos != 2 ? pos != 3 ? pos != 4 ? pos != 5 ? 19 : 209 : 178 : 221 : 76 : 167 : 135)));
            }
            strings[count++] = new String(chars).intern();
            if (end >= 185) {
                break;
            }
            length = ""
                    .charAt(end);
        }
        length = '\u0012';
        end = -1;
        while (true) {
            int start = end + 1;
            end = length + start;
            char[] chars = ""
                    .substring(start, end).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int pos = k % 7;
                chars[k] = (char) (0xef ^ (pos != 0
                        ? pos != 1 ? pos != 2 ? pos != 3 ? pos != 4 ? pos != 5 ? 19 : 209 : 178 : 221 : 76 : 167
                        : 135) ^ chars[k]);
            }
            strings[count++] = new String(chars).intern();
            if (end >= 50) {
                break;
            }
            length = ""
                    .charAt(end);
        }
        STRINGS = strings;
    }

    //region LifeCycle
    public SealSignBSSView(Context context) {
        super(context);
        this.context = context;

        // All three constructors keep the context for the later Settings and Activity lookups and
        // then build the pad, so signaturePad is non-null after construction.
        createSignatureLayout();
    }

    public SealSignBSSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        createSignatureLayout();
    }

    public SealSignBSSView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        createSignatureLayout();
    }
    //endregion

    //region Public methods

    public static String getSessionKey() {
        return sessionKey;
    }

    /**
     * Passing null restores normal capture. Any non-null value blocks capture in every view and
     * limits listener notification to the first listener.
     */
    public static void setSessionKey(String sessionKey) {
        SealSignBSSView.sessionKey = sessionKey;
    }

    /**
     * Builds the only child, a white SignaturePad at MATCH_PARENT. Its start, pause and stop
     * events go through StartedClearedCanceledNotifier to the listeners' onSignatureStarted,
     * onSignatureCleared and onSignatureCanceled.
     */
    private void createSignatureLayout() {
        // Create signature pad
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        signaturePad = new SignaturePad(context);
        signaturePad.setLayoutParams(params);
        signaturePad.setBackgroundColor(Color.WHITE);
        signaturePad.addListener(new StartedClearedCanceledNotifier(this));

        // Setup view
        addView(signaturePad);
    }

    /**
     * Runs through CleanRunnable after each signing call. Exceptions from clear are swallowed, so
     * a failed clear never reaches the signing caller.
     */
    public void cleanSignature() {
        if(signaturePad != null) {
            try {
                signaturePad.clear();
            } catch (Exception ex) { }
        }
    }

    public byte[] getBiometricImage() {
        return this.biometricImage;
    }

    public String getBiometricInstance() {
        return this.biometricInstance;
    }

    /**
     * The request is built from the SHA-1 of document rather than the document itself, with a new
     * random UUID as the instance. document must be non-null because its length is read. The
     * method throws Exception(STRINGS[4]) when the pad yields no record or only zero bytes.
     */
    public byte[] getOfflineSignature(byte[] document) throws Exception {
        String SESSION_KEY = getSessionKey();

        String android_des = null;
        String package_signer = null;

        try {

            // Device and caller data are best effort: if this lookup or the Activity cast fails,
            // the remaining values stay null and go to buildRequest that way, with only a warning
            // logged.
            android_des = Settings.Secure.getString(this.context.getContentResolver(),
                    STRINGS[0]);
            // getCallingPackage is null unless the Activity was started for a result, and the
            // app's own package name is used in that case.
            package_signer = ((Activity)context).getCallingPackage();
            if (package_signer == null) {
                package_signer = ((Activity)context).getApplication().getPackageName();
            }

        } catch (Exception ex) {
            Log.w(STRINGS[9], STRINGS[8]);
            ex.printStackTrace();
        }

        try {
            biometricInstance = UUID.randomUUID()+"";

            SHA1Digest digest = new SHA1Digest();
            // The buffer is sized from getDigestSize, which is 20 bytes for SHA-1, so doFinal
            // fills it exactly.
            byte[] digestResult = new byte[digest.getDigestSize()];
            digest.update(document, 0, document.length);
            digest.doFinal(digestResult, 0);

            SignedXmlRequest signedXmlRequest = new SignedXmlRequest(this, digestResult);

            Datagram datagram = null;
            try {
                datagram = this.signaturePad.encodeSignature();

                // NegativeArraySizeException here is only an internal signal. It is caught below
                // and rethrown as Exception(STRINGS[4]), so callers see one message for every
                // empty-capture case.
                if(datagram.records.entries.length == 0) throw new NegativeArraySizeException(STRINGS[7]);

                // Only the first record's blocks are scanned, and one non-zero byte anywhere is
                // enough: blocks [[0,0],[0,5]] set the flag at j=1 of the second block. An empty
                // block array leaves the flag false. A non-null SESSION_KEY ends the loop on its
                // first pass with the flag still false.
                boolean signatureFound = false;
                for(int i=0; i<datagram.records.entries[0].payload.blocks.blocks.length; i++) {
                    Block block = datagram.records.entries[0].payload.blocks.blocks[i];

                    // No capture is accepted while a session key is set
                    if (SESSION_KEY != null) {
                        break;
                    }

                    for(int j=0; j<block.bytes.length;j++) {
                        int b = block.bytes[j];
                        if(b != 0) {
                            signatureFound = true;
                            break;
                        }
                    }

                    if(signatureFound) {
                        break;
                    }
                }

                if(signatureFound == false) {
                    throw new NegativeArraySizeException(STRINGS[6]);
                }

            } catch (NegativeArraySizeException ex) {
                ex.printStackTrace();
                throw new Exception(STRINGS[4]);
            }

            byte[] signatureData = datagram.toBytes();

            // This is the unstamped PNG. buildRequest receives it even when a stamped copy is
            // stored in biometricImage.
            byte[] image = signaturePad.toPng();

            // Stamping happens when documentHashInImage is set or a session key is present;
            // otherwise the pad PNG is stored as is.
            if(this.documentHashInImage || SESSION_KEY != null) {
                //Bitmap biometricImage
                Bitmap originalBitmap = BitmapFactory.decodeByteArray(image, 0,
                        image.length);
                Bitmap biometricImage = originalBitmap.copy(
                        Bitmap.Config.ARGB_8888, true);
                originalBitmap.recycle();

                //Bitmap Metadata
                StringBuffer buffer = new StringBuffer();
                // Each byte becomes uppercase hex without zero padding, so 0x0A gives "A" rather
                // than "0A", and the text length depends on the byte values.
                for (int i = 0; i < SignedXmlRequest.getSignature(signedXmlRequest).length; i++) {
                    buffer.append(Integer.toHexString(SignedXmlRequest.getSignature(signedXmlRequest)[i] & 0xff)
                            .toUpperCase());
                }

                Paint paint = new Paint();
                paint.setColor(Color.parseColor(STRINGS[5]));
                // Integer division sets the size: a 100-pixel-high image gives text size 4. The x
                // position goes negative when the text is wider than the image, clipping both
                // ends. The baseline sits at half height, halved before the float cast, so a
                // height of 101 gives 50.
                paint.setTextSize(biometricImage.getHeight() / 25);

                float textWidth = paint.measureText(buffer.toString());
                float xPos;
                float yPos;

                xPos = (biometricImage.getWidth() - textWidth) / 2;
                yPos = (float)(biometricImage.getHeight() / 2);

                //Write on Bitmap
                Canvas canvas = new Canvas(biometricImage);
                canvas.drawText(buffer.toString(), xPos, yPos, paint);

                //Get BiometricImage from Bitmap
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so compress ignores the quality argument 0.
                biometricImage.compress(Bitmap.CompressFormat.PNG, 0, bytes);

                //Save BiometricImage
                this.biometricImage = bytes.toByteArray();
            } else {
                //Save BiometricImage
                this.biometricImage = image;
            }

            ((Activity)context).runOnUiThread(new CleanRunnable(this));

            // Both int arguments are 0, and the unstamped image is passed alongside the encoded
            // strokes.
            return SignedXmlRequest.buildRequest(signedXmlRequest, biometricInstance.toString(), 0, 0, package_signer, android_des, signatureData, image);

        }catch(Exception ex) {
            throw ex;
        }
    }

    /**
     * biometricInstance selects the mode: STRINGS[2] requires a null document, and any other value
     * requires a non-null one. A mismatch throws before the capture is checked, and a null
     * biometricInstance fails at equals. this.biometricInstance is updated before these checks.
     */
    public byte[] getSignature(String biometricInstance, byte[] document) throws Exception {

        String SESSION_KEY = getSessionKey();

        String android_des = null;
        String package_signer = null;

        try {

            android_des = Settings.Secure.getString(this.context.getContentResolver(),
                    STRINGS[0]);
            package_signer = ((Activity)context).getCallingPackage();
            if (package_signer == null) {
                package_signer = ((Activity)context).getApplication().getPackageName();
            }

        } catch (Exception ex) {
            Log.w(STRINGS[9], STRINGS[8]);
            ex.printStackTrace();
        }

        try {
            this.biometricInstance = biometricInstance;

            SignedXmlRequest signedXmlRequest;
            if (biometricInstance.equals(STRINGS[2])) {
                if (document != null) {
                    throw new Exception(STRINGS[10]);
                }
                signedXmlRequest = new SignedXmlRequest(this, biometricInstance, document);
            } else {
                if (document == null) {
                    throw new Exception(STRINGS[1]);
                }
                signedXmlRequest = new SignedXmlRequest(this, biometricInstance, document);
            }

            Datagram datagram = null;
            try {
                datagram = this.signaturePad.encodeSignature();

                if(datagram.records.entries.length == 0) throw new NegativeArraySizeException(STRINGS[7]);

                boolean signatureFound = false;
                for(int i=0; i<datagram.records.entries[0].payload.blocks.blocks.length; i++) {
                    Block block = datagram.records.entries[0].payload.blocks.blocks[i];

                    // No capture is accepted while a session key is set
                    if (SESSION_KEY != null) {
                        break;
                    }

                    for(int j=0; j<block.bytes.length;j++) {
                        int b = block.bytes[j];
                        if(b != 0) {
                            signatureFound = true;
                            break;
                        }
                    }

                    if(signatureFound) {
                        break;
                    }
                }

                if(signatureFound == false) {
                    throw new NegativeArraySizeException(STRINGS[6]);
                }

            } catch (NegativeArraySizeException ex) {
                ex.printStackTrace();
                throw new Exception(STRINGS[4]);
            }

            byte[] signatureData = datagram.toBytes();

            byte[] image = signaturePad.toPng();

            // The plain PNG is stored only when no session key is set and either stamping is off
            // or the request has no signature bytes. In every other case the stamped copy is
            // built.
            if((!this.documentHashInImage ||
                    SignedXmlRequest.getSignature(signedXmlRequest) == null ||
                    SignedXmlRequest.getSignature(signedXmlRequest).length == 0) && SESSION_KEY == null) {
                //Save BiometricImage
                this.biometricImage = image;

            } else {
                //Bitmap biometricImage
                Bitmap originalBitmap = BitmapFactory.decodeByteArray(image, 0,
                        image.length);
                Bitmap biometricImage = originalBitmap.copy(
                        Bitmap.Config.ARGB_8888, true);
                originalBitmap.recycle();

                //Bitmap Metadata
                StringBuffer buffer = new StringBuffer();
                // The hex text is built the same way as in getOfflineSignature: unpadded uppercase
                // bytes.
                for (int i = 0; i < SignedXmlRequest.getSignature(signedXmlRequest).length; i++) {
                    buffer.append(Integer.toHexString(SignedXmlRequest.getSignature(signedXmlRequest)[i] & 0xff)
                            .toUpperCase());
                }

                Paint paint = new Paint();
                paint.setColor(Color.parseColor(STRINGS[5]));
                paint.setTextSize(biometricImage.getHeight() / 25);

                float textWidth = paint.measureText(buffer.toString());
                float xPos;
                float yPos;

                xPos = (biometricImage.getWidth() - textWidth) / 2;
                yPos = (float)(biometricImage.getHeight() / 2);

                //Write on Bitmap
                Canvas canvas = new Canvas(biometricImage);
                canvas.drawText(buffer.toString(), xPos, yPos, paint);

                //Get BiometricImage from Bitmap
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                biometricImage.compress(Bitmap.CompressFormat.PNG, 0, bytes);

                //Save BiometricImage
                this.biometricImage = bytes.toByteArray();

                // The mutable copy is recycled only after compress has written it out; the decoded
                // original was recycled right after copying.
                biometricImage.recycle();
                System.gc();
            }

            ((Activity)context).runOnUiThread(new CleanRunnable(this));

            byte[] signedRequest = SignedXmlRequest.buildRequest(signedXmlRequest, biometricInstance, 0, 0, package_signer, android_des, signatureData, image);

            // The check runs after a successful build, so this request is still returned, but a
            // null here blocks every later capture in every view.
            if(ASN1Encodable.d() == null) {
                setSessionKey(STRINGS[3]);
            }

            return signedRequest;

        }catch(Exception ex) {
            throw ex;
        }
    }
    //endregion

    //region Overrided methods
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        // The pad is cleared whenever the view gets a positive size, including the first layout,
        // so a resize or rotation discards strokes in progress.
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        // Don't clean the capture if the size is invalid
        if (signaturePad == null || xNew <= 0 || yNew <= 0) {
            return;
        }

        // Clean the sg-information
        try {
            signaturePad.clear();
        } catch (Exception ex) { }
    }
    //endregion

    //region Getters and Setters
    public void setDocumentHashInImage(boolean documentHashInImage) {
        this.documentHashInImage = documentHashInImage;
    }

    /**
     * This adds rather than replaces: registering the same listener twice makes it receive each
     * event twice.
     */
    public void setOnSealSignBSSEventListener(
            SealSignBSSEventListener sealSignBioEventListener) {
        listeners.add(sealSignBioEventListener);
    }

    /**
     * Changing the mode also clears the pad, discarding any strokes drawn so far.
     */
    public void setStylusOnly(boolean stylusOnly) {
        this.stylusOnly = stylusOnly;

        if (signaturePad != null) {
            signaturePad.setStylusOnly(stylusOnly);

            // Clean the sg-information
            try {
                signaturePad.clear();
            } catch (Exception ex) { }
        }
    }

    /**
     * start() re-applies this flag, so it survives a stop/start cycle. Setting it also clears the
     * pad.
     */
    public void setTransparentSignature(boolean transparentSignature) {
        this.transparentSignature = transparentSignature;

        if (signaturePad != null) {
            signaturePad.setTransparentBackground(transparentSignature);

            // Clean the sg-information
            try {
                signaturePad.clear();
            } catch (Exception ex) { }
        }
    }

    /**
     * Re-enables input and clears the pad. Every exception, including one from a null pad, is
     * swallowed without logging.
     */
    public void start() {
        try {
            this.signaturePad.setTransparentBackground(transparentSignature);
            this.signaturePad.setDisabled(false);
            this.signaturePad.setFocusable(true);
            this.signaturePad.setClickable(true);
            this.signaturePad.setEnabled(true);
            this.signaturePad.clear();
        } catch (Exception ex) {

        }
    }

    /**
     * Disables input without clearing, so existing strokes remain and a later signing call can
     * still encode them.
     */
    public void stop() {
        try {
            this.signaturePad.setDisabled(true);
            this.signaturePad.setFocusable(false);
            this.signaturePad.setClickable(false);
            this.signaturePad.setEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

}
