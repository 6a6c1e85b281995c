// Stand-in for the company's signing servers (configuration, sync, cloud-certificate and biometric
// signing services, file downloads), which cannot be had here. It speaks the SOAP 1.1 contract the
// app's Request_ classes and the signing SDK use, keeps its state in memory and seeds it from
// seed.xml beside it. Run it alone with: java -cp target/test-classes standin.StandInServer [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {

	static final int ESTADO_PENDIENTE = 1;
	static final int ESTADO_FIRMADO = 2;
	static final int ESCENARIO_BIOMETRICO = 1;
	static final int ESCENARIO_CERTIFICADO = 4;

	public static class Firma {
		public int orden, usuario, escenario;
		public boolean omitible;
		public String login, literal = "";
	}

	public static class Documento {
		public int id, tipo, estado, actual, flujo;
		public String para, titulo1, titulo2, nombre, tipoDocumento, fichero;
		public byte[] pdf;
		public final List<Firma> firmas = new ArrayList<Firma>();
	}

	static class Tipo {
		int id, modo;
		String nombre;
		final List<String[]> firmas = new ArrayList<String[]>();
	}

	private final HttpServer http;
	private final String base;
	private final SecureRandom random = new SecureRandom();
	private Element empresa, tecnico;
	private final List<Element> usuarios = new ArrayList<Element>(), plantillas = new ArrayList<Element>();
	private final Map<Integer, Tipo> tipos = new LinkedHashMap<Integer, Tipo>();
	private final Map<Integer, Documento> documentos = new LinkedHashMap<Integer, Documento>();
	private final Map<Integer, Documento> borradores = new LinkedHashMap<Integer, Documento>();
	/** Access records received, by id. */
	public final Map<String, Map<String, String>> accesos = new LinkedHashMap<String, Map<String, String>>();
	/** The parameters of the last call of each operation. */
	public final Map<String, Map<String, String>> ultimaLlamada = new HashMap<String, Map<String, String>>();
	/** Biometric signing instances: instance to account, and the signatures each one ended. */
	private final Map<String, String> instancias = new HashMap<String, String>();
	public final Map<String, Integer> firmasPorInstancia = new HashMap<String, Integer>();
	private int siguienteId = 1000;

	public StandInServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		cargar();
		http.createContext("/", this::atender);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println(server.getBaseUrl());
	}

	public String getBaseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized Documento documento(int id) {
		return documentos.get(id);
	}

	public synchronized Documento borrador(int id) {
		return borradores.get(id);
	}

	/** Withdraws a document or a draft, as when it is cancelled on the server. */
	public synchronized void retirarDocumento(int id) {
		documentos.remove(id);
		borradores.remove(id);
	}

	public synchronized List<Documento> documentos() {
		return new ArrayList<Documento>(documentos.values());
	}

	// ---- seed ----

	private void cargar() throws Exception {
		try (InputStream in = StandInServer.class.getResourceAsStream("seed.xml")) {
			Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			for (Element e : hijos(raiz, null)) {
				switch (e.getTagName()) {
					case "empresa": empresa = e; break;
					case "tecnico": tecnico = e; break;
					case "usuario": usuarios.add(e); break;
					case "plantilla": plantillas.add(e); break;
					case "tipo":
						Tipo t = new Tipo();
						t.id = entero(e, "id");
						t.modo = entero(e, "modo");
						t.nombre = e.getAttribute("nombre");
						for (Element f : hijos(e, "firma")) t.firmas.add(new String[] {f.getAttribute("codigo"), f.getAttribute("texto")});
						tipos.put(t.id, t);
						break;
					case "documento":
					case "borrador":
						Documento d = new Documento();
						d.id = entero(e, "id");
						d.para = e.getAttribute("para");
						d.titulo1 = e.getAttribute("titulo1");
						d.titulo2 = e.getAttribute("titulo2");
						d.nombre = e.getAttribute("nombre");
						d.tipo = entero(e, "tipo");
						d.tipoDocumento = e.getAttribute("tipoDocumento");
						d.estado = e.hasAttribute("estado") ? entero(e, "estado") : ESTADO_PENDIENTE;
						d.actual = e.hasAttribute("actual") ? entero(e, "actual") : 0;
						d.flujo = e.hasAttribute("flujo") ? entero(e, "flujo") : 0;
						d.fichero = e.hasAttribute("fichero") ? e.getAttribute("fichero") : "pdf";
						d.pdf = "pdf".equals(d.fichero) ? pdf(d.nombre) : "corrupto".equals(d.fichero) ? d.nombre.getBytes(StandardCharsets.UTF_8) : null;
						for (Element f : hijos(e, "firma")) {
							Firma firma = new Firma();
							firma.orden = entero(f, "orden");
							firma.usuario = entero(f, "usuario");
							firma.escenario = entero(f, "escenario");
							firma.omitible = Boolean.parseBoolean(f.getAttribute("omitible"));
							firma.login = f.getAttribute("login");
							firma.literal = f.getAttribute("literal");
							d.firmas.add(firma);
						}
						(e.getTagName().equals("documento") ? documentos : borradores).put(d.id, d);
						break;
				}
			}
		}
	}

	private static int entero(Element e, String atributo) {
		return Integer.parseInt(e.getAttribute(atributo));
	}

	private static List<Element> hijos(Element padre, String nombre) {
		List<Element> lista = new ArrayList<Element>();
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (nombre == null || nombre.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())))
				lista.add((Element) n);
		return lista;
	}

	/** A one-page PDF that shows the given title. */
	static byte[] pdf(String titulo) {
		String texto = titulo.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		String contenido = "BT /F1 24 Tf 72 720 Td (" + texto + ") Tj ET";
		String[] objetos = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + contenido.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + contenido + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
		StringBuilder s = new StringBuilder("%PDF-1.4\n");
		int[] posiciones = new int[objetos.length];
		for (int i = 0; i < objetos.length; i++) {
			posiciones[i] = s.length();
			s.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
		}
		int xref = s.length();
		s.append("xref\n0 ").append(objetos.length + 1).append("\n0000000000 65535 f \n");
		for (int p : posiciones) s.append(String.format("%010d 00000 n \n", p));
		s.append("trailer\n<< /Size ").append(objetos.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return s.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** The company logo: a PNG band in the corporate colour. */
	private String logo() {
		java.awt.image.BufferedImage imagen = new java.awt.image.BufferedImage(180, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = imagen.createGraphics();
		g.setColor(java.awt.Color.decode(empresa.getAttribute("color")));
		g.fillRect(0, 0, 180, 60);
		g.dispose();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(imagen, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	// ---- HTTP ----

	private void atender(HttpExchange ex) throws IOException {
		try {
			String ruta = ex.getRequestURI().getPath();
			if (ruta.endsWith("getfile.aspx") || ruta.endsWith("getplantilla.aspx")) descargar(ex, ruta.endsWith("getfile.aspx"));
			else if ("POST".equals(ex.getRequestMethod())) soap(ex);
			else responder(ex, 404, "text/plain", new byte[0]);
		} catch (Exception e) {
			responder(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void responder(HttpExchange ex, int status, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(status, cuerpo.length == 0 ? -1 : cuerpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(cuerpo);
		}
	}

	private synchronized void descargar(HttpExchange ex, boolean documento) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String par : query.split("&")) {
				int i = par.indexOf('=');
				if (i > 0) q.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
			}
		if (!tecnicoValido(q.get("emp"), q.get("user"), q.get("pass"))) {
			responder(ex, 401, "text/plain", new byte[0]);
			return;
		}
		byte[] fichero = null;
		try {
			if (documento) {
				int id = Integer.parseInt(q.get("idDocument"));
				Documento d = documentos.containsKey(id) ? documentos.get(id) : borradores.get(id);
				if (d == null) {
					responder(ex, 404, "text/plain", new byte[0]);
					return;
				}
				fichero = d.pdf;
			} else {
				for (Element p : plantillas)
					if (p.getAttribute("id").equals(q.get("idPlantilla")))
						fichero = "true".equals(p.getAttribute("corrupta")) ? p.getAttribute("nombre").getBytes(StandardCharsets.UTF_8) : pdf(p.getAttribute("nombre"));
				if (fichero == null) {
					responder(ex, 404, "text/plain", new byte[0]);
					return;
				}
			}
		} catch (NumberFormatException e) {
			responder(ex, 400, "text/plain", new byte[0]);
			return;
		}
		// A document whose file has not reached the server yet cannot be transmitted.
		if (fichero == null) responder(ex, 406, "text/plain", new byte[0]);
		else responder(ex, 200, "application/pdf", fichero);
	}

	private void soap(HttpExchange ex) throws Exception {
		Element envelope;
		try (InputStream in = ex.getRequestBody()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			envelope = f.newDocumentBuilder().parse(in).getDocumentElement();
		}
		Element llamada = hijos(hijos(envelope, "Body").get(0), null).get(0);
		String metodo = llamada.getLocalName();
		Map<String, String> p = new HashMap<String, String>();
		for (Element e : hijos(llamada, null))
			p.put(e.getLocalName(), "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")) ? null : e.getTextContent());
		String ns = llamada.getNamespaceURI();
		String resultado;
		try {
			synchronized (this) {
				ultimaLlamada.put(metodo, p);
				resultado = operar(metodo, p);
			}
		} catch (Falta falta) {
			String cuerpo = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>"
					+ esc(falta.getMessage()) + "</faultstring></s:Fault></s:Body></s:Envelope>";
			responder(ex, 500, "text/xml; charset=utf-8", cuerpo.getBytes(StandardCharsets.UTF_8));
			return;
		}
		String cuerpo = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
				+ metodo + "Response xmlns=\"" + ns + "\"><" + metodo + "Result>" + resultado + "</" + metodo + "Result></" + metodo
				+ "Response></soap:Body></soap:Envelope>";
		responder(ex, 200, "text/xml; charset=utf-8", cuerpo.getBytes(StandardCharsets.UTF_8));
	}

	/** A SOAP fault, as the signing service answers a refused call. */
	static class Falta extends Exception {
		Falta(String mensaje) {
			super(mensaje);
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String el(String nombre, Object valor) {
		return "<" + nombre + ">" + (valor instanceof String ? esc((String) valor) : String.valueOf(valor)) + "</" + nombre + ">";
	}

	/** An element whose content is already XML. */
	static String xml(String nombre, CharSequence contenido) {
		return "<" + nombre + ">" + contenido + "</" + nombre + ">";
	}

	static String codigo(int code, String texto) {
		return el("Code", code) + el("ErrorText", texto);
	}

	// ---- operations ----

	private String operar(String metodo, Map<String, String> p) throws Falta {
		switch (metodo) {
			case "GetDireccionesFromShortCodeV2": {
				String error = usuarioPublico(p.get("mailDestinatario"), p.get("codigoCorto"), p.get("pin"));
				if (error != null) return codigo(401, error);
				return codigo(0, "") + el("Endpointfirma", base + "BiometricSignatureServiceBasic.svc") + el("Endpointsyncdevices", base)
						+ el("Endpointfirmaelectronica", base);
			}
			case "GetGeneralDataV2": {
				String error = usuarioPublico(p.get("eMail"), p.get("codigoCorto"), p.get("PIN"));
				if (error != null) return codigo(801, error);
				return codigo(0, "") + el("Other1", empresa.getAttribute("id")) + el("Nombre", empresa.getAttribute("nombre"))
						+ el("Titulo1", empresa.getAttribute("titulo1")) + el("Titulo2", empresa.getAttribute("titulo2"))
						+ el("TienePlantillas", empresa.getAttribute("plantillas")) + el("TieneLocalizacion", empresa.getAttribute("localizacion"))
						+ el("ColorCorporativo", empresa.getAttribute("color")) + el("ImagenLogo", logo());
			}
			case "GetDocumentsV2": {
				String error = usuarioPublico(p.get("eMail"), p.get("codigoCorto"), p.get("PIN"));
				if (error != null) return codigo(401, error);
				StringBuilder lista = new StringBuilder();
				for (Documento d : documentos.values())
					if (d.para.equalsIgnoreCase(p.get("eMail")) || d.para.equals("*")) lista.append(documentoXml(d));
				return lista.length() == 0 ? codigo(201, "") : codigo(200, "") + xml("Documentos", lista);
			}
			case "allowDocumentElectronicSignatureV2":
				return xml("resultado", firmarConCertificado(p));
			case "BeginSignature": {
				String instancia = UUID.randomUUID().toString();
				byte[] estado = new byte[32];
				random.nextBytes(estado);
				instancias.put(instancia, p.get("account"));
				return el("biometricState", Base64.getEncoder().encodeToString(estado)) + el("instance", instancia);
			}
			case "EndSignature":
				return terminarFirmaBiometrica(p.get("instance"), p.get("biometricState"));
		}
		boolean valido = tecnicoValido(p.containsKey("emp") ? p.get("emp") : p.get("codEmpresa"),
				p.containsKey("user") ? p.get("user") : p.get("usuario"), p.containsKey("pass") ? p.get("pass") : p.get("password"));
		switch (metodo) {
			case "GetDocumentTypesAndSignDetailsV2": {
				if (!valido) return codigo(401, "Credenciales no válidas");
				StringBuilder lista = new StringBuilder();
				for (Tipo t : tipos.values()) {
					StringBuilder detalles = new StringBuilder();
					for (String[] f : t.firmas) detalles.append(xml("TipoFirma", el("Codigo", f[0]) + el("Texto", f[1])));
					lista.append(xml("TipoDocumento", el("IdTipoDocumento", t.id) + el("NombreTipoDocumento", t.nombre)
							+ el("NumFirmas", t.firmas.size()) + el("ModoFirma", t.modo) + xml("SignDetails", detalles)));
				}
				return codigo(0, "") + xml("DocumentsTypes", lista);
			}
			case "GetPlantillas": {
				if (!valido) return codigo(401, "Credenciales no válidas");
				StringBuilder lista = new StringBuilder();
				for (Element t : plantillas)
					lista.append(xml("Plantilla", el("Id", t.getAttribute("id")) + el("Nombre", t.getAttribute("nombre"))
							+ el("Filename", t.getAttribute("fichero")) + el("IdTipoFirma", t.getAttribute("tipo")) + el("FechaAct", t.getAttribute("fecha"))));
				return codigo(0, "") + xml("Plantillas", lista);
			}
			case "GetDrafts": {
				if (!valido) return codigo(401, "Credenciales no válidas");
				StringBuilder lista = new StringBuilder();
				for (Documento b : borradores.values())
					lista.append(xml("Borrador", el("IdInt", b.id) + el("NombreArchivo", b.nombre) + el("NumFirmas", tipos.get(b.tipo).firmas.size())
							+ el("IdTipoDocumento", b.tipo) + el("Estado", b.estado) + el("NumFirmaActual", b.actual) + el("TipoDocumento", b.tipoDocumento)));
				return codigo(0, "") + xml("Borradores", lista);
			}
			case "GetCurrentSignV2": {
				if (!valido) return codigo(401, "Credenciales no válidas");
				Documento d = documentos.get(Integer.valueOf(p.get("idDocument")));
				if (d == null) return codigo(601, "Documento no encontrado");
				if (d.firmas.isEmpty()) return codigo(603, "No hay firmas pendientes");
				return codigo(0, "") + el("CurrentSign", d.actual);
			}
			case "SkipSignatureV2": {
				if (!valido) return codigo(401, "Credenciales no válidas");
				Documento d = documentos.get(Integer.valueOf(p.get("idDoc")));
				Firma f = d == null ? null : firma(d, p.get("orden"));
				if (f == null) return codigo(404, "La firma no existe");
				if (!f.omitible) return codigo(409, "La firma no se puede omitir");
				d.firmas.remove(f);
				if (d.firmas.isEmpty()) d.estado = ESTADO_FIRMADO;
				return codigo(200, "");
			}
			case "SetAccessRecords": {
				if (!valido) return codigo(-401, "Credenciales no válidas");
				String id = p.get("idAcceso");
				if (!documentos.containsKey(Integer.valueOf(p.get("idDocumentoA")))) return codigo(-901, "Documento desconocido");
				accesos.put(id, p);
				return codigo(Integer.parseInt(id), "");
			}
			case "SendDocument":
			case "SendDraft":
				if (!valido) return codigo(401, "Credenciales no válidas");
				return enviar(p, metodo.equals("SendDraft"));
		}
		throw new Falta("Operación desconocida: " + metodo);
	}

	/** Null when the e-mail, short code and PIN name a user; else why not. */
	private String usuarioPublico(String email, String codigoCorto, String pin) {
		for (Element u : usuarios)
			if (u.getAttribute("email").equalsIgnoreCase(email) && u.getAttribute("codigo").equalsIgnoreCase(codigoCorto))
				return u.getAttribute("pin").equals(pin) ? null : "El PIN no es correcto";
		return "Usuario no registrado";
	}

	private Element usuario(int id) {
		for (Element u : usuarios)
			if (entero(u, "id") == id) return u;
		throw new IllegalStateException("Usuario desconocido: " + id);
	}

	private boolean tecnicoValido(String emp, String user, String pass) {
		if (pass == null) return false;
		String clave;
		try {
			clave = new String(Base64.getUrlDecoder().decode(pass), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return false;
		}
		return empresa.getAttribute("nombre").equals(emp) && tecnico.getAttribute("login").equals(user) && tecnico.getAttribute("password").equals(clave);
	}

	private static Firma firma(Documento d, String orden) {
		for (Firma f : d.firmas)
			if (("f" + f.orden).equals(orden)) return f;
		return null;
	}

	private String documentoXml(Documento d) {
		StringBuilder firmas = new StringBuilder();
		for (Firma f : d.firmas)
			firmas.append(xml("Firma", el("fiddocumento", d.id) + el("fidorden", f.orden) + el("fidusuario", f.usuario) + el("omitible", f.omitible)
					+ el("loginUsuario", f.login) + el("nombreCertificado", usuario(f.usuario).getAttribute("certificado")) + el("fidescenario", f.escenario) + el("literalFirma", f.literal)));
		return xml("Documento", el("IdInt", d.id) + el("Titulo1", d.titulo1) + el("Titulo2", d.titulo2) + el("NombreArchivo", d.nombre)
				+ el("NumFirmas", d.actual + d.firmas.size()) + el("IdTipoDocumento", d.tipo) + el("Estado", d.estado) + el("NumFirmaActual", d.actual)
				+ el("TipoDocumento", d.tipoDocumento) + el("FlujoFirma", d.flujo) + xml("Firmas", firmas));
	}

	/** Counts one signature on the document: its pending slot goes and the counter moves on. */
	private static void contarFirma(Documento d, Firma f) {
		d.firmas.remove(f);
		d.actual++;
		if (d.firmas.isEmpty()) d.estado = ESTADO_FIRMADO;
	}

	private String firmarConCertificado(Map<String, String> p) {
		Documento d = documentos.get(Integer.valueOf(p.get("idDocumento")));
		if (d == null || !tecnicoValido(p.get("codigoEmpresa"), p.get("login"), p.get("password")))
			return el("codigoError", 401) + el("texto", "Credenciales no válidas");
		Firma f = null;
		for (Firma candidata : d.firmas)
			if (candidata.escenario == ESCENARIO_CERTIFICADO && (f == null || candidata.orden < f.orden)) f = candidata;
		if (f == null) return el("codigoError", 603) + el("texto", "No hay firmas con certificado pendientes");
		String pin;
		try {
			pin = new String(Base64.getUrlDecoder().decode(p.get("passwordCertificado")), StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			pin = null;
		}
		if (!usuario(f.usuario).getAttribute("pinCertificado").equals(pin)) return el("codigoError", 2) + el("texto", "El PIN del certificado no es correcto");
		contarFirma(d, f);
		return el("codigoError", 0) + el("texto", "");
	}

	private String terminarFirmaBiometrica(String instancia, String estado) throws Falta {
		String cuenta = instancias.get(instancia);
		if (cuenta == null) throw new Falta("Instancia de firma desconocida");
		if (estado == null || estado.isEmpty()) throw new Falta("Firma vacía");
		for (Documento d : documentos.values())
			for (Firma f : d.firmas)
				if (f.escenario == ESCENARIO_BIOMETRICO && f.login.equals(cuenta)) {
					contarFirma(d, f);
					firmasPorInstancia.merge(instancia, 1, Integer::sum);
					return "";
				}
		throw new Falta("No hay firmas biométricas pendientes para " + cuenta);
	}

	private String enviar(Map<String, String> p, boolean esBorrador) {
		byte[] fichero;
		try {
			fichero = Base64.getMimeDecoder().decode(p.get("fichero"));
		} catch (RuntimeException e) {
			fichero = new byte[0];
		}
		if (!new String(fichero, 0, Math.min(5, fichero.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) return codigo(406, "El fichero no es un PDF");
		Tipo tipo = tipos.get(Integer.valueOf(p.get("idTipoDocumento")));
		if (tipo == null) return codigo(404, "Tipo de documento desconocido");
		if (esBorrador && borradores.remove(Integer.valueOf(p.get("idFichero"))) == null) return codigo(404, "El borrador no existe");
		String para = p.get("mailDestino") == null || p.get("mailDestino").isEmpty() ? "*" : p.get("mailDestino");
		Documento d = new Documento();
		// A sent draft becomes the pending document with the draft's id; a local one gets a new id.
		d.id = esBorrador ? Integer.valueOf(p.get("idFichero")) : siguienteId++;
		d.para = para;
		d.titulo1 = p.get("titulo1");
		d.titulo2 = p.get("titulo2");
		d.nombre = p.get("nombreFichero").replaceAll("(?i)\\.pdf$", "");
		d.tipo = tipo.id;
		d.tipoDocumento = esBorrador ? "bo" + tipo.id : "ld" + tipo.id;
		d.estado = ESTADO_PENDIENTE;
		d.fichero = "pdf";
		d.pdf = fichero;
		Element destinatario = null;
		for (Element u : usuarios)
			if (u.getAttribute("email").equalsIgnoreCase(para) || (destinatario == null && para.equals("*"))) destinatario = u;
		for (int i = 0; destinatario != null && i < tipo.firmas.size(); i++) {
			Firma f = new Firma();
			f.orden = i + 1;
			f.usuario = entero(destinatario, "id");
			f.login = destinatario.getAttribute("login");
			f.escenario = tipo.modo == 1 ? ESCENARIO_CERTIFICADO : ESCENARIO_BIOMETRICO;
			f.literal = tipo.firmas.get(i)[1];
			d.firmas.add(f);
		}
		documentos.put(d.id, d);
		return codigo(0, "");
	}
}
