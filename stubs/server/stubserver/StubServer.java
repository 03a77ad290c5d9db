/*
 * Stand-in for the app's backend, which can't be had. A small HTTP server (the JDK's com.sun.net.httpserver, Gson)
 * serving every path the app calls, with the backend's rules over in-memory state loaded from stubs/server/seed.json
 * (relative to the working directory, the project root). The SMS gateway's stand-in prints each code on the console;
 * the WeChat/Alipay stand-in answers a pay link and the trade state WAIT_PAY until the bill is closed (TRADE_CLOSED):
 * only markPaid, a test's own call standing for the payment service's notice, makes a bill paid.
 * Run: mvn -q test-compile exec:java   (listens on http://127.0.0.1:8080, or on the port given as first argument)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {
	private static final Gson GSON = new Gson();
	/** Paths open without a token: sign-in, registration and the SMS codes of registration and password finding. */
	private static final Set<String> OPEN = new HashSet<String>(Arrays.asList("/app/login", "/app/registerFirst",
			"/app/registerSec", "/app/sendCheckCode", "/app/checkCode"));

	private final HttpServer http;
	private final JsonObject shop;
	private final JsonArray staff, cars, obds, reservations, stoppages, rescues, coupons, vouchers, bills, carSeries;
	private final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
	private final Map<String, String> liveCodes = new HashMap<String, String>(), sentCodes = new HashMap<String, String>();
	/** Staff ids whose phone was just proved (invitation code or SMS code): they may set a password or change phone. */
	private final Set<String> verified = new HashSet<String>();
	private final Map<String, List<String>> searches = new HashMap<String, List<String>>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private int seq = 100;

	private StubServer(int port) throws IOException {
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		shop = seed.getAsJsonObject("shop");
		staff = seed.getAsJsonArray("staff");
		cars = seed.getAsJsonArray("cars");
		obds = seed.getAsJsonArray("obds");
		reservations = seed.getAsJsonArray("reservations");
		stoppages = seed.getAsJsonArray("stoppages");
		rescues = seed.getAsJsonArray("rescues");
		coupons = seed.getAsJsonArray("coupons");
		vouchers = seed.getAsJsonArray("vouchers");
		bills = seed.getAsJsonArray("bills");
		carSeries = seed.getAsJsonArray("carSeries");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", ex -> handle(ex));
		http.start();
	}

	/** Starts a fresh server (state loaded anew from the seed) on the port, 0 for a free one. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code made for the mobile (what the SMS gateway would have delivered), or null. */
	public synchronized String smsCode(String mobile) {
		return sentCodes.get(mobile);
	}

	/** The payment service's notice that the bill's trade was paid. */
	public synchronized void markPaid(String billId) {
		JsonObject b = find(bills, "id", billId);
		if (b == null || !"WAIT_PAY".equals(str(b, "state"))) {
			throw new IllegalStateException("no bill waiting for payment: " + billId);
		}
		settle(b, str(b, "payType"));
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port());
	}

	static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	/** One request: its parameters (query, form or multipart), uploaded files, token and the host it was sent to. */
	class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final String host;
		String token;
		JsonObject user;

		Req(HttpExchange ex) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			form(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				multipart(out.toByteArray(), type.replaceAll(".*boundary=\"?([^\";]*).*", "$1"));
			} else {
				form(new String(out.toByteArray(), StandardCharsets.UTF_8));
			}
			token = ex.getRequestHeaders().getFirst("token");
			if (token == null || token.isEmpty()) {
				token = p("token");
			}
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h != null ? h : "127.0.0.1:" + port();
		}

		private void form(String s) throws IOException {
			if (s == null) {
				return;
			}
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}

		private void multipart(byte[] body, String boundary) {
			String s = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : s.split(Pattern.quote("--" + boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (m.find() && part.endsWith("\r\n")) {
					byte[] v = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
					if (part.substring(0, h).contains("filename=")) {
						files.put(m.group(1), v);
					} else {
						params.put(m.group(1), new String(v, StandardCharsets.UTF_8));
					}
				}
			}
		}

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		/** Paths of this server's own images become URLs at the host the app called. */
		String url(String path) {
			return path.startsWith("/") ? "http://" + host + path : path;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json;charset=UTF-8";
		byte[] body;
		int status = 200;
		try {
			synchronized (this) {
				if (path.startsWith("/img/")) {
					body = png(path.hashCode());
					type = "image/png";
				} else if (uploads.containsKey(path)) {
					body = uploads.get(path);
					type = "image/jpeg";
				} else if (path.startsWith("/pay/")) {
					body = payPage(path.substring(5)).getBytes(StandardCharsets.UTF_8);
					type = "text/plain;charset=UTF-8";
				} else {
					JsonObject a = answer(path, new Req(ex));
					status = a.has("status") ? a.remove("status").getAsInt() : 200;
					body = GSON.toJson(a).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = ("{\"code\":0,\"message\":\"服务器错误\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private JsonObject answer(String path, Req r) {
		JsonObject a = new JsonObject();
		try {
			if (!OPEN.contains(path)) {
				r.user = r.token == null ? null : tokens.get(r.token);
				if (r.user == null) {
					throw new Refused("请先登录");
				}
			}
			Object data = call(path, r);
			a.addProperty("code", 1);
			a.addProperty("message", "SUCCESS");
			a.add("data", GSON.toJsonTree(data));
		} catch (Refused e) {
			a.addProperty("code", 0);
			a.addProperty("message", e.getMessage());
			if ("接口不存在".equals(e.getMessage())) {
				a.addProperty("status", 404);
			}
		}
		return a;
	}

	private Object call(String path, Req r) {
		JsonObject u = r.user;
		switch (path) {
		// ---------- account ----------
		case "/app/login": {
			JsonObject s = find(staff, "mobile", r.p("mobile"));
			if (s == null || str(s, "pwd").isEmpty() || !str(s, "pwd").equals(r.p("pwd"))) {
				throw new Refused("手机号或密码错误");
			}
			return signIn(s);
		}
		case "/app/registerFirst": {
			if (!str(shop, "inviteCode").equals(r.p("invitation_code"))) {
				throw new Refused("邀请码不正确");
			}
			JsonObject s = find(staff, "mobile", r.p("mobile"));
			if (s != null && !str(s, "pwd").isEmpty()) {
				throw new Refused("该手机号已注册");
			}
			if (s == null) {
				s = o("id", ++seq, "realName", r.p("mobile"), "role", str(shop, "newRole"), "mobile", r.p("mobile"),
						"pwd", "", "roles", shop.get("newRoles"), "headImg", "/img/head.png");
				staff.add(s);
			}
			verified.add(str(s, "id"));
			return o("employeeId", s.get("id").getAsInt());
		}
		case "/app/registerSec": {
			JsonObject s = find(staff, "id", r.p("employeeId"));
			checkPwd(r.p("pwd"));
			if (s == null || !verified.remove(str(s, "id"))) {
				throw new Refused("请先验证手机号");
			}
			s.addProperty("pwd", r.p("pwd"));
			return signIn(s);
		}
		case "/app/sendCheckCode": {
			JsonObject s = find(staff, "mobile", r.p("mobile"));
			if (s == null || str(s, "pwd").isEmpty()) {
				throw new Refused("用户不存在");
			}
			sendSms(r.p("mobile"));
			return o("employeeId", s.get("id").getAsInt());
		}
		case "/app/checkCode": {
			JsonObject s = find(staff, "mobile", r.p("mobile"));
			if (s == null) {
				throw new Refused("用户不存在");
			}
			checkSms(r.p("mobile"), r.p("check_code"));
			verified.add(str(s, "id"));
			return o("employeeId", s.get("id").getAsInt());
		}
		case "/app/sendCheckCodeForNew":
			if (find(staff, "mobile", r.p("mobile")) != null) {
				throw new Refused("该手机号已被使用");
			}
			sendSms(r.p("mobile"));
			return o();
		case "/app/changeMobile": {
			String mobile = r.p("new_mobile");
			if (!verified.contains(str(u, "id"))) {
				throw new Refused("请先验证原手机号");
			}
			if (find(staff, "mobile", mobile) != null) {
				throw new Refused("该手机号已被使用");
			}
			checkSms(mobile, r.p("check_code"));
			verified.remove(str(u, "id"));
			u.addProperty("mobile", mobile);
			return o();
		}
		case "/app/resetPwd":
			if (!str(u, "pwd").equals(r.p("olc_pwd"))) {
				throw new Refused("原密码不正确");
			}
			checkPwd(r.p("new_pwd"));
			u.addProperty("pwd", r.p("new_pwd"));
			return o();
		case "/app/logout":
			tokens.remove(r.token);
			return o();
		case "/app/individualCenter":
			return o("realName", str(u, "realName"), "role", str(u, "role"), "tel", str(u, "mobile"),
					"headImg", r.url(str(u, "headImg")));
		case "/app/uploadHeadImg": {
			byte[] img = r.files.get("file");
			if (img == null || img.length == 0) {
				throw new Refused("请选择头像图片");
			}
			String name = "/upload/head" + str(u, "id") + "-" + (++seq) + ".jpg";
			uploads.put(name, img);
			u.addProperty("headImg", name);
			return o("headImg", r.url(name));
		}
		// ---------- home and search history ----------
		case "/app/index":
			return o("top_img", r.url(str(shop, "topImg")), "logo_img", r.url(str(shop, "logoImg")),
					"dept_name", str(shop, "name"), "roles", u.get("roles"));
		case "/app/corner": {
			int waiting = 0;
			for (JsonObject x : each(stoppages)) {
				waiting += waiting(x) ? 1 : 0;
			}
			return Arrays.asList(count(reservations, "state", "1"), String.valueOf(waiting), count(rescues, "type", "0"),
					count(rescues, "type", "2"), "0", "0", "0", count(bills, "state", "WAIT_PAY"));
		}
		case "/app/searchRecordList":
			return history(r);
		case "/app/addsearchRecord": {
			List<String> h = history(r);
			h.remove(r.p("record"));
			h.add(0, r.p("record"));
			return o();
		}
		case "/app/delSearchRecordList":
			history(r).clear();
			return o();
		// ---------- reservations ----------
		case "/reservation/getReservationList": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject x : each(reservations)) {
				if (str(x, "state").equals(r.p("state"))) {
					l.add(reservation(x));
				}
			}
			return l.isEmpty() ? null : l; // no reservations: data null
		}
		case "/reservation/getReservation":
			return reservation(get(reservations, "reserveId", r.p("reservationId"), "预约不存在"));
		case "/reservation/modReservationState": {
			JsonObject x = get(reservations, "reserveId", r.p("reservationId"), "预约不存在");
			String from = str(x, "state"), to = r.p("state");
			boolean allowed = "2".equals(to) ? "1".equals(from) : "5".equals(to) ? "2".equals(from)
					: ("4".equals(to) || "7".equals(to)) && ("1".equals(from) || "2".equals(from));
			if (!allowed) {
				throw new Refused("该预约当前状态不能进行此操作");
			}
			if ("2".equals(to)) {
				if (r.p("reserveConfirmDate").isEmpty()) {
					throw new Refused("请选择确认保养时间");
				}
				x.addProperty("reservationTime", r.p("reserveConfirmDate"));
				x.addProperty("reservationDate", r.p("reserveConfirmDate"));
				x.addProperty("remark", r.p("remark"));
			}
			x.addProperty("state", to);
			return o();
		}
		// ---------- faults and maintenance ----------
		case "/stoppage/getStoppageList": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject x : each(stoppages)) {
				JsonObject c = car(x);
				if (str(x, "type").equals(r.p("type")) && waiting(x) && str(c, "plateNum").contains(r.p("condition"))) {
					List<String> faults = new ArrayList<String>();
					for (JsonObject f : each(x.getAsJsonArray("faults"))) {
						faults.add(str(f, "info"));
					}
					l.add(o("carId", str(x, "carId"), "type", str(x, "type"), "total", String.valueOf(faults.size()),
							"carSeries", str(c, "carSeries"), "plateNum", str(c, "plateNum"),
							"faults", faults.isEmpty() ? "保养到期" : String.join("、", faults), "date", str(x, "date")));
				}
			}
			return l.isEmpty() ? null : page(l, r.p("pageNum"), r.p("size")); // no records: data null
		}
		case "/stoppage/getStoppageDetail": {
			JsonObject x = get(stoppages, "carId", r.p("carId"), "记录不存在"), c = car(x);
			return o("carId", str(x, "carId"), "carSeries", str(c, "carSeries"), "plateNum", str(c, "plateNum"),
					"mileage", str(c, "mileage"), "owner", str(c, "owner"), "tel", str(c, "tel"),
					"stoppages", x.get("faults"), "maintance", x.get("maintance"));
		}
		case "/stoppage/modStoppageState": {
			JsonObject x = get(stoppages, "carId", r.p("carId"), "记录不存在"), c = car(x);
			String state = r.p("state"), date = r.p("reservationDate");
			if (!waiting(x)) {
				throw new Refused("该记录已处理");
			}
			if (!Arrays.asList("1", "3", "4", "5", "6", "9").contains(state)) {
				throw new Refused("处理方式不正确");
			}
			if ("3".equals(state) || "4".equals(state)) {
				// back to the shop: a confirmed reservation (upkeep for 3, repair for 4)
				List<String> codes = new ArrayList<String>();
				for (JsonObject f : each(x.getAsJsonArray("faults"))) {
					codes.add(str(f, "code"));
				}
				reservations.add(o("reserveId", String.valueOf(++seq), "carId", str(x, "carId"),
						"type", "3".equals(state) ? "1" : "2", "state", "2", "submitTime", now(), "reservationTime", date,
						"reservationDate", date, "remark", r.p("remark"), "stoppageCodes", String.join(",", codes),
						"mile", str(c, "mileage")));
			} else if ("5".equals(state)) {
				// upkept: the date and the mileage (sent as remark) become the car's last upkeep
				c.addProperty("lastReserveDay", date);
				c.addProperty("lastReserveMile", r.p("remark"));
			}
			x.addProperty("state", state);
			return o();
		}
		// ---------- rescues ----------
		case "/rescue/getListBy4sId": {
			Map<String, List<JsonObject>> byDate = new TreeMap<String, List<JsonObject>>(Collections.reverseOrder());
			for (JsonObject x : each(rescues)) {
				if (str(x, "type").equals(r.p("type"))) {
					JsonObject c = car(x);
					byDate.computeIfAbsent(str(x, "time").substring(0, 10), k -> new ArrayList<JsonObject>())
							.add(o("rescue_info_id", x.get("id").getAsInt(), "car_series", str(c, "carSeries"),
									"car_num", str(c, "plateNum"), "mobile", str(c, "tel"), "posX", str(x, "posX"),
									"posY", str(x, "posY"), "address", str(x, "address"), "img_url", r.url(str(x, "img")),
									"time", str(x, "time")));
				}
			}
			List<Object> l = new ArrayList<Object>();
			for (Map.Entry<String, List<JsonObject>> e : byDate.entrySet()) {
				l.add(Collections.singletonMap(e.getKey(), e.getValue()));
			}
			return l;
		}
		// ---------- customers and OBD devices ----------
		case "/customer/list": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : each(cars)) {
				if (!str(c, "sn").isEmpty()) {
					l.add(customer(c));
				}
			}
			return o("list", page(l, r.p("page"), r.p("size")));
		}
		case "/customer/detail": {
			JsonObject c = get(cars, "id", r.p("id"), "客户不存在");
			JsonObject d = customer(c);
			d.addProperty("snLatestTime", str(orEmpty(find(obds, "sn", str(c, "sn"))), "lastUpload"));
			return d;
		}
		case "/customer/addCustomer": {
			String sn = r.p("obdSn");
			get(obds, "sn", sn, "序列号不存在");
			if (find(cars, "sn", sn) != null) {
				throw new Refused("该设备已售出");
			}
			cars.add(o("id", String.valueOf(++seq), "owner", r.p("carOwner"), "tel", r.p("mobile"), "plateNum", r.p("carNum"),
					"carSeries", r.p("carSeries"), "mileage", r.p("reserverMile"), "sn", sn, "bindTime", today(),
					"lastReserveDay", r.p("reserverTime"), "lastReserveMile", r.p("reserverMile")));
			return o();
		}
		case "/obd/getObdList": {
			List<JsonObject> all = new ArrayList<JsonObject>(), sold = new ArrayList<JsonObject>();
			for (JsonObject d : each(obds)) {
				JsonObject c = orEmpty(find(cars, "sn", str(d, "sn")));
				// the app opens /customer/detail with this id: the customer's; an unsold device has none
				JsonObject y = o("id", str(c, "id"), "sn", str(d, "sn"), "obd_type", str(d, "type"),
						"register_time", str(c, "bindTime"), "last_upload_time", str(d, "lastUpload"),
						"car_series", str(c, "carSeries"), "car_num", str(c, "plateNum"), "car_owner", str(c, "owner"),
						"mobile", str(c, "tel"), "last_reserve_mile", str(c, "lastReserveMile"),
						"last_reserve_time", str(c, "lastReserveDay"), "saleType", c.size() > 0 ? "已销售" : "未销售");
				all.add(y);
				if (c.size() > 0) {
					sold.add(y);
				}
			}
			return o("total", all.size(), "saled", sold.size(), "list", page(all, r.p("page"), r.p("size")),
					"saledObd", page(sold, r.p("page"), r.p("size")));
		}
		case "/obd/getCarSeriesList":
			return carSeries;
		// ---------- coupons (preferential) ----------
		case "/preferential/getByCode": {
			JsonObject x = get(coupons, "code", r.p("code"), "优惠券不存在").deepCopy();
			x.addProperty("status", couponStatus(x));
			return x;
		}
		case "/preferential/usePreferentialPull": {
			JsonObject x = get(coupons, "code", r.p("preferentialCode"), "优惠券不存在");
			if (!"init".equals(couponStatus(x))) {
				throw new Refused("used".equals(couponStatus(x)) ? "该优惠券已使用" : "该优惠券已过期");
			}
			x.addProperty("usedTime", now());
			return o();
		}
		// ---------- scan-to-settle: vouchers and payments ----------
		case "/coupon/create":
			return o("billId", str(newBill(u, money(r.p("totalFee"))), "id"));
		case "/coupon/checkManual": {
			JsonObject b = openBill(r.p("billId")), v = find(vouchers, "code", r.p("code"));
			if (v == null || !str(v, "usedTime").isEmpty() || !(str(v, "billId").isEmpty() || str(v, "billId").equals(str(b, "id")))) {
				throw new Refused("代金券验证码错误或失效");
			}
			boolean match = str(v, "mobile").endsWith(r.p("mobile_number"));
			if (match) {
				v.addProperty("billId", str(b, "id"));
				v.addProperty("useStatus", "USEING");
			}
			return o("checkStatus", "CHECK_SUCCESS", "isMobileMatch", match ? "success" : "fail");
		}
		case "/coupon/couponCount":
			return totals(bill(r.p("billId")));
		case "/coupon/couponList": {
			JsonObject b = bill(r.p("billId"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject v : each(vouchers)) {
				if (str(v, "billId").equals(str(b, "id"))) {
					JsonObject c = totals(b);
					c.addProperty("price", str(v, "price"));
					c.addProperty("billId", str(b, "id"));
					c.addProperty("detaiId", str(v, "id"));
					c.addProperty("checkStatus", "CHECK_SUCCESS");
					c.addProperty("useStatus", str(v, "useStatus"));
					l.add(c);
				}
			}
			return l;
		}
		case "/coupon/modUseStatus": {
			JsonObject b = openBill(r.p("billId")), v = find(vouchers, "id", r.p("detailId"));
			if (v == null || !str(v, "billId").equals(str(b, "id"))) {
				throw new Refused("代金券不存在");
			}
			if (!Arrays.asList("USEING", "UN_USED").contains(r.p("useStatus"))) {
				throw new Refused("使用状态不正确");
			}
			v.addProperty("useStatus", r.p("useStatus"));
			return totals(b);
		}
		case "/coupon/modState": {
			JsonObject b = openBill(r.p("billId")), t = totals(b);
			if ("0".equals(str(t, "useCouponCount"))) {
				throw new Refused("请先验证代金券");
			}
			if (Double.parseDouble(str(t, "otherFee")) > 0) {
				throw new Refused("还需支付" + str(t, "otherFee") + "元");
			}
			settle(b, "COUPON");
			return o();
		}
		case "/weixin/weixinPayment":
		case "/alipay/alipayPayment": {
			JsonObject b = "0".equals(r.p("billId")) ? newBill(u, money(r.p("payFee"))) : openBill(r.p("billId"));
			if (Double.parseDouble(str(totals(b), "otherFee")) <= 0) {
				throw new Refused("代金券已抵扣全部金额, 请直接结算");
			}
			b.addProperty("payType", path.startsWith("/weixin") ? "WEIXIN" : "ALIPAY");
			b.addProperty("tid", "T" + (++seq));
			return payment(b, r);
		}
		case "/weixin/subOrder": {
			JsonObject b = openBill(r.p("billId"));
			if (str(b, "tid").isEmpty() || !str(b, "tid").equals(r.p("tid"))) {
				throw new Refused("交易不存在");
			}
			return payment(b, r);
		}
		// ---------- bills ----------
		case "/bill/getTradeState": {
			JsonObject b = bill(r.p("billId"));
			return o("state", str(b, "state"), "payTime", str(b, "payTime"), "otherPayFee", str(totals(b), "otherFee"));
		}
		case "/bill/tradeClose": {
			JsonObject b = openBill(r.p("billId"));
			b.addProperty("state", "TRADE_CLOSED");
			for (JsonObject v : each(vouchers)) {
				if (str(v, "billId").equals(str(b, "id"))) {
					v.addProperty("billId", "");
					v.addProperty("useStatus", "");
				}
			}
			return o();
		}
		case "/bill/list": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (int i = bills.size() - 1; i >= 0; i--) {
				JsonObject b = bills.get(i).getAsJsonObject();
				l.add(o("id", b.get("id").getAsInt(), "billNumber", str(b, "billNumber"), "createdAt", str(b, "createdAt"),
						"totalFee", money(b.get("totalFee").getAsDouble()), "otherFee", str(totals(b), "otherFee"),
						"state", stateName(b)));
			}
			return o("page", num(r.p("page"), 0), "size", num(r.p("size"), l.size()), "dept4sId", shop.get("id"),
					"total", l.size(), "billS4List", page(l, r.p("page"), r.p("size")));
		}
		case "/bill/detail": {
			JsonObject b = bill(r.p("id")), t = totals(b);
			boolean paid = "TRADE_SUCCESS".equals(str(b, "state"));
			String payType = str(b, "payType"), other = str(t, "otherFee");
			return o("dept4SName", str(shop, "name"), "employeeName", str(orEmpty(find(staff, "id", str(b, "employeeId"))), "realName"),
					"billNumber", str(b, "billNumber"), "createdAt", str(b, "createdAt"), "state", stateName(b),
					"payType", "WEIXIN".equals(payType) ? "微信支付" : "ALIPAY".equals(payType) ? "支付宝支付"
							: "COUPON".equals(payType) ? "代金券支付" : "",
					"url", r.url("/pay/" + str(b, "id")), "payTime", str(b, "payTime"), "payCustomer", str(b, "payCustomer"),
					"totalFee", money(b.get("totalFee").getAsDouble()), "couponPay", str(t, "useCouponFee"),
					"alipyPay", paid && "ALIPAY".equals(payType) ? other : "0.00",
					"weixinPay", paid && "WEIXIN".equals(payType) ? other : "0.00");
		}
		case "/bill/workStatistic": {
			String month = today().substring(0, 8);
			double total = 0;
			int n = 0;
			for (JsonObject b : each(bills)) {
				if (str(b, "employeeId").equals(str(u, "id")) && "TRADE_SUCCESS".equals(str(b, "state"))
						&& str(b, "payTime").startsWith(month)) {
					total += b.get("totalFee").getAsDouble();
					n++;
				}
			}
			return o("employeeName", str(u, "realName"), "beginTime", month + "01", "endTime", today(),
					"rewardMechanism", str(shop, "rewardMechanism"), "totalFee", money(total), "billCount", n,
					"rewardPay", n * shop.get("reward").getAsInt());
		}
		default:
			throw new Refused("接口不存在");
		}
	}

	// ---------- rules shared by several paths ----------

	private JsonObject signIn(JsonObject s) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, s);
		return o("token", token, "userId", str(s, "id"), "realName", str(s, "realName"));
	}

	private void checkPwd(String pwd) {
		if (pwd.length() < 6 || pwd.length() > 12) {
			throw new Refused("请输入6~12位密码");
		}
	}

	private void sendSms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		liveCodes.put(mobile, code);
		sentCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
	}

	private void checkSms(String mobile, String code) {
		if (code.isEmpty() || !code.equals(liveCodes.get(mobile))) {
			throw new Refused("验证码错误");
		}
		liveCodes.remove(mobile);
	}

	private List<String> history(Req r) {
		return searches.computeIfAbsent(str(r.user, "id") + "/" + r.p("record_type"), k -> new ArrayList<String>());
	}

	private JsonObject car(JsonObject x) {
		return orEmpty(find(cars, "id", str(x, "carId")));
	}

	private JsonObject reservation(JsonObject x) {
		JsonObject y = x.deepCopy(), c = car(x);
		for (String k : new String[] {"owner", "tel", "plateNum", "carSeries"}) {
			y.addProperty(k, str(c, k));
		}
		y.addProperty("mileage", str(x, "mile"));
		return y;
	}

	/** A fault/maintenance record waits in its list until handled; "6" (decide later) keeps it waiting. */
	private boolean waiting(JsonObject x) {
		return "0".equals(str(x, "state")) || "6".equals(str(x, "state"));
	}

	private JsonObject customer(JsonObject c) {
		JsonObject d = orEmpty(find(obds, "sn", str(c, "sn")));
		return o("id", str(c, "id"), "sn", str(c, "sn"), "plateNUm", str(c, "plateNum"), "carSeries", str(c, "carSeries"),
				"userName", str(c, "owner"), "mobile", str(c, "tel"), "obdType", str(d, "type"), "obdModelCode", str(d, "model"),
				"bindTime", str(c, "bindTime"), "bindDep4sTime", str(c, "bindTime"), "lastReserveDay", str(c, "lastReserveDay"),
				"lastReserveMile", str(c, "lastReserveMile"), "isOnline", "true".equals(str(d, "online")) ? "在线" : "离线");
	}

	private String couponStatus(JsonObject x) {
		return !str(x, "usedTime").isEmpty() ? "used" : str(x, "endTime").compareTo(today()) < 0 ? "expired" : "init";
	}

	private JsonObject newBill(JsonObject u, String fee) {
		int id = ++seq;
		JsonObject b = o("id", id, "billNumber", new SimpleDateFormat("'B'yyyyMMddHHmmss").format(new Date()) + id,
				"employeeId", str(u, "id"), "createdAt", now(), "totalFee", Double.parseDouble(fee), "state", "WAIT_PAY",
				"payType", "", "tid", "", "payTime", "", "payCustomer", "");
		bills.add(b);
		return b;
	}

	private JsonObject bill(String id) {
		return get(bills, "id", id, "账单不存在");
	}

	private JsonObject openBill(String id) {
		JsonObject b = bill(id);
		if (!"WAIT_PAY".equals(str(b, "state"))) {
			throw new Refused("TRADE_CLOSED".equals(str(b, "state")) ? "账单已关闭" : "账单已支付");
		}
		return b;
	}

	/** Vouchers in use for the bill: their count and amount (at most the bill's total) and what is left to pay. */
	private JsonObject totals(JsonObject b) {
		int n = 0;
		double sum = 0, total = b.get("totalFee").getAsDouble();
		for (JsonObject v : each(vouchers)) {
			if (str(v, "billId").equals(str(b, "id")) && "USEING".equals(str(v, "useStatus"))) {
				n++;
				sum += v.get("price").getAsDouble();
			}
		}
		sum = Math.min(sum, total);
		return o("otherFee", money(total - sum), "useCouponCount", String.valueOf(n), "useCouponFee", money(sum));
	}

	private JsonObject payment(JsonObject b, Req r) {
		JsonObject t = totals(b);
		return o("billId", str(b, "id"), "tid", str(b, "tid"), "payType", str(b, "payType"), "name", str(shop, "name"),
				"totalFee", money(b.get("totalFee").getAsDouble()), "couponPayFee", str(t, "useCouponFee"),
				"payFee", str(t, "otherFee"), "weiXinPayFee", str(t, "otherFee"), "alipayFee", str(t, "otherFee"),
				"codeUrl", r.url("/pay/" + str(b, "id")));
	}

	/** Paid: vouchers in use are spent, the others go back to their owners. */
	private void settle(JsonObject b, String payType) {
		b.addProperty("state", "TRADE_SUCCESS");
		b.addProperty("payType", payType);
		b.addProperty("payTime", now());
		for (JsonObject v : each(vouchers)) {
			if (str(v, "billId").equals(str(b, "id"))) {
				if ("USEING".equals(str(v, "useStatus"))) {
					v.addProperty("usedTime", now());
				} else {
					v.addProperty("billId", "");
				}
			}
		}
	}

	private String stateName(JsonObject b) {
		String s = str(b, "state");
		return "WAIT_PAY".equals(s) ? "待支付" : "TRADE_SUCCESS".equals(s) ? "已支付" : "已关闭";
	}

	/** What the pay link shows (the payment service's page). */
	private String payPage(String billId) {
		JsonObject b = orEmpty(find(bills, "id", billId));
		if (b.size() == 0) {
			return "账单不存在";
		}
		return str(shop, "name") + " 账单" + str(b, "billNumber") + " " + stateName(b) + " ¥" + str(totals(b), "otherFee");
	}

	private static byte[] png(int seed) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++) {
			img.setRGB(i % 64, i / 64, seed | 0x404040);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------- small helpers ----------

	private static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		}
		return o;
	}

	private static String str(JsonObject x, String key) {
		JsonElement e = x.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static JsonObject orEmpty(JsonObject x) {
		return x == null ? new JsonObject() : x;
	}

	private static List<JsonObject> each(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	private static JsonObject find(JsonArray a, String key, String value) {
		for (JsonObject x : each(a)) {
			if (str(x, key).equals(value)) {
				return x;
			}
		}
		return null;
	}

	private static JsonObject get(JsonArray a, String key, String value, String missing) {
		JsonObject x = find(a, key, value);
		if (x == null) {
			throw new Refused(missing);
		}
		return x;
	}

	private static String count(JsonArray a, String key, String value) {
		int n = 0;
		for (JsonObject x : each(a)) {
			n += str(x, key).equals(value) ? 1 : 0;
		}
		return String.valueOf(n);
	}

	/** Page (from 0) of the given size; without a size, the whole list. */
	private static <T> List<T> page(List<T> l, String page, String size) {
		int n = num(size, 0), from = num(page, 0) * n;
		return n <= 0 ? l : l.subList(Math.min(from, l.size()), Math.min(from + n, l.size()));
	}

	private static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** An amount as typed (more than 0, two decimals at most), as "0.00". */
	private static String money(String s) {
		if (!s.matches("\\d{1,7}(\\.\\d{0,2})?") || Double.parseDouble(s) <= 0) {
			throw new Refused("请输入正确的金额");
		}
		return money(Double.parseDouble(s));
	}

	private static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
