// Replacement for the app's server, the dhanlabh_api.php API, which can't be had here. It runs on
// the JDK's HttpServer on loopback, keeps its users in memory and takes its shloks, messages,
// packages and ad setting from a JSON data file (stubs/server-data.json); ad images are files
// beside that file. The app reaches it through the JVM's http.proxyHost/http.proxyPort and, for
// https URLs, https.proxyHost/https.proxyPort: a CONNECT tunnel to its HTTPS side, whose self-signed
// certificate (made by the JDK's keytool for the app's host names) the JVM is set to trust. So the
// URLs in the app stay as they are. SMS that it "sends" are kept for delivery as received SMS.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	/** The address the verification SMS comes from. */
	public static final String SMS_SENDER = "VM-siTara";

	private static class User {
		String id, mobileNo, deviceToken, code = "", firstName = "", lastName = "", email = "", image = "";
		boolean subscribed;
	}

	private final File dataDir;
	private final JSONObject data;
	private final Map<String, User> usersByMobile = new HashMap<>();
	private final Map<String, User> usersById = new HashMap<>();
	private final Map<String, String> smsByMobile = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Set<String> promoCodes = new HashSet<>();
	private final Map<String, String> schemes = new HashMap<>();
	private final Random random = new Random();
	private HttpServer http;
	private HttpsServer https;
	private ServerSocket tunnel;
	private static SSLContext tls;

	public ApiServer(File dataFile) throws IOException, JSONException {
		dataDir = dataFile.getAbsoluteFile().getParentFile();
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
	}

	/** Starts on a free loopback port and points the JVM's HTTP proxy setting at it. */
	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/dhanlabh_api/", this::handle);
		http.start();
		System.setProperty("http.proxyHost", http.getAddress().getAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));

		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/dhanlabh_api/", this::handle);
		https.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(this::acceptTunnels);
		System.setProperty("https.proxyHost", tunnel.getInetAddress().getHostAddress());
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** "http" or "https": how the last call of the method reached the server, or null. */
	public synchronized String scheme(String method) {
		return schemes.get(method);
	}

	/** Made once a run: a key and self-signed certificate for the app's hosts, trusted by the same context. */
	private static synchronized SSLContext tls() throws IOException {
		if (tls != null)
			return tls;
		File store = File.createTempFile("api-server", ".p12");
		store.delete();
		store.deleteOnExit();
		try {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "stand-in", "-alias", "api",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=admin.example",
					"-ext", "SAN=dns:admin.example,dns:admin.mantra-app.example,dns:admin.mantra-api.example,"
							+ "dns:admin.api-host.example,dns:admin.server.example")
					.redirectErrorStream(true).start();
			ByteArrayOutputStream said = new ByteArrayOutputStream();
			keytool.getInputStream().transferTo(said);
			if (keytool.waitFor() != 0)
				throw new IOException("keytool: " + said);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, "stand-in".toCharArray());
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, "stand-in".toCharArray());
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			return tls = context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Answers each CONNECT with 200 and then relays the bytes both ways to the HTTPS side. */
	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				InputStream in = client.getInputStream();
				for (int last = 0, c; last != 0x0D0A0D0A && (c = in.read()) >= 0;)
					last = last << 8 | c; // to the blank line that ends the CONNECT request
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
				daemon(() -> relay(client, server));
				daemon(() -> relay(server, client));
			} catch (IOException e) {
				// the tunnel socket was closed by stop(), or one connection failed
			}
		}
	}

	private static void relay(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other side closed
		}
		try {
			from.close();
			to.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void addPromoCode(String code) {
		promoCodes.add(code);
	}

	public synchronized void setSubscribed(String mobileNo, boolean subscribed) {
		usersByMobile.get(mobileNo).subscribed = subscribed;
	}

	/** The device token that the user's phone sent with its last sign-in, for push messages. */
	public synchronized String deviceToken(String mobileNo) {
		return usersByMobile.get(mobileNo).deviceToken;
	}

	/** The last SMS sent to the number, as the PDU that the phone receives, or null. */
	public synchronized byte[] smsPdu(String mobileNo) {
		String body = smsByMobile.get(mobileNo);
		return body == null ? null : pdu(SMS_SENDER, body);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String base = (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host") + "/dhanlabh_api/";
		byte[] body;
		String type = "application/json";
		try {
			if (path.endsWith("/dhanlabh_api.php")) {
				body = call(query(exchange.getRequestURI().getRawQuery()), exchange, base).toString()
						.getBytes(StandardCharsets.UTF_8);
			} else if (path.contains("/uploads/") && uploads.containsKey(name(path))) {
				body = uploads.get(name(path));
				type = "image/jpeg";
			} else if (path.contains("/ads/") && new File(dataDir, name(path)).isFile()) {
				body = Files.readAllBytes(new File(dataDir, name(path)).toPath());
				type = "image/png";
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject call(Map<String, String> q, HttpExchange exchange, String base)
			throws JSONException, IOException {
		String method = q.getOrDefault("method", "");
		schemes.put(method, exchange instanceof HttpsExchange ? "https" : "http");
		JSONObject reply = new JSONObject().put("result", "failed");
		User user = usersById.get(q.get("user_id"));
		switch (method) {
		case "SignIn":
		case "SocialFromMobile": {
			String mobileNo = q.getOrDefault("mobile_no", "");
			if (mobileNo.isEmpty())
				return reply;
			user = usersByMobile.get(mobileNo);
			reply.put("result", user == null ? "Verification Send Successfully" : "mobile no already exist");
			if (user == null) {
				user = new User();
				user.id = String.valueOf(usersById.size() + 1);
				user.mobileNo = mobileNo;
				usersByMobile.put(mobileNo, user);
				usersById.put(user.id, user);
			}
			user.deviceToken = q.get("device_token");
			if (method.equals("SignIn")) {
				user.code = String.valueOf(1000 + random.nextInt(9000));
				smsByMobile.put(mobileNo, "Your Verification Code is: " + user.code);
			}
			return reply.put("user_id", user.id).put("is_subscribe", user.subscribed ? "1" : "0");
		}
		case "Verified":
			boolean matched = user != null && !user.code.isEmpty() && user.code.equals(q.get("verification_code"));
			return reply.put("result", matched ? "verified successfully" : "verification code not matched");
		case "GetAllShlok":
			return list(reply, "all_shlok", data.optJSONArray("shloks"));
		case "GetMessage":
			return list(reply, "msg_info", data.optJSONArray("messages"));
		case "GetPackages":
			return list(reply, "packages", data.optJSONArray("packages"));
		case "VerifyPromoCode":
			boolean valid = promoCodes.contains(q.getOrDefault("promo_code", ""));
			return reply.put("result", valid ? "successfully" : "failed")
					.put("message", valid ? "coupon applied successfully" : "invalid coupon code");
		case "GetProfileById":
			if (user == null || user.firstName.isEmpty())
				return reply;
			return reply.put("result", "successfully").put("user_info", new JSONObject()
					.put("first_name", user.firstName).put("last_name", user.lastName)
					.put("mobile_no", user.mobileNo).put("email", user.email).put("image", user.image));
		case "UpdateProfileById":
			if (user == null)
				return reply;
			String image = q.getOrDefault("facebook_url", "");
			if (exchange.getRequestMethod().equals("POST")) {
				byte[] file = filePart(exchange);
				if (file == null)
					return reply;
				String name = user.id + "-" + (uploads.size() + 1) + ".jpg";
				uploads.put(name, file);
				image = base + "uploads/" + name;
			}
			user.firstName = q.getOrDefault("first_name", "");
			user.lastName = q.getOrDefault("last_name", "");
			usersByMobile.remove(user.mobileNo);
			user.mobileNo = q.getOrDefault("mobile_no", user.mobileNo);
			usersByMobile.put(user.mobileNo, user);
			user.email = q.getOrDefault("email", "");
			user.image = image;
			return reply.put("result", "successfully");
		case "GetAddSetting":
			JSONArray ads = new JSONArray();
			JSONArray images = data.optJSONArray("ads");
			for (int i = 0; images != null && i < images.length(); i++)
				ads.put(new JSONObject().put("image", base + "ads/" + images.getString(i)));
			return reply.put("result", "successfully").put("add_type", data.optString("add_type", "off"))
					.put("add_list", ads);
		default:
			return reply;
		}
	}

	private static JSONObject list(JSONObject reply, String key, JSONArray items) throws JSONException {
		if (items == null || items.length() == 0)
			return reply;
		return reply.put("result", "successfully").put(key, items);
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> q = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static String name(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The bytes of the multipart part named "file", or null. */
	private static byte[] filePart(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary="))
			return null;
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		in.transferTo(bytes);
		// ISO-8859-1 maps each byte to one char and back
		String body = bytes.toString(StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"file\"") && part.endsWith("\r\n"))
				return part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	/** An SMS-DELIVER PDU (3GPP TS 23.040) from an alphanumeric sender, in the GSM 7-bit alphabet. */
	static byte[] pdu(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
		pdu.write(0xD0); // alphanumeric address
		pdu.writeBytes(septets(sender));
		pdu.write(0x00); // protocol identifier
		pdu.write(0x00); // GSM 7-bit data coding
		Calendar now = Calendar.getInstance();
		int[] stamp = { now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
				now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0 };
		for (int value : stamp)
			pdu.write((value % 10) << 4 | value / 10); // semi-octets swapped
		pdu.write(text.length());
		pdu.writeBytes(septets(text));
		return pdu.toByteArray();
	}

	/** Packs text into 7-bit septets; for letters, digits, space, '-' and ':' GSM agrees with ASCII. */
	private static byte[] septets(String text) {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		int bits = 0, buffer = 0;
		for (char c : text.toCharArray()) {
			buffer |= (c & 0x7F) << bits;
			bits += 7;
			for (; bits >= 8; bits -= 8, buffer >>>= 8)
				packed.write(buffer & 0xFF);
		}
		if (bits > 0)
			packed.write(buffer);
		return packed.toByteArray();
	}
}
