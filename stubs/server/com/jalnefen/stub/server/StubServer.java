// The stand-in for the vendor's HTTP server: it answers the endpoints the app calls from its data.
package com.jalnefen.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Binds port 80 on the address www.foodsite.example resolves to (the JVM's hosts file decides).
 * POST bodies are one JSON object of strings; replies are JSON in UTF-8. Its data: the cscpb.db
 * the build makes (system property stub.db) and its own tables, made fresh in memory at start from
 * the SQL files in stubs/server/data (system property stub.dir).
 */
public class StubServer {
	static final String HOST = "www.foodsite.example";

	private HttpServer http;
	private Data data;

	interface Endpoint {
		JSONObject reply(JSONObject request, String home) throws Exception;
	}

	public static void main(String[] args) throws Exception {
		new StubServer().start();
		System.out.println("stand-in server: http://" + HOST + " on " + InetAddress.getByName(HOST).getHostAddress() + ":80");
	}

	public synchronized void start() throws Exception {
		Path dir = Paths.get(System.getProperty("stub.dir", "stubs/server"), "data");
		data = new Data(System.getProperty("stub.db", "target/cscpb.db"), dir);
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
		} catch (IOException e) {
			data.close();
			throw e;
		}
		Accounts accounts = new Accounts(data);
		Foods foods = new Foods(data);
		Dishes dishes = new Dishes(data);
		Records records = new Records(data);
		post("/mobiles/trial.php", accounts::trial);
		post("/mobiles/getRNI.php", accounts::getRNI);
		post("/mobiles/login.php", accounts::login);
		post("/mobiles/saveUserData.php", accounts::saveUserData);
		post("/mobiles/getFoods.php", foods::getFoods);
		post("/mobiles/getSearchFoods.php", foods::searchFoods);
		post("/mobiles/getCategoryFoods.php", foods::categoryFoods);
		post("/mobiles/getScreeningFood.php", foods::screeningFood);
		post("/mobiles/getFoodDetail.php", foods::foodDetail);
		post("/mobiles/getSelectionInfo.php", foods::selectionInfo);
		post("/mobile/m_getExtraMeal.php", foods::extraMeal);
		post("/mobiles/getSearchDishes.php", dishes::searchDishes);
		post("/mobile/m_getSearchDishes2.php", dishes::searchDishes);
		post("/mobile/m_getDishesDetail.php", dishes::dishDetail);
		post("/mobiles/syncMenu.php", records::syncMenu);
		post("/mobiles/statistic.php", records::statistic);
		post("/mobiles/statisticTimes.php", records::statisticTimes);
		post("/mobiles/feedback.php", records::feedback);
		post("/mobiles/usingException.php", records::exception);
		byte[] thumb = Files.readAllBytes(dir.resolve("thumb.png"));
		http.createContext("/foods/thumb/", ex -> send(ex, 200, "image/png", thumb));
		http.createContext("/dishes/thumb/", ex -> send(ex, 200, "image/png", thumb));
		http.createContext("/upgrade/", ex -> upgrade(ex, dir));
		http.createContext("/", ex -> send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8)));
		http.start();
		// tests read what the server stored through this (java.sql.Connection is one class in every loader)
		System.getProperties().put("stub.own", data.own);
	}

	public synchronized void stop() {
		if (http != null)
			http.stop(0);
		http = null;
		System.getProperties().remove("stub.own");
		if (data != null)
			data.close();
		data = null;
	}

	private void post(String path, Endpoint endpoint) {
		http.createContext(path, ex -> {
			try {
				if (!ex.getRequestURI().getPath().equals(path)) {
					send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
				JSONObject request = new JSONObject(body.isEmpty() ? "{}" : body);
				JSONObject reply;
				synchronized (data) {
					reply = endpoint.reply(request, home(ex));
				}
				send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				System.err.println("stand-in server: " + path + ": " + e);
				send(ex, 500, "application/json; charset=UTF-8",
						("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** The XML UpdateManager reads (the newest version on offer) and the package files it names. */
	private void upgrade(HttpExchange ex, Path dir) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/upgrade/".length());
		try {
			JSONObject version;
			synchronized (data) {
				version = data.row(data.own, "SELECT VersionCode, VersionName, FileName FROM app_versions"
						+ " WHERE ? IN ('versionObrivo.xml', FileName) ORDER BY VersionCode DESC LIMIT 1", name);
			}
			if (version == null) {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (name.equals("versionObrivo.xml")) {
				String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n\t<version>"
						+ version.getString("VersionCode") + "</version>\n\t<name>" + version.getString("VersionName")
						+ "</name>\n\t<url>" + home(ex) + "/upgrade/" + version.getString("FileName") + "</url>\n</update>\n";
				send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(dir.resolve(name)));
			}
		} catch (Exception e) {
			System.err.println("stand-in server: upgrade: " + e);
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The site address as the client named it, for the image and package URLs in replies. */
	private static String home(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host == null ? HOST : host.replaceFirst(":80$", ""));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
