/*
 * A stand-in for the game platform's social and payment services, for tests and the start command,
 * not the real server. It keeps the seed data of a JSON file (stubs/platform-server/data.json) in
 * memory and computes every answer from that state and the request:
 *  - social: POST <socialUrl>/<op> with form fields, JSON reply holding "err_code" (0 = success) and
 *    "msg"; ops that need a logged-in user answer err_code 9 with the request's "sess_id";
 *  - payment: POST <paymentUrl>?<fields>&op=<op>, reply "result=1&message=...&cash=..." (1 = success);
 *  - GET /files/<name> serves what upload/photo stored.
 */
package com.welvinor.stubs.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PlatformServer {
	private static final Set<String> NEED_LOGIN = Set.of("user/up_basic_info", "friend", "friend/request",
			"friend/confirm", "friend/unfriend", "friend/suggest", "invite_game/invite", "activity/post",
			"activity/like", "comment/add");
	private static final String[] INFO = {"uid", "username", "displayname", "avatar", "slogan", "email", "phone", "dob"};

	private final File dataFile;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "platform-server");
		t.setDaemon(true);
		return t;
	});
	private final String base;
	private List<JSONObject> users, games, news, links, acts, comments, cards, invites;
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> fileTypes = new HashMap<>();
	private int seq;

	private PlatformServer(File dataFile) throws IOException {
		this.dataFile = dataFile;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		reset();
	}

	public static PlatformServer start(File dataFile) throws IOException {
		PlatformServer server = new PlatformServer(dataFile);
		server.http.start();
		return server;
	}

	public static PlatformServer start() throws IOException {
		return start(new File(System.getProperty("platform.data", "stubs/platform-server/data.json")));
	}

	public String socialUrl() {
		return base + "/social";
	}

	public String paymentUrl() {
		return base + "/payment";
	}

	public synchronized void reset() {
		try {
			// "{base}" in the data file stands for this server's address, so pictures are asked of it.
			JSONObject d = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), UTF_8).replace("{base}", base));
			users = list(d, "users");
			games = list(d, "games");
			news = list(d, "news");
			links = list(d, "friends");
			acts = list(d, "activities");
			comments = list(d, "comments");
			cards = list(d, "cards");
			invites = new ArrayList<>();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read " + dataFile, e);
		}
		sessions.clear();
		files.clear();
		fileTypes.clear();
		seq = 1000;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public synchronized int cash(String userName) {
		JSONObject u = byName(userName);
		return u == null ? -1 : u.optInt("cash");
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			boolean multipart = ct != null && ct.toLowerCase().startsWith("multipart/form-data");
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			if (!multipart)
				form(new String(body, UTF_8), p);
			if (path.startsWith("/social/")) {
				String op = path.substring(8);
				out = (multipart && op.equals("upload/photo") ? upload(ct, body) : social(op, p)).toString().getBytes(UTF_8);
			} else if (path.equals("/payment")) {
				type = "text/plain; charset=UTF-8";
				out = payment(p).getBytes(UTF_8);
			} else {
				synchronized (this) {
					String name = path.startsWith("/files/") ? path.substring(7) : "";
					out = files.get(name);
					type = fileTypes.get(name);
				}
				if (out == null) {
					status = 404;
					type = "text/plain";
					out = "not found".getBytes(UTF_8);
				}
			}
		} catch (Exception e) {
			status = 500;
			type = "text/plain";
			out = String.valueOf(e).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private synchronized JSONObject social(String op, Map<String, String> p) throws JSONException {
		String sid = p.get("sess_id");
		Integer bound = sid == null ? null : sessions.get(sid);
		int me = bound == null ? 0 : bound;
		if (op.equals("connect")) {
			sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, 0);
			return reply(0, "connected").put("sess_id", sid);
		}
		if (me == 0 && NEED_LOGIN.contains(op))
			return reply(9, "please log in").put("sess_id", sid);
		String key = p.getOrDefault("key_word", "");
		JSONObject u, l, a;
		List<JSONObject> list = new ArrayList<>();
		switch (op) {
		case "login":
			u = byName(p.get("u"));
			if (u == null || !u.optString("password").equals(p.get("p")))
				return reply(2, "wrong user name or password");
			bind(sid, u);
			return reply(0, "ok").put("uid", uid(u)).put("username", u.optString("username"))
					.put("displayname", u.optString("displayname"));
		case "register":
			String name = p.getOrDefault("username", "").trim();
			if (name.isEmpty() || p.getOrDefault("password", "").isEmpty())
				return reply(1, "user name and password are needed");
			if (byName(name) != null)
				return reply(3, "user name is taken");
			u = addUser(name, p.get("password"), p.get("fullname"), p.get("email"), p.get("mobile"));
			bind(sid, u);
			return reply(0, "ok").put("uid", uid(u)).put("displayname", u.optString("displayname"));
		case "login/openid":
			String openId = p.get("accountType") + ":" + p.get("userName"), pass = null;
			u = null;
			for (JSONObject x : users)
				if (openId.equals(x.optString("openid")))
					u = x;
			if (u == null) {
				String stem = (p.getOrDefault("accountType", "open") + "_" + p.get("userName")).toLowerCase()
						.replaceAll("[^a-z0-9_.]", ""), n = stem;
				for (int i = 2; byName(n) != null; i++)
					n = stem + i;
				pass = UUID.randomUUID().toString().substring(0, 8);
				u = addUser(n, pass, p.get("fullName"), p.get("email"), null).put("openid", openId);
			}
			bind(sid, u);
			return reply(0, "ok").put("userId", uid(u)).put("userName", u.optString("username")).put("passw", pass);
		case "user/basic_info":
			int id = p.containsKey("uid") ? num(p.get("uid")) : me;
			if (id == 0)
				return reply(9, "please log in").put("sess_id", sid);
			u = user(id);
			return u == null ? reply(4, "no such user") : reply(0, "ok").put("basic_info", info(u));
		case "user/up_basic_info":
			u = user(me);
			String display = p.containsKey("displayname") ? p.get("displayname") : p.get("display_name");
			if (display != null)
				u.put("displayname", display);
			for (String k : new String[] {"email", "slogan", "avatar", "phone"})
				if (p.containsKey(k))
					u.put(k, p.get(k));
			return reply(0, "ok").put("basic_info", info(u));
		case "user/search":
			String field = "all";
			int colon = key.indexOf(':');
			if (colon > 0 && Set.of("username", "email", "phone", "all").contains(key.substring(0, colon))) {
				field = key.substring(0, colon);
				key = key.substring(colon + 1);
			}
			String[] fields = field.equals("all") ? new String[] {"username", "displayname", "email", "phone"} : new String[] {field};
			for (JSONObject x : users)
				if (uid(x) != me && match(x, key, fields))
					list.add(info(x));
			return paged("users", list, p);
		case "game":
		case "game/played":
			Set<String> played = played(me);
			for (JSONObject g : games)
				if ((op.equals("game") || played.contains(g.optString("id"))) && match(g, p.getOrDefault("keyword", ""), "name", "desc"))
					list.add(g);
			String by = p.get("orderby");
			if (by != null && !by.equals("played"))
				list.sort((x, y) -> x.opt(by) instanceof Number && y.opt(by) instanceof Number
						? Double.compare(x.optDouble(by), y.optDouble(by)) : x.optString(by).compareToIgnoreCase(y.optString(by)));
			return paged("games", list, p);
		case "game/detail":
			u = p.containsKey("id") ? game(p.get("id")) : null;
			for (JSONObject g : games)
				if (u == null && p.containsKey("gameid") && g.optInt("gameid") == num(p.get("gameid")))
					u = g;
			return u == null ? reply(4, "no such game") : reply(0, "ok").put("games", new JSONArray().put(u));
		case "news":
			for (JSONObject n : news)
				if (match(n, p.getOrDefault("keyword", ""), "title", "summary")) {
					JSONObject o = new JSONObject(n.toString());
					o.remove("content");
					list.add(o);
				}
			list.sort((x, y) -> Integer.compare(y.optInt("ctime"), x.optInt("ctime")));
			return paged("news", list, p);
		case "news/detail":
			for (JSONObject n : news)
				if (n.optString("id").equals(p.get("id")))
					return reply(0, "ok").put("news", n);
			return reply(4, "no such news");
		case "friend":
			int status = num(p.get("status"));
			for (JSONObject f : links) {
				int from = f.optInt("from"), to = f.optInt("to"), s = f.optInt("status");
				u = user(status == 1 && s == 1 && (from == me || to == me) ? from + to - me : status == 0 && s == 0 && to == me ? from : 0);
				if (u != null && match(u, key, "username", "displayname"))
					list.add(friend(me, u, s));
			}
			return paged("friends", list, p);
		case "friend/suggest":
			for (JSONObject x : users)
				if (uid(x) != me && link(me, uid(x)) == null)
					list.add(friend(me, x, 0));
			return paged("friends", list, p);
		case "friend/request":
			u = user(num(p.get("uid")));
			if (u == null || uid(u) == me)
				return reply(4, "no such user");
			l = link(me, uid(u));
			if (l == null)
				links.add(new JSONObject().put("from", me).put("to", uid(u)).put("status", 0));
			else if (l.optInt("status") == 0 && l.optInt("to") == me)
				l.put("status", 1);
			else
				return reply(3, "already friends or asked");
			return reply(0, "ok");
		case "friend/confirm":
			l = link(me, num(p.get("uid")));
			if (l == null || l.optInt("status") != 0 || l.optInt("to") != me)
				return reply(4, "no request from this user");
			l.put("status", 1);
			return reply(0, "ok");
		case "friend/unfriend":
			l = link(me, num(p.get("uid")));
			if (l == null)
				return reply(4, "not a friend");
			links.remove(l);
			return reply(0, "ok");
		case "invite_game/invite":
			l = link(me, num(p.get("uid")));
			if (l == null || l.optInt("status") != 1)
				return reply(4, "not a friend");
			invites.add(new JSONObject().put("from", me).put("to", num(p.get("uid"))).put("game", num(p.get("game_id"))));
			return reply(0, "invited");
		case "activity":
			int wall = p.containsKey("uid") ? num(p.get("uid")) : 0;
			Set<Integer> feed = friendsOf(me);
			feed.add(me);
			for (JSONObject x : acts) {
				int from = x.optInt("from"), to = x.optInt("to");
				if (wall != 0 ? from == wall || to == wall : me == 0 || feed.contains(from) || to == me)
					list.add(act(x, me));
			}
			list.sort((x, y) -> Integer.compare(y.optInt("ts"), x.optInt("ts")));
			JSONObject r = paged("activities", list, p);
			JSONArray page = r.getJSONArray("activities"), us = new JSONArray(), gs = new JSONArray();
			Set<Object> seen = new HashSet<>();
			for (int i = 0; i < page.length(); i++) {
				a = page.getJSONObject(i);
				for (String k : new String[] {"from", "to"})
					if ((u = user(num(a.optString(k)))) != null && seen.add(uid(u)))
						us.put(info(u));
				if (a.optInt("type") == 6 && (u = game(a.optString("content"))) != null && seen.add(u.optString("id")))
					gs.put(u);
			}
			return r.put("users", us).put("games", gs);
		case "activity/post":
			String to = p.get("to");
			if (to != null && user(num(to)) == null)
				return reply(4, "no such user");
			a = new JSONObject().put("_id", "a" + (++seq)).put("from", me).put("type", num(p.getOrDefault("type", "1")))
					.put("content", p.getOrDefault("content", "")).put("ts", now()).put("likes", new JSONArray());
			if (to != null)
				a.put("to", num(to));
			acts.add(a);
			return reply(0, "ok").put("activities", act(a, me));
		case "activity/like":
			a = activity(p.get("target"));
			if (a == null)
				return reply(4, "no such activity");
			JSONArray likes = a.optJSONArray("likes");
			if (has(likes, me))
				return reply(3, "already liked");
			a.put("likes", (likes == null ? new JSONArray() : likes).put(me));
			return reply(0, "ok").put("nlike", a.getJSONArray("likes").length());
		case "comment":
			if (activity(p.get("target")) == null)
				return reply(4, "no such activity");
			JSONArray authors = new JSONArray();
			Set<Integer> named = new HashSet<>();
			for (JSONObject c : comments)
				if (c.optString("target").equals(p.get("target"))) {
					list.add(comment(c));
					if (named.add(c.optInt("from")) && (u = user(c.optInt("from"))) != null)
						authors.put(info(u));
				}
			return paged("comments", list, p).put("users", authors);
		case "comment/add":
			if (activity(p.get("target")) == null)
				return reply(4, "no such activity");
			JSONObject c = new JSONObject().put("id", "c" + (++seq)).put("target", p.get("target")).put("from", me)
					.put("content", p.getOrDefault("content", "")).put("ts", now()).put("nlike", 0);
			comments.add(c);
			return reply(0, "ok").put("comments", comment(c));
		default:
			return reply(1, "unknown op " + op);
		}
	}

	private synchronized JSONObject upload(String ct, byte[] body) throws JSONException {
		String boundary = "--" + ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		String s = new String(body, ISO_8859_1);
		for (int i = s.indexOf(boundary); i >= 0;) {
			int head = s.indexOf("\r\n\r\n", i), end = head < 0 ? -1 : s.indexOf("\r\n" + boundary, head);
			if (end < 0)
				break;
			Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(s.substring(i, head));
			if (m.find()) {
				String name = (++seq) + "-" + m.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
				Matcher t = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(s.substring(i, head));
				files.put(name, Arrays.copyOfRange(body, head + 4, end));
				fileTypes.put(name, t.find() ? t.group(1) : "application/octet-stream");
				return reply(0, "ok").put("url", base + "/files/" + name);
			}
			i = end + 2;
		}
		return reply(1, "no file in the request");
	}

	private synchronized String payment(Map<String, String> p) throws JSONException {
		String op = p.getOrDefault("op", "");
		JSONObject u = p.containsKey("userName") ? byName(p.get("userName")) : user(num(p.get("userId")));
		if (op.equals("GetServerList")) {
			for (JSONObject g : games)
				if (g.optInt("gameid") == num(p.get("gameId"))) {
					JSONArray servers = g.optJSONArray("servers");
					int n = servers == null ? 0 : servers.length();
					StringBuilder r = new StringBuilder(pay(1, "ok")).append("&count=").append(n);
					for (int i = 0; i < n; i++)
						r.append("&name").append(i).append('=').append(enc(servers.getJSONObject(i).optString("name")))
								.append("&id").append(i).append('=').append(enc(servers.getJSONObject(i).optString("id")));
					return r.toString();
				}
			return pay(0, "no such game");
		}
		if (!Set.of("GetWallet", "AddCoin", "AddCardTiket", "ChangePassUser").contains(op))
			return pay(0, "unknown op " + op);
		if (u == null)
			return pay(0, "no such user");
		String r = pay(1, "ok");
		if (op.equals("AddCoin")) {
			int amount = num(p.get("amount"));
			if (amount <= 0 || amount > u.optInt("cash"))
				r = pay(0, amount <= 0 ? "bad amount" : "not enough cash");
			else
				u.put("cash", u.optInt("cash") - amount);
		} else if (op.equals("AddCardTiket")) {
			JSONObject card = null;
			for (JSONObject c : cards)
				if (c.optString("serial").equals(p.get("serial")) && c.optString("pincode").equals(p.get("pincode"))
						&& (!p.containsKey("typeCard") || c.optString("typeCard").equalsIgnoreCase(p.get("typeCard"))))
					card = c;
			if (card == null || card.optBoolean("used"))
				r = pay(0, card == null ? "invalid card" : "card already used");
			else {
				card.put("used", true);
				u.put("cash", u.optInt("cash") + card.optInt("value"));
			}
		} else if (op.equals("ChangePassUser")) {
			if (!u.optString("password").equals(p.get("oldPassword")))
				return pay(0, "wrong password");
			if (p.getOrDefault("newPassword", "").isEmpty())
				return pay(0, "new password is empty");
			u.put("password", p.get("newPassword"));
		}
		return r + "&cash=" + u.optInt("cash");
	}

	private JSONObject paged(String key, List<JSONObject> list, Map<String, String> p) throws JSONException {
		int off = Math.max(0, num(p.get("offset"))), count = p.containsKey("count") ? num(p.get("count")) : list.size();
		JSONArray a = new JSONArray();
		for (int i = off; i < list.size() && i < off + count; i++)
			a.put(list.get(i));
		return reply(0, "ok").put(key, a).put("total", list.size());
	}

	private JSONObject addUser(String name, String password, String display, String email, String phone) throws JSONException {
		int max = 0;
		for (JSONObject x : users)
			max = Math.max(max, uid(x));
		JSONObject u = new JSONObject().put("uid", max + 1).put("username", name).put("password", password)
				.put("displayname", display == null || display.isEmpty() ? name : display).put("email", email == null ? "" : email)
				.put("phone", phone == null ? "" : phone).put("slogan", "").put("avatar", "").put("dob", 0).put("cash", 0);
		users.add(u);
		return u;
	}

	private void bind(String sid, JSONObject u) {
		if (sid != null)
			sessions.put(sid, uid(u));
	}

	private JSONObject friend(int me, JSONObject u, int status) throws JSONException {
		Set<Integer> mutual = friendsOf(me);
		mutual.retainAll(friendsOf(uid(u)));
		Set<String> games = played(uid(u));
		int n = games.size();
		games.retainAll(played(me));
		return new JSONObject().put("id", String.valueOf(uid(u))).put("username", u.optString("username"))
				.put("displayname", u.optString("displayname")).put("avatar", u.optString("avatar")).put("status", status)
				.put("friend_mutual", mutual.size()).put("game_mutual", games.size()).put("ngame_played", n);
	}

	private JSONObject act(JSONObject a, int me) throws JSONException {
		int n = 0;
		for (JSONObject c : comments)
			if (c.optString("target").equals(a.optString("_id")))
				n++;
		JSONArray likes = a.optJSONArray("likes");
		return new JSONObject().put("_id", a.optString("_id")).put("from", a.optString("from")).put("to", a.optString("to"))
				.put("type", a.optInt("type")).put("content", a.optString("content")).put("ts", a.optInt("ts"))
				.put("attachment", a.optString("attachment")).put("nlike", likes == null ? 0 : likes.length())
				.put("liked", me != 0 && has(likes, me) ? "1" : "0").put("ncomment", n);
	}

	private static JSONObject comment(JSONObject c) throws JSONException {
		return new JSONObject().put("id", c.optString("id")).put("from", c.optString("from"))
				.put("content", c.optString("content")).put("nlike", c.optInt("nlike")).put("ts", c.optInt("ts"));
	}

	private static JSONObject info(JSONObject u) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : INFO)
			o.put(k, u.opt(k));
		return o;
	}

	private Set<Integer> friendsOf(int uid) {
		Set<Integer> s = new HashSet<>();
		for (JSONObject f : links)
			if (f.optInt("status") == 1 && (f.optInt("from") == uid || f.optInt("to") == uid))
				s.add(f.optInt("from") + f.optInt("to") - uid);
		return s;
	}

	private Set<String> played(int uid) {
		Set<String> s = new HashSet<>();
		for (JSONObject a : acts)
			if (uid != 0 && a.optInt("from") == uid && a.optInt("type") == 6)
				s.add(a.optString("content"));
		return s;
	}

	private JSONObject link(int a, int b) {
		for (JSONObject f : links)
			if (f.optInt("from") == a && f.optInt("to") == b || f.optInt("from") == b && f.optInt("to") == a)
				return f;
		return null;
	}

	private JSONObject user(int uid) {
		for (JSONObject u : users)
			if (uid(u) == uid)
				return u;
		return null;
	}

	private JSONObject byName(String name) {
		for (JSONObject u : users)
			if (u.optString("username").equalsIgnoreCase(name))
				return u;
		return null;
	}

	private JSONObject game(String id) {
		for (JSONObject g : games)
			if (g.optString("id").equals(id))
				return g;
		return null;
	}

	private JSONObject activity(String id) {
		for (JSONObject a : acts)
			if (a.optString("_id").equals(id))
				return a;
		return null;
	}

	private static boolean match(JSONObject o, String words, String... fields) {
		for (String w : words.trim().toLowerCase().split("\\s+")) {
			boolean hit = false;
			for (String f : fields)
				hit |= o.optString(f).toLowerCase().contains(w);
			if (!hit)
				return false;
		}
		return true;
	}

	private static boolean has(JSONArray a, int v) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optInt(i) == v)
				return true;
		return false;
	}

	private static List<JSONObject> list(JSONObject d, String key) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = d.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	private static void form(String s, Map<String, String> p) {
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				try {
					p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
				} catch (IllegalArgumentException e) {
					// a piece that is not form encoding is left out
				}
			}
	}

	private static JSONObject reply(int code, String msg) throws JSONException {
		return new JSONObject().put("err_code", code).put("msg", msg);
	}

	private static String pay(int result, String msg) {
		return "result=" + result + "&message=" + enc(msg);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, UTF_8);
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static int uid(JSONObject u) {
		return u.optInt("uid");
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
