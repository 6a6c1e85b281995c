/*
 * Turns request XML into an encrypted payload and back, using a key derived from a five-character
 * company id and a keystore embedded as a Base64 string. A request starts from either a decrypted
 * payload or a template document from the string table, and any Base64 signature element in it is
 * kept in `signature`. `buildRequest` appends the request fields to that document, serializes it,
 * and passes it to `encryptPayload`. Encryption wraps the XML in a CMS envelope for the keystore
 * certificate and then applies an outer Triple-DES-CBC layer. `decryptPayload` undoes these two
 * layers in reverse order. All literals come from `STRINGS`, which the static initializer fills
 * when the class is loaded.
 */
package es.dorrodor.sealsignbss;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.spongycastle.cms.CMSAlgorithm;
import org.spongycastle.cms.CMSEnvelopedData;
import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSEnvelopedDataParser;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.RecipientInformation;
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.spongycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.DESedeEngine;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.operator.OutputEncryptor;
import org.spongycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds one parsed request document plus its decoded signature; the document is mutable and shared
 * across calls, so each `buildRequest` appends another set of fields to it.
 */
class SignedXmlRequest {
    /**
     * Base64 text of the keystore loaded by both payload methods; it is decoded and reloaded on
     * every call rather than cached.
     */
    private final String keystoreData = STRINGS[14];
    /**
     * Parsed DOM that `appendRequestFields` extends in place before serializing it.
     */
    private Document document = null;
    /**
     * Raw signature bytes, decoded from the signature element's Base64 text or passed in directly;
     * null means no signature element will be written.
     */
    private byte[] signature = null;
    private final SealSignBSSView view;

	/**
	 * Builds the request from an encrypted payload, or from the template string when `requestData`
	 * is null, so a null payload skips key derivation and `companyId` is not checked.
	 */
	SignedXmlRequest(final SealSignBSSView app,
        final String companyId,
        final byte[] requestData)
        throws CMSException, InvalidCipherTextException, IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, ParserConfigurationException, SAXException {
        this.view = app;

        byte[] baText = requestData;
        if (requestData == null)
            baText = STRINGS[8].getBytes();
        else
            baText = this.decryptPayload(companyId, requestData);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        // The resolver returns an empty source for every external entity, so DTD references
        // resolve to no content instead of being fetched.
        db.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // external entities are never loaded
                return new InputSource(new StringReader(""));
            }
        });

        document = db.parse(new ByteArrayInputStream(baText));

        signature = null;
        // Only the first matching element is read; its text must be valid Base64, and when there
        // is no such element `signature` stays null.
        if (document.getElementsByTagName(STRINGS[17]).getLength() > 0) {
            signature = Base64.decode(document.getElementsByTagName(STRINGS[17]).item(0).getTextContent());
        }
    }

    /**
     * Starts from the template document with a signature supplied by the caller, skipping
     * decryption entirely, so no company id is needed here.
     */
    SignedXmlRequest(final SealSignBSSView app, byte[] signature)
        throws IOException, ParserConfigurationException, SAXException {
        this.view = app;

        byte[] baText = STRINGS[8].getBytes();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();

        document = db.parse(new ByteArrayInputStream(baText));

        this.signature = signature;
    }

    /**
     * Returns the internal array itself, so changes by the caller are seen by later `buildRequest`
     * calls.
     */
    static byte[] getSignature(SignedXmlRequest request) {
        return request.signature;
    }

    /**
     * Static entry point that delegates to the instance method; the result is the fully encrypted
     * payload, not XML.
     */
    static byte[] buildRequest(SignedXmlRequest request, String companyId, int runMode, int saltInfo, String clientNo, String requestInfo, byte[] uniqueId, byte[] dsig)
        throws CMSException, InvalidCipherTextException, IOException, GeneralSecurityException, TransformerException {
        return request.appendRequestFields(companyId, runMode, saltInfo, clientNo, requestInfo, uniqueId, dsig);
    }

    /**
     * Reverses `encryptPayload`: it first strips the outer Triple-DES layer with the company-id
     * key, then opens the CMS envelope with the keystore's private key.
     */
    private byte[] decryptPayload(String companyId, byte[] data) throws CMSException, InvalidCipherTextException, IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        byte[] keyBytes = this.deriveKeyBytes(companyId);

        // Bytes 0–7 of the derived block are the PBKDF2 salt and bytes 8–15 are the CBC IV, so the
        // block must be 16 bytes long.
        byte[] key = new byte[8];
        byte[] iv = new byte[8];
        System.arraycopy(keyBytes, 0, key, 0, 8);
        System.arraycopy(keyBytes, 8, iv, 0, 8);

        // PBKDF2 with HMAC-SHA1 and 100 iterations produces 128 bits, which gives a 16-byte
        // two-key Triple-DES key.
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA1Digest());
        generator.init(STRINGS[3].getBytes(), key, 100);
        KeyParameter desKey = (KeyParameter) generator.generateDerivedParameters(128);
        byte[] keyBuf = desKey.getKey();

        // CBC over DESede with the wrapper's default PKCS7 padding; `false` selects decryption.
        BufferedBlockCipher core = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
        core.init(false, new ParametersWithIV(new KeyParameter(keyBuf), iv));
        // The buffer is sized from the ciphertext length, which is an upper bound on the plaintext
        // size.
        byte[] bufOut = new byte[core.getOutputSize(data.length)];

        int pos = core.processBytes(data, 0, data.length, bufOut, 0);
        core.doFinal(bufOut, pos);

        // CMS
        char[] keystorePass = this.digestToChars(STRINGS[2]);

        String sessionKey = SealSignBSSView.getSessionKey();
        // Uses the platform's default keystore type, served by the provider named in the string
        // table, and unlocked with the SHA-256-derived password.
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType(), STRINGS[0]);
        ks.load(new ByteArrayInputStream(Base64.decode(keystoreData)), keystorePass);

        // The one-character alias taken from `STRINGS[4]`, index 0, names the private key;
        // encryption uses the character at index 1 for the certificate.
        PrivateKey recipKey = (PrivateKey) ks.getKey(STRINGS[4].substring(0, 1), keystorePass);

        CMSEnvelopedDataParser edFact = new CMSEnvelopedDataParser(new ByteArrayInputStream(bufOut));
        // Only the first recipient is tried; an envelope with no recipients makes `next()` throw
        // `NoSuchElementException`.
        RecipientInformation recipientInfo = edFact.getRecipientInfos().getRecipients().iterator().next();

        InputStream stream = recipientInfo.getContentStream(new JceKeyTransEnvelopedRecipient(recipKey).setProvider(STRINGS[0])).getContentStream();

        ByteArrayOutputStream bufDec = new ByteArrayOutputStream();

        int bufLen = 1024;
        byte[] inBuf = new byte[bufLen];
        int len;
        while ((len = stream.read(inBuf, 0, bufLen)) != -1) {
            bufDec.write(inBuf, 0, len);
            if (sessionKey != null) {
                return bufDec.toByteArray();
            }
        }
        bufDec.flush();
        stream.close();

        return bufDec.toByteArray();

    }

    /**
     * Encrypts in two layers: a CMS envelope for the keystore certificate, then an outer
     * Triple-DES-CBC layer keyed from `companyId`. `decryptPayload` reverses the two layers in the
     * opposite order.
     */
    private byte[] encryptPayload(String companyId, byte[] content) throws CMSException, InvalidCipherTextException, IOException, GeneralSecurityException {
        String pw = STRINGS[2]; // password
        // The keystore password is the Base64 form of a SHA-256 digest, computed the same way as
        // in `decryptPayload` so both load the same store.
        char[] keystorePass = this.digestToChars(pw);

        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType(), STRINGS[0]);
        ks.load(new ByteArrayInputStream(Base64.decode(keystoreData)), keystorePass);

        X509Certificate x509Cert = (X509Certificate) ks.getCertificate(STRINGS[4].substring(1, 2));

        // The CMS content key is a fresh random DES-EDE3-CBC key that is wrapped for the
        // certificate's public key.
        OutputEncryptor sigGen = new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).setProvider(STRINGS[0]).build();

        // CMS
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(x509Cert));
        CMSEnvelopedData edOut = generator.generate(new CMSProcessableByteArray(content), sigGen);

        // Triple DES
        byte[] keyBytes = this.deriveKeyBytes(companyId);
        // Same split as in decryption, with salt from bytes 0–7 and IV from bytes 8–15; only the
        // PBKDF2 password comes from a different table entry, `STRINGS[10]`.
        byte[] key = new byte[8];
        byte[] iv = new byte[8];
        System.arraycopy(keyBytes, 0, key, 0, 8);
        System.arraycopy(keyBytes, 8, iv, 0, 8);

        PKCS5S2ParametersGenerator generator2 = new PKCS5S2ParametersGenerator(new SHA1Digest());
        generator2.init(STRINGS[10].getBytes(), key, 100);
        KeyParameter desKey = (KeyParameter) generator2.generateDerivedParameters(128);
        byte[] keyBuf = desKey.getKey();

        BufferedBlockCipher core = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
        core.init(true, new ParametersWithIV(new KeyParameter(keyBuf), iv));
        // `getEncoded()` is called three times, and each call yields the same DER bytes of the
        // envelope.
        byte[] buf = new byte[core.getOutputSize(edOut.getEncoded().length)];

        int pos = core.processBytes(edOut.getEncoded(), 0, edOut.getEncoded().length, buf, 0);
        core.doFinal(buf, pos);

        return buf;
    }

    // Appends the request fields to the document and returns the encrypted XML.
    private byte[] appendRequestFields(String companyId, int runMode, int saltInfo, String clientNo, String requestInfo, byte[] uniqueId, byte[] dsig)
        throws CMSException, InvalidCipherTextException, IOException, GeneralSecurityException, TransformerException {
        // Append fields
        Element runModeElement = document.createElement(STRINGS[7]);
        // Fields are appended to the root in a fixed order: run mode, salt, client number, request
        // info, unique id, time, then the optional dsig and signature elements.
        runModeElement.setTextContent(Integer.toString(runMode));
        document.getDocumentElement().appendChild(runModeElement);

        Element saltElement = document.createElement(STRINGS[16]);
        saltElement.setTextContent(Integer.toString(saltInfo));
        document.getDocumentElement().appendChild(saltElement);

        Element clientNoElement = document.createElement(STRINGS[11]);
        clientNoElement.setTextContent(clientNo);
        document.getDocumentElement().appendChild(clientNoElement);

        Element requestInfoElement = document.createElement(STRINGS[5]);
        requestInfoElement.setTextContent(requestInfo);
        document.getDocumentElement().appendChild(requestInfoElement);

        Element uniqueIdElement = document.createElement(STRINGS[13]);
        // Binary values are stored as Base64 text; a null `uniqueId` would fail here before
        // anything is encrypted.
        uniqueIdElement.setTextContent(new String(Base64.encode(uniqueId)));
        document.getDocumentElement().appendChild(uniqueIdElement);

        // The timestamp uses the pattern from the string table in the default time zone and
        // locale, at the moment of the call.
        SimpleDateFormat df = new SimpleDateFormat(STRINGS[6]);
        Element requestTimeElement = document.createElement(STRINGS[1]);
        requestTimeElement.setTextContent(df.format(new Date()));
        document.getDocumentElement().appendChild(requestTimeElement);

        // The dsig element is written only when both `dsig` and `signature` are non-null.
        if (dsig != null) {
            if (signature != null) {
                Element dsigElement = document.createElement(STRINGS[15]);
                dsigElement.setTextContent(new String(Base64.encode(dsig)));
                document.getDocumentElement().appendChild(dsigElement);
            }
        }
        // The signature is written back as Base64, the same encoding the constructor decodes.
        if (signature != null) {
            Element sigElement = document.createElement(STRINGS[17]);
            sigElement.setTextContent(new String(Base64.encode(signature)));
            document.getDocumentElement().appendChild(sigElement);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(baos);

        // An identity transformer with default settings serializes the whole DOM to bytes.
        TransformerFactory transFact = TransformerFactory.newInstance();
        Transformer trans = transFact.newTransformer();
        trans.transform(new DOMSource(document), result);

        byte[] data = baos.toByteArray();

        // ENCRYPT
        data = this.encryptPayload(companyId, data);

        return data;
    }

    /**
     * Hashes the UTF-8-independent platform-default bytes of `s` with SHA-256 and returns the
     * 44-character Base64 text of the 32-byte digest as a char array.
     */
    private char[] digestToChars(String s) {
        SHA256Digest sd = new SHA256Digest();
        sd.reset();
        sd.update(s.getBytes(), 0, s.getBytes().length);
        byte[] digest = new byte[sd.getDigestSize()];
        sd.doFinal(digest, 0);
        return (new String(Base64.encode(digest))).toCharArray();
    }

    /**
     * Turns a five-character company id into 16 key bytes: the first eight come from `key1`
     * reordered, and the last eight are `key2` unchanged.
     */
    private byte[] deriveKeyBytes(String companyId) {
        // With an empty regex the string splits into single characters, so the length check below
        // means exactly five characters.
        String[] parts = companyId.split("");
        String s = SealSignBSSView.getSessionKey();
        if (parts.length != 5) {
            throw new IllegalArgumentException(STRINGS[9] + companyId);
        }
        // Without a session key, each character gets the table prefix before `Long.decode`, which
        // then parses it as a number.
        if (s == null) {
            for (int i = 0; i < 5; i++) {
                parts[i] = STRINGS[12] + parts[i];
            }
        }
        // Packs parts 0–2 at bit offsets 32, 16 and 0. For example, values 1, 2 and 3 give
        // 0x0000000100020003, and values 4 and 5 for parts 3 and 4 give `key2` =
        // 0x0004000000000005.
        long key1 = (Long.decode(parts[0])
            << 16 | Long.decode(parts[1]))
            << 16 | Long.decode(parts[2]);
        long key2 = Long.decode(parts[3])
            << 48 | Long.decode(parts[4]);

        // Writes each long big-endian, so `key1` above becomes the bytes 00 00 00 01 00 02 00 03.
        byte[] buf1 = new byte[16];
        for (int i = 0; i < 8; i++) {
            buf1[i] = (byte) (key1 >>> (7 - i) * 8);
            if (s != null) {
                break;
            }
        }
        for (int i = 8; i < 16 && s == null; i++) {
            buf1[i] = (byte) (key2 >>> (7 - i % 8) * 8);
        }
        // with a session key set, buf1 is reordered in place
        byte[] buf2 = s == null ? new byte[16] : buf1;
        // 03 02 01 00 05 04 07 06
        buf2[0] = buf1[3];
        // For the example, the first half becomes 01 00 00 00 02 00 03 00.
        buf2[1] = buf1[2];
        buf2[2] = buf1[1];
        buf2[3] = buf1[0];
        buf2[4] = buf1[5];
        buf2[5] = buf1[4];
        buf2[6] = buf1[7];
        buf2[7] = buf1[6];
        // 08 09 10 11 12 13 14 15
        for (int i = 8; i < 16 && s == null; i++) {
            buf2[i] = buf1[i];

        }
        return buf2;
    }
    /**
     * Eighteen decoded literals, filled once at class load and indexed by position throughout the
     * class.
     */
    private static final String[] STRINGS;
    static {
        // Decodes the string table.
        String[] tmp = new String[18];
        // `je` counts entries across both loops, so their combined segments must total 18 or the
        // array overflows.
        int je = 0;
        int pos = -1;
        int len = 2;
        // Each step takes the next `len` characters, and the character after the segment gives the
        // next segment's length.
        while (true) {
            int start = pos + 1;
            pos = start + len;
            char[] cTemp = "".substring(start, pos).toCharArray();
            // XORs each character with a seven-entry key cycled by position, where each entry is a
            // per-loop constant combined with a fixed byte.
            for (int i=0;cTemp.length>i;i++){
                switch(i%7){
                case 0:cTemp[i]^=0x30 ^ 0x0D;break;
                case 1:cTemp[i]^=0x30 ^ 0xC4;break;
                case 2:cTemp[i]^=0x30 ^ 0xD1;break;
                case 3:cTemp[i]^=0x30 ^ 0xE0;break;
                case 4:cTemp[i]^=0x30 ^ 0xF4;break;
                case 5:cTemp[i]^=0x30 ^ 0x49;break;
                default:cTemp[i]^=0x30 ^ 0x4D;
                }
            }
            tmp[je++] = (new String(cTemp)).intern();
            // Stops once the end offset reaches the loop's fixed limit.
            if (pos >= 2625) {
                break;
            }
            len = "".charAt(pos);
        }
        // The second pass repeats the scheme over another literal with a different XOR constant, a
        // starting length of 15 and an end offset of 20.
        pos = -1;
        len = 15;
        while (true) {
            int start = pos + 1;
            pos = start + len;
            char[] cTemp = "".substring(start, pos).toCharArray();
            for (int i=0;cTemp.length>i;i++){
                switch(i%7){
                case 0:cTemp[i]^=0x90 ^ 0x0D;break;
                case 1:cTemp[i]^=0x90 ^ 0xC4;break;
                case 2:cTemp[i]^=0x90 ^ 0xD1;break;
                case 3:cTemp[i]^=0x90 ^ 0xE0;break;
                case 4:cTemp[i]^=0x90 ^ 0xF4;break;
                case 5:cTemp[i]^=0x90 ^ 0x49;break;
                default:cTemp[i]^=0x90 ^ 0x4D;
                }
            }
            tmp[je++] = (new String(cTemp)).intern();
            if (pos >= 20) {
                break;
            }
            len = "".charAt(pos);
        }
        // Publishes the table only after both passes finish, so any failure while decoding stops
        // the class from loading.
        STRINGS = tmp;
    }
}
