/*
 * Stand-in for the web services that the plugin calls: the Authy API (api.authy.com), SpigotMC's version
 * check (www.spigotmc.org) and Spiget (api.spiget.org). Serves HTTPS on port 443 and HTTP on port 80 of
 * this machine; stubs/hosts points those names here. Its certificate is made with keytool on first start.
 * Usage: Web <latest version> <keystore>
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Web {

	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final Map<String, Integer> ids = new HashMap<String, Integer>();
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();
	private static String version;

	public static void main(String[] args) throws Exception {
		version = args[0];
		File store = new File(args[1]);
		if (!store.exists()) {
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
					"-storepass", "changeit", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=api.authy.com",
					"-ext", "SAN=dns:api.authy.com,dns:api.spiget.org,dns:www.spigotmc.org").inheritIO().start().waitFor();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(store, PASSWORD), PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { https, HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0) }) {
			server.createContext("/", Web::answer);
			server.start();
		}
		System.out.println("Web stand-in ready.");
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String[] parts = path.split("/");
		int status = 200;
		String reply;
		if (path.equals("/api/general.php")) {
			reply = version;
		} else if (path.startsWith("/v2/resources/")) {
			// Only file.url is sent, for any id; the real Spiget reply carries many more fields of
			// the resource.
			reply = "{\"file\":{\"url\":\"resources/" + parts[3] + "/download\"}}";
		} else if (path.equals("/protected/xml/users/new")) {
			String phone = "+" + tag(body, "country_code") + " " + tag(body, "cellphone");
			int id = ids.computeIfAbsent(tag(body, "email") + " " + phone, user -> ids.size() + 1);
			String token = String.valueOf(1000000 + random.nextInt(9000000));
			tokens.put(String.valueOf(id), token);
			System.out.println("Authy token for " + phone + " (user " + id + "): " + token);
			reply = "<hash><user><id>" + id + "</id></user></hash>";
		} else if (path.startsWith("/protected/xml/verify/") && parts.length == 6 && parts[4].equals(tokens.get(parts[5]))) {
			reply = "<hash><success>true</success><message>Token is valid.</message></hash>";
		} else if (path.startsWith("/protected/xml/verify/")) {
			status = 401;
			reply = "<errors><message>Token is invalid.</message></errors>";
		} else {
			status = 404;
			reply = "Not found";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String tag(String xml, String name) {
		Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		return matcher.find() ? matcher.group(1) : "";
	}
}
