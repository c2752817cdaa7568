/*
 * Stand-in for the app's backend server. It answers the REST API, OAuth and app files of
 * api.example, the pictures, uploads and APK of files.example, and the two WeChat web calls of
 * api.weixin.qq.com, all on 127.0.0.1. The app reaches it through the HTTP proxy setting, so
 * requests carry absolute URLs and are dispatched on host and path. The starting content comes
 * from backend-data.json; everything else is state kept in memory by each instance.
 */
package com.dortavan.cancerprevent.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String FILES = "http://files.example/";
	private static final int[] COLOURS = {0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00ACC1, 0x6D4C41, 0xFDD835};
	/** One key pair per JVM: the app keeps the fetched public key in a static field across tests. */
	private static KeyPair keys;

	private final HttpServer server;
	private final JsonObject data;
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private final Set<String> verified = new HashSet<String>();
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> refreshTokens = new HashMap<String, String>();
	private final Map<String, String> wxTokens = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Set<String> usedPolicyNos = new HashSet<String>();
	private final Map<String, String> claims = new HashMap<String, String>();
	private final List<JsonObject> orders = new ArrayList<JsonObject>();
	private final List<JsonObject> tickets = new ArrayList<JsonObject>();
	private final List<JsonObject> collects = new ArrayList<JsonObject>();
	private final List<JsonObject> policies = new ArrayList<JsonObject>();
	private final List<JsonObject> results = new ArrayList<JsonObject>();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1000;

	private interface Route {
		Resp run(Req r) throws Exception;
	}

	/** One request: where it went, its parameters (query and form), body, files and caller. */
	private static class Req {
		String method, host, path, arg;
		Map<String, String> query = new LinkedHashMap<String, String>();
		Map<String, String> form = new LinkedHashMap<String, String>();
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		JsonObject json;
		JsonObject user;

		String p(String name) {
			return form.containsKey(name) ? form.get(name) : query.get(name);
		}
	}

	private static class Resp {
		int status;
		String type;
		byte[] body;
		Map<String, String> headers = new HashMap<String, String>();

		Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** Thrown by checks; answered as {"message": ...} with its status. */
	private static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private BackendServer() throws IOException {
		data = JsonParser.parseReader(new InputStreamReader(
				BackendServer.class.getResourceAsStream("/backend-data.json"), UTF_8)).getAsJsonObject();
		synchronized (BackendServer.class) {
			if (keys == null) {
				try {
					KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
					g.initialize(1024);
					keys = g.generateKeyPair();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject().deepCopy();
			String phone = s(u, "mobilePhone");
			for (JsonElement c : arr(u.remove("coupons"))) {
				issue(phone, s(c.getAsJsonObject(), "groupId"), c.getAsJsonObject());
			}
			for (JsonElement p : arr(u.remove("policies"))) {
				JsonObject pol = p.getAsJsonObject().deepCopy();
				pol.addProperty("id", id());
				pol.addProperty("owner", phone);
				pol.addProperty("companyName", s(find("products", s(pol, "productId")), "companyName"));
				if (pol.has("claims")) {
					for (Map.Entry<String, JsonElement> c : pol.remove("claims").getAsJsonObject().entrySet()) {
						claims.put(s(pol, "id") + "/" + c.getKey(), c.getValue().getAsString());
					}
				}
				policies.add(pol);
			}
			users.put(phone, u);
		}
		addRoutes();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> handle(ex));
		server.start();
	}

	/** Starts a server with the data file's content on a free port of 127.0.0.1. */
	public static BackendServer start() {
		try {
			return new BackendServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS code made for that phone, or null. */
	public String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Every request received, as "METHOD host/path?query" then its form, JSON body or files. */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** Sets a system config value (e.g. android_prevent_update), so a test can reach the update path. */
	public synchronized void config(String key, String value) {
		for (JsonElement e : data.getAsJsonArray("config")) {
			if (key.equals(s(e.getAsJsonObject(), "key"))) {
				e.getAsJsonObject().addProperty("value", value);
			}
		}
	}

	private void addRoutes() {
		// accounts
		routes.put("oauth/token", r -> token(r));
		routes.put("app/rsa_pub_key", r -> text(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())));
		routes.put("rest/public/user.check.mobile_phone", r -> text(checkPhone(r.p("mobilePhone"), r.p("openId"))));
		routes.put("rest/public/user.send.sms_captcha", r -> sendSms(r.p("mobilePhone")));
		routes.put("rest/public/user.verify.captcha", r -> verifyCaptcha(r));
		routes.put("rest/public/user.register.fast", r -> registerFast(r));
		routes.put("rest/public/user.register.detail", r -> registerDetail(r));
		routes.put("rest/public/user.reset.password", r -> resetPassword(r));
		routes.put("rest/public/user.check.open_id", r -> checkOpenId(r.p("openId")));
		routes.put("rest/user.get.account_info", r -> json(map("mobilePhone", s(r.user, "mobilePhone"),
				"wechat", r.user.has("nickname") ? s(r.user, "nickname") : "")));
		routes.put("rest/user.modify.password", r -> modifyPassword(r));
		// system
		routes.put("rest/public/system.list.config", r -> json(data.get("config")));
		routes.put("app/get/prevent.apk", r -> json(map("version", configValue("android_prevent_version"),
				"url", FILES + s(data, "apk"), "externalLink", "")));
		routes.put("rest/public/about", r -> html("关于我们", s(data, "about")));
		routes.put("rest/public/register_protocol", r -> new Resp(200, "text/html;charset=UTF-8", s(data, "protocol").getBytes(UTF_8)));
		routes.put("rest/public/sys.add.applog", r -> addLog(r));
		// encyclopedia
		routes.put("rest/public/baike.list.category", r -> json(data.get("categories")));
		routes.put("rest/public/baike.find_recommend", r -> json(articles(null, null, true)));
		routes.put("rest/public/baike.find_by_cid_page.article", r -> json(page(articles(r.arg, null, false), r)));
		routes.put("rest/public/baike.search.article", r -> json(page(articles(null, r.p("keyword"), false), r)));
		routes.put("rest/public/baike.get_baike.article", r -> article(r));
		routes.put("rest/public/baike.get_article_by_id", r -> articlePage(r.arg));
		// campaigns
		routes.put("rest/public/campaign.find_recommend", r -> json(campaigns(r.p("type"), true, null)));
		routes.put("rest/public/campaign.find_all", r -> json(campaigns(r.p("type"), false, null)));
		routes.put("rest/public/campaign.find_page", r -> json(page(campaigns(r.p("type"), false, r.p("ignoreIds")), r)));
		routes.put("rest/public/campaign.get_detail", r -> campaignDetail(r));
		routes.put("rest/public/campaign.page", r -> campaignPage(r.arg));
		routes.put("rest/public/campaign.get_organization_info", r -> {
			JsonObject c = find("campaigns", r.arg);
			return html(s(c, "organizationName"), s(c, "organizationInfo"));
		});
		// collections
		routes.put("rest/collect.add", r -> addCollect(r));
		routes.put("rest/collect.cancel", r -> cancelCollect(r));
		routes.put("rest/collect.find_by_uid", r -> listCollects(r));
		// orders and payment
		routes.put("rest/registration.add", r -> addOrder(r));
		routes.put("rest/order.find_by_uid", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject o : orders) {
				if (owns(r, o)) {
					list.add(0, o);
				}
			}
			return json(list);
		});
		routes.put("rest/order.find_by_id", r -> {
			JsonObject o = order(r, r.arg).deepCopy();
			o.add("couponCodes", GSON.toJsonTree("unpaid".equals(s(o, "status")) ? usableTickets(r) : new ArrayList<JsonObject>()));
			return json(o);
		});
		routes.put("rest/payment.get.charge", r -> charge(r));
		routes.put("rest/order.pay_success", r -> paySuccess(r));
		// coupons and VIP groups
		routes.put("rest/coupon_flow.get.all", r -> json(userTickets(r, null)));
		routes.put("rest/coupon_flow.delete", r -> text(String.valueOf(tickets.removeIf(t -> owns(r, t) && r.arg.equals(s(t, "distributeId"))))));
		routes.put("rest/coupon_flow.get.by_group", r -> json(group(r, find("groups", r.arg))));
		routes.put("rest/user_group.get", r -> {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement g : r.user.getAsJsonArray("groups")) {
				list.add(group(r, find("groups", g.getAsString())));
			}
			return json(list);
		});
		routes.put("rest/user_group.policy.match", r -> matchPolicy(r));
		// insurance
		routes.put("rest/file/upload", r -> upload(r));
		routes.put("rest/insurance.add.policy", r -> addPolicy(r));
		routes.put("rest/insurance.list.policy", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject p : policies) {
				if (owns(r, p)) {
					list.add(p);
				}
			}
			return json(list);
		});
		routes.put("rest/insurance.get.policy_part", r -> {
			JsonObject p = policy(r, r.arg);
			check(!"".equals(s(p, "insuredStatus")), 400, "保单审核中");
			return json(map("policy", p, "contentUrl", "insurance_policy.content/" + r.arg, "areaUrl", "insurance_policy.area/" + r.arg));
		});
		routes.put("rest/insurance_policy.content", r -> html("保障内容", s(find("products", s(policy(r, r.arg), "productId")), "content")));
		routes.put("rest/insurance_policy.area", r -> html("保障范围", s(find("products", s(policy(r, r.arg), "productId")), "area")));
		routes.put("rest/insurance_product.find_insurance_materials", r -> materials(r));
		routes.put("rest/insurance_product.terms", r -> html("理赔条款", s(find("products", r.arg), "terms")));
		routes.put("rest/insurance_claim.save", r -> saveClaim(r));
		// questionnaires
		routes.put("rest/questionnaire.list.questionnaire", r -> {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement q : data.getAsJsonArray("questionnaires")) {
				list.add(map("id", s(q.getAsJsonObject(), "id"), "title", s(q.getAsJsonObject(), "title")));
			}
			return json(list);
		});
		routes.put("rest/questionnaire", r -> questionnaire(r));
		routes.put("rest/question/random", r -> quiz(r));
		routes.put("rest/questionnaire.list.user_questionnaire", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject res : results) {
				if (owns(r, res)) {
					list.add(0, res);
				}
			}
			return json(list);
		});
		routes.put("rest/questionnaire.get.user_suggestion", r -> {
			for (JsonObject res : results) {
				if (owns(r, res) && r.arg.equals(s(res, "id"))) {
					return html(s(res.getAsJsonObject("questionnaire"), "title"), "<p>得分" + s(res, "score") + "</p><p>" + s(res, "suggestion") + "</p>");
				}
			}
			throw new Fail(404, "结果不存在");
		});
		// WeChat
		routes.put("wx:sns/oauth2/access_token", r -> wxToken(r));
		routes.put("wx:sns/userinfo", r -> {
			String openid = wxTokens.get(r.p("access_token"));
			if (openid == null || !openid.equals(r.p("openid"))) {
				return json(map("errcode", 42001, "errmsg", "access_token expired"));
			}
			return json(map("openid", openid, "nickname", "微信用户" + openid.substring(1, 5), "sex", 1,
					"headimgurl", FILES + "img/wx-" + openid + ".png", "unionid", "u" + openid));
		});
	}

	// ---- transport

	private void handle(HttpExchange ex) throws IOException {
		Req r = new Req();
		Resp resp;
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			r.host = host == null ? "api.example" : host.replaceAll(":\\d+$", "");
			r.method = ex.getRequestMethod();
			r.path = uri.getPath().replaceFirst("^/", "");
			String query = uri.getRawQuery();
			parse(query, r.query);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			String shown;
			if (type.startsWith("multipart/")) {
				multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
				Map<String, String> parts = new LinkedHashMap<String, String>(r.form);
				r.files.forEach((name, bytes) -> parts.put("file:" + name, bytes.length + " bytes"));
				shown = parts.toString();
			} else if (type.contains("json")) {
				shown = new String(body, UTF_8);
				r.json = JsonParser.parseString(shown).getAsJsonObject();
			} else {
				parse(new String(body, UTF_8), r.form);
				shown = r.form.toString();
			}
			requests.add(r.method + " " + r.host + "/" + r.path + (query == null ? "" : "?" + query)
					+ (body.length == 0 ? "" : " " + shown));
			synchronized (this) {
				resp = dispatch(r);
			}
		} catch (Fail f) {
			resp = fail(f.status, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			resp = fail(500, String.valueOf(e));
		}
		byte[] body = resp.body;
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (resp.status / 100 == 2 && accept != null && accept.contains("gzip") && !"files.example".equals(r.host)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
				gz.write(body);
			}
			body = out.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", resp.type);
		resp.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
		ex.sendResponseHeaders(resp.status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	private Resp dispatch(Req r) throws Exception {
		if ("files.example".equals(r.host)) {
			return file(r.path);
		}
		String path = ("api.weixin.qq.com".equals(r.host) ? "wx:" : "") + r.path;
		Route route = routes.get(path);
		int slash = path.lastIndexOf('/');
		if (route == null && slash > 0) {
			route = routes.get(path.substring(0, slash));
			r.arg = path.substring(slash + 1);
		}
		check(route != null, 404, "not found: " + r.path);
		String token = r.query.get("access_token");
		// Access tokens are looked up with no expiry check, so a token stays valid for the life of
		// this server. The token answer still reports expires_in 43199, and under OAuth 2.0 a
		// server may reject a token once that many seconds have passed.
		r.user = token == null || path.startsWith("wx:") ? null : users.get(tokens.get(token));
		if (path.startsWith("rest/") && !path.startsWith("rest/public/") && r.user == null) {
			Resp resp = new Resp(401, "application/json;charset=UTF-8",
					("{\"error\":\"invalid_token\",\"error_description\":\"Invalid access token: " + token + "\"}").getBytes(UTF_8));
			resp.headers.put("WWW-Authenticate", "Bearer error=\"invalid_token\"");
			return resp;
		}
		return route.run(r);
	}

	/** Parses a query or form string. */
	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
	}

	private static void multipart(Req r, byte[] body, String boundary) {
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8);
			byte[] content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO_8859_1);
			String file = attr(head, "filename");
			if (file != null) {
				r.files.put(file, content);
			} else if (attr(head, "name") != null) {
				r.form.put(attr(head, "name"), new String(content, UTF_8));
			}
		}
	}

	private static String attr(String head, String name) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private Resp file(String path) throws IOException {
		if (files.containsKey(path)) {
			return new Resp(200, path.endsWith(".png") ? "image/png" : "image/jpeg", files.get(path));
		}
		if (path.equals(s(data, "apk"))) {
			// The served archive holds only README.txt, with no AndroidManifest.xml and no
			// signature. Android's package installer would refuse it, unlike a real APK, so an
			// update flow that downloads it gets a file that opens only as a zip.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("README.txt"));
				zip.write("Stand-in APK served by the backend stand-in.".getBytes(UTF_8));
			}
			return new Resp(200, "application/vnd.android.package-archive", out.toByteArray());
		}
		check(path.startsWith("img/") && path.endsWith(".png"), 404, "not found: " + path);
		return new Resp(200, "image/png", png(COLOURS[Math.floorMod(path.hashCode(), COLOURS.length)]));
	}

	/** A 120x80 PNG of one colour. */
	private static byte[] png(int rgb) throws IOException {
		int w = 120, h = 80;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + w * 3);
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] b) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1));
		crc.update(b);
		out.write(ByteBuffer.allocate(4).putInt(b.length).array());
		out.write(type.getBytes(ISO_8859_1));
		out.write(b);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- answers

	private static Resp json(Object o) {
		return new Resp(200, "application/json;charset=UTF-8", GSON.toJson(o).getBytes(UTF_8));
	}

	private static Resp text(String s) {
		return new Resp(200, "text/plain;charset=UTF-8", s.getBytes(UTF_8));
	}

	private static Resp fail(int status, String message) {
		Resp r = json(map("message", message));
		r.status = status;
		return r;
	}

	private static Resp html(String title, String body) {
		return new Resp(200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>").getBytes(UTF_8));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static void check(boolean ok, int status, String message) {
		if (!ok) {
			throw new Fail(status, message);
		}
	}

	private static String s(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
	}

	private static int i(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsInt() : 0;
	}

	private static JsonArray arr(JsonElement e) {
		return e == null ? new JsonArray() : e.getAsJsonArray();
	}

	private static boolean is(JsonObject o, String key) {
		return o.has(key) && o.get(key).getAsBoolean();
	}

	private static String blank(String s) {
		return s == null ? "" : s.trim();
	}

	private String id() {
		return String.valueOf(nextId++);
	}

	private String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	private JsonObject find(String list, String id) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		throw new Fail(404, "不存在: " + id);
	}

	private static boolean owns(Req r, JsonObject o) {
		return s(r.user, "mobilePhone").equals(s(o, "owner"));
	}

	private String configValue(String key) {
		for (JsonElement e : data.getAsJsonArray("config")) {
			if (key.equals(s(e.getAsJsonObject(), "key"))) {
				return s(e.getAsJsonObject(), "value");
			}
		}
		return null;
	}

	/** Page targPage (from 1) of a list, pageSize items each. */
	private List<JsonObject> page(List<JsonObject> list, Req r) {
		int size = i(data, "pageSize");
		int from = (Integer.parseInt(r.p("targPage") == null ? "1" : r.p("targPage")) - 1) * size;
		return from >= list.size() || from < 0 ? new ArrayList<JsonObject>() : list.subList(from, Math.min(list.size(), from + size));
	}

	// ---- accounts

	private Resp token(Req r) {
		JsonObject client = data.getAsJsonObject("client");
		if (!s(client, "id").equals(r.p("client_id")) || !s(client, "secret").equals(r.p("client_secret"))) {
			return oauthError(401, "invalid_client", "Bad client credentials");
		}
		String phone, refresh;
		if ("password".equals(r.p("grant_type"))) {
			JsonObject u = users.get(r.form.get("username"));
			String password = decrypt(r.form.get("password"));
			if (u == null || !s(u, "password").equals(password)) {
				return oauthError(400, "invalid_grant", "Bad credentials");
			}
			phone = s(u, "mobilePhone");
			refresh = newToken();
			refreshTokens.put(refresh, phone);
		} else if ("refresh_token".equals(r.p("grant_type"))) {
			refresh = r.p("refresh_token");
			phone = refreshTokens.get(refresh);
			if (phone == null) {
				return oauthError(400, "invalid_grant", "Invalid refresh token: " + refresh);
			}
		} else {
			return oauthError(400, "unsupported_grant_type", "Unsupported grant type: " + r.p("grant_type"));
		}
		String access = newToken();
		tokens.put(access, phone);
		return json(map("access_token", access, "token_type", "bearer", "refresh_token", refresh,
				"expires_in", 43199, "scope", "read write"));
	}

	private static Resp oauthError(int status, String error, String description) {
		Resp r = json(map("error", error, "error_description", description));
		r.status = status;
		return r;
	}

	/**
	 * Decrypts a login password: Base64 (spaces read as '+', line breaks ignored) of an RSA PKCS#1
	 * ciphertext that went through BigInteger.toByteArray(), so it is sign-extended (or cut) back
	 * to the modulus length first. Null when it cannot be decrypted.
	 */
	private static String decrypt(String value) {
		try {
			byte[] c = Base64.getMimeDecoder().decode(value.replace(' ', '+').replace('-', '+').replace('_', '/'));
			int k = (((RSAPublicKey) keys.getPublic()).getModulus().bitLength() + 7) / 8;
			byte[] n = new byte[k];
			if (c.length >= k) {
				System.arraycopy(c, c.length - k, n, 0, k);
			} else {
				Arrays.fill(n, 0, k - c.length, c.length > 0 && c[0] < 0 ? (byte) -1 : 0);
				System.arraycopy(c, 0, n, k - c.length, c.length);
			}
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			return new String(cipher.doFinal(n), UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** registered / unregistered; with an openId: binded / unbinded / otherBinded / unregistered. */
	private String checkPhone(String phone, String openId) {
		JsonObject u = users.get(blank(phone));
		if (openId == null || openId.isEmpty()) {
			return u == null ? "false" : "true";
		}
		if (u != null && openId.equals(s(u, "openId"))) {
			return "binded";
		}
		if (userByOpenId(openId) != null || s(u, "openId") != null) {
			return "otherBinded";
		}
		return u == null ? "unregistered" : "unbinded";
	}

	private JsonObject userByOpenId(String openId) {
		for (JsonObject u : users.values()) {
			if (openId.equals(s(u, "openId"))) {
				return u;
			}
		}
		return null;
	}

	private Resp sendSms(String phone) {
		check(phone != null && phone.matches("1\\d{10}"), 400, "手机号格式错误");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		// Unlike an SMS gateway, this sends no text message. The code is only printed to standard
		// output and kept in smsCodes, and a test reads it back through smsCode.
		System.out.println("[BackendServer] SMS to " + phone + ": 您的验证码是" + code);
		return text("true");
	}

	private Resp verifyCaptcha(Req r) {
		String phone = blank(r.p("mobilePhone"));
		check(smsCodes.containsKey(phone), 400, "请先获取验证码");
		check(smsCodes.get(phone).equals(blank(r.p("captcha"))), 400, "验证码错误");
		verified.add(phone);
		return text("true");
	}

	private Resp registerFast(Req r) {
		String phone = blank(r.p("mobilePhone"));
		check(verified.contains(phone), 400, "请先验证手机号");
		check(!users.containsKey(phone), 400, "该手机号已注册");
		check(!blank(r.p("password")).isEmpty(), 400, "密码不能为空");
		users.put(phone, newUser(phone, r.p("password")));
		verified.remove(phone);
		return text("true");
	}

	private static JsonObject newUser(String phone, String password) {
		JsonObject u = new JsonObject();
		u.addProperty("mobilePhone", phone);
		u.addProperty("password", password);
		u.add("groups", new JsonArray());
		return u;
	}

	/** Registers a phone for a WeChat user, or binds the WeChat account to the phone's user. */
	private Resp registerDetail(Req r) {
		String phone = blank(r.p("mobilePhone")), openId = blank(r.p("openId"));
		check(verified.contains(phone), 400, "请先验证手机号");
		check(!openId.isEmpty(), 400, "openId不能为空");
		check(!blank(r.p("password")).isEmpty(), 400, "密码不能为空");
		JsonObject bound = userByOpenId(openId), u = users.get(phone);
		check(bound == null || bound == u, 400, "该微信已绑定其他手机号");
		check(u == null || s(u, "openId") == null || openId.equals(s(u, "openId")), 400, "该手机号已绑定其他微信");
		if (u == null) {
			u = newUser(phone, r.p("password"));
			users.put(phone, u);
		}
		u.addProperty("password", r.p("password"));
		u.addProperty("openId", openId);
		u.addProperty("nickname", r.p("nickname"));
		u.addProperty("icon", r.p("icon"));
		u.addProperty("source", r.p("source"));
		verified.remove(phone);
		return text("true");
	}

	private Resp resetPassword(Req r) {
		String phone = blank(r.p("mobilePhone"));
		check(verified.contains(phone), 400, "请先验证手机号");
		check(users.containsKey(phone), 400, "该手机号未注册");
		check(!blank(r.p("password")).isEmpty(), 400, "密码不能为空");
		users.get(phone).addProperty("password", r.p("password"));
		verified.remove(phone);
		return text("true");
	}

	/** 200 with the bound phone number, or 404 when no user has that open id. */
	private Resp checkOpenId(String openId) {
		JsonObject u = openId == null ? null : userByOpenId(openId);
		check(u != null, 404, "该微信未绑定手机号");
		return text(s(u, "mobilePhone"));
	}

	private Resp modifyPassword(Req r) {
		check(s(r.user, "password").equals(r.p("oldPassword")), 400, "当前密码错误");
		check(!blank(r.p("newPassword")).isEmpty(), 400, "新密码不能为空");
		r.user.addProperty("password", r.p("newPassword"));
		return text("true");
	}

	private Resp addLog(Req r) {
		JsonObject log = new JsonObject();
		for (String k : new String[] {"app", "equip", "type", "info"}) {
			log.addProperty(k, r.p(k));
		}
		log.addProperty("time", LocalDateTime.now().toString());
		System.out.println("[BackendServer] app log " + log);
		return json(map("status", "ok"));
	}

	// ---- encyclopedia and campaigns

	private List<JsonObject> articles(String cid, String keyword, boolean recommended) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("articles")) {
			JsonObject a = e.getAsJsonObject();
			if ((cid == null || cid.equals(s(a, "cid"))) && (!recommended || is(a, "recommended"))
					&& (keyword == null || s(a, "title").contains(keyword) || s(a, "summary").contains(keyword))) {
				JsonObject v = a.deepCopy();
				v.remove("content");
				list.add(v);
			}
		}
		return list;
	}

	private Resp article(Req r) {
		JsonObject a = find("articles", r.arg);
		Map<String, Object> m = map("pageUrl", "public/baike.get_article_by_id/" + r.arg, "title", s(a, "title"),
				"summary", s(a, "summary"), "picture", s(a, "picture"));
		if (r.user != null) {
			m.put("favorited", collected(r, r.arg));
		}
		return json(m);
	}

	private Resp articlePage(String id) {
		JsonObject a = find("articles", id);
		return html(s(a, "title"), "<img src=\"" + FILES + s(a, "picture") + "\" width=\"100%\"><p>" + s(a, "summary")
				+ "</p>" + s(a, "content"));
	}

	private List<JsonObject> campaigns(String type, boolean recommended, String ignoreIds) {
		List<String> ignore = Arrays.asList(blank(ignoreIds).split(","));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("campaigns")) {
			JsonObject c = e.getAsJsonObject();
			if ((type == null || type.equals(s(c, "type"))) && (!recommended || is(c, "recommended")) && !ignore.contains(s(c, "id"))) {
				list.add(action(c));
			}
		}
		return list;
	}

	/** A campaign as the app reads it; quantity is the number of places left. */
	private static JsonObject action(JsonObject c) {
		JsonObject v = c.deepCopy();
		v.remove("content");
		v.remove("organizationInfo");
		v.addProperty("quantity", Math.max(0, i(c, "maxPeopleNum") - i(c, "signUpNum")));
		return v;
	}

	private Resp campaignDetail(Req r) {
		JsonObject v = action(find("campaigns", r.arg));
		v.addProperty("pageUrl", "public/campaign.page/" + r.arg);
		if (r.user != null) {
			v.addProperty("favorited", collected(r, r.arg));
		}
		return json(v);
	}

	private Resp campaignPage(String id) {
		JsonObject c = find("campaigns", id);
		return html(s(c, "title"), "<img src=\"" + FILES + s(c, "coverImage") + "\" width=\"100%\"><p>" + s(c, "summary")
				+ "</p>" + s(c, "content") + "<p>主办方:<a href=\"javascript:rgg.showDialog('public/campaign.get_organization_info/"
				+ id + "')\">" + s(c, "organizationName") + "</a></p>");
	}

	// ---- collections

	private boolean collected(Req r, String fid) {
		for (JsonObject c : collects) {
			if (owns(r, c) && fid.equals(s(c, "fid"))) {
				return true;
			}
		}
		return false;
	}

	private Resp addCollect(Req r) {
		String fid = blank(r.p("fid")), type = blank(r.p("type"));
		if (!type.equals("baike") && !type.equals("huodong")) {
			return json(map("status", "fail", "message", "收藏类型错误"));
		}
		find(type.equals("baike") ? "articles" : "campaigns", fid);
		if (collected(r, fid)) {
			return json(map("status", "fail", "message", "已收藏"));
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", id());
		c.addProperty("owner", s(r.user, "mobilePhone"));
		c.addProperty("type", type);
		c.addProperty("fid", fid);
		collects.add(c);
		return json(map("status", "ok"));
	}

	private Resp cancelCollect(Req r) {
		if (!collects.removeIf(c -> owns(r, c) && r.arg.equals(s(c, "fid")))) {
			return json(map("status", "fail", "message", "未收藏"));
		}
		return json(map("status", "ok"));
	}

	private Resp listCollects(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : collects) {
			if (owns(r, c)) {
				JsonObject v = c.deepCopy();
				// for a campaign, quantity here is the number signed up (the app compares it with maxPeopleNum)
				JsonObject target = "baike".equals(s(c, "type")) ? find("articles", s(c, "fid")) : find("campaigns", s(c, "fid"));
				if (target.has("signUpNum")) {
					v.add("quantity", target.get("signUpNum"));
				}
				for (String k : new String[] {"title", "summary", "picture", "coverImage", "maxPeopleNum", "needSignUp"}) {
					if (target.has(k)) {
						v.add(k, target.get(k));
					}
				}
				list.add(0, v);
			}
		}
		return json(list);
	}

	// ---- orders, payment, coupons, groups

	private Resp addOrder(Req r) {
		JsonObject c = find("campaigns", r.p("cid"));
		check(is(c, "needSignUp") && !is(c, "overdue"), 400, "该活动不能报名");
		int quantity = Integer.parseInt(blank(r.p("quantity")));
		check(quantity > 0 && quantity <= i(c, "maxPeopleNum") - i(c, "signUpNum"), 400, "报名人数超出剩余名额");
		check(!blank(r.p("uname")).isEmpty() && !blank(r.p("telephone")).isEmpty(), 400, "联系人信息不完整");
		c.addProperty("signUpNum", i(c, "signUpNum") + quantity);
		JsonObject o = new JsonObject();
		String id = id();
		o.addProperty("id", id);
		o.addProperty("orderNo", "NO" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + id);
		o.addProperty("owner", s(r.user, "mobilePhone"));
		o.addProperty("cid", s(c, "id"));
		o.addProperty("uname", r.p("uname"));
		o.addProperty("telephone", r.p("telephone"));
		o.addProperty("quantity", quantity);
		o.addProperty("price", c.get("price").getAsDouble());
		o.addProperty("status", c.get("price").getAsDouble() == 0 ? "nopaid" : "unpaid");
		o.addProperty("createTime", now());
		o.addProperty("payTime", "");
		o.addProperty("hdTitle", s(c, "title"));
		o.addProperty("hdSummary", s(c, "summary"));
		o.addProperty("hdCoverImage", s(c, "coverImage"));
		o.addProperty("pageUrl", "public/campaign.page/" + s(c, "id"));
		orders.add(o);
		return text(id);
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private JsonObject order(Req r, String id) {
		for (JsonObject o : orders) {
			if (owns(r, o) && s(o, "id").equals(id)) {
				return o;
			}
		}
		throw new Fail(404, "订单不存在");
	}

	/** The caller's coupons picked for an unpaid order: each must be usable, each pays one person. */
	private List<JsonObject> pickTickets(Req r, JsonObject order, String ids) {
		check("unpaid".equals(s(order, "status")), 400, "订单不是待支付状态");
		List<JsonObject> picked = new ArrayList<JsonObject>();
		List<JsonObject> usable = usableTickets(r);
		for (String id : blank(ids).split(",")) {
			if (!id.isEmpty()) {
				JsonObject t = null;
				for (JsonObject u : usable) {
					t = s(u, "distributeId").equals(id) ? u : t;
				}
				check(t != null && !picked.contains(t), 400, "优惠券不可用: " + id);
				picked.add(t);
			}
		}
		check(picked.size() <= i(order, "quantity"), 400, "优惠券数量超过报名人数");
		return picked;
	}

	/** Makes the charge for what the coupons leave to pay (id, channel, order number, amount); the order stays unpaid. */
	private Resp charge(Req r) {
		JsonObject q = r.json;
		JsonObject order = order(r, s(q, "orderId"));
		List<JsonObject> picked = pickTickets(r, order, s(q, "couponIds"));
		int amount = (int) Math.round(order.get("price").getAsDouble() * (i(order, "quantity") - picked.size()) * 100);
		String channel = s(q, "channel");
		check(Arrays.asList("wx", "alipay", "upmp", "bfb", "jdpay_wap").contains(channel), 400, "不支持的支付渠道");
		check(amount > 0 && amount == i(q, "amount"), 400, "支付金额错误,应为" + amount);
		return json(map("id", "ch_" + newToken(), "channel", channel, "order_no", s(order, "orderNo"), "amount", amount));
	}

	private Resp paySuccess(Req r) {
		JsonObject order = order(r, r.p("orderId"));
		List<JsonObject> picked = pickTickets(r, order, r.p("couponCodes"));
		check(order.get("price").getAsDouble() * (i(order, "quantity") - picked.size()) == 0, 400, "优惠券不足以支付订单");
		for (JsonObject t : picked) {
			for (JsonObject stored : tickets) {
				if (s(stored, "distributeId").equals(s(t, "distributeId"))) {
					stored.addProperty("useStatus", "used");
				}
			}
		}
		order.addProperty("status", "paid");
		order.addProperty("payTime", now());
		return json(map("status", "ok", "orderId", s(order, "id")));
	}

	private JsonObject issue(String owner, String groupId, JsonObject template) {
		JsonObject t = template.deepCopy();
		LocalDate begin = LocalDate.now().plusDays(i(template, "startInDays"));
		t.addProperty("distributeId", id());
		t.addProperty("owner", owner);
		t.addProperty("groupId", groupId);
		t.addProperty("useBeginTime", begin.toString());
		t.addProperty("useEndTime", begin.plusDays(i(template, "validDays")).toString());
		if (!t.has("useStatus")) {
			t.addProperty("useStatus", "unused");
		}
		tickets.add(t);
		return t;
	}

	/** The caller's coupons (of one group, or all), with status and days left as of today. */
	private List<JsonObject> userTickets(Req r, String groupId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		LocalDate today = LocalDate.now();
		for (JsonObject t : tickets) {
			if (owns(r, t) && (groupId == null || groupId.equals(s(t, "groupId")))) {
				JsonObject v = t.deepCopy();
				LocalDate begin = LocalDate.parse(s(t, "useBeginTime")), end = LocalDate.parse(s(t, "useEndTime"));
				if ("unused".equals(s(t, "useStatus")) && today.isAfter(end)) {
					v.addProperty("useStatus", "overdue");
				}
				v.addProperty("intervalDays", today.isBefore(begin) ? -1 : (int) Math.max(0, ChronoUnit.DAYS.between(today, end)));
				list.add(v);
			}
		}
		return list;
	}

	private List<JsonObject> usableTickets(Req r) {
		List<JsonObject> list = userTickets(r, null);
		list.removeIf(t -> !"unused".equals(s(t, "useStatus")) || i(t, "intervalDays") < 0);
		return list;
	}

	private Map<String, Object> group(Req r, JsonObject g) {
		return map("id", s(g, "id"), "name", s(g, "name"), "description", s(g, "description"),
				"couponFlows", userTickets(r, s(g, "id")));
	}

	private Resp matchPolicy(Req r) {
		String no = blank(r.p("policyNo"));
		JsonObject match = null;
		for (JsonElement e : data.getAsJsonArray("policyNumbers")) {
			match = no.equals(s(e.getAsJsonObject(), "policyNo")) ? e.getAsJsonObject() : match;
		}
		if (match == null) {
			return json(map("result", "fail"));
		}
		if (!usedPolicyNos.add(no)) {
			return json(map("result", "used"));
		}
		JsonObject g = find("groups", s(match, "groupId"));
		JsonArray groups = r.user.getAsJsonArray("groups");
		if (!groups.contains(g.get("id"))) {
			groups.add(s(g, "id"));
		}
		int count = 0;
		for (JsonElement c : arr(g.get("coupons"))) {
			issue(s(r.user, "mobilePhone"), s(g, "id"), c.getAsJsonObject());
			count++;
		}
		return json(map("result", "success", "count", count, "group", map("id", s(g, "id"), "name", s(g, "name"),
				"description", s(g, "description"))));
	}

	// ---- insurance

	/** Stores each uploaded file; answers the stored names, comma separated, as plain text. */
	private Resp upload(Req r) {
		check(!r.files.isEmpty(), 400, "没有上传文件");
		List<String> names = new ArrayList<String>();
		r.files.forEach((name, bytes) -> {
			String stored = "upload/" + id() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
			files.put(stored, bytes);
			names.add(stored);
		});
		return text(String.join(",", names));
	}

	private Resp addPolicy(Req r) {
		List<String> pictures = Arrays.asList(blank(r.p("pictureList")).split(","));
		for (String p : pictures) {
			check(files.containsKey(p), 400, "图片不存在: " + p);
		}
		JsonObject p = new JsonObject();
		p.addProperty("id", id());
		p.addProperty("owner", s(r.user, "mobilePhone"));
		p.addProperty("polCode", "");
		p.addProperty("insuredStatus", "");
		p.add("pictures", GSON.toJsonTree(pictures));
		policies.add(p);
		return text("true");
	}

	private JsonObject policy(Req r, String id) {
		for (JsonObject p : policies) {
			if (owns(r, p) && s(p, "id").equals(id)) {
				return p;
			}
		}
		throw new Fail(404, "保单不存在");
	}

	private Resp materials(Req r) {
		JsonObject p = policy(r, r.arg);
		JsonObject product = find("products", s(p, "productId"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : product.getAsJsonArray("materials")) {
			JsonObject m = e.getAsJsonObject().deepCopy();
			String status = claims.get(r.arg + "/" + s(m, "bmId"));
			if (status != null) {
				m.addProperty("status", status);
			}
			list.add(m);
		}
		return json(map("pageUrl", "insurance_product.terms/" + s(product, "id"), "materials", list));
	}

	private Resp saveClaim(Req r) {
		JsonObject p = policy(r, r.p("ipId"));
		check("有效中".equals(s(p, "insuredStatus")), 400, "该保单不能进行理赔");
		boolean known = false;
		for (JsonElement e : find("products", s(p, "productId")).getAsJsonArray("materials")) {
			known |= s(e.getAsJsonObject(), "bmId").equals(r.p("bmId"));
		}
		check(known, 400, "理赔材料不存在");
		check(files.containsKey(blank(r.p("filePath"))), 400, "文件不存在");
		String key = s(p, "id") + "/" + r.p("bmId");
		check(!"upload_success".equals(claims.get(key)) && !"check_pass".equals(claims.get(key)), 400, "材料已提交");
		claims.put(key, "upload_success");
		return text("true");
	}

	// ---- questionnaires and quiz

	/** GET: the questionnaire form. POST with answers q0..qN: records the result and shows it. */
	private Resp questionnaire(Req r) {
		JsonObject q = find("questionnaires", r.arg);
		JsonArray questions = q.getAsJsonArray("questions");
		if (r.p("q0") != null) {
			int score = 0;
			for (int n = 0; n < questions.size(); n++) {
				check(r.p("q" + n) != null, 400, "请回答全部问题");
				JsonArray options = questions.get(n).getAsJsonObject().getAsJsonArray("options");
				score += i(options.get(Integer.parseInt(r.p("q" + n))).getAsJsonObject(), "score");
			}
			String suggestion = "";
			for (JsonElement e : q.getAsJsonArray("suggestions")) {
				if (suggestion.isEmpty() && score <= i(e.getAsJsonObject(), "max")) {
					suggestion = s(e.getAsJsonObject(), "text");
				}
			}
			JsonObject res = new JsonObject();
			res.addProperty("id", id());
			res.addProperty("owner", s(r.user, "mobilePhone"));
			res.add("questionnaire", GSON.toJsonTree(map("id", s(q, "id"), "title", s(q, "title"))));
			res.addProperty("score", score);
			res.addProperty("suggestion", suggestion);
			res.addProperty("createTime", now());
			results.add(res);
			String message = "得分" + score + ":" + suggestion;
			return html(s(q, "title"), "<p>" + message + "</p><script>window.rgg && rgg.alert('" + message + "');</script>");
		}
		StringBuilder b = new StringBuilder("<form method=\"post\">");
		for (int n = 0; n < questions.size(); n++) {
			JsonObject question = questions.get(n).getAsJsonObject();
			b.append("<p>").append(n + 1).append(". ").append(s(question, "text")).append("</p>");
			JsonArray options = question.getAsJsonArray("options");
			for (int o = 0; o < options.size(); o++) {
				b.append("<label><input type=\"radio\" name=\"q").append(n).append("\" value=\"").append(o).append("\">")
						.append(s(options.get(o).getAsJsonObject(), "text")).append("</label><br>");
			}
		}
		return html(s(q, "title"), b.append("<p><input type=\"submit\" value=\"提交\"></p></form>").toString());
	}

	/** GET: a random question. POST with qid and answer: says whether it was right. */
	private Resp quiz(Req r) {
		JsonArray quiz = data.getAsJsonArray("quiz");
		String again = "<p><button onclick=\"rgg.showDialog()\">再来一题</button></p>";
		if (r.p("qid") != null) {
			JsonObject q = find("quiz", r.p("qid"));
			boolean right = String.valueOf(i(q, "answer")).equals(r.p("answer"));
			String message = (right ? "回答正确!" : "回答错误。") + s(q, "explain");
			return html("健康游戏", "<p>" + message + "</p><script>window.rgg && rgg.alert('" + message + "');</script>" + again);
		}
		JsonObject q = quiz.get(random.nextInt(quiz.size())).getAsJsonObject();
		StringBuilder b = new StringBuilder("<form method=\"post\"><input type=\"hidden\" name=\"qid\" value=\"" + s(q, "id")
				+ "\"><p>" + s(q, "question") + "</p>");
		JsonArray options = q.getAsJsonArray("options");
		for (int o = 0; o < options.size(); o++) {
			b.append("<label><input type=\"radio\" name=\"answer\" value=\"").append(o).append("\">")
					.append(options.get(o).getAsString()).append("</label><br>");
		}
		return html("健康游戏", b.append("<p><input type=\"submit\" value=\"提交\"></p></form>").toString());
	}

	// ---- WeChat

	/** Turns an authorisation code of the WeChat stand-in's form (32 hex characters) into an access token for the data file's one WeChat user. */
	private Resp wxToken(Req r) throws Exception {
		JsonObject wx = data.getAsJsonObject("weixin");
		if (!s(wx, "appid").equals(r.p("appid")) || !s(wx, "secret").equals(r.p("secret"))) {
			return json(map("errcode", 40013, "errmsg", "invalid appid"));
		}
		String code = blank(r.p("code"));
		if (!code.matches("[0-9a-f]{32}") || !"authorization_code".equals(r.p("grant_type"))) {
			return json(map("errcode", 40029, "errmsg", "invalid code"));
		}
		String openid = s(wx, "openid"), token = newToken();
		// WeChat's access_token endpoint accepts an authorisation code only once and only for a
		// short time. Here, any code of 32 lowercase hex characters is accepted as often as it is
		// sent, and every code maps to the single openid of the data file.
		wxTokens.put(token, openid);
		return json(map("access_token", token, "expires_in", 7200, "refresh_token", newToken(), "openid", openid,
				"scope", "snsapi_userinfo", "unionid", "u" + openid));
	}
}
