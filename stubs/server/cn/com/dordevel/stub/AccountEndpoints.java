// Stand-in back end: the paths of the start (version check), login and the account.
package cn.com.dordevel.stub;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import cn.com.dordevel.stub.StandInServer.Reply;

/**
 * Answers the start and account paths from the server's in-memory data: users, passwords, phone
 * bindings and sessions exist only there and in the static maps here, and the SMS code a phone
 * must echo back is drawn at random and held only in codes.
 */
final class AccountEndpoints {

	/** phone -> the last SMS code "sent" to it (printed on the console). */
	static final Map<String, String> codes = new ConcurrentHashMap<>();
	private static final AtomicInteger tokens = new AtomicInteger();
	private static final Random random = new Random();

	static void register(StandInServer server) {
		registerCalls(server);
		server.on("/version", params -> {
			JsonObject latest = server.data.getAsJsonObject("version").deepCopy();
			String app = params.getOrDefault("app_version", "");
			String db = StandInServer.required(params, "db_version");
			latest.addProperty("upgrade", compare(app, latest.get("version_name").getAsString()) < 0);
			latest.addProperty("db_update", compare(db, latest.get("db_version").getAsString()) < 0);
			return StandInServer.withData(latest);
		});
		server.on("/login", params -> {
			String username = StandInServer.required(params, "username");
			JsonObject user;
			if ("anonymous".equals(username)) {
				user = new JsonObject();
				user.addProperty("id", "anony-" + tokens.incrementAndGet());
				user.addProperty("name", "anonymous");
				user.addProperty("nickname", "游客");
				user.addProperty("verified", "0");
				user.addProperty("device_name", params.getOrDefault("device_name", "device-" + user.get("id").getAsString()));
			} else if (username.startsWith("checkCode")) {
				String phone = username.substring("checkCode".length());
				checkCode(phone, params.get("password"));
				user = server.find("users", "phone", phone);
				if (user == null) {
					user = newUser(server, phone);
				}
			} else {
				user = server.find("users", "name", username);
				if (user == null) {
					user = server.find("users", "phone", username);
				}
				if (user == null || !user.get("password").getAsString().equals(params.get("password"))) {
					throw new Reply("用户名或密码错误");
				}
			}
			return login(server, user);
		});
		server.on("/send_code", params -> {
			String phone = StandInServer.required(params, "phone");
			String type = StandInServer.required(params, "type");
			if (!phone.matches("1\\d{10}")) {
				throw new Reply("请输入正确的手机号码");
			}
			boolean exist = server.find("users", "phone", phone) != null;
			JsonObject data = new JsonObject();
			data.addProperty("user_exist", exist && ("register".equals(type) || "bind_phone".equals(type)));
			if (!data.get("user_exist").getAsBoolean()) {
				send(phone);
			}
			data.addProperty("message", "验证码已发送");
			return StandInServer.withData(data);
		});
		server.on("/check_code", params -> {
			String phone = StandInServer.required(params, "phone");
			checkCode(phone, params.get("code"));
			String userId = params.get("user_id");
			if (userId != null && !userId.isEmpty()) {
				// binding a phone: the account of user_id takes the number
				JsonObject user = server.find("users", "id", userId);
				if (user == null) {
					throw new Reply("用户不存在");
				}
				user.addProperty("phone", phone);
				user.addProperty("verified", "1");
			}
			return new JsonObject();
		});
		server.on("/reset_psw", params -> {
			String phone = StandInServer.required(params, "phone");
			String password = StandInServer.required(params, "password");
			JsonObject user = server.find("users", "phone", phone);
			if (user == null) {
				throw new Reply("该手机号未注册");
			}
			checkCode(phone, params.get("code"));
			user.addProperty("password", password);
			return login(server, user);
		});
		server.on("/password_page", params -> {
			JsonObject data = new JsonObject();
			JsonObject user = server.user(params);
			data.addProperty("need_old_password", user.has("password") && !user.get("password").getAsString().isEmpty() ? 1 : 0);
			return StandInServer.withData(data);
		});
		server.on("/modify_psw", params -> {
			JsonObject user = server.user(params);
			String password = StandInServer.required(params, "new_password");
			if (user.has("password") && !user.get("password").getAsString().isEmpty()
					&& !user.get("password").getAsString().equals(params.get("old_password"))) {
				throw new Reply("原密码错误");
			}
			user.addProperty("password", password);
			return new JsonObject();
		});
		server.on("/modify_phone", params -> {
			JsonObject user = server.user(params);
			if (!user.get("phone").getAsString().equals(StandInServer.required(params, "old_phone"))) {
				throw new Reply("原手机号不正确");
			}
			String phone = StandInServer.required(params, "new_phone");
			if (server.find("users", "phone", phone) != null) {
				throw new Reply("该手机号已被注册");
			}
			send(phone);
			return new JsonObject();
		});
		server.on("/change_phone", params -> {
			server.user(params);
			send(StandInServer.required(params, "new_phone"));
			return new JsonObject();
		});
		server.on("/update_phone", params -> {
			JsonObject user = server.user(params);
			String phone = StandInServer.required(params, "phone");
			checkCode(phone, params.get("code"));
			user.addProperty("phone", phone);
			return new JsonObject();
		});
		server.on("/save_user_info", params -> {
			JsonObject user = server.user(params);
			user.addProperty("nickname", StandInServer.required(params, "nick"));
			user.addProperty("gender", params.getOrDefault("gender", "1"));
			if (params.get("avatar") != null) {
				user.addProperty("avatar", "http://127.0.0.1:" + StandInServer.PORT + "/avatars/" + params.get("avatar"));
			}
			user.addProperty("edit_nickname", 0);
			JsonObject data = new JsonObject();
			data.add("nick", user.get("nickname"));
			data.add("avatar", user.get("avatar"));
			data.add("gender", user.get("gender"));
			return StandInServer.withData(data);
		});
	}

	/** The calls the app reports after dialling a sales person (GlobalVariable.callFun, httpCallSavePush). */
	static final List<Map<String, String>> calls = new CopyOnWriteArrayList<>();

	static void registerCalls(StandInServer server) {
		StandInServer.Endpoint store = params -> {
			calls.add(params);
			return new JsonObject();
		};
		server.on("/call_save", store);
		server.on("/call_save_push", params -> {
			StandInServer.required(params, "saler_id");
			return store.answer(params);
		});
	}

	/** The token and the user, as LoginBean reads them. */
	static JsonObject login(StandInServer server, JsonObject user) {
		String token = "token-" + tokens.incrementAndGet();
		server.sessions.put(token, user);
		JsonObject data = new JsonObject();
		JsonObject t = new JsonObject();
		t.addProperty("access_token", token);
		data.add("token", t);
		JsonObject shown = user.deepCopy();
		shown.remove("password");
		data.add("user", shown);
		return StandInServer.withData(data);
	}

	static JsonObject newUser(StandInServer server, String phone) {
		JsonObject user = new JsonObject();
		String held = server.data.toString();
		int id = 10000 + server.list("users").size();
		// The search runs over the whole data set's JSON text, so an id is passed over when any
		// quoted value anywhere equals it; with 3 users it tries "10003", then "10004" and so on.
		while (held.contains("\"" + id + "\"")) { // an id no row of the data set holds
			id++;
		}
		user.addProperty("id", String.valueOf(id));
		user.addProperty("name", phone);
		user.addProperty("nickname", "");
		user.addProperty("phone", phone);
		user.addProperty("verified", "1");
		user.addProperty("edit_nickname", 1);
		user.addProperty("password", "");
		server.list("users").add(user);
		return user;
	}

	static void send(String phone) {
		// Always six digits, e.g. 42 becomes "000042"; a new send replaces the phone's earlier
		// code, and checkCode leaves it in place, so it can be used again until the next send.
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[stand-in] SMS code for " + phone + ": " + code);
	}

	static void checkCode(String phone, String code) throws Reply {
		if (code == null || !code.equals(codes.get(phone))) {
			throw new Reply("验证码错误");
		}
	}

	/** Compares dotted versions ("1.0" < "1.2"); an empty one is the oldest. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}
}
