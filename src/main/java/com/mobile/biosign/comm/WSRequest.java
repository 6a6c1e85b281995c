/*
 * Builds and sends a SOAP 1.1 request in .NET style and returns the reply body as a SoapObject.
 * The constructor fixes the namespace, endpoint, page and method name, plus parallel arrays of
 * property names and values. call() then adds the properties and joins endpoint and page into a
 * URL. It chooses an HTTP or HTTPS transport by the URL's scheme, and a progress-reporting variant
 * bound to the ProgressDialog when one was given. Transport and parsing exceptions propagate to
 * the caller.
 */
package com.mobile.biosign.comm;

import android.app.ProgressDialog;

import com.mobile.biosign.errors.UserAuthException;
import com.mobile.biosign.helpers.Utils;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpTransportSEProgress;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.HttpsTransportSEProgress;

public class WSRequest {
	
    private String namespace; 
    private String endpoint;
    private String page;
    private String methodname;
    
    /**
     * Paired by index with values, so values must hold at least as many entries as properties.
     */
    private String[] properties;
    private Object[] values;
    
    /**
     * When null, call() uses the plain transports; setProgress can attach a dialog or clear it
     * before call().
     */
    private ProgressDialog progress;	
    
    public WSRequest(String namespace, String endpoint, String methodname,
			String page, String[] properties, Object[] values) {
		super();
		this.namespace = namespace;
		this.endpoint = endpoint;
		this.page = page;
		this.methodname = methodname;
		this.properties = properties;
		this.values = values;
		this.progress = null;
	}

	public WSRequest(String namespace, String endpoint, String methodname,
			String page, String[] properties, Object[] values,
			ProgressDialog progress) {
		super();
		this.namespace = namespace;
		this.endpoint = endpoint;
		this.page = page;
		this.methodname = methodname;
		this.properties = properties;
		this.values = values;
		this.progress = progress;
	}
	
    public void setProgress(ProgressDialog progress) {
		this.progress = progress;
	}

	private HttpTransportSE buildHttpXMLTransport(String url) {
        HttpTransportSE httpTransport = new HttpTransportSE(url);
        httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        return httpTransport;
    }	
	
    private HttpTransportSEProgress buildHttpXMLTransportProgress(String url) {
        HttpTransportSEProgress httpTransport = new HttpTransportSEProgress(url);
        httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        httpTransport.setProgressDialog(progress);
        return httpTransport;
    }    
    
	// Splits "https://host/file" into host and file parts
	private HttpsTransportSE buildHttpsXMLTransport(String url) {
		String tmp = url.substring(8);
		String host = tmp.substring(0, tmp.indexOf("/"));
		String file = tmp.substring(tmp.indexOf("/") + 1);
        // Port is fixed at 443, and 1200*100 = 120000 is passed as ksoap2's timeout argument.
        HttpsTransportSE httpsTransport = new HttpsTransportSE(host, 443, file ,1200*100);
        httpsTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        return httpsTransport;
    }
	
	private HttpsTransportSEProgress buildHttpsXMLTransportProgress(String url) {
		String tmp = url.substring(8);
		String host = tmp.substring(0, tmp.indexOf("/"));
		String file = tmp.substring(tmp.indexOf("/") + 1);
		HttpsTransportSEProgress httpsTransport = new HttpsTransportSEProgress(host, 443, file, 1200*100);        
        httpsTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        httpsTransport.setProgressDialog(progress);
        return httpsTransport;
    }		
    
    private SoapSerializationEnvelope buildNetEnvelope(SoapObject request) {
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // dotNet switches ksoap2 to the encoding that .NET web services expect.
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);
        return soapEnvelope;
    }
	
    public SoapObject call() throws Exception {
    	SoapObject response;
        SoapObject request = new SoapObject(namespace, methodname);

        // Any failure while adding properties, e.g. null arrays or fewer values than properties,
        // is rethrown as UserAuthException.
        try {
	        for (int i = 0; i < properties.length; i++) {
	        	request.addProperty(properties[i], values[i]);
			}
        } catch (Exception ex) {
        	throw new UserAuthException();
        }
        
        SoapSerializationEnvelope envelope = buildNetEnvelope(request);
                
        String url = Utils.getFullUrl(endpoint, page);
        
        try {
            if (progress == null) {
	            HttpTransportSE httpTransport = buildHttpXMLTransport(url);
	
				// The HTTP transport built just above is replaced for https URLs, so the scheme
				// decides which transport actually sends.
				if (url.startsWith("https")) {
					httpTransport = buildHttpsXMLTransport(url);
				}
				
				String actionUrl = getSoapAction(request);
				
				httpTransport.call(actionUrl, envelope);	
            } else {
	            HttpTransportSEProgress httpTransport = buildHttpXMLTransportProgress(url);
	            
				if (url.startsWith("https")) {
					httpTransport = buildHttpsXMLTransportProgress(url);
				}
				
				String actionUrl = getSoapAction(request);
				
				httpTransport.call(actionUrl, envelope);            	
            }
			
			// A reply whose body is not a SoapObject fails this cast, and that exception reaches
			// the caller.
			response = (SoapObject)envelope.getResponse();		
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
        return response;
	}
	
	/**
	 * The SOAP action is the namespace plus the method name with nothing between them, e.g.
	 * namespace "ns/" and method "Send" give "ns/Send".
	 */
	private String getSoapAction(SoapObject request) {
		return request.getNamespace() + request.getName();
	}		

}
