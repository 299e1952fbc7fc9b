/*
 * Server replacement (stubs/): the app's server can't be had, so this small working server stands
 * in for it on the loopback. It answers the one SOAP 1.1 operation the app sends, call(arg0, arg1):
 * arg0 names an interface, arg1 is its JSON request; the return value is the JSON text
 * {"code", "message", "details"} that Api computes from the Store. A GET of a .png or .jpg path
 * answers an image: one uploaded through commonImageUpload, else a plain placeholder square.
 * Start: main(port), default 18089; tests start it in-process (src/test/java/com/almefen/TestServer).
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final Store STORE = new Store();
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		ensureStarted(port);
		System.out.println("Server replacement listening on http://127.0.0.1:" + port + "/ws/call");
	}

	/** Starts the server on the loopback port unless it runs already (once per JVM). */
	public static synchronized void ensureStarted(int port) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", StubServer::handle);
		server.start();
	}

	/** Puts the store back to the seed. */
	public static void reset() {
		synchronized (STORE) {
			STORE.reset();
		}
	}

	/** The records of a table as JSON text. */
	public static String records(String table) {
		synchronized (STORE) {
			return STORE.table(table).toString();
		}
	}

	public static void add(String table, String json) {
		synchronized (STORE) {
			STORE.table(table).add(JsonParser.parseString(json));
		}
	}

	public static void update(String table, String field, String value, String patch) {
		synchronized (STORE) {
			JsonObject p = JsonParser.parseString(patch).getAsJsonObject();
			for (JsonObject r : STORE.where(table, field, value)) {
				for (String k : p.keySet()) {
					r.add(k, p.get(k));
				}
			}
		}
	}

	/** The reply JSON text of one interface to one request. */
	public static String call(String name, String body) {
		synchronized (STORE) {
			return Api.call(STORE, name, body);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		byte[] in = ex.getRequestBody().readAllBytes();
		if ("GET".equals(ex.getRequestMethod())) {
			String path = ex.getRequestURI().getPath();
			boolean image = path.endsWith(".png") || path.endsWith(".jpg");
			ex.getResponseHeaders().set("Content-Type", image ? "image/png" : "text/plain");
			send(ex, image ? 200 : 404, image ? image(path) : new byte[0]);
			return;
		}
		String reply;
		int status = 200;
		String ns = "";
		try {
			Element op = first(DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(in)).getElementsByTagNameNS(SOAP_ENV, "Body").item(0));
			ns = op == null || op.getNamespaceURI() == null ? "" : op.getNamespaceURI();
			Element arg0 = first(op);
			Element arg1 = arg0 == null ? null : next(arg0);
			if (!"call".equals(op.getLocalName()) || arg1 == null) {
				throw new IllegalArgumentException("expected the operation call(arg0, arg1)");
			}
			reply = "<ns2:callResponse xmlns:ns2=\"" + escape(ns) + "\"><return>"
					+ escape(call(arg0.getTextContent(), arg1.getTextContent())) + "</return></ns2:callResponse>";
		} catch (Exception e) {
			status = 500;
			reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		send(ex, status, ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
				+ "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	/** An uploaded image, or a 48-pixel square in a colour taken from the path. */
	private static byte[] image(String path) throws IOException {
		synchronized (STORE) {
			for (JsonObject r : STORE.where("image", "PATH", path)) {
				return java.util.Base64.getDecoder().decode(r.get("BYTES_STREAM").getAsString());
			}
		}
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
		for (int i = 0; i < 48 * 48; i++) {
			img.setRGB(i % 48, i / 48, c.getRGB());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Element first(Node parent) {
		Node n = parent == null ? null : parent.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element next(Node node) {
		Node n = node.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
