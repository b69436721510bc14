/*
 * BackendServer: a replacement of the app's backend for tests and local runs. It stands in for
 * the original data server, which cannot be had, and answers the calls the app makes (see
 * "Backend protocol" in ../shared/DESIGN.md) from a data file (stubs/server/data.json):
 * GET or POST /app/data with the field "method" answers JSON (or an HTML page with isPage=1),
 * /app/image?path=P answers a file of stubs/server/images, /app/apk?name=N the apk that
 * queryVerConfiguration names, /app/score the rating page. Users, bookings and feedback are kept
 * in memory, starting from the data file's users. Run alone: main, on port 18360.
 */
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

	private static final String JSON_TYPE = "application/json; charset=utf-8";
	private static final String HTML_TYPE = "text/html; charset=utf-8";
	private static final Path SERVER_DIR = Path.of("stubs", "server");
	private static final Path IMAGE_DIR = SERVER_DIR.resolve("images");

	private final JSONObject data;
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final List<JSONObject> bookings = new ArrayList<JSONObject>();
	private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	private int lastUserId;
	private int lastBookingId;
	private HttpServer server;
	private ExecutorService executor;

	/** A refused call: its message is the msg of the answer. */
	private static class Refusal extends RuntimeException {
		Refusal(String msg) {
			super(msg);
		}
	}

	public BackendServer(JSONObject data) throws JSONException {
		this.data = data;
		for (JSONObject user : rows("users")) {
			users.add(new JSONObject(user.toString()));
			lastUserId = Math.max(lastUserId, Integer.parseInt(user.getString("id")));
		}
	}

	public static JSONObject loadData(Path path) throws JSONException {
		try {
			return new JSONObject(Files.readString(path, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws JSONException {
		BackendServer backend = new BackendServer(loadData(SERVER_DIR.resolve("data.json")));
		backend.start(18360);
		System.out.println("Backend replacement on http://localhost:18360/app/data (Ctrl-C stops it)");
	}

	public void start(int port) {
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/app/data", ex -> {
			try {
				handleData(ex);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
		server.createContext("/app/image", ex -> sendFile(ex, IMAGE_DIR, params(ex).get("path")));
		server.createContext("/app/apk", ex -> {
			String name = params(ex).get("name");
			sendFile(ex, SERVER_DIR, name != null && name.endsWith(".apk") ? name : null);
		});
		server.createContext("/app/score", ex -> {
			try {
				send(ex, 200, HTML_TYPE, page(data.getJSONObject("pages").getJSONObject("score")));
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
		server.createContext("/", ex -> send(ex, 404, HTML_TYPE, html("找不到页面", "没有这个地址：" + ex.getRequestURI())));
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The feedback kept so far, oldest first. */
	public synchronized List<JSONObject> feedbacks() {
		return new ArrayList<JSONObject>(feedbacks);
	}

	// ---- HTTP ----

	private void handleData(HttpExchange ex) throws IOException, JSONException {
		Map<String, String> p = params(ex);
		boolean isPage = "1".equals(val(p, "isPage"));
		try {
			Object answer = answer(val(p, "method"), p, isPage);
			if (answer instanceof String) {
				send(ex, 200, HTML_TYPE, (String) answer);
			} else {
				send(ex, 200, JSON_TYPE, answer.toString());
			}
		} catch (Refusal r) {
			if (isPage) {
				send(ex, 404, HTML_TYPE, html("出错了", r.getMessage()));
			} else {
				send(ex, 200, JSON_TYPE, new JSONObject().put("success", false).put("msg", r.getMessage()).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, JSON_TYPE, new JSONObject().put("success", false).put("msg", "服务器出错了，请稍后再试").toString());
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parseForm(String form, Map<String, String> p) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			String key = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void sendFile(HttpExchange ex, Path dir, String name) throws IOException {
		Path file = name == null ? null : dir.resolve(name).normalize();
		if (file == null || name.isEmpty() || !file.startsWith(dir) || !Files.isRegularFile(file)) {
			send(ex, 404, HTML_TYPE, html("找不到文件", "没有这个文件：" + name));
			return;
		}
		String fileName = file.getFileName().toString();
		String type = fileName.endsWith(".png") ? "image/png"
				: fileName.endsWith(".jpg") ? "image/jpeg"
				: fileName.endsWith(".apk") ? "application/vnd.android.package-archive"
				: "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file));
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- The methods ----

	/** The answer of a call: a JSONObject, or the HTML text of a page. */
	private synchronized Object answer(String method, Map<String, String> p, boolean isPage) throws JSONException {
		switch (method) {
		case "":
			throw new Refusal("缺少要调用的方法(method)");
		case "queryVerConfiguration":
			return ok(pick(data.getJSONObject("version"), "path", "versionCode", "name"), 1);
		case "queryAdvertisments":
			return list(p, rows("ads"), a -> is(p, "position", a),
					a -> pick(a, "title", "linkaddress", "description", "titleimg"));
		case "queryCompanyTypes":
			return list(p, rows("companyTypes"), t -> true, t -> pick(t, "id", "name"));
		case "queryCompanyList":
			return list(p, rows("companies"),
					c -> is(p, "typeId", c) && is(p, "cityId", c) && is(p, "areaId", c) && has(p, c.optString("name")),
					c -> pick(c, "id", "img", "aboutWe", "name"));
		case "queryCompanyInfo":
			return companyInfo(p);
		case "queryProductList":
			return list(p, rows("products"),
					pr -> is(p, "typeId", companyOf(pr)) && is(p, "cityId", companyOf(pr)) && has(p, pr.optString("name")),
					pr -> new JSONObject().put("productId", pr.optString("id")).put("logoimg", pr.optString("image"))
							.put("introduction", pr.optString("introduction")).put("productname", pr.optString("name")));
		case "queryStoreInfo":
			return storeInfo(p);
		case "queryArticleTypes":
			return list(p, rows("articleTypes"), t -> true,
					t -> new JSONObject().put("ac_id", t.optString("id")).put("ac_categoryName", t.optString("name")));
		case "queryArticleList":
			return list(p, rows("articles"), a -> is(p, "typeId", a) && is(p, "cityId", a) && has(p, a.optString("title")),
					a -> new JSONObject().put("a_id", a.optString("id")).put("a_title", a.optString("title"))
							.put("a_titleImagePath", a.optString("image")).put("a_pubdate", a.optString("pubdate")));
		case "queryArticleDetail":
			return articleDetail(p, isPage);
		case "queryProContactList":
			return list(p, rows("consultants"), c -> has(p, c.optString("name"), c.optString("company")),
					c -> new JSONObject().put("image", c.optString("image")).put("contactname", c.optString("name"))
							.put("companyname", c.optString("company")).put("mobile", c.optString("mobile")));
		case "queryJobList":
			return list(p, rows("jobs"), j -> is(p, "type", j) && has(p, j.optString("title"), j.optString("companyname")),
					j -> pick(j, "id", "companyname", "title", "phone", "education", "yearsOfworking"));
		case "queryJobInfoList":
			return ok(pick(find("jobs", required(p, "jobinfoId", "职位编号"), "职位"),
					"companyname", "title", "phone", "education", "yearsOfworking", "description"), 1);
		case "queryScoreAddress":
			return ok(new JSONObject().put("scoreaddress", data.getString("scoreAddress")), 1);
		case "aboutWe":
		case "customerCenter":
			JSONObject text = data.getJSONObject("pages").getJSONObject(method);
			return isPage ? page(text) : ok(pick(text, "title", "content"), 1);
		case "login":
			return login(p);
		case "register":
			return register(p);
		case "modifyCommonUserInfo":
			return modifyUser(p);
		case "feedbackinfo":
			return feedback(p);
		case "saveProductBuyInfo":
			return saveBooking(p);
		case "queryBuyinfoList":
			String memberId = required(p, "memberId", "会员编号");
			return list(p, bookings, b -> b.optString("memberId").equals(memberId),
					b -> new JSONObject().put("id", b.optString("id")).put("orderNo", b.optString("orderNo"))
							.put("name", b.optString("productname")).put("buynum", b.optInt("buynum"))
							.put("totalprice", b.get("totalprice")));
		case "queryBuyinfo":
			JSONObject booking = ownBooking(p, "不能查看其他会员的预订");
			return ok(new JSONArray().put(pick(booking, "orderNo", "productid", "productname", "price", "companyname",
					"buynum", "totalprice", "buyyername", "buyyermobile", "buyinfo")), 1);
		case "deleteBuyinfo":
			JSONObject cancelled = ownBooking(p, "不能取消其他会员的预订");
			bookings.remove(cancelled);
			return ok(pick(cancelled, "id", "orderNo"), 1);
		default:
			throw new Refusal("不支持的方法：" + method);
		}
	}

	private JSONObject companyInfo(Map<String, String> p) throws JSONException {
		JSONObject company = find("companies", required(p, "objectId", "商家编号"), "商家");
		JSONObject answer = pick(company, "name", "img", "aboutWe", "mobile", "address", "description", "lat", "lng");
		JSONArray images = new JSONArray();
		for (JSONObject image : rows(company.getJSONArray("images"))) {
			images.put(new JSONObject().put("desc", image.getString("desc")).put("imgpath", image.getString("path")));
		}
		answer.put("companyimgs", images);
		JSONObject products = list(p, rows("products"), pr -> pr.optString("companyId").equals(company.optString("id")),
				pr -> new JSONObject().put("id", pr.optString("id")).put("image", pr.optString("image"))
						.put("price", priceText(pr)).put("introduction", pr.optString("introduction"))
						.put("name", pr.optString("name")));
		answer.put("products", new JSONObject().put("amount", products.getInt("amount"))
				.put("productlist", products.getJSONArray("data")));
		return ok(answer, 1);
	}

	private JSONObject storeInfo(Map<String, String> p) throws JSONException {
		JSONObject product = find("products", required(p, "objectId", "产品编号"), "产品");
		JSONObject company = companyOf(product);
		JSONArray images = new JSONArray();
		for (JSONObject image : rows(product.getJSONArray("images"))) {
			images.put(new JSONObject().put("desc", image.getString("desc")).put("productimg", image.getString("path")));
		}
		return ok(new JSONObject().put("productname", product.getString("name"))
				.put("introduction", product.getString("introduction")).put("mobile", company.optString("mobile"))
				.put("companyname", company.optString("name")).put("price", priceText(product))
				.put("description", product.getString("description")).put("productimgs", images), 1);
	}

	private Object articleDetail(Map<String, String> p, boolean isPage) throws JSONException {
		JSONObject article = find("articles", required(p, "objectId", "文章编号"), "文章");
		if (isPage) {
			return html(article.getString("title"), "<p><small>" + esc(article.getString("pubdate")) + "</small></p>"
					+ "<img src=\"/app/image?path=" + esc(article.getString("image")) + "\">", article.getString("content"));
		}
		return ok(new JSONObject().put("a_id", article.getString("id")).put("a_title", article.getString("title"))
				.put("a_titleImagePath", article.getString("image")).put("a_pubdate", article.getString("pubdate"))
				.put("a_content", article.getString("content")), 1);
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		String username = required(p, "username", "用户名");
		String password = required(p, "password", "密码");
		for (JSONObject user : users) {
			if (user.optString("username").equals(username) && user.optString("password").equals(password)) {
				return ok(pick(user, "id", "username", "othername", "type"), 1);
			}
		}
		throw new Refusal("用户名或密码错误");
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		String username = required(p, "username", "用户名");
		String password = required(p, "password", "密码");
		checkNameFree(username, "");
		JSONObject user = new JSONObject().put("id", String.valueOf(++lastUserId)).put("username", username)
				.put("password", password).put("othername", "").put("type", "0");
		users.add(user);
		return ok(pick(user, "id", "username", "othername", "type"), 1);
	}

	private JSONObject modifyUser(Map<String, String> p) throws JSONException {
		JSONObject user = user(required(p, "id", "用户编号"));
		String username = required(p, "username", "用户名");
		String password = required(p, "password", "密码");
		checkNameFree(username, user.optString("id"));
		user.put("username", username).put("password", password);
		return ok(pick(user, "id", "username", "othername", "type"), 1);
	}

	private JSONObject feedback(Map<String, String> p) throws JSONException {
		JSONObject kept = new JSONObject().put("id", String.valueOf(feedbacks.size() + 1))
				.put("content", required(p, "content", "反馈内容")).put("fmemberId", val(p, "fmemberId"))
				.put("contactway", val(p, "contactway")).put("time", now("yyyy-MM-dd HH:mm:ss"));
		feedbacks.add(kept);
		return ok(pick(kept, "id", "time"), 1);
	}

	private JSONObject saveBooking(Map<String, String> p) throws JSONException {
		JSONObject product = find("products", required(p, "productId", "产品编号"), "产品");
		JSONObject member = user(required(p, "memberId", "会员编号"));
		String buyyername = required(p, "buyyername", "真实姓名");
		String mobile = required(p, "moible", "电话号码");
		int buynum;
		try {
			buynum = Integer.parseInt(required(p, "buynum", "预订数量"));
		} catch (NumberFormatException e) {
			buynum = 0;
		}
		if (buynum < 1) {
			throw new Refusal("预订数量不正确");
		}
		Object price = priceText(product);
		if ("".equals(price)) {
			throw new Refusal("该产品没有价格，不能预订");
		}
		// The booking bills the price the app shows: cents, rounded half even as its DecimalFormat does.
		price = ((BigDecimal) price).setScale(2, RoundingMode.HALF_EVEN);
		int id = ++lastBookingId;
		String orderNo = "YD" + now("yyyyMMddHHmmss") + String.format("%03d", id % 1000);
		JSONObject booking = new JSONObject().put("id", String.valueOf(id)).put("orderNo", orderNo)
				.put("memberId", member.optString("id")).put("productid", product.optString("id"))
				.put("productname", product.optString("name")).put("price", price)
				.put("companyname", companyOf(product).optString("name")).put("buynum", buynum)
				.put("totalprice", ((BigDecimal) price).multiply(BigDecimal.valueOf(buynum)))
				.put("buyyername", buyyername).put("buyyermobile", mobile).put("buyinfo", val(p, "buyinfo"))
				.put("time", now("yyyy-MM-dd HH:mm:ss"));
		bookings.add(0, booking);
		return ok(pick(booking, "id", "orderNo"), 1);
	}

	/** The booking objectId of member memberId; another member's booking is refused with denial. */
	private JSONObject ownBooking(Map<String, String> p, String denial) {
		String objectId = required(p, "objectId", "预订编号");
		String memberId = required(p, "memberId", "会员编号");
		for (JSONObject booking : bookings) {
			if (booking.optString("id").equals(objectId)) {
				if (!booking.optString("memberId").equals(memberId)) {
					throw new Refusal(denial);
				}
				return booking;
			}
		}
		throw new Refusal("预订不存在或已取消");
	}

	// ---- Helpers ----

	private List<JSONObject> rows(String name) {
		return rows(data.optJSONArray(name));
	}

	/** The objects of an array (indexed: the Android org.json that Robolectric may load has no iterator). */
	private static List<JSONObject> rows(JSONArray array) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			rows.add(array.optJSONObject(i));
		}
		return rows;
	}

	private JSONObject find(String name, String id, String what) {
		for (JSONObject row : rows(name)) {
			if (row.optString("id").equals(id)) {
				return row;
			}
		}
		throw new Refusal(what + "不存在（编号 " + id + "）");
	}

	/** The company of a product, or an empty object when it has none. */
	private JSONObject companyOf(JSONObject product) {
		for (JSONObject company : rows("companies")) {
			if (company.optString("id").equals(product.optString("companyId"))) {
				return company;
			}
		}
		return new JSONObject();
	}

	private JSONObject user(String id) {
		for (JSONObject user : users) {
			if (user.optString("id").equals(id)) {
				return user;
			}
		}
		throw new Refusal("用户不存在，请重新登录");
	}

	private void checkNameFree(String username, String ownId) {
		for (JSONObject user : users) {
			if (user.optString("username").equals(username) && !user.optString("id").equals(ownId)) {
				throw new Refusal("该用户名已被注册：" + username);
			}
		}
	}

	/** The product's price as a number, or "" when it has none. */
	private static Object priceText(JSONObject product) {
		String price = product.optString("price");
		return price.isEmpty() ? "" : new BigDecimal(price);
	}

	/** One page of the rows that match: {success, amount (all matches), data}. Without page and pageSize all match. */
	/** What a list shows of a row (Android's org.json, which Robolectric loads, throws checked exceptions). */
	private interface RowView {
		JSONObject apply(JSONObject row) throws JSONException;
	}

	private static JSONObject list(Map<String, String> p, List<JSONObject> rows, Predicate<JSONObject> match,
			RowView view) throws JSONException {
		int page = number(p, "page", 1, "页码");
		int pageSize = number(p, "pageSize", Integer.MAX_VALUE, "每页条数");
		List<JSONObject> matches = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (match.test(row)) {
				matches.add(row);
			}
		}
		JSONArray answer = new JSONArray();
		long from = (long) (page - 1) * pageSize;
		for (long i = from; i < matches.size() && i < from + pageSize; i++) {
			answer.put(view.apply(matches.get((int) i)));
		}
		return ok(answer, matches.size());
	}

	private static int number(Map<String, String> p, String key, int fallback, String label) {
		String value = val(p, key);
		if (value.isEmpty()) {
			return fallback;
		}
		try {
			int n = Integer.parseInt(value);
			if (n >= 1) {
				return n;
			}
		} catch (NumberFormatException e) {
		}
		throw new Refusal(label + "不正确：" + value);
	}

	private static JSONObject ok(Object data, int amount) throws JSONException {
		return new JSONObject().put("success", true).put("amount", amount).put("data", data);
	}

	/** A filter: true when the field is not sent or empty, or equals the row's field of that name. */
	private static boolean is(Map<String, String> p, String key, JSONObject row) {
		String value = val(p, key);
		return value.isEmpty() || value.equals(row.optString(key));
	}

	/** queryStr: true when it is not sent or empty, or one of the names contains it. */
	private static boolean has(Map<String, String> p, String... names) {
		String query = val(p, "queryStr");
		for (String name : names) {
			if (name.contains(query)) {
				return true;
			}
		}
		return false;
	}

	private static String val(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value.trim();
	}

	private static String required(Map<String, String> p, String key, String label) {
		String value = val(p, key);
		if (value.isEmpty()) {
			throw new Refusal(label + "不能为空");
		}
		return value;
	}

	private static JSONObject pick(JSONObject row, String... keys) throws JSONException {
		JSONObject answer = new JSONObject();
		for (String key : keys) {
			answer.put(key, row.opt(key));
		}
		return answer;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** A page of {title, content}, a paragraph per line of content. */
	private static String page(JSONObject text) {
		return html(text.optString("title"), "", text.optString("content"));
	}

	private static String html(String title, String text) {
		return html(title, "", text);
	}

	/** An HTML page: the title, the given HTML head part, then a paragraph per line of text. */
	private static String html(String title, String headHtml, String text) {
		StringBuilder body = new StringBuilder();
		for (String line : text.split("\n")) {
			body.append("<p>").append(esc(line)).append("</p>");
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
				+ "</title></head><body><h2>" + esc(title) + "</h2>" + headHtml + body + "</body></html>";
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
