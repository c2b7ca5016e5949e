/*
 * Stand-in for the app's web API, which can't be had: own code written from the app's callers
 * (HttpUtil, the parsers in cn.com.lanrator.parser and the activities that send each method).
 * One gateway, POST http://127.0.0.1:18080/router, the method name in the form field "method";
 * always HTTP 200 with JSON {"return":code,...}, 200 meaning done. It keeps accounts, rooms,
 * scheduled meetings, invitations and contacts in memory; the organisations, their departments
 * and members come from seed.json beside it. SMS are logged, not sent.
 * A billing stand-in answers unpaid: every balance starts at 0 and only credit() adds to it.
 * Run: see README ("The web API stand-in"). Tests call start(), reset(), credit(), lastSms() and read calls.
 */
package webapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class WebApiServer {
	public static final int PORT = 18080;
	static final String SEED = "stubs/webapi/seed.json", KEY = "webapi.server"; // KEY: the running HttpServer
	static final long HOUR = 3600 * 1000L, DAY = 24 * HOUR;

	static class User {
		int id;
		String username, password = "", nickname = "", email = "", mphone = "", truename = "";
		boolean active = true; // an account from regpass is active after its first reglogin
		double balance;
		JSONObject org, rules, limits; // org users only
		int deptId;
		Room room; // the user's permanent room
		Set<Integer> joined = new LinkedHashSet<Integer>(); // rooms passed join verify
		JSONArray groups = new JSONArray(); // contact groups, as contacts_get answers them
	}

	static class Room {
		int roomId, courseId, uCount; // courseId 0: the owner's permanent room
		User owner;
		String name, pass, subject = "", removeReason;
		long start, end;
		boolean removed;

		boolean live() {
			return !removed && (courseId == 0 || end > System.currentTimeMillis());
		}
	}

	static class Invite {
		Room room;
		String who; // phone, e-mail, user name or user id, as the inviter typed or picked it
		long start, end;
	}

	static HttpServer server;
	static Map<Integer, User> users;
	static Map<Integer, Room> rooms;
	static List<Invite> invites;
	static Map<String, String> sms;
	public static List<Map<String, String>> calls; // every request's form fields, in order
	static int nextUser, nextRoom, nextCourse, nextId;
	static final Random random = new Random();

	static {
		reset();
	}

	public static synchronized void start() throws IOException {
		// each Robolectric sandbox loads its own copy of this class: the last one started holds the port
		Object running = System.getProperties().get(KEY);
		if (server != null && running == server)
			return;
		if (running != null)
			((HttpServer) running).stop(0);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/router", ex -> {
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			byte[] out = answer(p).toJSONString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		System.getProperties().put(KEY, server);
	}

	public static synchronized void stop() {
		if (server != null && System.getProperties().remove(KEY, server))
			server.stop(0);
		server = null;
	}

	/** Forgets every account, room and contact and reads the seed again. */
	public static synchronized void reset() {
		users = new LinkedHashMap<Integer, User>();
		rooms = new LinkedHashMap<Integer, Room>();
		invites = new ArrayList<Invite>();
		sms = new HashMap<String, String>();
		calls = new ArrayList<Map<String, String>>();
		nextUser = 1;
		nextRoom = 10001;
		nextCourse = 1;
		nextId = 1;
		List<JSONObject> orgs;
		try {
			orgs = JSON.parseObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8))
					.getJSONArray("orgs").toJavaList(JSONObject.class);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		for (JSONObject org : orgs) {
			for (Object d : org.getJSONArray("depts"))
				((JSONObject) d).put("orgId", org.getIntValue("id"));
			for (Object o : org.getJSONArray("users")) {
				JSONObject s = (JSONObject) o;
				User u = user(org.getString("name") + "|" + s.getString("name"), s.getString("mphone"));
				u.org = org;
				u.password = s.getString("password");
				u.nickname = s.getString("nickname");
				u.truename = s.getString("truename");
				u.email = s.getString("mail");
				u.deptId = s.getIntValue("deptId");
				u.rules = s.getJSONObject("rules");
				u.limits = s.getJSONObject("limits");
			}
		}
	}

	/** The only way a balance grows: a test's own top-up. */
	public static synchronized void credit(int userId, double amount) {
		users.get(userId).balance += amount;
	}

	/** The last code "sent by SMS" to a phone: a password (regpass, fastregister) or a dynamic code. */
	public static synchronized String lastSms(String mphone) {
		return sms.get(mphone);
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("web API stand-in on http://127.0.0.1:" + PORT + "/router");
	}

	static Map<String, String> form(String s) {
		Map<String, String> p = new HashMap<String, String>();
		if (s != null && s.length() > 0)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return p;
	}

	static synchronized JSONObject answer(Map<String, String> p) {
		calls.add(p);
		try {
			return call(p.getOrDefault("method", ""), p);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return ret(500);
		}
	}

	static JSONObject call(String method, Map<String, String> p) {
		long now = System.currentTimeMillis();
		User u = users.get(num(p.get("userId")));
		switch (method) {
		case "imm.user.login":
		case "imm.user.reglogin": {
			if (empty(p.get("username")) || empty(p.get("password")))
				return ret(404);
			User l = find(p.get("username"));
			if (l == null)
				return ret(400);
			if (!l.password.equals(p.get("password")))
				return ret(405);
			if (method.equals("imm.user.reglogin"))
				l.active = true;
			if (!l.active)
				return ret(406);
			return ret(200).fluentPut("loginInfo", account(l).fluentPut("loginname", l.username).fluentPut("mailaddr", l.email));
		}
		case "imm.user.isreg": {
			User r = find(p.getOrDefault("username", ""));
			return ret(r != null && r.active ? 400 : 200);
		}
		case "imm.user.regpass":
		case "imm.user.fastregister": {
			String phone = p.get("mphone");
			if (empty(phone))
				return ret(404);
			User r = find(phone);
			if (r != null && r.active)
				return ret(400);
			if (r == null)
				r = user(phone, phone);
			r.active = method.equals("imm.user.fastregister");
			r.password = r.active ? code() : p.getOrDefault("password", "");
			send(phone, r.password);
			return ret(200);
		}
		case "imm.user.dynamicpass.send": {
			User r = find(p.getOrDefault("username", ""));
			if (r == null)
				return ret(400);
			String code = code();
			send(r.mphone, code);
			return ret(200).fluentPut("username", r.username); // the code goes to the phone alone
		}
		case "imm.user.password.edit": {
			User r = find(p.getOrDefault("username", ""));
			if (r == null)
				return ret(400);
			if (empty(p.get("pass")))
				return ret(404);
			if (!p.getOrDefault("dynamicPass", "").equals(sms.get(r.mphone)))
				return ret(405); // the code sent to the user's phone is the proof
			r.password = p.get("pass");
			return ret(200);
		}
		case "imm.room.join.verify.rt": {
			// userId 0: an anonymous guest
			Room r = rooms.get(num(p.get("roomKey")));
			if (r == null || !r.live())
				return ret(400);
			if (!r.pass.equals(p.get("roompass")))
				return ret(404);
			if (u != null)
				u.joined.add(r.roomId);
			JSONObject o = json(r, u);
			return ret(200).fluentPut("roomLoginMode", u != null ? 1 : 2).fluentPut("roomId", r.roomId)
					.fluentPut("roomName", r.name).fluentPut("userRole", o.get("userRole"))
					.fluentPut("startTime", o.get("startTime")).fluentPut("endTime", o.get("endTime"));
		}
		case "imm.online.userinfo": {
			// the invitations waiting for the user, who is named by login name, phone and e-mail
			if (empty(p.get("username")))
				return ret(404);
			User r = find(p.get("username"));
			Set<String> who = r != null ? ids(r) : new HashSet<String>();
			who.add(p.get("username"));
			who.add(p.getOrDefault("mphone", ""));
			who.add(p.getOrDefault("email", ""));
			who.remove("");
			JSONArray list = new JSONArray();
			for (Room room : rooms.values()) {
				Invite i = room.live() ? invited(room, who) : null;
				if (i != null) {
					JSONObject o = json(room, r);
					o.put("startTime", format(i.start) + ":00"); // with seconds: the popup shows startTime.substring(5, 16)
					o.put("endTime", format(i.end) + ":00");
					o.put("remark", room.subject);
					o.put("hostName", empty(room.owner.nickname) ? room.owner.username : room.owner.nickname);
					o.put("isFlashLive", 0);
					list.add(o);
				}
			}
			return ret(200).fluentPut("isInvited", list.isEmpty() ? 0 : 1).fluentPut("roomInfo", list);
		}
		case "imm.contact.edit": {
			// add: name, mphone, userId; update: name, mphone, contactId
			JSONObject c = null;
			if (p.containsKey("contactId")) {
				for (User o : users.values())
					for (Object g : o.groups)
						for (Object x : ((JSONObject) g).getJSONArray("CONTACT_LIST"))
							if (((JSONObject) x).getIntValue("ID") == num(p.get("contactId")))
								c = (JSONObject) x;
			} else if (u != null) {
				if (u.groups.isEmpty())
					u.groups.add(new JSONObject().fluentPut("ID", nextId++).fluentPut("NAME", "我的联系人")
							.fluentPut("CONTACT_LIST", new JSONArray()));
				c = new JSONObject().fluentPut("ID", nextId++);
				u.groups.getJSONObject(0).getJSONArray("CONTACT_LIST").add(c);
			}
			if (c == null)
				return ret(400);
			c.put("NAME", p.getOrDefault("name", ""));
			c.put("MPHONE", p.getOrDefault("mphone", ""));
			return ret(200).fluentPut("rtId", c.getIntValue("ID"));
		}
		}
		// the methods below act for the user given by userId
		if (u == null)
			return ret(method.equals("imm.room.remove") ? 406 : 400);
		switch (method) {
		case "imm.user.get": {
			JSONArray rs = new JSONArray();
			for (Room r : rooms.values())
				if (r.owner == u && r.live()) {
					JSONObject o = new JSONObject();
					o.put("isCourseRoom", r.courseId == 0 ? 0 : 1);
					o.put("roomId", r.roomId);
					o.put("roomName", r.name);
					o.put("roomPass", r.pass);
					o.put("roomRemark", r.subject);
					rs.add(o);
				}
			return ret(200).fluentPut("userInfo", account(u).fluentPut("email", u.email)
					.fluentPut("balance", (int) u.balance).fluentPut("roomInfo", rs));
		}
		case "imm.user.edit":
			u.nickname = p.getOrDefault("nickname", u.nickname);
			u.email = p.getOrDefault("email", u.email);
			if (!empty(p.get("password")))
				u.password = p.get("password");
			return ret(200);
		case "imm.room.edit.info":
			if (!empty(p.get("roompass")))
				u.room.pass = p.get("roompass");
			if (!empty(p.get("defRoomName")))
				u.room.name = p.get("defRoomName");
			return ret(200);
		case "imm.room.get":
		case "imm.room.join.get": {
			// type 0: my scheduled meetings; 2: rooms I can join or was invited to; else my permanent room
			String type = p.getOrDefault("type", "1");
			JSONArray list = new JSONArray();
			for (Room r : rooms.values()) {
				boolean mine = r.owner == u && r.courseId != 0;
				boolean in = type.equals("0") ? mine
						: type.equals("2") ? mine || u.joined.contains(r.roomId) || invited(r, ids(u)) != null
								: r == u.room;
				if (in && r.live())
					list.add(json(r, u));
			}
			return ret(200).fluentPut("roomInfo", list);
		}
		case "imm.room.create.fee": {
			double fee = price(u, p) * num(p.get("roomUCount"));
			JSONObject f = new JSONObject();
			f.put("userId", u.id);
			f.put("userBalance", u.balance);
			f.put("currentFee", fee);
			f.put("price", price(u, p));
			f.put("priceUnit", "元/方");
			f.put("afterFeeBalance", u.balance - fee);
			return ret(200).fluentPut("feeInfo", f);
		}
		case "imm.room.create": {
			if (empty(p.get("roomName")))
				return ret(404);
			if (u.rules != null && u.rules.getIntValue("canMt") == 0)
				return ret(403);
			long start = time(p.get("startTime"), now);
			long end = p.containsKey("endTime") ? time(p.get("endTime"), start + DAY)
					: p.containsKey("roomTimeLen") ? start + num(p.get("roomTimeLen")) * HOUR : start + DAY;
			int count = num(p.get("roomUCount"));
			if (u.org == null && hasCourse(u))
				return ret(409);
			if (end - start > DAY)
				return ret(408);
			for (Room r : rooms.values())
				if (r.owner == u && r.courseId != 0 && r.live() && r.start < end && start < r.end)
					return ret(407);
			if (u.org != null && count > freeUser(u))
				return ret(415);
			double fee = price(u, p) * count;
			if (fee > u.balance)
				return ret(406);
			u.balance -= fee;
			Room r = room(u, p.get("roomName"));
			r.courseId = nextCourse++;
			r.subject = p.getOrDefault("roomSubject", "");
			r.start = start;
			r.end = end;
			r.uCount = count;
			invite(r, p.get("roomInvites"), start, end);
			return ret(200);
		}
		case "imm.room.edit": {
			Room r = rooms.get(num(p.get("roomId")));
			if (r == null || r.owner != u)
				return ret(400);
			r.name = p.getOrDefault("roomName", r.name);
			r.subject = p.getOrDefault("roomSubject", r.subject);
			return ret(200);
		}
		case "imm.room.remove":
			for (Room r : rooms.values())
				if (r.owner == u && r.courseId != 0 && r.courseId == num(p.get("courseId")) && r.live()) {
					r.removed = true;
					r.removeReason = p.get("removeReason");
					return ret(200);
				}
			return ret(400);
		case "imm.room.exists.course":
			return ret(hasCourse(u) ? 200 : 405);
		case "imm.room.invite": {
			if (!p.containsKey("roomId"))
				return ret(404);
			Room r = rooms.get(num(p.get("roomId")));
			if (r == null || !r.live())
				return ret(400);
			if (empty(p.get("attendees")))
				return ret(414);
			invite(r, p.get("attendees"), r.courseId != 0 ? r.start : now, r.courseId != 0 ? r.end : now + DAY);
			return ret(200);
		}
		case "imm.contacts.get":
			return ret(200).fluentPut("contacts", u.groups);
		case "imm.contacts.depart.get": {
			if (u.org == null)
				return ret(400);
			int dept = Math.max(num(p.get("deptId")), 0); // -1: the top level
			JSONArray depts = new JSONArray(), members = new JSONArray();
			for (Object d : u.org.getJSONArray("depts"))
				if (((JSONObject) d).getIntValue("pid") == dept)
					depts.add(d);
			for (User m : users.values())
				if (m.org == u.org && m.deptId == dept) {
					JSONObject o = new JSONObject();
					o.put("id", m.id);
					o.put("nickname", m.nickname);
					o.put("username", m.username);
					o.put("truename", m.truename);
					o.put("mail", m.email);
					o.put("mphone", m.mphone);
					o.put("orgId", m.org.getIntValue("id"));
					o.put("deptId", m.deptId);
					members.add(o);
				}
			return ret(200).fluentPut("deptInfoList", depts).fluentPut("deptUserList", members);
		}
		case "imm.org.user.cancmt":
			return u.rules == null ? ret(400) : ret(200).fluentPutAll(u.rules);
		case "imm.org.room.limits":
			return u.limits == null ? ret(400) : ret(200).fluentPutAll(u.limits).fluentPut("freeUser", freeUser(u));
		}
		return ret(404);
	}

	static JSONObject ret(int code) {
		return new JSONObject().fluentPut("return", code);
	}

	static JSONObject account(User u) {
		return new JSONObject().fluentPut("userId", u.id).fluentPut("username", u.username)
				.fluentPut("nickname", u.nickname).fluentPut("password", u.password).fluentPut("mphone", u.mphone);
	}

	static User user(String username, String mphone) {
		User u = new User();
		u.id = nextUser++;
		u.username = username;
		u.mphone = mphone;
		users.put(u.id, u);
		u.room = room(u, username + "的会议室");
		return u;
	}

	static Room room(User owner, String name) {
		Room r = new Room();
		r.roomId = nextRoom++;
		r.owner = owner;
		r.name = name;
		r.pass = code();
		r.start = System.currentTimeMillis();
		rooms.put(r.roomId, r);
		return r;
	}

	/** A user by login name (org users as org|user), or a personal user by phone or e-mail. */
	static User find(String name) {
		for (User u : users.values())
			if (u.username.equals(name))
				return u;
		for (User u : users.values())
			if (u.org == null && (name.equals(u.mphone) || name.equalsIgnoreCase(u.email)))
				return u;
		return null;
	}

	static Set<String> ids(User u) {
		Set<String> s = new HashSet<String>();
		s.add(String.valueOf(u.id));
		s.add(u.username);
		s.add(u.mphone);
		s.add(u.email);
		s.remove("");
		return s;
	}

	static Invite invited(Room r, Set<String> who) {
		Invite found = null;
		for (Invite i : invites)
			if (i.room == r && i.end > System.currentTimeMillis() && who.contains(i.who))
				found = i;
		return found;
	}

	static void invite(Room r, String attendees, long start, long end) {
		for (String who : (attendees == null ? "" : attendees).split(","))
			if (who.trim().length() > 0) {
				Invite i = new Invite();
				i.room = r;
				i.who = who.trim();
				i.start = start;
				i.end = end;
				invites.add(i);
			}
	}

	static boolean hasCourse(User u) {
		for (Room r : rooms.values())
			if (r.owner == u && r.courseId != 0 && r.live())
				return true;
		return false;
	}

	/** Per party and meeting: personal users pay by the room's bandwidth, org users don't pay. */
	static double price(User u, Map<String, String> p) {
		return u.org != null ? 0 : num(p.get("roomStd")) >= 1024 ? 2 : 1;
	}

	static int freeUser(User u) {
		int free = u.limits.getIntValue("maxUser");
		for (Room r : rooms.values())
			if (r.owner == u && r.courseId != 0 && r.live())
				free -= r.uCount;
		return free;
	}

	static JSONObject json(Room r, User u) {
		JSONObject o = new JSONObject();
		o.put("roomId", r.roomId);
		o.put("roomName", r.name);
		o.put("roomPass", r.pass);
		o.put("roomSubject", r.subject);
		o.put("startTime", format(r.start));
		o.put("endTime", r.courseId == 0 ? "" : format(r.end));
		o.put("userRole", u == null ? 0 : r.owner == u ? 1 : 2);
		o.put("courseId", r.courseId);
		o.put("isPermRoom", r.courseId == 0 ? 1 : 0);
		o.put("isPermanent", r.courseId == 0 ? 1 : 0);
		return o;
	}

	static void send(String phone, String code) {
		sms.put(phone, code);
		System.out.println("[SMS to " + phone + "] " + code);
	}

	static String code() {
		return String.format("%06d", random.nextInt(1000000));
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String format(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(t);
	}

	static long time(String s, long otherwise) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime();
		} catch (Exception e) {
			return otherwise;
		}
	}
}
