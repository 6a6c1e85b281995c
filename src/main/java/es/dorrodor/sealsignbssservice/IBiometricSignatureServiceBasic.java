/*
 * Calls the remote biometric signature service over SOAP 1.1 with kSOAP2, using one method per
 * operation. Each method builds a request object, wraps it in an envelope formatted for a .NET
 * service, and posts it to the URL held by Configuration. When Configuration has both a user name
 * and a password, each call adds an HTTP Basic Authorization header. The instance returned by
 * beginSignature is the one passed to endSignature, while the offline methods send the instance
 * and the captured state together in one request. Byte arrays travel as base64 in both directions.
 */
package es.dorrodor.sealsignbssservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Client for the IBiometricSignatureServiceBasic SOAP service
 *
 */
public final class IBiometricSignatureServiceBasic {

    public static String kl = "KEY_PLACEHOLDER";
    public static String t1 = "KEY_PLACEHOLDER";

    /**
     * Starts the signing process and returns the data needed for capturing
     * the biometric data
     *
     * @param signatureProfile The name of the signature profile to be used
     * @param biometricSignatureType The biometric signature type
     * @param id Id of the document
     * @param account Account id of the biometric system
     * @param biometricOptions Biometric options
     * @param biometricParameters Biometric parameters, sent only when not null
     * @param options Options
     * @param parameters Signature parameters, sent only when not null
     * @param detachedSignature Detached signature, sent as base64 only when
     * not null
     * @param signingDocument The signing document, sent as base64
     */
    public BiometricSignatureBeginResponseBasic beginSignature(String signatureProfile,
            String biometricSignatureType,
            String id,
            String account,
            String biometricOptions,
            BiometricSignatureParameters biometricParameters,
            String options,
            SignatureParameters parameters,
            byte[] detachedSignature,
            byte[] signingDocument) throws Exception {
        // Each addProperty below becomes a child element of this request, in the order it is
        // added, under the operation name BeginSignature.
        SoapObject request = new SoapObject("http://tempuri.org/", "BeginSignature");
        request.addProperty("signatureProfile", signatureProfile);
        request.addProperty("biometricSignatureType", biometricSignatureType);
        request.addProperty("id", id);
        request.addProperty("account", account);
        request.addProperty("biometricOptions", biometricOptions);
        // Optional complex parameters are left out entirely when null; options, just below, is
        // added whatever its value.
        if (biometricParameters != null) {
            request.addProperty("biometricParameters", biometricParameters);
        }
        request.addProperty("options", options);
        if (parameters != null) {
            request.addProperty("parameters", parameters);
        }
        if (detachedSignature != null) {
            // Wrapping the bytes in a SoapPrimitive typed base64 in the SOAP encoding namespace
            // makes them go out as base64 text rather than as a serialized object.
            request.addProperty("detachedSignature", new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64.encode(detachedSignature)));
        }
        // Unlike detachedSignature, signingDocument has no null check, so callers must always
        // supply it.
        request.addProperty("signingDocument", new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64.encode(signingDocument)));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet formats the body for a .NET service, and implicitTypes leaves out xsi:type
        // attributes on primitive values.
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.bodyOut = request;

        // headers stays null when either credential is missing, and the request is then sent
        // without an Authorization header.
        List headers = null;
        if (Configuration.getUserName() != null && Configuration.getPassword() != null) {
            headers = new ArrayList();
            // For user "a" and password "b" this gives "Basic YTpi", the base64 of "a:b"; getBytes
            // uses the platform default charset, so non-ASCII credentials depend on it.
            headers.add(new HeaderProperty("Authorization", "Basic "
                    + Base64.encode((Configuration.getUserName() + ":" + Configuration.getPassword()).getBytes())));
        }
        // A new transport is built for each call from the URL Configuration holds at that moment,
        // so a later setConfiguration affects only the calls that follow it.
        HttpTransportSE transport = new HttpTransportSE(Configuration.getWsUrl());
        transport.debug = true;
        // The SOAPAction is the contract namespace plus the interface and operation names; the
        // call blocks until the reply is parsed into the envelope and throws on transport errors
        // or SOAP faults.
        transport.call("http://tempuri.org/IBiometricSignatureServiceBasic/BeginSignature", envelope, headers);

        // getResponse gives the first child of the response body, here a SoapObject that holds the
        // result fields.
        SoapObject result = (SoapObject) envelope.getResponse();
        int numProps = result.getPropertyCount();
        BiometricSignatureBeginResponseBasic response = new BiometricSignatureBeginResponseBasic();
        // Fields are copied by position, not by name, so the server's order must be biometricState
        // then instance; each value reaches setProperty as the raw SoapPrimitive.
        for (int i = 0; i < numProps; i++) {
            response.setProperty(i, result.getProperty(i));
        }
        return response;

    }

    /**
     * Sends the captured biometric data and ends the signing process
     *
     * @param instanceId The instance returned by the BeginSignature call
     * @param signatureData The captured biometric data, sent as base64
     */
    public byte[] endSignature(String instanceId, byte[] signatureData) throws Exception {

        SoapObject request = new SoapObject("http://tempuri.org/", "EndSignature");
        request.addProperty("instance", instanceId);
        // The captured data is sent under the element name biometricState as base64; it has no
        // null check, so it must be supplied.
        request.addProperty("biometricState", new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64.encode(signatureData)));
        
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.bodyOut = request;

        List headers = null;
        if (Configuration.getUserName() != null && Configuration.getPassword() != null) {
            headers = new ArrayList();
            headers.add(new HeaderProperty("Authorization", "Basic "
                    + Base64.encode((Configuration.getUserName() + ":" + Configuration.getPassword()).getBytes())));
        }

        HttpTransportSE transport = new HttpTransportSE(Configuration.getWsUrl());
        transport.debug = true;
        transport.call("http://tempuri.org/IBiometricSignatureServiceBasic/EndSignature", envelope, headers);

        // The reply is a single base64 primitive that is decoded to bytes; a null response makes
        // the method return null instead of throwing.
        SoapPrimitive base64 = (SoapPrimitive) envelope.getResponse();
        if (base64 != null) {
            return Base64.decode(base64.toString());
        } else {
            return null;
        }
    }

    /**
     * Builds a Verify request from the profile, the identifiers, the base64 biometric state and
     * the document, and returns nothing, so only the exceptions thrown by the call reach the
     * caller.
     */
    public void verify(String signatureProfile,
            String biometricSignatureType,
            String id,
            String account,
            String biometricOptions,
            byte[] biometricState,
            byte[] detachedSignature,
            byte[] document) throws Exception {

        SoapObject request = new SoapObject("http://tempuri.org/", "Verify");
        request.addProperty("signatureProfile", signatureProfile);
        request.addProperty("biometricSignatureType", biometricSignatureType);
        request.addProperty("id", id);
        request.addProperty("account", account);
        request.addProperty("biometricOptions", biometricOptions);
        // biometricState and document are always encoded, so both must be non-null; only
        // detachedSignature is optional.
        request.addProperty("biometricState", new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64.encode(biometricState)));
        if (detachedSignature != null) {
            request.addProperty("detachedSignature", new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64.encode(detachedSignature)));
        }
        request.addProperty("document", new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64.encode(document)));
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.bodyOut = request;

        List headers = null;
        if (Configuration.getUserName() != null && Configuration.getPassword() != null) {
            headers = new ArrayList();
            headers.add(new HeaderProperty("Authorization", "Basic "
                    + Base64.encode((Configuration.getUserName() + ":" + Configuration.getPassword()).getBytes())));
        }
        HttpTransportSE transport = new HttpTransportSE(Configuration.getWsUrl());
        transport.debug = true;
        transport.call("http://tempuri.org/IBiometricSignatureServiceBasic/Verify", envelope, headers);

        SoapObject result = (SoapObject) envelope.getResponse();

    }

    /**
     * Synchronizes an offline signature
     *
     * @param signatureProfile The name of the signature profile to be used
     * @param biometricSignatureType The biometric signature type
     * @param id Id of the document
     * @param account Account id of the biometric system
     * @param biometricOptions Biometric options
     * @param biometricParameters Biometric parameters, sent only when not null
     * @param options Options
     * @param parameters Signature parameters, sent only when not null
     * @param detachedSignature Detached signature, sent as base64 only when
     * not null
     * @param document The signing document, sent as base64
     * @param base64Instance The signature instance
     * @param offlineBiometricState The captured biometric data, sent as base64
     */
    public byte[] syncOfflineSignature(String signatureProfile,
            String biometricSignatureType,
            String id,
            String account,
            String biometricOptions,
            BiometricSignatureParameters biometricParameters,
            String options,
            SignatureParameters parameters,
            byte[] detachedSignature,
            byte[] document,
            String base64Instance,
            byte[] offlineBiometricState) throws Exception {

        // Carries the same parameters as BeginSignature, plus the instance and the captured
        // offline state, in a single request.
        SoapObject request = new SoapObject("http://tempuri.org/", "SyncOfflineSignature");
        request.addProperty("signatureProfile", signatureProfile);
        request.addProperty("biometricSignatureType", biometricSignatureType);
        request.addProperty("id", id);
        request.addProperty("account", account);
        request.addProperty("biometricOptions", biometricOptions);
        if (biometricParameters != null) {
            request.addProperty("biometricParameters", biometricParameters);
        }
        request.addProperty("options", options);
        if (parameters != null) {
            request.addProperty("parameters", parameters);
        }
        if (detachedSignature != null) {
            request.addProperty("detachedSignature", new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64.encode(detachedSignature)));
        }
        // The document parameter is sent under the element name signingDocument, the same name
        // beginSignature uses.
        request.addProperty("signingDocument", new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64.encode(document)));
        // The instance is added as a plain string and not encoded again, so callers pass it in the
        // form they received it.
        request.addProperty("instance", base64Instance);
        // offlineBiometricState has no null check, so it must be provided.
        request.addProperty("offlineBiometricState", new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64.encode(offlineBiometricState)));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.bodyOut = request;

        List headers = null;
        if (Configuration.getUserName() != null && Configuration.getPassword() != null) {
            headers = new ArrayList();
            headers.add(new HeaderProperty("Authorization", "Basic "
                    + Base64.encode((Configuration.getUserName() + ":" + Configuration.getPassword()).getBytes())));
        }
        HttpTransportSE transport = new HttpTransportSE(Configuration.getWsUrl());
        transport.debug = true;
        transport.call("http://tempuri.org/IBiometricSignatureServiceBasic/SyncOfflineSignature", envelope, headers);

        // As in endSignature, a base64 reply is decoded to bytes and a null reply gives null.
        SoapPrimitive base64 = (SoapPrimitive) envelope.getResponse();
        if (base64 != null) {
            return Base64.decode(base64.toString());
        } else {
            return null;
        }
    }

    /**
     * Synchronizes several offline signatures
     *
     * @param signatureProfile The name of the signature profile to be used
     * @param offlineBiometricSignatures The offline signatures to send
     * @param detachedSignature Detached signature, sent as base64 only when
     * not null
     * @param signingDocument The signing document, sent as base64
     */
    public byte[] syncOfflineSignatures(String signatureProfile,
            Vector<OfflineBiometricSignature> offlineBiometricSignatures,
            byte[] detachedSignature,
            byte[] signingDocument) throws Exception {

        SoapObject request = new SoapObject("http://tempuri.org/", "SyncOfflineSignatures");
        request.addProperty("signatureProfile", signatureProfile);

        // Describes each list item as an element named OfflineBiometricSignature of that class.
        PropertyInfo pi = new PropertyInfo();
        pi.setType(OfflineBiometricSignature.class);
        pi.setName("OfflineBiometricSignature");

        // An explicit PropertyInfo is used so the list goes out with the element name
        // offlineSignatures and carries the item type set just above.
        PropertyInfo offlineBiometricSignaturesProperty = new PropertyInfo();
        offlineBiometricSignaturesProperty.setType(Vector.class);
        offlineBiometricSignaturesProperty.setName("offlineSignatures");
        offlineBiometricSignaturesProperty.setValue(offlineBiometricSignatures);
        offlineBiometricSignaturesProperty.setElementType(pi);
        request.addProperty(offlineBiometricSignaturesProperty);

        if (detachedSignature != null) {
            request.addProperty("detachedSignature", new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64.encode(detachedSignature)));
        }
        request.addProperty("signingDocument", new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64.encode(signingDocument)));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.bodyOut = request;
        // Each mapping ties a namespace and a type name to a local class, so the serializer can
        // write objects of these classes found anywhere inside the request.
        envelope.addMapping("http://schemas.datacontract.org/2004/07/SealSignBSSService", "OfflineBiometricSignature", OfflineBiometricSignature.class);
        envelope.addMapping("http://schemas.datacontract.org/2004/07/SealSignBSSService", "BiometricSignatureParameters", BiometricSignatureParameters.class);
        envelope.addMapping("http://schemas.datacontract.org/2004/07/SealSignBSSTypes", "BiometricImageParameters", BiometricImageParameters.class);

        List headers = null;
        if (Configuration.getUserName() != null && Configuration.getPassword() != null) {
            headers = new ArrayList();
            headers.add(new HeaderProperty("Authorization", "Basic "
                    + Base64.encode((Configuration.getUserName() + ":" + Configuration.getPassword()).getBytes())));
        }
        HttpTransportSE transport = new HttpTransportSE(Configuration.getWsUrl());
        transport.debug = true;
        transport.call("http://tempuri.org/IBiometricSignatureServiceBasic/SyncOfflineSignatures", envelope, headers);

        // As in the other byte-returning calls, the base64 reply is decoded to bytes, and a null
        // reply gives null.
        SoapPrimitive base64 = (SoapPrimitive) envelope.getResponse();
        if (base64 != null) {
            return Base64.decode(base64.toString());
        } else {
            return null;
        }
    }
}
