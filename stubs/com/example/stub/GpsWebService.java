// Stand-in for the vehicle-tracking platform the app talks to (its SOAP web service at
// /WebService.asmx, the update packages under /up/ and the reverse geocoder at /geocoder). That
// platform commands GPS devices and cannot be had here. This answers each SOAP method the app
// calls from stubs/gps-data.json and keeps every change in memory. Listens on 127.0.0.1:80; the
// app's host names reach it through -Djdk.net.hosts.file=stubs/hosts.
package com.example.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GpsWebService implements HttpHandler {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static HttpServer server;
	private static JSONObject data;
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	/** Starts the server once and (re)loads the data file, dropping earlier changes. */
	public static synchronized void start() throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/gps-data.json")), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		codes.clear();
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", new GpsWebService());
			server.start();
		}
	}

	/** The live data, for a test to look at or change. */
	public static JSONObject data() {
		return data;
	}

	/** The last check code sent to a SIM number. */
	public static String code(String simNO) {
		return codes.get(simNO);
	}

	public static void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "text/xml; charset=utf-8";
		byte[] body;
		try {
			synchronized (GpsWebService.class) {
				if (path.startsWith("/up/")) {
					type = "application/vnd.android.package-archive";
					body = ("update package " + path.substring(4) + " " + data.getString("appVer")).getBytes("UTF-8");
				} else if (path.equals("/geocoder")) {
					type = "application/json; charset=utf-8";
					body = geocode(ex.getRequestURI().getRawQuery()).getBytes("UTF-8");
				} else {
					body = soap(ex).getBytes("UTF-8");
				}
			}
		} catch (Exception e) {
			status = 500;
			body = ("<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault><faultstring>"
					+ escape(String.valueOf(e)) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>")
					.getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private String soap(HttpExchange ex) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = (Element) factory.newDocumentBuilder().parse(ex.getRequestBody())
				.getElementsByTagNameNS(ENV, "Body").item(0);
		Element call = null;
		for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && call == null)
				call = (Element) n;
		Map<String, String> p = new HashMap<String, String>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				p.put(n.getLocalName(), n.getTextContent());
		String method = call.getLocalName();
		String result = call(method, p);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
				.append(ENV).append("\"><soap:Body><").append(method).append("Response xmlns=\"")
				.append(call.getNamespaceURI()).append("\">");
		if (result != null)
			sb.append('<').append(method).append("Result>").append(escape(result)).append("</").append(method)
					.append("Result>");
		return sb.append("</").append(method).append("Response></soap:Body></soap:Envelope>").toString();
	}

	/** One SOAP method: its result text; "" is an empty result element, null none at all. */
	private String call(String method, Map<String, String> p) throws JSONException {
		JSONObject user = user(p.containsKey("Uid") ? p.get("Uid") : p.get("uid"));
		String pwd = p.containsKey("Ups") ? p.get("Ups") : p.get("pwd");
		if (method.equals("login2015") || method.equals("login2015nc")) {
			if (user == null || !user.getString("pwd").equals(pwd))
				return "用户名或密码错误";
			JSONArray rows = new JSONArray();
			JSONArray cars = user.getJSONArray("cars");
			for (int i = 0; i < cars.length(); i++) {
				JSONObject row = new JSONObject(car("carID", cars.getString(i)).toString());
				row.remove("settings");
				row.remove("track");
				for (String k : new String[] { "uid", "pwd", "tel", "nc" })
					row.put(k, user.getString(k));
				rows.put(row.put("appVer", data.getString("appVer")));
			}
			return rows.toString();
		}
		if (method.equals("appVer"))
			return data.getString("appVer");
		throw new JSONException("no such method: " + method);
	}

	private JSONObject user(String uid) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("uid").equals(uid))
				return users.getJSONObject(i);
		return null;
	}

	private JSONObject car(String key, String value) throws JSONException {
		JSONArray cars = data.getJSONArray("cars");
		for (int i = 0; i < cars.length(); i++)
			if (cars.getJSONObject(i).getString(key).equals(value))
				return cars.getJSONObject(i);
		return null;
	}

	/** The named place nearest to "lat,lng". */
	private String geocode(String query) throws Exception {
		String[] ll = URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8").split(",");
		double la = Double.parseDouble(ll[0]), lo = Double.parseDouble(ll[1]), best = Double.MAX_VALUE;
		String name = "";
		JSONArray places = data.getJSONArray("places");
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			double d = Math.hypot(place.getDouble("la") - la, place.getDouble("lo") - lo);
			if (d < best) {
				best = d;
				name = place.getString("name");
			}
		}
		return new JSONObject().put("status", 0).put("result", new JSONObject().put("formatted_address", name))
				.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
