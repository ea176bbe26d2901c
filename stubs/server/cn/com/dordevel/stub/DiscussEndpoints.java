// Stand-in back end: the paths of discussions and reputations, answered from data/discuss.json
// (discuss_models, discussions, reputation_models, reputations, reputation_comments) and the request.
package cn.com.dordevel.stub;

import static cn.com.dordevel.stub.StandInServer.required;
import static cn.com.dordevel.stub.StandInServer.withData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class DiscussEndpoints {

	/** The most cars a host can like, and the most cars a new discussion can hold. */
	static final int MAX_OWN_CARS = 5, MAX_NEW_CARS = 10;

	static void register(StandInServer s) {
		// discussion lists: new / hot, mine, joined, of a series, found by a word
		s.on("/discuss_list", p -> {
			// the old list (DiscussMainFragment) sends no type: the newest
			String type = p.getOrDefault("type", "new");
			if (!type.equals("new") && !type.equals("hot")) {
				throw new StandInServer.Reply("type 只能是 new 或 hot");
			}
			return rows(s, p, d -> true, type.equals("hot"));
		});
		s.on("/discuss_mine", p -> {
			String uid = id(s.user(p));
			return rows(s, p, d -> uid.equals(id(d.getAsJsonObject("user"))), false);
		});
		s.on("/discuss_join", p -> {
			String uid = id(s.user(p));
			return rows(s, p, d -> !uid.equals(id(d.getAsJsonObject("user"))) && users(s, d).contains(uid), false);
		});
		s.on("/related_discussion", p -> {
			String series = required(p, "series_id");
			return rows(s, p, d -> seriesOf(s, d).contains(series), false);
		});
		s.on("/discuss_search", p -> {
			String word = required(p, "search");
			return rows(s, p, d -> str(d, "content").contains(word) || String.join(" ", seriesNames(s, d)).contains(word), false);
		});

		// one discussion and what is done in it
		s.on("/discuss_detail", p -> withData(detail(s, discussion(s, required(p, "discussion_id")), uid(s, p))));
		s.on("/discussions_add", p -> {
			JsonObject user = s.user(p);
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty()) {
				throw new StandInServer.Reply("请填写讨论内容");
			}
			String[] ids = p.getOrDefault("model_ids", "").isEmpty() ? new String[0] : p.get("model_ids").split(",");
			if (ids.length > MAX_NEW_CARS) {
				throw new StandInServer.Reply("最多只能选择" + MAX_NEW_CARS + "辆车");
			}
			long now = System.currentTimeMillis() / 1000;
			JsonObject d = new JsonObject();
			d.addProperty("id", String.valueOf(600 + s.list("discussions").size()));
			d.addProperty("time", String.valueOf(now));
			d.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now * 1000)));
			d.add("user", author(user));
			d.addProperty("content", content);
			d.add("cars", new JsonArray());
			d.add("comments", new JsonArray());
			for (String modelId : ids) {
				addCar(s, d, modelId.trim(), user, true);
			}
			s.list("discussions").add(d);
			JsonObject data = new JsonObject();
			data.addProperty("id", str(d, "id"));
			return withData(data);
		});
		s.on("/discuss_detail_add_comment", p -> {
			JsonObject user = s.user(p);
			JsonObject d = discussion(s, required(p, "discussion_id"));
			String modelId = p.getOrDefault("model_id", "");
			if (p.getOrDefault("content", "").trim().isEmpty() && modelId.isEmpty()) {
				throw new StandInServer.Reply("请填写评论内容");
			}
			JsonObject c = comment(d, user, p.get("content"));
			if (!modelId.isEmpty()) {
				JsonObject car = null;
				for (JsonElement e : d.getAsJsonArray("cars")) {
					if (modelId.equals(str(e.getAsJsonObject(), "model_id"))) {
						car = e.getAsJsonObject();
					}
				}
				if (car == null) {
					car = addCar(s, d, modelId, user, id(user).equals(id(d.getAsJsonObject("user"))));
				}
				c.addProperty("car_id", str(car, "id"));
			}
			return withData(detail(s, d, id(user)));
		});
		s.on("/discuss_detail_reply_comment", p -> {
			JsonObject user = s.user(p);
			JsonObject d = discussion(s, required(p, "discussion_id"));
			JsonObject parent = find(d.getAsJsonArray("comments"), required(p, "comment_id"), "评论不存在");
			if (p.getOrDefault("content", "").trim().isEmpty()) {
				throw new StandInServer.Reply("请填写回复内容");
			}
			comment(d, user, p.get("content")).addProperty("parent_id", str(parent, "id"));
			return withData(detail(s, d, id(user)));
		});
		s.on("/discuss_detail_vote_car", p -> {
			String uid = id(s.user(p));
			JsonObject d = discussionOf(s, "cars", required(p, "discussion_car_id"));
			JsonObject car = find(d.getAsJsonArray("cars"), p.get("discussion_car_id"), "");
			if (contains(car.getAsJsonArray("voters"), uid)) {
				throw new StandInServer.Reply("您已经投过票了");
			}
			car.getAsJsonArray("voters").add(uid);
			car.addProperty("vote_up_cnt", car.get("vote_up_cnt").getAsInt() + 1);
			car.addProperty("app_vote_up_cnt", car.get("app_vote_up_cnt").getAsInt() + 1);
			JsonObject full = detail(s, d, uid), data = new JsonObject();
			for (String key : new String[] {"total_vote_cnt", "in_user_cnt", "add_car_button", "link_more_car", "own_cars", "other_cars"}) {
				data.add(key, full.get(key));
			}
			return withData(data);
		});
		s.on("/discuss_detail_own_car", p -> {
			String uid = id(s.user(p));
			JsonObject d = discussion(s, required(p, "discussion_id"));
			JsonObject car = find(d.getAsJsonArray("cars"), required(p, "discussion_car_id"), "车型不存在");
			String status = required(p, "status");
			if (!uid.equals(id(d.getAsJsonObject("user")))) {
				throw new StandInServer.Reply("只有楼主可以设置中意车型");
			}
			if (!status.equals("0") && !status.equals("1")) {
				throw new StandInServer.Reply("status 只能是 0 或 1");
			}
			if (status.equals("1") && ownCount(d) >= MAX_OWN_CARS) {
				throw new StandInServer.Reply("最多中意" + MAX_OWN_CARS + "辆车");
			}
			car.addProperty("is_own", status.equals("1"));
			return withData(detail(s, d, uid));
		});
		s.on("/discuss_detail_all_advise", p -> {
			JsonObject full = detail(s, discussion(s, required(p, "discussion_id")), uid(s, p)), data = new JsonObject();
			data.add("total_vote_cnt", full.get("total_vote_cnt"));
			data.add("other_car", full.get("other_cars"));
			return withData(data);
		});
		s.on("/discuss_detail_vote_comment", p -> {
			String uid = id(s.user(p));
			JsonObject c = find(discussionOf(s, "comments", required(p, "id")).getAsJsonArray("comments"), p.get("id"), "");
			if (contains(c.getAsJsonArray("voters"), uid)) {
				throw new StandInServer.Reply("您已经赞过了");
			}
			c.getAsJsonArray("voters").add(uid);
			c.addProperty("vote_up_cnt", c.get("vote_up_cnt").getAsInt() + 1);
			return new JsonObject();
		});
		s.on("/discuss_detail_remove_comment", p -> {
			String uid = id(s.user(p));
			JsonObject c = find(discussionOf(s, "comments", required(p, "id")).getAsJsonArray("comments"), p.get("id"), "");
			if (!uid.equals(id(c.getAsJsonObject("user")))) {
				throw new StandInServer.Reply("只能删除自己的评论");
			}
			c.addProperty("removed", true);
			return new JsonObject();
		});

		// reputations of a series, one by one, their likes and comments
		s.on("/series_reputation_index", p -> {
			String series = required(p, "series_id");
			List<JsonObject> models = new ArrayList<>();
			for (JsonElement e : s.list("reputation_models")) {
				if (series.equals(str(e.getAsJsonObject(), "series_id"))) {
					models.add(e.getAsJsonObject());
				}
			}
			if (models.isEmpty()) {
				throw new StandInServer.Reply("该车系暂无口碑");
			}
			JsonObject model = p.containsKey("model_id") ? find(s.list("reputation_models"), p.get("model_id"), "车型不存在") : models.get(0);
			String type = p.getOrDefault("type", "1");
			JsonObject data = reputationPage(s, model, type, 1, 10), years = new JsonObject(), typesSel = new JsonObject(),
					modelsSel = new JsonObject();
			JsonArray yearList = new JsonArray(), typeList = new JsonArray(), modelList = new JsonArray();
			for (JsonObject m : models) {
				if (!yearList.contains(m.get("year"))) {
					yearList.add(m.get("year"));
				}
				modelList.add(m);
			}
			years.addProperty("selected", str(model, "year"));
			years.add("select_list", yearList);
			modelsSel.addProperty("selected", str(model, "id"));
			modelsSel.add("select_list", modelList);
			for (String[] t : new String[][] {{"1", "购车口碑"}, {"2", "用车口碑"}}) {
				JsonObject row = new JsonObject();
				row.addProperty("type", t[0]);
				row.addProperty("name", t[1]);
				typeList.add(row);
			}
			typesSel.addProperty("selected", type);
			typesSel.add("select_list", typeList);
			data.add("model", model);
			data.add("years", years);
			data.add("types", typesSel);
			data.add("models", modelsSel);
			for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("reputation_rules").entrySet()) {
				data.add(e.getKey(), e.getValue());
			}
			return withData(data);
		});
		s.on("/series_reputation_list", p -> withData(reputationPage(s, find(s.list("reputation_models"), required(p, "model_id"),
				"车型不存在"), required(p, "type"), number(p, "page"), number(p, "limit"))));
		s.on("/buy_car_reputation", p -> withData(reputation(s, p, "1")));
		s.on("/user_car_reputation", p -> withData(reputation(s, p, "2")));
		s.on("/praise_reputation", p -> {
			String uid = id(s.user(p));
			JsonObject r = reputationOf(s, p);
			if (contains(r.getAsJsonArray("likers"), uid)) {
				throw new StandInServer.Reply("您已经赞过了");
			}
			r.getAsJsonArray("likers").add(uid);
			r.addProperty("like_cnt", r.get("like_cnt").getAsInt() + 1);
			JsonObject data = new JsonObject();
			data.addProperty("like_cnt", r.get("like_cnt").getAsString());
			return withData(data);
		});
		s.on("/comment_list", p -> {
			JsonObject r = reputationOf(s, p);
			List<JsonObject> all = comments(s, r);
			int limit = number(p, "limit"), from = (number(p, "page") - 1) * limit;
			JsonObject data = new JsonObject();
			JsonArray list = new JsonArray();
			for (int i = all.size() - 1 - from; i >= 0 && i > all.size() - 1 - from - limit; i--) {
				list.add(all.get(i));
			}
			data.addProperty("cnt", all.size());
			data.add("list", list);
			return withData(data);
		});
		s.on("/add_reputation_comment", p -> {
			JsonObject user = s.user(p);
			JsonObject r = reputationOf(s, p);
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty()) {
				throw new StandInServer.Reply("请填写评论内容");
			}
			JsonObject c = new JsonObject();
			c.addProperty("reputation_id", str(r, "id"));
			c.addProperty("type", str(r, "type"));
			c.addProperty("avatar", user.has("avatar") ? str(user, "avatar") : "");
			c.add("name", author(user).get("name"));
			c.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			c.addProperty("content", content);
			s.list("reputation_comments").add(c);
			JsonObject data = new JsonObject();
			data.addProperty("review_cnt", String.valueOf(comments(s, r).size()));
			return withData(data);
		});
	}

	// ---------- discussions ----------

	/** List rows of the discussions that match, sorted (hot: most people first), paged by page or lasttime. */
	static JsonObject rows(StandInServer s, Map<String, String> p, Predicate<JsonObject> match, boolean hot) throws StandInServer.Reply {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.list("discussions")) {
			if (match.test(e.getAsJsonObject())) {
				found.add(e.getAsJsonObject());
			}
		}
		Comparator<JsonObject> byTime = Comparator.comparingLong(d -> -Long.parseLong(str(d, "time")));
		found.sort(hot ? Comparator.<JsonObject>comparingInt(d -> -users(s, d).size()).thenComparing(byTime) : byTime);
		int limit = p.containsKey("limit") ? number(p, "limit") : 30;
		int skip = p.containsKey("page") ? (number(p, "page") - 1) * limit : 0;
		long last;
		try {
			String value = p.getOrDefault("lasttime", "");
			last = value.isEmpty() ? 0 : Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new StandInServer.Reply("lasttime 不是数字");
		}
		JsonArray list = new JsonArray();
		for (JsonObject d : found) {
			if (last > 0 && Long.parseLong(str(d, "time")) >= last || skip-- > 0) {
				continue;
			}
			if (list.size() == limit) {
				break;
			}
			JsonObject row = new JsonObject();
			for (String key : new String[] {"id", "time", "content", "user"}) {
				row.add(key, d.get(key));
			}
			row.addProperty("time_desc", str(d, "created_at").substring(5, 10));
			row.addProperty("in_user_cnt", users(s, d).size());
			JsonArray series = new JsonArray();
			for (String name : seriesNames(s, d)) {
				JsonObject o = new JsonObject();
				o.addProperty("name", name);
				series.add(o);
			}
			row.add("series", series);
			list.add(row);
		}
		return withData(list);
	}

	/** The detail as NewDiscussDetailBean reads it, seen by user uid (may be null). */
	static JsonObject detail(StandInServer s, JsonObject d, String uid) {
		boolean host = id(d.getAsJsonObject("user")).equals(uid);
		JsonArray own = new JsonArray(), other = new JsonArray(), comments = new JsonArray();
		int total = 0;
		List<JsonObject> cars = new ArrayList<>();
		for (JsonElement e : d.getAsJsonArray("cars")) {
			cars.add(e.getAsJsonObject());
			total += e.getAsJsonObject().get("vote_up_cnt").getAsInt();
		}
		cars.sort(Comparator.comparingInt(c -> -c.get("vote_up_cnt").getAsInt()));
		for (JsonObject c : cars) {
			(c.get("is_own").getAsBoolean() ? own : other).add(car(s, c, uid));
		}
		JsonArray stored = d.getAsJsonArray("comments");
		for (int i = stored.size() - 1; i >= 0; i--) {
			JsonObject c = stored.get(i).getAsJsonObject();
			if (!c.has("removed")) {
				JsonObject out = comment(s, d, c, uid);
				if (c.has("parent_id")) {
					JsonObject parent = find(stored, str(c, "parent_id"));
					out.add("parent", comment(s, d, parent, uid));
					out.addProperty("comment_type", parent.has("car_id") ? 3 : 2);
				}
				comments.add(out);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("host", host);
		o.addProperty("add_car_button", own.size() < MAX_OWN_CARS);
		o.addProperty("total_vote_cnt", total);
		o.addProperty("in_user_cnt", users(s, d).size());
		o.addProperty("link_more_car", other.size() > 3);
		for (String key : new String[] {"created_at", "content", "user"}) {
			o.add(key, d.get(key));
		}
		o.add("own_cars", own);
		o.add("other_cars", other);
		o.addProperty("own_car_cnt", own.size());
		o.addProperty("other_car_cnt", other.size());
		o.add("comments", comments);
		JsonObject share = new JsonObject();
		share.addProperty("title", str(d.getAsJsonObject("user"), "name") + "的买车讨论");
		share.addProperty("des", str(d, "content"));
		share.addProperty("url", "http://127.0.0.1:8090/discussion/" + str(d, "id"));
		share.addProperty("app_url", "http://127.0.0.1:8090/discussion/" + str(d, "id") + "/votes");
		o.add("share", share);
		o.add("wx_share", share);
		o.addProperty("status", true);
		// the old detail screen reads every car in one list
		JsonArray all = own.deepCopy();
		all.addAll(other);
		o.add("cars", all);
		o.addProperty("car_can_vote", uid != null && !host);
		return o;
	}

	static JsonObject car(StandInServer s, JsonObject c, String uid) {
		JsonObject model = find(s.list("discuss_models"), str(c, "model_id")).deepCopy();
		JsonObject o = new JsonObject();
		for (String key : new String[] {"id", "is_own", "add_user", "vote_up_cnt", "app_vote_up_cnt", "wx_vote_up_cnt"}) {
			o.add(key, c.get(key));
		}
		o.addProperty("can_vote", !contains(c.getAsJsonArray("voters"), uid));
		o.add("series", model.remove("series"));
		o.add("model", model);
		return o;
	}

	static JsonObject comment(StandInServer s, JsonObject d, JsonObject c, String uid) {
		JsonObject o = new JsonObject();
		for (String key : new String[] {"id", "content", "vote_up_cnt", "user", "create_at"}) {
			o.add(key, c.get(key));
		}
		o.addProperty("removed", c.has("removed"));
		o.addProperty("can_vote", !contains(c.getAsJsonArray("voters"), uid));
		o.addProperty("can_remove", id(c.getAsJsonObject("user")).equals(uid));
		o.addProperty("comment_type", c.has("car_id") ? 1 : 0);
		if (c.has("car_id")) {
			o.add("car", car(s, find(d.getAsJsonArray("cars"), str(c, "car_id")), uid));
		}
		return o;
	}

	/** Stores a new comment of user in discussion d. */
	static JsonObject comment(JsonObject d, JsonObject user, String content) {
		JsonObject c = new JsonObject();
		int n = 0;
		for (JsonElement e : d.getAsJsonArray("comments")) {
			n = Math.max(n, Integer.parseInt(str(e.getAsJsonObject(), "id")));
		}
		c.addProperty("id", String.valueOf(Math.max(n, 8000) + 1));
		c.add("user", author(user));
		c.addProperty("content", content == null ? "" : content.trim());
		c.addProperty("create_at", System.currentTimeMillis() / 1000);
		c.addProperty("vote_up_cnt", 0);
		c.add("voters", new JsonArray());
		d.getAsJsonArray("comments").add(c);
		return c;
	}

	static JsonObject addCar(StandInServer s, JsonObject d, String modelId, JsonObject user, boolean own) throws StandInServer.Reply {
		find(s.list("discuss_models"), modelId, "车型不存在");
		// a new discussion is stored after its cars: its own cars count too
		int n = s.list("discussions").contains(d) ? 0 : d.getAsJsonArray("cars").size();
		for (JsonElement e : s.list("discussions")) {
			n += e.getAsJsonObject().getAsJsonArray("cars").size();
		}
		JsonObject car = new JsonObject();
		car.addProperty("id", String.valueOf(9500 + n));
		car.addProperty("model_id", modelId);
		car.addProperty("is_own", own && ownCount(d) < MAX_OWN_CARS);
		car.add("add_user", author(user));
		car.addProperty("vote_up_cnt", 0);
		car.addProperty("app_vote_up_cnt", 0);
		car.addProperty("wx_vote_up_cnt", 0);
		car.add("voters", new JsonArray());
		d.getAsJsonArray("cars").add(car);
		return car;
	}

	/** Everyone taking part: the host, who added cars, voted or commented. */
	static Set<String> users(StandInServer s, JsonObject d) {
		Set<String> ids = new HashSet<>();
		ids.add(id(d.getAsJsonObject("user")));
		for (JsonElement e : d.getAsJsonArray("cars")) {
			ids.add(id(e.getAsJsonObject().getAsJsonObject("add_user")));
			e.getAsJsonObject().getAsJsonArray("voters").forEach(v -> ids.add(v.getAsString()));
		}
		for (JsonElement e : d.getAsJsonArray("comments")) {
			if (!e.getAsJsonObject().has("removed")) {
				ids.add(id(e.getAsJsonObject().getAsJsonObject("user")));
			}
		}
		return ids;
	}

	static List<String> seriesOf(StandInServer s, JsonObject d) {
		List<String> ids = new ArrayList<>();
		for (JsonElement e : d.getAsJsonArray("cars")) {
			String id = str(find(s.list("discuss_models"), str(e.getAsJsonObject(), "model_id")).getAsJsonObject("series"), "id");
			if (!ids.contains(id)) {
				ids.add(id);
			}
		}
		return ids;
	}

	static List<String> seriesNames(StandInServer s, JsonObject d) {
		List<String> names = new ArrayList<>();
		for (String id : seriesOf(s, d)) {
			for (JsonElement m : s.list("discuss_models")) {
				JsonObject series = m.getAsJsonObject().getAsJsonObject("series");
				if (id.equals(str(series, "id")) && !names.contains(str(series, "name"))) {
					names.add(str(series, "name"));
				}
			}
		}
		return names;
	}

	static int ownCount(JsonObject d) {
		int n = 0;
		for (JsonElement e : d.getAsJsonArray("cars")) {
			n += e.getAsJsonObject().get("is_own").getAsBoolean() ? 1 : 0;
		}
		return n;
	}

	static JsonObject discussion(StandInServer s, String id) throws StandInServer.Reply {
		return find(s.list("discussions"), id, "讨论不存在");
	}

	/** The discussion whose list `key` (cars or comments) holds a row of that id. */
	static JsonObject discussionOf(StandInServer s, String key, String id) throws StandInServer.Reply {
		for (JsonElement e : s.list("discussions")) {
			if (find(e.getAsJsonObject().getAsJsonArray(key), id) != null) {
				return e.getAsJsonObject();
			}
		}
		throw new StandInServer.Reply(key.equals("cars") ? "车型不存在" : "评论不存在");
	}

	/** The author block of a session user: id, name (nickname) and avatar. */
	static JsonObject author(JsonObject user) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id(user));
		o.addProperty("name", user.has("nickname") && !str(user, "nickname").isEmpty() ? str(user, "nickname") : str(user, "name"));
		o.addProperty("avatar", user.has("avatar") ? str(user, "avatar") : "");
		return o;
	}

	// ---------- reputations ----------

	/** The reputations of a model and type in list order, with the page of rows asked for and the count. */
	static JsonObject reputationPage(StandInServer s, JsonObject model, String type, int page, int limit) {
		List<JsonObject> all = reputations(s, str(model, "id"), type);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * limit; i < all.size() && i < page * limit; i++) {
			list.add(all.get(i));
		}
		JsonObject data = new JsonObject();
		data.addProperty("cnt", all.size());
		data.add("list", list);
		return data;
	}

	static List<JsonObject> reputations(StandInServer s, String modelId, String type) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : s.list("reputations")) {
			JsonObject r = e.getAsJsonObject();
			if (modelId.equals(str(r, "model_id")) && type.equals(str(r, "type"))) {
				all.add(r);
			}
		}
		return all;
	}

	/** Reputation number `page` (1..cnt) of the model, as the reading screens show it; each read is counted. */
	static JsonObject reputation(StandInServer s, Map<String, String> p, String type) throws StandInServer.Reply {
		List<JsonObject> all = reputations(s, required(p, "model_id"), type);
		int page = number(p, "page");
		if (page < 1 || page > all.size()) {
			throw new StandInServer.Reply("没有这篇口碑");
		}
		JsonObject r = all.get(page - 1);
		r.addProperty("browse_cnt", r.get("browse_cnt").getAsInt() + 1);
		JsonObject o = r.deepCopy();
		o.remove("likers");
		o.addProperty("review_cnt", String.valueOf(comments(s, r).size()));
		o.addProperty("can_zan", !contains(r.getAsJsonArray("likers"), uid(s, p)));
		JsonObject share = new JsonObject();
		share.addProperty("title", str(r, "title"));
		share.addProperty("desc", str(r, "user_name") + "的" + (type.equals("1") ? "购车" : "用车") + "口碑");
		share.addProperty("url", "http://127.0.0.1:8090/reputation/" + str(r, "id"));
		o.add("share", share);
		return o;
	}

	static JsonObject reputationOf(StandInServer s, Map<String, String> p) throws StandInServer.Reply {
		JsonObject r = find(s.list("reputations"), required(p, "id"), "口碑不存在");
		if (!str(r, "type").equals(required(p, "type"))) {
			throw new StandInServer.Reply("口碑类型不符");
		}
		return r;
	}

	static List<JsonObject> comments(StandInServer s, JsonObject r) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : s.list("reputation_comments")) {
			if (str(r, "id").equals(str(e.getAsJsonObject(), "reputation_id"))) {
				all.add(e.getAsJsonObject());
			}
		}
		return all;
	}

	// ---------- small helpers ----------

	static String uid(StandInServer s, Map<String, String> p) {
		JsonObject user = s.sessions.get(p.getOrDefault("access_token", ""));
		return user == null || !user.has("id") ? null : id(user);
	}

	static String id(JsonObject o) {
		return str(o, "id");
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static boolean contains(JsonArray a, String value) {
		return value != null && a.contains(new JsonPrimitive(value));
	}

	static int number(Map<String, String> p, String name) throws StandInServer.Reply {
		try {
			return Integer.parseInt(required(p, name));
		} catch (NumberFormatException e) {
			throw new StandInServer.Reply(name + " 不是数字");
		}
	}

	static JsonObject find(JsonArray list, String id) {
		for (JsonElement e : list) {
			if (id.equals(str(e.getAsJsonObject(), "id"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject find(JsonArray list, String id, String missing) throws StandInServer.Reply {
		JsonObject o = find(list, id);
		if (o == null) {
			throw new StandInServer.Reply(missing);
		}
		return o;
	}
}
