/*
 * Holds app-wide state shared between screens as static fields: the logged-in user, the car list
 * JSON from login, the selected car and the positions. It also holds the helpers that work on that
 * state. getRemoteInfo sends ksoap2 requests to apiURL, and carRows reparses jsonString for
 * CarListLike and CarSize. carico and carRows share the offline and expired tests, so map icons
 * and list icons agree. Toasts may be requested from any thread, and the spinner helpers build
 * adapters from value/label pairs.
 */
package com.example.litiangps_android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.example.litiangpsw_android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 全局变量与公用方法：当前用户、当前车辆、WebService调用、提示、车辆列表和下拉框数据
 */
public class Globle {
	public static String namespace = "http://tempuri.org/";
	public static String apiURL = "http://gps.example/WebService.asmx";
	/** 升级包下载地址，后接包名 */
	public static String GpsApiUrlUp = "http://gps.example/up/";
	/** 逆地址解析地址 */
	public static String GeocoderUrl = "http://geo.example/geocoder?location=";
	public static String verName = "";
	public static String PackageName = "";
	public static String UserId = "";
	public static String UserPs = "";
	public static String UserTel = "";
	public static String UserNc = "";
	/** login2015返回的车辆列表 */
	public static String jsonString = "";
	public static String CarId = "";
	public static String CarNo = "";
	public static String machineNO = "";
	public static String serlx = "";
	/** 1 轨迹查询，2 里程查询 */
	public static int CheckType = 1;
	public static String gjhfjson = "";
	/** 车辆位置 */
	public static LatLng latLng;
	/** 我的位置 */
	public static LatLng myLatLng;

	/**
	 * Each array holds eight headings in 45° steps from 0 to 315, indexed 0 to 7 by carico.
	 */
	private static final int[] GREEN = { R.drawable.green_0, R.drawable.green_45, R.drawable.green_90,
			R.drawable.green_135, R.drawable.green_180, R.drawable.green_225, R.drawable.green_270,
			R.drawable.green_315 };
	private static final int[] RED = { R.drawable.red_0, R.drawable.red_45, R.drawable.red_90,
			R.drawable.red_135, R.drawable.red_180, R.drawable.red_225, R.drawable.red_270, R.drawable.red_315 };
	private static final int[] GRAY = { R.drawable.gray_0, R.drawable.gray_45, R.drawable.gray_90,
			R.drawable.gray_135, R.drawable.gray_180, R.drawable.gray_225, R.drawable.gray_270,
			R.drawable.gray_315 };

	/** 调用WebService方法，返回结果文本；空结果为"anyType{}"，无结果为""；网络异常时抛出RuntimeException */
	public static String getRemoteInfo(SoapObject rpc, String method) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// The SOAP 1.1 envelope is encoded in the form that .NET web services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		try {
			// The SOAP action is namespace followed by method, so method must match the service's
			// operation name exactly.
			new HttpTransportSE(apiURL).call(namespace + method, envelope);
		} catch (IOException e) {
			// Network failures come back as an unchecked exception whose message is the method
			// name, so the caller decides whether to catch it.
			throw new RuntimeException(method, e);
		}
		Object result = envelope.getResponse();
		return result == null ? "" : result.toString();
	}

	public static void showToast(Context context, Object text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, Object text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	/** 工作线程里调用时转到主线程显示 */
	private static void show(final Context context, final Object text, final int duration) {
		Runnable toast = new Runnable() {
			public void run() {
				Toast.makeText(context, String.valueOf(text), duration).show();
			}
		};
		// On the main thread the toast shows at once; from any other thread it is posted to a
		// Handler on the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.run();
		} else {
			new Handler(Looper.getMainLooper()).post(toast);
		}
	}

	/** 服务到期日(yyyy-MM-dd)早于今天 */
	static boolean expired(String overServiceTime) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Dates in yyyy-MM-dd compare correctly as strings, so 2026-12-14 sorts before 2026-12-15.
		// A value that already carries the 服务费到期 prefix from carRows also counts as expired.
		return overServiceTime.contains("服务费到期") || overServiceTime.compareTo(today) < 0;
	}

	static boolean offline(String status, String xhzt) {
		return "离线".equals(status) || "无信号".equals(xhzt);
	}

	/** 地图图标：离线或到期为灰色，行驶为绿色，静止为红色，按方向取8个角度之一 */
	public static BitmapDescriptor carico(int direction, int speed, String status, String xhzt,
			String overServiceTime) {
		// Gray wins over the other colors, so an offline car moving at speed 40 is still gray.
		int[] icons = offline(status, xhzt) || expired(overServiceTime) ? GRAY : speed > 0 ? GREEN : RED;
		// The direction is first folded into 0–359 so that negative values work, then shifted by
		// 22 to round to the nearest 45°. For example, −30 becomes 330, and (330+22)/45 = 7 picks
		// the 315° icon. 350 gives 372/45 = 8, which %8 wraps to the 0° icon, and 100 gives 122/45
		// = 2, the 90° icon.
		return BitmapDescriptorFactory.fromResource(icons[((direction % 360 + 360) % 360 + 22) / 45 % 8]);
	}

	/** 按车牌和分组(全部车辆/行驶车辆/到期车辆)筛选jsonString里的车辆；返回不是车辆数组时为null */
	public static ArrayList<HashMap<String, Object>> CarListLike(Context context, String CarNo, String Group) {
		try {
			// A missing field, or a jsonString that is not a JSON array, aborts the whole list, so
			// callers get null rather than a partial list.
			return carRows(CarNo, Group);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 同CarListLike，用于计数，不返回null */
	public static ArrayList<HashMap<String, Object>> CarSize(Context context, String CarNo, String Group) {
		ArrayList<HashMap<String, Object>> rows = CarListLike(context, CarNo, Group);
		return rows == null ? new ArrayList<HashMap<String, Object>>() : rows;
	}

	private static ArrayList<HashMap<String, Object>> carRows(String CarNo, String Group) throws JSONException {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// Parsed afresh on every call, so the result always reflects the current value of
		// jsonString.
		JSONArray ja = new JSONArray(jsonString);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject json = ja.getJSONObject(i);
			String carNO = json.getString("carNO");
			String overServiceTime = json.getString("overServiceTime");
			boolean expired = expired(overServiceTime);
			boolean offline = offline(json.getString("status"), json.getString("xhzt"));
			boolean running = !offline && json.getInt("speed") > 0;
			// A car is kept when its plate contains the trimmed search text, and String.contains
			// lets an empty text keep every car. 行驶车辆 also keeps only running cars and 到期车辆 only
			// expired ones; any other group name filters by plate alone.
			if (!carNO.contains(CarNo.trim()) || "行驶车辆".equals(Group) && !running
					|| "到期车辆".equals(Group) && !expired) {
				continue;
			}
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("carID", json.getString("carID"));
			row.put("carNO", carNO);
			row.put("sfky", json.getString("sfky"));
			// Expired dates get a display prefix, so 2020-01-01 becomes "服务费到期 2020-01-01".
			row.put("overServiceTime", expired ? "服务费到期 " + overServiceTime : overServiceTime);
			// The list icon follows the same gray, green, red order as carico, so the list and the
			// map agree.
			row.put("carico", offline || expired ? R.drawable.caricon_gray
					: running ? R.drawable.caricon_green : R.drawable.caricon_red);
			row.put("Memo", json.getString("Memo"));
			row.put("Address", json.getString("Address"));
			row.put("machineNO", json.getString("machineNO"));
			row.put("serlx", json.getString("serlx"));
			rows.add(row);
		}
		return rows;
	}

	/** 逆地址解析：经纬度对应的地址 */
	public static String jwdJxAddr(String lng, String lat) {
		try {
			// The query puts latitude before longitude, the opposite of the parameter order.
			HttpURLConnection conn = (HttpURLConnection) new URL(GeocoderUrl + lat + "," + lng).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// The whole body is collected before decoding, so multi-byte UTF-8 characters split
			// across 1 KB chunks stay intact.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			// A missing result or formatted_address key, or a malformed body, raises
			// JSONException, which is rethrown unchecked just like network errors.
			return new JSONObject(out.toString("UTF-8")).getJSONObject("result").getString("formatted_address");
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static ArrayAdapter<SpinnerExt> list(Context context, String... valueText) {
		ArrayList<SpinnerExt> items = new ArrayList<SpinnerExt>();
		// Arguments are value/label pairs with the value first. An odd count makes the last label
		// index go out of range.
		for (int i = 0; i < valueText.length; i += 2) {
			items.add(new SpinnerExt(valueText[i], valueText[i + 1]));
		}
		ArrayAdapter<SpinnerExt> adapter = new ArrayAdapter<SpinnerExt>(context,
				android.R.layout.simple_spinner_item, items);
		// The closed spinner uses the compact item layout, and the open list uses the dropdown
		// layout.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/** 断油断电操作类型 */
	public static ArrayAdapter<SpinnerExt> YdlxList(Context context) {
		return list(context, "0", "断油断电", "1", "恢复油电");
	}

	/** 免安装开机方式：0 定时开机，1 间隔开机 */
	public static ArrayAdapter<SpinnerExt> SbfsList(Context context) {
		return list(context, "0", "定时开机", "1", "间隔开机");
	}

	/** 定时开机时间 */
	public static ArrayAdapter<SpinnerExt> YtycList7(Context context) {
		// The stored value is the bare HH:mm time, and the shown label adds 每天.
		return list(context, "08:00", "每天08:00", "12:00", "每天12:00", "18:00", "每天18:00");
	}

	public static ArrayAdapter<SpinnerExt> YtycList38(Context context) {
		return list(context, "06:00", "每天06:00", "09:00", "每天09:00", "21:00", "每天21:00");
	}

	public static ArrayAdapter<SpinnerExt> YtycList11(Context context) {
		return list(context, "07:00", "每天07:00", "10:00", "每天10:00", "20:00", "每天20:00");
	}

	/** 间隔开机时间，值为分钟 */
	public static ArrayAdapter<SpinnerExt> JgkjList7(Context context) {
		return list(context, "60", "每1小时", "240", "每4小时", "720", "每12小时", "1440", "每24小时");
	}

	public static ArrayAdapter<SpinnerExt> JgkjList38(Context context) {
		return list(context, "360", "每6小时", "720", "每12小时", "1440", "每24小时");
	}

	public static ArrayAdapter<SpinnerExt> JgkjList11(Context context) {
		return list(context, "120", "每2小时", "480", "每8小时", "1440", "每24小时");
	}

	/** 自由型模式，11 为定时模式 */
	public static ArrayAdapter<SpinnerExt> ZyxList(Context context) {
		return list(context, "00", "实时模式", "10", "省电模式", "11", "定时模式");
	}

	public static ArrayAdapter<SpinnerExt> YtycListZyx(Context context) {
		return list(context, "06:00", "06:00", "08:00", "08:00", "12:00", "12:00", "18:00", "18:00");
	}
}
