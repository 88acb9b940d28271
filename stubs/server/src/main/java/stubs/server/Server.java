/*
 * A stand-in for the app's server (KMHttpLib's BaseAddress), which can't be had here. It answers
 * every path KMHttpLib names, and GET /avatar/{id}.jpg, from an in-memory store seeded from a JSON
 * data file (stubs/server/data.json). Sessions are a cookie set by /login; /api/ calls without one
 * answer 401. Started alone with main(host, port, dataFile), or in-process with start/stop.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Server implements HttpHandler {
	private static final String COOKIE = "km_session";
	private final JSONObject db;
	private final Map<String, String> sessions = new HashMap<>();
	private final Set<String> tokens = new HashSet<>();
	private final Map<String, byte[]> avatars = new HashMap<>();
	private final Map<String, JSONArray> messages = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private Matcher m;

	public Server(String dataFile) throws IOException, JSONException {
		db = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(args[2]).start(args[0], Integer.parseInt(args[1]));
		System.out.println("Server stand-in at " + server.url());
	}

	public Server start(String host, int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/", this);
		http.start();
		return this;
	}

	public String url() {
		return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object out;
		try {
			Map<String, String> p = params(ex);
			String r = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
			String me = sessions.get(cookie(ex));
			String token = ex.getRequestHeaders().getFirst("Token");
			if (is(r, "GET /avatar/([^/]+)\\.jpg")) {
				byte[] image = avatars.containsKey(m.group(1)) ? avatars.get(m.group(1)) : image(m.group(1));
				boolean png = image.length > 1 && image[1] == 'P';
				send(ex, 200, png ? "image/png" : "image/jpeg", image);
				return;
			} else if (is(r, "POST /login")) {
				JSONObject user = null;
				for (JSONObject u : list("users", x -> x.optString("email").equalsIgnoreCase(p.get("email")))) {
					user = u.optString("password").equals(p.get("password")) ? u : null;
				}
				if (user == null) {
					out = fail("邮箱或密码错误");
				} else {
					String sid = hex();
					sessions.put(sid, user.getString("id"));
					ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
					out = ok(profile(ex, user));
				}
			} else if (is(r, "GET /token")) {
				String t = hex();
				tokens.add(t);
				out = ok(t);
			} else if (is(r, "GET /logout")) {
				sessions.remove(cookie(ex));
				out = ok(null);
			} else if (!r.contains(" /api/")) {
				status = 404;
				out = fail("not found");
			} else if (me == null) {
				status = 401;
				out = fail("请先登录");
			} else if (token != null && !token.isEmpty() && !tokens.contains(token)) {
				out = fail("token失效").put("errorcode", 4001001L);
			} else {
				out = api(ex, r, p, me);
			}
		} catch (Exception e) {
			status = 500;
			out = "{\"success\":false,\"message\":" + JSONObject.quote(e.toString()) + "}";
		}
		send(ex, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private Object api(HttpExchange ex, String r, Map<String, String> p, String me) throws Exception {
		JSONObject user = user(me);
		if (is(r, "GET /api/v2/get/profile")) {
			return ok(profile(ex, user));
		} else if (is(r, "GET /api/v2/profile/([^/]+)")) {
			JSONObject u = user(m.group(1));
			return u == null ? fail("用户不存在") : ok(profile(ex, u));
		} else if (is(r, "GET /api/v2/home/?")) {
			JSONArray develop = new JSONArray();
			for (JSONObject i : list("items", i -> i.optBoolean("board") && me.equals(i.optString("receiver")) && i.optInt("state") < 100)) {
				develop.put(boardRow(i, me));
			}
			List<JSONObject> open = list("items", i -> i.optBoolean("board") && i.optInt("state") < 100 && !has(i, "ignored", me)
					&& !me.equals(i.optString("receiver")) && (!i.has("receiver") || isRequest(i)));
			JSONArray tasks = new JSONArray();
			for (JSONObject i : page(open, p)) {
				tasks.put(boardRow(i, me));
			}
			return ok(new JSONObject().put("develop", develop).put("tasks", tasks));
		} else if (is(r, "GET /api/v2/(my-published|my-received)")) {
			boolean published = m.group(1).equals("my-published");
			String category = p.get("category"), type = p.get("type");
			List<JSONObject> mine = list("items", i -> (published ? me.equals(i.optString("user_id")) && !i.has("project")
					: me.equals(i.optString("receiver"))) && (category == null || category.equalsIgnoreCase(i.optString("category"))));
			JSONObject extra = new JSONObject().put("conversations", 0).put("develop", 0).put("complete", 0);
			List<JSONObject> shown = new ArrayList<>();
			for (JSONObject i : mine) {
				extra.put(stage(i), extra.getInt(stage(i)) + 1);
				if (type == null || type.equals(stage(i))) {
					shown.add(i);
				}
			}
			JSONArray projects = new JSONArray();
			for (JSONObject i : page(shown, p)) {
				projects.put(row(i));
			}
			return ok(new JSONObject().put("projects", projects)).put("extra", extra.put("total", shown.size()));
		} else if (is(r, "GET /api/v2/get/task-count")) {
			JSONObject count = new JSONObject();
			for (String c : new String[] { "AcceleratorTask", "quickService", "FieldDevelopmentTask" }) {
				count.put(Character.toLowerCase(c.charAt(0)) + c.substring(1),
						list("items", i -> me.equals(i.optString("user_id")) && c.equals(i.optString("category"))).size());
			}
			return ok(count);
		} else if (is(r, "GET /api/v2/task-list(?:/([^/]+))?")) {
			String project = m.group(1);
			JSONArray state = db.getJSONObject("states").optJSONArray(p.get("state"));
			JSONArray rows = new JSONArray();
			for (JSONObject i : list("items", i -> project == null ? me.equals(i.optString("receiver")) && !isRequest(i)
					: project.equals(i.optString("project")) && (state != null ? state.optInt(0) == i.optInt("state")
							: p.get("state") == null || p.get("state").equals("all")))) {
				rows.put(row(i).put("stateText", i.optString("state_text")));
			}
			return ok(rows);
		} else if (is(r, "GET /api/v2/(task|request)/([^/]+)")) {
			JSONObject i = item(m.group(2));
			return i == null ? fail("不存在") : ok(row(i)).put("levels", i.optJSONArray("levels"));
		} else if (is(r, "GET /api/v2/get/task-logs/([^/]+)")) {
			JSONObject i = item(m.group(1));
			JSONArray logs = new JSONArray(), all = i == null ? new JSONArray() : i.optJSONArray("logs");
			for (int n = all == null ? 0 : all.length(); n > 0; n--) {
				logs.put(all.get(n - 1));
			}
			return ok(logs);
		} else if (is(r, "PUT /api/v2/(task|request)/([^/]+)/(ignore|accept|spare)")) {
			JSONObject i = item(m.group(2));
			boolean request = m.group(1).equals("request");
			if (i == null || request != isRequest(i) || !i.optBoolean("board")) {
				return alert("没有这个" + (request ? "需求" : "任务"));
			} else if (m.group(3).equals("ignore")) {
				add(i, "ignored", me);
				return ok(null).put("message", "已忽略");
			} else if (m.group(3).equals("spare")) {
				if (!i.has("receiver") || me.equals(i.optString("receiver")) || has(i, "spares", me)) {
					return alert("不能加入备选");
				}
				add(i, "spares", me);
				return ok(null).put("message", "已加入备选");
			} else if (i.has("receiver") || i.optInt("state") >= 100) {
				return alert("已经被别人接走了");
			}
			i.put("receiver", me).put("group_state", 1);
			add(i, "members", new JSONObject().put("id", me).put("role", request ? "24" : "21"));
			if (!request) {
				JSONArray state = db.getJSONObject("states").getJSONArray("accepted");
				i.put("state", state.getInt(0)).put("state_text", state.getString(1));
			}
			log(i, user.optString("full_name") + " 接受了" + (request ? "需求" : "任务"));
			return ok(null).put("message", "接单成功");
		} else if (is(r, "POST /api/v2/update/nick")) {
			String nick = p.get("nickname");
			if (nick == null || nick.trim().isEmpty()) {
				return fail("昵称为空");
			}
			user.put("full_name", nick.trim());
			return ok(profile(ex, user));
		} else if (is(r, "POST /api/v2/profile/password")) {
			String error = !user.optString("password").equals(p.get("old")) ? "原密码错误"
					: p.get("new") == null || p.get("new").isEmpty() ? "新密码为空"
							: !p.get("new").equals(p.get("conf")) ? "两次输入的新密码不一致" : null;
			if (error != null) {
				return fail(error).put("errors", new JSONObject().put("password", error));
			}
			user.put("password", p.get("new"));
			return ok(null).put("message", "密码已修改").put("errors", new JSONObject());
		} else if (is(r, "POST /api/v2/profile/avatar")) {
			if (p.get("file") == null || p.get("file").isEmpty()) {
				return fail("没有图片").put("errors", new JSONObject());
			}
			avatars.put(me, p.get("file").getBytes(StandardCharsets.ISO_8859_1));
			return ok(profile(ex, user)).put("errors", new JSONObject());
		} else if (is(r, "POST /api/v2/profile/received_order_type")) {
			user.put("received_task", "1".equals(p.get("received_task"))).put("received_request", "1".equals(p.get("received_request")));
			return ok(profile(ex, user));
		} else if (is(r, "POST /api/v2/update_getui_clientid")) {
			user.put("getui_clientid", p.get("clientId"));
			return ok(null);
		} else if (is(r, "GET /api/v2/get/accounthistory")) {
			JSONArray rows = new JSONArray();
			for (JSONObject h : page(list("history", h -> me.equals(h.optString("user_id"))), p)) {
				rows.put(h);
			}
			return ok(rows);
		} else if (is(r, "POST /api/v2/invite/([^/]+)(?:/([^/]+))?")) {
			// The invite dialog shows the message only on success with alert "error".
			JSONObject i = item(m.group(1));
			String type = m.group(2) != null ? m.group(2) : p.get("type"), code = p.get("code");
			String error = i == null || !me.equals(i.optString("user_id")) ? "没有这个项目"
					: !"CTO".equals(type) && !"PM".equals(type) && !"UI".equals(type) ? "请选择身份"
							: code == null || code.isEmpty() ? "口令为空" : !code.equals(p.get("confirm_code")) ? "两次口令不一致" : null;
			if (error != null) {
				return ok(null).put("alert", "error").put("message", error);
			}
			add(i, "invites", new JSONObject().put("type", type).put("code", code));
			return ok(new JSONObject().put("url", url(ex) + "/invite/" + i.getString("code") + "/" + type)).put("message", "链接已生成");
		} else if (is(r, "GET /api/v2/rongcloud/(token|refreshToken)")) {
			return ok(new JSONObject().put("token", "im:" + me + ":" + hex()).put("user_id", me));
		} else if (is(r, "GET /api/v2/rongcloud/(groups|groupSync)")) {
			JSONArray groups = new JSONArray();
			for (JSONObject i : list("items", i -> has(i, "members", me))) {
				groups.put(new JSONObject().put("id", i.optString("groupid")).put("name", i.optString("title")));
			}
			return ok(groups);
		} else if (is(r, "GET /api/v2/rongcloud/(?:getGroupUsers|getRequestGroupUsers)/([^/]+)")) {
			JSONObject i = item(m.group(1));
			JSONArray rows = new JSONArray(), members = i == null ? null : i.optJSONArray("members");
			for (int n = 0; members != null && n < members.length(); n++) {
				JSONObject u = user(members.getJSONObject(n).getString("id"));
				rows.put(new JSONObject(members.getJSONObject(n).toString()).put("full_name", u.optString("full_name")));
			}
			return i == null ? fail("没有这个群组") : ok(rows);
		} else if (is(r, "POST /api/v2/rongcloud/save/message/(.+)")) {
			String group = m.group(1);
			if (list("items", i -> group.equals(i.optString("groupid")) && has(i, "members", me)).isEmpty()) {
				return fail("不在这个群组");
			}
			messages.computeIfAbsent(group, g -> new JSONArray()).put(new JSONObject().put("user_id", me)
					.put("objectName", p.get("objectName")).put("content", p.get("content")).put("created_at", now()));
			return ok(messages.get(group).length());
		}
		return fail("not found");
	}

	private boolean is(String request, String regex) {
		m = Pattern.compile(regex).matcher(request);
		return m.matches();
	}

	private List<JSONObject> list(String table, Predicate<JSONObject> filter) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray all = db.getJSONArray(table);
		for (int n = 0; n < all.length(); n++) {
			if (filter.test(all.getJSONObject(n))) {
				rows.add(all.getJSONObject(n));
			}
		}
		return rows;
	}

	private static List<JSONObject> page(List<JSONObject> rows, Map<String, String> p) {
		int page = Math.max(1, number(p.get("page"), 1)), size = Math.max(1, number(p.get("pagesize"), 10));
		return rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
	}

	private static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private JSONObject user(String id) throws JSONException {
		List<JSONObject> users = list("users", u -> u.optString("id").equals(id));
		return users.isEmpty() ? null : users.get(0);
	}

	private JSONObject item(String code) throws JSONException {
		List<JSONObject> items = list("items", i -> i.optString("code").equals(code));
		return items.isEmpty() ? null : items.get(0);
	}

	private static boolean isRequest(JSONObject item) {
		return item.optString("category").equals("request");
	}

	/** A request's tab on the outsourcing page, from its state: 洽谈 below 20, 开发 below 100, then 完成. */
	private static String stage(JSONObject item) {
		int state = item.optInt("state");
		return state < 20 ? "conversations" : state < 100 ? "develop" : "complete";
	}

	private static boolean has(JSONObject item, String list, String userId) {
		JSONArray values = item.optJSONArray(list);
		for (int n = 0; values != null && n < values.length(); n++) {
			Object v = values.opt(n);
			if (userId.equals(v instanceof JSONObject ? ((JSONObject) v).optString("id") : String.valueOf(v))) {
				return true;
			}
		}
		return false;
	}

	private static void add(JSONObject item, String list, Object value) throws JSONException {
		if (!item.has(list)) {
			item.put(list, new JSONArray());
		}
		item.getJSONArray(list).put(value);
	}

	private void log(JSONObject item, String content) throws JSONException {
		add(item, "logs", new JSONObject().put("id", item.has("logs") ? item.getJSONArray("logs").length() + 1 : 1)
				.put("content", content).put("created_at", now()));
	}

	/** An item as the lists show it; a project counts its tasks by state. */
	private JSONObject row(JSONObject item) throws JSONException {
		JSONObject row = new JSONObject(item.toString());
		if (item.optString("category").equals("quickService")) {
			row.put("category", "project"); // a quick service is run as a project, and listed as one
		}
		if (row.optString("category").equals("project")) {
			JSONObject states = db.getJSONObject("states");
			List<JSONObject> tasks = list("items", i -> item.optString("code").equals(i.optString("project")));
			int[] count = new int[3];
			String[] names = { "topay", "toreview", "doned" };
			for (JSONObject t : tasks) {
				for (int n = 0; n < names.length; n++) {
					count[n] += t.optInt("state") == states.getJSONArray(names[n]).getInt(0) ? 1 : 0;
				}
			}
			row.put("tasks", tasks.size()).put("tasks_newed", count[0]).put("waitCheck", count[1]).put("tasks_doned", count[2])
					.put("progress", tasks.isEmpty() ? 0 : count[2] * 100 / tasks.size());
		}
		return row;
	}

	private JSONObject boardRow(JSONObject item, String me) throws JSONException {
		boolean request = isRequest(item);
		return row(item).put("type", request ? "request" : "task").put("spare", request && item.has("receiver") && !me.equals(item.optString("receiver")))
				.put("is_accept", has(item, "spares", me) ? 2 : me.equals(item.optString("receiver")) ? 1 : 0);
	}

	private JSONObject profile(HttpExchange ex, JSONObject user) throws JSONException {
		JSONObject profile = new JSONObject(user.toString());
		profile.remove("password");
		return profile.put("avator", url(ex) + "/avatar/" + user.getString("id") + ".jpg");
	}

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("success", true).put("data", data == null ? JSONObject.NULL : data);
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("success", false).put("message", message);
	}

	private static JSONObject alert(String message) throws JSONException {
		return fail(message).put("alert", "error");
	}

	private String hex() {
		byte[] bytes = new byte[12];
		random.nextBytes(bytes);
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String url(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host");
	}

	private static String cookie(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		Matcher c = Pattern.compile(COOKIE + "=(\\w+)").matcher(header == null ? "" : header);
		return c.find() ? c.group(1) : "";
	}

	/** The query's and the form's parameters; a multipart file part is kept as ISO-8859-1 text. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = read(ex.getRequestBody());
		String query = ex.getRequestURI().getRawQuery();
		String form = query == null ? "" : query;
		if (type.startsWith("multipart/form-data")) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + Pattern.quote(type.replaceAll(".*boundary=", "")))) {
				int end = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
				if (name.find()) {
					String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
					p.put(name.group(1), part.substring(0, end).contains("filename=") ? value
							: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		} else if (ex.getRequestMethod().equals("POST")) {
			form += "&" + new String(body, StandardCharsets.UTF_8);
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** A plain square in a colour of its own for each user id, as a JPEG. */
	private static byte[] image(String id) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int colour = (id.hashCode() * 0x9E3779B1) & 0xFFFFFF;
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
