/*
 * Decrypts an incoming request with Triple-DES, parses it as XML and keeps two Base64-decoded
 * values from it: the bytes to sign and a digest identifier. A later doFinal or doFinalDNIe call
 * signs those bytes with an RSA-family private key. It appends the Base64 signature as a new child
 * of the root element, serializes the same document and encrypts it under a different key entry.
 * The constructor must succeed first: on failure it only prints the stack trace, leaving doc and
 * message null, so the later call fails inside its own try and returns null.
 */
package es.dorrodor.sealsigndss;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.spongycastle.crypto.Signer;
import org.spongycastle.crypto.signers.RSADigestSigner;
import org.spongycastle.crypto.util.PrivateKeyFactory;
import org.spongycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AsyncStateManager {

	/**
	 * Raw identifier bytes that AsyncStateManagerDigest compares with its known identifiers to
	 * pick the algorithm name and digest size.
	 */
	private byte[] digestOid;
	private byte[] message;
	private byte[] signature;
	/**
	 * Each signing call appends one more signature element to this document, so calling twice
	 * yields two.
	 */
	private Document doc = null;
	/**
	 * Entries 0 and 1 key encrypt and decrypt, 6 and 8 name the key factory and cipher, 4, 5 and 7
	 * are element tags, 2 the required key algorithm, 3 the DNIe signature algorithm and 9 the
	 * error message.
	 */
	private static final String[] strings;

	//Descifrado de la tabla de cadenas
	static {
		// Fills the table in order from variable-length chunks, XOR-ing each char with a key that
		// cycles every seven positions. The first loop runs until its offset reaches 104, then a
		// second source with its own constant continues until offset 47.
		String[] decoded = new String[10];
		char chunkLength = '\u0018';
		int end = -1;
		int index = 0;
		while (true) {
			int start = end + 1;
			end = chunkLength + start;
			char[] chars = ""
					.substring(start, end).toCharArray();
			int count = chars.length;
			for (int pos = 0; count > pos; pos++) {
				char ch = chars[pos];
				int keyIndex = pos % 7;
				chars[pos] = (char) (ch ^ (0x36 ^ (keyIndex != 0
						? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 109 : 71 : 20 : 41 : 163 : 225 : 198)));
			}
			String value = new String(chars).intern();
			int nextIndex = index + 1;
			decoded[index] = value;
			if (end >= 104) {
				char tailLength = '\u0017';
				int tailEnd = -1;
				while (true) {
					int tailStart = tailEnd + 1;
					tailEnd = tailLength + tailStart;
					char[] tailChars = ""
							.substring(tailStart, tailEnd).toCharArray();
					int tailCount = tailChars.length;
					for (int pos = 0; tailCount > pos; pos++) {
						char ch = tailChars[pos];
						int keyIndex = pos % 7;
						tailChars[pos] = (char) (0x61 ^ (keyIndex != 0
								? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 109 : 71 : 20 : 41 : 163 : 225 : 198)
								^ ch);
					}
					String tailValue = new String(tailChars).intern();
					int tailNextIndex = nextIndex + 1;
					decoded[nextIndex] = tailValue;
					if (tailEnd >= 47) {
						strings = decoded;
						break;
					}
					tailLength = ""
							.charAt(tailEnd);
					nextIndex = tailNextIndex;
				}
				break;
			}
			chunkLength = ""
					.charAt(end);
			index = nextIndex;
		}
	}

	public AsyncStateManager(byte[] msg) {
		try {
			byte[] decrypted = decrypt(msg);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				//Sin entidades externas en el XML recibido
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				//El parser no admite estas opciones
			}
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			doc = dBuilder.parse(new ByteArrayInputStream(decrypted));
			// item(0) takes the first matching element; a missing one raises NullPointerException,
			// caught below.
			message = Base64.decode(doc.getElementsByTagName(strings[7]).item(0).getTextContent());
			digestOid = Base64.decode(doc.getElementsByTagName(strings[4]).item(0).getTextContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * DESedeKeySpec uses the first 24 bytes of the key string in the platform charset and rejects
	 * shorter input; the IV is eight zero bytes, one DES block.
	 */
	private byte[] decrypt(byte[] message) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKey key;
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(strings[6]);
		DESedeKeySpec keyspec = new DESedeKeySpec(strings[1].getBytes());
		key = keyFactory.generateSecret(keyspec);
		Cipher cipher = Cipher.getInstance(strings[8]);
		byte[] ivbyte = new byte[8];
		IvParameterSpec ivParameterSpec = new IvParameterSpec(ivbyte);
		cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
		return cipher.doFinal(message);
	}

	/**
	 * Mirrors decrypt but keys the cipher from entry 0 instead of entry 1.
	 */
	private byte[] encrypt(byte[] message) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKey key;
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(strings[6]);
		DESedeKeySpec keyspec = new DESedeKeySpec(strings[0].getBytes());
		key = keyFactory.generateSecret(keyspec);
		Cipher cipher = Cipher.getInstance(strings[8]);
		byte[] ivbyte = new byte[8];
		IvParameterSpec ivParameterSpec = new IvParameterSpec(ivbyte);
		cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
		return cipher.doFinal(message);
	}

	/**
	 * The message is not hashed again: AsyncStateManagerDigest only buffers what it is fed and
	 * copies it out, so RSADigestSigner wraps the message as if it were already the digest named
	 * by digestOid. A message longer than the digest size, e.g. 40 bytes against 32 for SHA-256,
	 * overflows the output array and ends in null.
	 */
	public byte[] doFinal(PrivateKey privkey) {
		try {
			// Keys of any other algorithm are rejected before signing; the exception is caught
			// below, so the caller only sees null.
			if (!privkey.getAlgorithm().equals(strings[2])) {
				throw new SecurityException(strings[9]);
			}
			AsyncStateManagerDigest dig = new AsyncStateManagerDigest(digestOid);
			Signer fdig = new RSADigestSigner(dig);

			// Converts the key's encoded form into the lightweight parameter that RSADigestSigner
			// accepts.
			fdig.init(true, PrivateKeyFactory.createKey(
					privkey.getEncoded()));

			fdig.update(message, 0, message.length);
			signature = fdig.generateSignature();

			Element esgn = doc.createElement(strings[5]);
			esgn.setTextContent(new String(Base64.encode(signature)));
			// Appended to the root, so the reply is the request plus this element.
			doc.getDocumentElement().appendChild(esgn);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(bos);
			DOMSource source = new DOMSource(doc);
			// A default Transformer copies the DOM unchanged into the byte stream.
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();

			transformer.transform(source, result);
			return encrypt(bos.toByteArray());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs the same steps as doFinal(PrivateKey) and gives the same result for the same key and
	 * request.
	 */
	public byte[] doFinal(PrivateKey privkey, Provider androidProvider) {
		try {
			if (!privkey.getAlgorithm().equals(strings[2])) {
				throw new SecurityException(strings[9]);
			}
			AsyncStateManagerDigest dig = new AsyncStateManagerDigest(digestOid);
			Signer fdig = new RSADigestSigner(dig);

			fdig.init(true, PrivateKeyFactory.createKey(
					privkey.getEncoded()));

			fdig.update(message, 0, message.length);
			signature = fdig.generateSignature();

			Element esgn = doc.createElement(strings[5]);
			esgn.setTextContent(new String(Base64.encode(signature)));
			doc.getDocumentElement().appendChild(esgn);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(bos);
			DOMSource source = new DOMSource(doc);
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();

			transformer.transform(source, result);
			return encrypt(bos.toByteArray());

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike both doFinal overloads, signs through the JCA Signature engine of the given provider,
	 * passing the private key object itself rather than its encoded form.
	 */
	public byte[] doFinalDNIe(PrivateKey privkey, Provider androidProvider) {
		String[] shared = AsyncStateManagerDigest.getSharedStrings();
		try {
			if (!privkey.getAlgorithm().equals(strings[2])) {
				throw new SecurityException(strings[9]);
			}
			//Datos a firmar: prefijo de 15 bytes seguido del mensaje
			byte[] signedAttributes = {};
			int length = message.length + 15;
			byte[] attributes = new byte[length];
			int i = 0;
			while (i < 15) {
				attributes[i] = signedAttributes[i];
				i++;
				if (shared == null) {
					break;
				}
			}
			// i is reset only when all 15 prefix bytes were copied, so the next loop starts at
			// message index 0; for a 20-byte message length is 35 and the message lands at offsets
			// 15 to 34.
			if (i >= 15) {
				i = 0;
			}
			while (i < message.length) {
				attributes[i + 15] = message[i];
				i++;
				if (shared == null) {
					break;
				}
			}

			Signature signature = Signature.getInstance(strings[3], androidProvider);
			signature.initSign(privkey);
			signature.update(attributes, 0, length);
			// The local Signature shadows the field, so this. is needed to store the result.
			this.signature = signature.sign();

			//Después hay que construir el xml con la respuesta y devolver el envoltorio cifrado con 3DES
			Element esgn = doc.createElement(strings[5]);
			esgn.setTextContent(new String(Base64.encode(this.signature)));
			doc.getDocumentElement().appendChild(esgn);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(bos);
			DOMSource source = new DOMSource(doc);
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();

			transformer.transform(source, result);
			return encrypt(bos.toByteArray());

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

}
