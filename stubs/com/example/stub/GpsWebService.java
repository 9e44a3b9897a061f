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
import java.util.concurrent.Executors;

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
			server.setExecutor(Executors.newCachedThreadPool());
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
				JSONObject row = row(car("carID", cars.getString(i)));
				for (String k : new String[] { "uid", "pwd", "tel", "nc" })
					row.put(k, user.getString(k));
				rows.put(row.put("appVer", data.getString("appVer")));
			}
			return rows.toString();
		}
		if (method.equals("appVer"))
			return data.getString("appVer");
		if (method.equals("UidNc")) {
			if (user == null || !user.getString("pwd").equals(pwd))
				return "当前密码错误";
			user.put("pwd", p.get("pwd2"));
			if (!p.get("nc").isEmpty())
				user.put("nc", p.get("nc"));
			return null;
		}
		if (method.equals("PushList")) {
			JSONArray list = new JSONArray(), messages = data.getJSONArray("messages");
			String day = p.get("date").replace("年", "-").replace("月", "-").replace("日", "").trim();
			for (int i = 0; i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				if (m.getString("uid").equals(p.get("uid")) && m.getString("date").startsWith(day))
					list.put(m);
			}
			return list.length() == 0 ? "" : list.toString();
		}
		if (method.equals("SmsYzm")) {
			if (car("simNO", p.get("Mobile")) == null)
				return "未找到SIM卡号" + p.get("Mobile") + "的设备";
			String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
			codes.put(p.get("Mobile"), code);
			return new JSONObject().put("SMSContent", p.get("Mobile") + "的验证码为:" + code).toString();
		}
		if (method.equals("GpsBind")) {
			JSONObject car = car("simNO", p.get("simNO"));
			if (car == null)
				return "未找到SIM卡号" + p.get("simNO") + "的设备";
			JSONArray users = data.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONArray cars = users.getJSONObject(i).getJSONArray("cars");
				for (int j = cars.length() - 1; j >= 0; j--)
					if (cars.getString(j).equals(car.getString("carID")))
						cars.remove(j);
			}
			JSONObject owner = user(p.get("gxteamID"));
			if (owner != null)
				owner.getJSONArray("cars").put(car.getString("carID"));
			return null;
		}
		JSONObject car = car("carID", first(p, "carids", "carid", "carID", "CarID", "CarId"));
		if (car == null)
			car = car("machineNO", String.valueOf(p.get("machineNO")));
		if (car == null)
			return "未找到车辆";
		JSONObject set = car.getJSONObject("settings");
		if (method.equals("Xzcarwz2015")) {
			return new JSONArray().put(row(car).put("tldate", car.getString("overServiceTime"))).toString();
		}
		if (method.equals("HqCarSet"))
			return new JSONObject(set.toString()).put("serlx", car.getString("serlx")).toString();
		if (method.equals("Hqmazsz2015"))
			return new JSONObject().put("sendjg", set.getString("sendjg")).put("SMsg", set.getString("SMsg")).toString();
		if (method.equals("machineNOPch"))
			return car.getString("pch");
		if (method.equals("SzclkqjkNew")) {
			set.put("kqtz", p.get("kqtz")).put("kqtzfs", p.get("kqtzfs"));
		} else if (method.equals("Szclcs")) {
			set.put("cstz", Integer.parseInt(p.get("cstz")));
		} else if (method.equals("szxhtzNew")) {
			set.put("wxhtzjgsj", p.get("wxhtzjgsj")).put("wxhtzfs", p.get("wxhtzfs"));
		} else if (method.equals("SztsjkNew")) {
			String[] keys = NOTICES.get(p.get("Sx"));
			set.put(keys[0], p.get("zt")).put(keys[1], p.get("fsfs"));
			if (p.containsKey("Cs"))
				set.put("Cs", p.get("Cs"));
		} else if (method.equals("SharCar")) {
			set.put("gxteamID", p.get("gxteamID"));
		} else if (method.equals("GpsCarNo")) {
			if (!car.getString("carNO").equals(p.get("ocarno")))
				return "原车牌号不符";
			car.put("carNO", p.get("ncarno"));
		} else if (method.equals("M2MSmsSend")) {
			return "唤醒指令已发送至" + car.getString("carNO") + "，设备将在线5分钟";
		} else if (method.equals("M2MSmsSendExt")) {
			set.put("sendjg", "0".equals(p.get("jgsj")) ? "定时开机:" + p.get("dssj") : "间隔开机:每" + p.get("jgsj") + "分钟");
		} else if (method.equals("Mazxsz_2015")) {
			set.put("sendjg", "1".equals(p.get("moder")) ? "间隔开机:每" + p.get("time") + "分钟" : "定时开机:" + p.get("time"));
		} else if (method.equals("Zyxsz_2015")) {
			set.put("sendjg", (MODES.containsKey(p.get("moder")) ? MODES.get(p.get("moder")) : p.get("moder"))
					+ (p.get("star").isEmpty() ? "" : " " + p.get("star")) + ("10".equals(p.get("sdkz")) ? " 锁定" : "")
					+ ("1".equals(p.get("dhkz")) ? " 电话" : ""));
		} else if (method.equals("carDy")) {
			if (!"1".equals(car.getString("serlx")) && !"3".equals(car.getString("serlx")))
				return "该设备不支持断油断电";
			if (p.get("Utel").isEmpty())
				return "安全电话不能为空";
			car.put("lastCommand", p.get("czlb"));
			return "success";
		} else if (method.equals("carGjHf2015") || method.equals("carLcTj")) {
			JSONArray points = new JSONArray(), track = car.getJSONArray("track");
			double km = 0;
			for (int i = 0; i < track.length(); i++) {
				JSONObject t = track.getJSONObject(i);
				String time = t.getString("gpsTime");
				if (time.compareTo(p.get("sTime")) >= 0 && time.compareTo(p.get("eTime")) <= 0) {
					if (points.length() > 0) {
						JSONObject last = points.getJSONObject(points.length() - 1);
						km += distance(last.getDouble("la"), last.getDouble("lo"), t.getDouble("la"), t.getDouble("lo"));
					}
					points.put(t);
				}
			}
			if (method.equals("carGjHf2015"))
				return points.length() == 0 ? "无轨迹数据" : points.toString();
			return points.length() < 2 ? "" : car.getString("carNO") + "&" + p.get("sTime") + "&" + p.get("eTime") + "&"
					+ String.format(Locale.ROOT, "%.2f公里", km);
		} else {
			throw new JSONException("no such method: " + method);
		}
		// A device that reports its own schedule (SMsg, worded "<head>型" + schedule) follows the new one.
		if (!set.getString("SMsg").isEmpty())
			set.put("SMsg", car.getString("machineNO").substring(0, 2) + "型" + set.getString("sendjg"));
		return "";
	}

	private static final Map<String, String[]> NOTICES = new HashMap<String, String[]>();
	private static final Map<String, String> MODES = new HashMap<String, String>();
	static {
		NOTICES.put("有信号通知", new String[] { "wxhtz", "yxhfsfs" });
		NOTICES.put("启动通知", new String[] { "qdtz", "qdfsfs" });
		NOTICES.put("熄火通知", new String[] { "xhtz", "xffsfs" });
		NOTICES.put("超时监控", new String[] { "csjkzt", "csfsfs" });
		MODES.put("00", "实时模式");
		MODES.put("10", "省电模式");
		MODES.put("11", "定时模式");
	}

	/** A copy of the car as the app is shown it, without its stored settings and track. */
	private static JSONObject row(JSONObject car) throws JSONException {
		JSONObject row = new JSONObject(car.toString());
		row.remove("settings");
		row.remove("track");
		return row;
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String k : keys)
			if (p.containsKey(k))
				return p.get(k);
		return "";
	}

	/** Kilometres between two points. */
	private static double distance(double la1, double lo1, double la2, double lo2) {
		double a = Math.sin(Math.toRadians(la2 - la1) / 2), b = Math.sin(Math.toRadians(lo2 - lo1) / 2);
		double h = a * a + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * b * b;
		return 2 * 6378.137 * Math.asin(Math.sqrt(h));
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
