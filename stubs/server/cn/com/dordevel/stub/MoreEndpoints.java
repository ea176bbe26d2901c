// Stand-in back end: the paths of the account area (mine): the mine tab's summary, profile, money, coupons,
// follows, notices, push settings, logout, feedback, complaints, test drives and call history, from
// data/more.json (per user: mine_accounts, and rows with a user_id). Followed models are ids of the catalogue's
// models (data/catalogue.json); the withdraw SMS code is sent and checked as AccountEndpoints does.
package cn.com.dordevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import cn.com.dordevel.stub.StandInServer.Reply;
import cn.com.dordevel.util.DESUtil;

final class MoreEndpoints {

	static final String BASE = "http://127.0.0.1:" + StandInServer.PORT;

	static void register(StandInServer server) {
		server.on("/mine_bubble", params -> {
			JsonObject user = server.user(params);
			JsonObject account = account(server, user);
			JsonObject userData = new JsonObject();
			userData.addProperty("amount", money(account.get("cashes").getAsDouble()));
			userData.addProperty("order_cnt", account.get("order_cnt").getAsString());
			userData.addProperty("discussion_cnt", account.get("discussion_cnt").getAsString());
			userData.add("birthday", account.get("birthday"));
			JsonObject bubble = new JsonObject();
			bubble.addProperty("discusstion_cnt", rows(server, "notices", user, r -> !r.get("read").getAsBoolean()).size());
			bubble.addProperty("follow_flow_cnt", followFlows(server, account, 0).size());
			bubble.add("share_promotion", server.data.get("share_promotion"));
			bubble.add("share_car_pic", server.data.get("share_car_pic"));
			JsonObject data = new JsonObject();
			data.add("user_data", userData);
			data.add("bubble_data", bubble);
			data.add("share", server.data.get("mine_share"));
			return StandInServer.withData(data);
		});

		// profile
		server.on("/user_tags", params -> {
			JsonArray chosen = account(server, server.user(params)).getAsJsonArray("tags");
			JsonArray tags = new JsonArray();
			for (JsonElement name : server.list("user_tags")) {
				JsonObject tag = new JsonObject();
				tag.add("tag_name", name);
				tag.addProperty("selected", chosen.contains(name) ? 1 : 0);
				tags.add(tag);
			}
			return StandInServer.withData(tags);
		});
		server.on("/modify_avatar", params -> {
			JsonObject user = server.user(params);
			String file = StandInServer.required(params, "avatar");
			user.addProperty("avatar", BASE + "/avatars/" + user.get("id").getAsString() + "/" + file);
			JsonObject data = new JsonObject();
			data.add("avatar", user.get("avatar"));
			return StandInServer.withData(data);
		});
		server.on("/modify_nick_name", params -> {
			JsonObject user = server.user(params);
			String nick = StandInServer.required(params, "nick").trim();
			if (nick.isEmpty() || nick.length() > 16) {
				throw new Reply("昵称长度应为1-16个字");
			}
			user.addProperty("nickname", nick);
			return new JsonObject();
		});
		server.on("/modify_gender", params -> {
			JsonObject user = server.user(params);
			JsonObject account = account(server, user);
			if (params.containsKey("gender")) {
				String gender = params.get("gender");
				if (!gender.equals("1") && !gender.equals("2")) {
					throw new Reply("性别参数有误");
				}
				user.addProperty("gender", gender);
			} else if (params.containsKey("birthday")) {
				String birthday = params.get("birthday");
				if (!birthday.matches("(19|20)\\d\\d-\\d{1,2}-\\d{1,2}")) {
					throw new Reply("生日格式有误");
				}
				account.addProperty("birthday", birthday);
			} else if (params.containsKey("tags")) {
				JsonArray tags = new JsonArray();
				for (String name : params.get("tags").split(",")) {
					if (name.isEmpty()) {
						continue;
					}
					if (!server.list("user_tags").contains(new JsonPrimitive(name))) {
						throw new Reply("没有这个标签：" + name);
					}
					tags.add(name);
				}
				if (tags.size() > 5) {
					throw new Reply("最多选择5个标签");
				}
				account.add("tags", tags);
			} else {
				throw new Reply("缺少参数 gender/birthday/tags");
			}
			return new JsonObject();
		});

		// account and money
		server.on("/my_account", params -> {
			JsonObject user = server.user(params);
			JsonObject account = account(server, user);
			JsonObject data = new JsonObject();
			data.addProperty("cashes", money(account.get("cashes").getAsDouble()));
			data.addProperty("model_cashes", money(account.get("model_cashes").getAsDouble()));
			data.addProperty("gift_cashes", money(account.get("gift_cashes").getAsDouble()));
			data.addProperty("coupon", rows(server, "coupons", user, c -> c.get("usable").getAsBoolean()).size());
			return StandInServer.withData(data);
		});
		server.on("/my_balance_index", params -> flowIndex(server, params, "balance", "cashes"));
		server.on("/my_balance_list", params -> flowList(server, params, "balance"));
		server.on("/my_cash_index", params -> {
			JsonObject reply = flowIndex(server, params, "cash", "model_cashes");
			JsonObject account = account(server, server.user(params));
			JsonObject data = reply.getAsJsonObject("data");
			data.add("model_cashes", data.remove("cashes"));
			data.add("can_exchange", account.get("can_exchange"));
			data.add("explain", server.data.get("cash_explain"));
			return reply;
		});
		server.on("/my_cash_list", params -> flowList(server, params, "cash"));
		server.on("/gift_cash", params -> flowIndex(server, params, "gift", "gift_cashes"));
		server.on("/my_withdraw_code", params -> {
			server.user(params);
			String phone = phone(params);
			String time = StandInServer.required(params, "time");
			// the app's client secret, and DES(phone|time) with the key the app and the back end share
			if (!"dordevel-android".equals(params.get("client_secret")) || !des(phone + "|" + time).equals(params.get("sms_secret"))) {
				throw new Reply("非法请求");
			}
			AccountEndpoints.send(phone);
			return new JsonObject();
		});
		server.on("/my_withdraw", params -> {
			JsonObject user = server.user(params);
			JsonObject account = account(server, user);
			StandInServer.required(params, "account");
			StandInServer.required(params, "name");
			double money = amount(params, "money");
			String phone = phone(params);
			AccountEndpoints.checkCode(phone, params.get("code"));
			double before = account.get("cashes").getAsDouble();
			if (money > before) {
				throw new Reply("提现金额不能超过账户余额");
			}
			account.addProperty("cashes", before - money);
			addFlow(server, user, "balance", "提现到支付宝（" + params.get("account") + "）", money, 0, before, before - money);
			return new JsonObject();
		});
		server.on("/my_upload_invoice", params -> {
			JsonObject user = server.user(params);
			JsonObject account = account(server, user);
			String file = StandInServer.required(params, "invoice_img");
			double money = amount(params, "money");
			if (!account.get("can_exchange").getAsBoolean()) {
				throw new Reply("您的购车金暂不能兑换");
			}
			if (money > account.get("model_cashes").getAsDouble()) {
				throw new Reply("申请金额不能超过购车金余额");
			}
			JsonObject record = new JsonObject();
			record.addProperty("id", String.valueOf(300 + server.list("back_records").size() + 1));
			record.add("user_id", user.get("id"));
			record.addProperty("status", 0);
			record.addProperty("status_desc", "审核中");
			record.addProperty("money", money);
			record.addProperty("date", System.currentTimeMillis() / 1000);
			record.addProperty("invoice_src", BASE + "/invoices/" + file);
			record.addProperty("detail", "发票已提交，等待审核");
			record.addProperty("reason", "");
			prepend(server.list("back_records"), record);
			return StandInServer.withData(invoice(record));
		});
		server.on("/my_invoice_detail", params -> StandInServer.withData(invoice(
				owned(server, "back_records", "id", StandInServer.required(params, "id"), server.user(params)))));
		server.on("/my_back_record", params -> StandInServer.withData(
				page(rows(server, "back_records", server.user(params), r -> true), params, "limit")));

		// coupons
		server.on("/coupons_list", params -> {
			JsonObject user = server.user(params);
			JsonObject data = new JsonObject();
			data.add("available", coupons(rows(server, "coupons", user, c -> c.get("usable").getAsBoolean())));
			data.add("unavailable", coupons(rows(server, "coupons", user, c -> !c.get("usable").getAsBoolean())));
			return StandInServer.withData(data);
		});
		server.on("/available_coupons_list", params -> {
			JsonObject user = server.user(params);
			StandInServer.required(params, "order_id");
			String type = StandInServer.required(params, "coupon_type");
			return StandInServer.withData(rows(server, "coupons", user,
					c -> c.get("usable").getAsBoolean() && c.get("type").getAsString().equals(type)));
		});

		// follows
		server.on("/my_follow", params -> {
			JsonObject account = account(server, server.user(params));
			int type = params.containsKey("type") ? number(params, "type") : 0;
			boolean known = false;
			for (JsonElement t : server.list("follow_types")) {
				known |= t.getAsJsonObject().get("type").getAsInt() == type;
			}
			if (!known) {
				throw new Reply("没有这个关注类型");
			}
			JsonObject types = new JsonObject();
			types.addProperty("selected", type);
			types.add("select_list", server.list("follow_types"));
			JsonObject data = new JsonObject();
			data.addProperty("follow_cnt", account.getAsJsonArray("follow_model_ids").size());
			data.add("types", types);
			data.add("flows", page(followFlows(server, account, type), params, "limit"));
			return StandInServer.withData(data);
		});
		server.on("/my_follow_car", params -> {
			JsonArray cars = new JsonArray();
			for (JsonElement id : account(server, server.user(params)).getAsJsonArray("follow_model_ids")) {
				cars.add(car(server, id.getAsString()));
			}
			return StandInServer.withData(cars);
		});
		server.on("/follow_models", params -> {
			JsonArray followed = account(server, server.user(params)).getAsJsonArray("follow_model_ids");
			boolean follow = params.containsKey("follow_ids");
			String ids = follow ? params.get("follow_ids") : StandInServer.required(params, "unfollow_ids");
			for (String id : ids.split(",")) {
				car(server, id);
				JsonPrimitive value = new JsonPrimitive(id);
				if (follow && !followed.contains(value)) {
					prepend(followed, value);
				} else if (!follow && !followed.remove(value)) {
					throw new Reply("您未关注该车型");
				}
			}
			return new JsonObject();
		});

		// notices and settings
		server.on("/with_me", params -> {
			JsonArray notices = rows(server, "notices", server.user(params), r -> true);
			int from = 0;
			if (params.containsKey("lastid")) {
				while (from < notices.size()
						&& !notices.get(from).getAsJsonObject().get("id").getAsString().equals(params.get("lastid"))) {
					from++;
				}
				if (from == notices.size()) {
					throw new Reply("通知不存在");
				}
				from++;
			}
			return StandInServer.withData(slice(notices, from, params.containsKey("limit") ? number(params, "limit") : 30));
		});
		server.on("/set_sms_power", params -> setFlag(server, params, "sms_power"));
		server.on("/set_push", params -> setFlag(server, params, "dis_free"));
		server.on("/push_settings", params -> {
			for (String key : new String[] {"test", "praise", "cheap_car", "discussion"}) {
				if (params.containsKey(key)) {
					return setFlag(server, params, key);
				}
			}
			throw new Reply("缺少推送设置项");
		});
		server.on("/logout", params -> {
			server.user(params);
			server.sessions.remove(params.get("access_token"));
			return new JsonObject();
		});
		server.on("/submit_feedback", params -> {
			JsonObject user = server.user(params);
			String content = StandInServer.required(params, "content");
			String email = params.getOrDefault("email", "");
			if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Reply("请输入正确邮箱格式");
			}
			JsonObject message = new JsonObject();
			message.add("user_id", user.get("id"));
			message.addProperty("content", content);
			message.addProperty("email", email);
			message.addProperty("os_version", params.getOrDefault("os_version", ""));
			server.list("feedback_messages").add(message);
			return new JsonObject();
		});

		// complaints, test drives, calls
		server.on("/feed_backs", params -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : rows(server, "feedbacks", server.user(params), r -> true)) {
				JsonObject f = e.getAsJsonObject(), row = new JsonObject(), sales = new JsonObject();
				for (String key : new String[] {"id", "name", "avatar", "is_star"}) {
					sales.add(key, f.getAsJsonObject("sales").get(key));
				}
				row.add("id", f.get("id"));
				row.add("user", sales);
				row.add("created_at", f.get("created_at"));
				row.add("status", f.get("status"));
				list.add(row);
			}
			return StandInServer.withData(list);
		});
		server.on("/feedbacks_detil", params -> StandInServer.withData(
				owned(server, "feedbacks", "id", StandInServer.required(params, "feedbacks_id"), server.user(params))));
		server.on("/drive_list", params -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : rows(server, "drives", server.user(params), r -> true)) {
				JsonObject d = e.getAsJsonObject(), row = new JsonObject();
				row.add("id", d.get("id"));
				row.add("model", d.getAsJsonObject("model").get("name"));
				row.add("sales_name", d.getAsJsonObject("sales").get("name"));
				row.add("create_time", d.get("create_time"));
				list.add(row);
			}
			return StandInServer.withData(list);
		});
		server.on("/drive_detail", params -> {
			JsonObject drive = owned(server, "drives", "id", StandInServer.required(params, "drive_id"), server.user(params))
					.deepCopy();
			drive.addProperty("create_time", date(drive.get("create_time").getAsLong() * 1000));
			return StandInServer.withData(drive);
		});
		server.on("/delete_drive", params -> removeAll(server, "drives", server.user(params)));
		server.on("/call_phone_history", params -> {
			long last = number(params, "lasttime");
			JsonArray calls = rows(server, "call_history", server.user(params),
					c -> last == 0 || c.get("datetime").getAsLong() < last);
			return StandInServer.withData(slice(calls, 0, 10));
		});
		server.on("/delete_phone_history", params -> removeAll(server, "call_history", server.user(params)));
	}

	/** The user's row of mine_accounts; a user without one starts empty. */
	static JsonObject account(StandInServer server, JsonObject user) {
		JsonObject account = server.find("mine_accounts", "user_id", user.get("id").getAsString());
		if (account == null) {
			account = new JsonObject();
			account.add("user_id", user.get("id"));
			account.addProperty("birthday", "");
			account.add("tags", new JsonArray());
			for (String key : new String[] {"cashes", "model_cashes", "gift_cashes", "order_cnt", "discussion_cnt"}) {
				account.addProperty(key, 0);
			}
			account.addProperty("can_exchange", false);
			account.add("follow_model_ids", new JsonArray());
			server.list("mine_accounts").add(account);
		}
		return account;
	}

	/** A model of the catalogue's data as MyFollowCarItem reads it, or result:false. */
	static JsonObject car(StandInServer server, String modelId) throws Reply {
		JsonObject model = server.find("models", "id", modelId);
		if (model == null) {
			throw new Reply("车型不存在");
		}
		JsonObject series = server.find("series", "id", model.get("series_id").getAsString());
		JsonObject car = new JsonObject();
		car.addProperty("model_id", modelId);
		car.add("img_url", series.get("pic"));
		car.addProperty("name", series.get("name").getAsString() + " " + model.get("year").getAsString() + "款 "
				+ model.get("name").getAsString());
		return car;
	}

	/** The rows of list `key` that belong to the user and pass the test, in data order. */
	static JsonArray rows(StandInServer server, String key, JsonObject user, Predicate<JsonObject> test) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.list(key)) {
			JsonObject row = e.getAsJsonObject();
			if (row.get("user_id").getAsString().equals(user.get("id").getAsString()) && test.test(row)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The row of list `key` with that id, if it is the user's; otherwise result:false. */
	static JsonObject owned(StandInServer server, String key, String field, String id, JsonObject user) throws Reply {
		JsonObject row = server.find(key, field, id);
		if (row == null || !row.get("user_id").getAsString().equals(user.get("id").getAsString())) {
			throw new Reply("记录不存在");
		}
		return row;
	}

	static JsonObject removeAll(StandInServer server, String key, JsonObject user) throws Reply {
		for (Iterator<JsonElement> it = server.list(key).iterator(); it.hasNext();) {
			if (it.next().getAsJsonObject().get("user_id").getAsString().equals(user.get("id").getAsString())) {
				it.remove();
			}
		}
		return new JsonObject();
	}

	/** Rows [(page-1)*limit, page*limit) of the list; page defaults to 1. */
	static JsonArray page(JsonArray rows, Map<String, String> params, String limitKey) throws Reply {
		int limit = number(params, limitKey);
		int page = params.containsKey("page") ? number(params, "page") : 1;
		if (limit < 1 || page < 1) {
			throw new Reply("分页参数有误");
		}
		return slice(rows, (page - 1) * limit, limit);
	}

	static JsonArray slice(JsonArray rows, int from, int count) {
		JsonArray out = new JsonArray();
		for (int i = from; i < rows.size() && i < from + count; i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	/** The first page of a money list with its total, as BalanceDataBaseBean reads it. */
	static JsonObject flowIndex(StandInServer server, Map<String, String> params, String kind, String total) throws Reply {
		JsonObject user = server.user(params);
		JsonObject data = new JsonObject();
		data.add("cashes", account(server, user).get(total));
		data.add("flows", page(rows(server, "flows", user, f -> f.get("kind").getAsString().equals(kind)), params, "limit"));
		return StandInServer.withData(data);
	}

	static JsonObject flowList(StandInServer server, Map<String, String> params, String kind) throws Reply {
		StandInServer.required(params, "page");
		return StandInServer.withData(flowIndex(server, params, kind, "cashes").getAsJsonObject("data").get("flows"));
	}

	static void addFlow(StandInServer server, JsonObject user, String kind, String desc, double change, int sign,
			double before, double after) {
		JsonObject flow = new JsonObject();
		flow.add("user_id", user.get("id"));
		flow.addProperty("kind", kind);
		flow.addProperty("desc", desc);
		flow.addProperty("date", date(System.currentTimeMillis()));
		flow.addProperty("change", change);
		flow.addProperty("sign", sign);
		flow.addProperty("before", before);
		flow.addProperty("after", after);
		prepend(server.list("flows"), flow);
	}

	/** Puts a row first (lists are newest first). */
	static void prepend(JsonArray list, JsonElement row) {
		list.add(row);
		for (int i = list.size() - 1; i > 0; i--) {
			list.set(i, list.get(i - 1));
		}
		list.set(0, row);
	}

	/** The followed models' feed items of a type (0 all; 6 takes both kinds of reputation items). */
	static JsonArray followFlows(StandInServer server, JsonObject account, int type) {
		JsonArray flows = new JsonArray();
		for (JsonElement e : server.list("follow_flows")) {
			JsonObject f = e.getAsJsonObject();
			int t = f.get("type").getAsInt();
			if (account.getAsJsonArray("follow_model_ids").contains(f.get("model_id"))
					&& (type == 0 || t == type || type == 6 && t == 7)) {
				flows.add(f);
			}
		}
		return flows;
	}

	static JsonObject coupons(JsonArray coupons) {
		JsonObject group = new JsonObject();
		group.addProperty("count", coupons.size());
		group.add("coupons", coupons);
		return group;
	}

	static JsonObject invoice(JsonObject record) {
		JsonObject status = new JsonObject();
		status.add("status", record.get("status"));
		status.add("detail", record.get("detail"));
		status.add("reason", record.get("reason"));
		JsonObject data = new JsonObject();
		data.add("invoice_src", record.get("invoice_src"));
		data.add("status_detail", status);
		return data;
	}

	/** Flips a push or SMS switch of the user to the 0/1 sent. */
	static JsonObject setFlag(StandInServer server, Map<String, String> params, String key) throws Reply {
		JsonObject user = server.user(params);
		String value = StandInServer.required(params, key);
		if (!value.equals("0") && !value.equals("1")) {
			throw new Reply("参数 " + key + " 有误");
		}
		user.addProperty(key, Integer.parseInt(value));
		return new JsonObject();
	}

	static String phone(Map<String, String> params) throws Reply {
		String phone = StandInServer.required(params, "phone");
		if (!phone.matches("1\\d{10}")) {
			throw new Reply("请输入正确的手机号码");
		}
		return phone;
	}

	static int number(Map<String, String> params, String key) throws Reply {
		try {
			return Integer.parseInt(StandInServer.required(params, key));
		} catch (NumberFormatException e) {
			throw new Reply("参数 " + key + " 有误");
		}
	}

	static double amount(Map<String, String> params, String key) throws Reply {
		try {
			double value = Double.parseDouble(StandInServer.required(params, key));
			if (value > 0) {
				return value;
			}
		} catch (NumberFormatException e) {
			// answered below
		}
		throw new Reply("请输入正确的金额");
	}

	static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	static String des(String text) {
		try {
			return DESUtil.encryptDES(text, "YOUR_DES_KEY");
		} catch (Exception e) {
			return "";
		}
	}

	static String date(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return format.format(new Date(millis));
	}
}
