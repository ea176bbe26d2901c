// Stand-in back end: the paths of prices, quotes and dealers: the ask-price form and the user's
// inquiries, the quotes the sales advisers and dealers gave, loan offers, dealers and their prices, sales
// advisers, service providers, the ask and bargain cities and the older per-model quote page, from
// data/prices.json. An inquiry's round lasts 24 hours from when it was sent; the seeded inquiries and replies
// carry their "age" in seconds, turned into times when the server starts. Inquiries, ratings, reports, loan
// feedback, test-drive bookings, adviser requests and favourite service providers are kept in memory.
package cn.com.dordevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.com.dordevel.stub.StandInServer.Reply;

final class PricesEndpoints {

	/** The length of an inquiry's round, in seconds. */
	static final long ROUND = 24 * 3600;

	static void register(StandInServer s) {
		for (JsonElement e : s.list("price_asks")) {
			JsonObject ask = e.getAsJsonObject();
			ask.addProperty("created_at", now() - ask.remove("age").getAsLong());
			for (JsonElement r : ask.getAsJsonArray("replies")) {
				r.getAsJsonObject().addProperty("created_at", now() - r.getAsJsonObject().remove("age").getAsLong());
			}
		}
		s.data.add("price_bookings", new JsonArray());
		s.data.add("price_feedbacks", new JsonArray());
		s.data.add("price_user_services", new JsonArray());

		// the ask-price form
		s.on("/ask_price_count", p -> StandInServer.withData(o("ask_price_cnt", askCount(s))));
		s.on("/car_ask", p -> {
			JsonObject model = model(s, StandInServer.required(p, "model_id"));
			JsonObject user = s.sessions.get(p.get("access_token"));
			String askId = p.get("ask_price_id");
			JsonObject last = askId == null || askId.isEmpty() ? latestAsk(s, user) : ask(s, user, askId);
			boolean running = user != null && runningAsk(s, user, model) != null;
			JsonObject d = o("status", model.get("on_sale").getAsInt() == 0 ? 0 : running ? 2 : 1,
					"button_text", running ? "比价进行中" : "发起比价", "ask_price_cnt", askCount(s),
					"series", o("id", str(model, "series_id"), "name", str(model, "series_name"), "pic", str(model, "pic")),
					"model", o("id", str(model, "id"), "name", str(model, "name"), "price", model.get("price"),
							"market_price", model.get("market_price")));
			JsonObject demand = s.data.getAsJsonObject("ask_demands").deepCopy();
			if (last != null) {
				for (Map.Entry<String, JsonElement> e : last.getAsJsonObject("demand").entrySet()) {
					JsonObject item = demand.getAsJsonObject(e.getKey());
					if (item.has("select_list")) {
						item.addProperty("selected", e.getValue().getAsInt());
					} else {
						item.addProperty("checked", "1".equals(e.getValue().getAsString()));
					}
				}
				d.add("city", cityRef(s, str(last, "license_city_id")));
				JsonObject counts = counts(s, model, str(last, "city_id"));
				if (counts.get("dealer_cnt").getAsInt() > 0) {
					d.add("ask_city", cityRef(s, str(last, "city_id")));
					d.addProperty("ask_des", onlineLine(s, str(last, "city_id"), counts));
					d.addProperty("show_verify", counts.get("verify_sales_cnt").getAsInt() > 0);
				}
				d.add("buyer_name", last.get("buyer_name"));
			}
			d.add("buycar_demand", demand);
			return StandInServer.withData(d);
		});
		s.on("/ask_price_check_ask", p -> {
			JsonObject model = model(s, StandInServer.required(p, "model_id"));
			String cityId = StandInServer.required(p, "city_id");
			JsonObject counts = counts(s, model, cityId);
			if (counts.get("dealer_cnt").getAsInt() == 0) {
				throw new Reply(str(city(s, cityId), "name") + "暂无" + str(model, "series_name") + "的经销商，请选择其他城市");
			}
			return StandInServer.withData(counts);
		});
		s.on("/send_ask_price", p -> {
			JsonObject user = s.user(p);
			JsonObject model = model(s, StandInServer.required(p, "model_id"));
			if (p.containsKey("city_ids")) {
				return StandInServer.withData(askAgain(s, user, model, p));
			}
			String cityId = StandInServer.required(p, "city_id");
			JsonObject demand;
			try {
				demand = JsonParser.parseString(StandInServer.required(p, "buy_car_demand")).getAsJsonObject();
			} catch (RuntimeException e) {
				throw new Reply("购车需求格式错误");
			}
			JsonElement license = demand.remove("city_id");
			if (license == null || license.isJsonNull()) {
				throw new Reply("请选择上牌城市");
			}
			city(s, license.getAsString());
			if (!StandInServer.required(p, "buyer_name").matches("[\\u4e00-\\u9fa5]{1,5}")) {
				throw new Reply("购车人姓名须为5个以内的汉字");
			}
			if (model.get("on_sale").getAsInt() == 0) {
				throw new Reply("该车型已停售");
			}
			if (runningAsk(s, user, model) != null) {
				throw new Reply("该车型正在比价中，请等待本轮比价结束");
			}
			JsonObject counts = counts(s, model, cityId);
			if (counts.get("dealer_cnt").getAsInt() == 0) {
				throw new Reply("该城市暂无经销商");
			}
			JsonObject ask = o("id", String.valueOf(9001 + s.list("price_asks").size()), "user_id", str(user, "id"),
					"model_id", str(model, "id"), "city_id", cityId, "license_city_id", license.getAsString(),
					"buyer_name", p.get("buyer_name"), "verify", p.getOrDefault("verify", "0"), "created_at", now(),
					"demand", demand, "replies", new JsonArray());
			s.list("price_asks").add(ask);
			boolean sales = "sales".equals(str(counts, "type"));
			return StandInServer.withData(o("ask_price_id", str(ask, "id"),
					"series", o("id", str(model, "series_id"), "pic", str(model, "pic")),
					"tip_red_desc", sales ? counts.get("sales_cnt").getAsInt() + "位" : counts.get("dealer_cnt").getAsInt() + "家",
					"tip_desc", (sales ? "销售顾问" : "经销商") + "将在24小时内为你报价\n报价会通过消息通知你",
					"is_push_xcar", false, "recom_citys", new JsonArray()));
		});

		// my inquiries
		s.on("/get_ask_list", p -> {
			JsonObject user = s.user(p);
			int limit = Integer.parseInt(StandInServer.required(p, "limit"));
			long before = Long.parseLong(StandInServer.required(p, "lasttime"));
			List<JsonObject> asks = new ArrayList<>();
			for (JsonElement e : s.list("price_asks")) {
				JsonObject a = e.getAsJsonObject();
				if (str(a, "user_id").equals(str(user, "id")) && (before == 0 || a.get("created_at").getAsLong() < before)) {
					asks.add(a);
				}
			}
			asks.sort((a, b) -> Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong()));
			JsonArray list = new JsonArray();
			for (JsonObject a : asks.subList(0, Math.min(limit, asks.size()))) {
				list.add(askRow(s, a));
			}
			String lasttime = asks.isEmpty() ? "0" : str(asks.get(Math.min(limit, asks.size()) - 1), "created_at");
			return StandInServer.withData(o("lasttime", lasttime, "list", list));
		});
		s.on("/del_ask", p -> {
			JsonObject user = s.user(p);
			List<JsonObject> asks = new ArrayList<>();
			for (String id : StandInServer.required(p, "ids").split(",")) {
				JsonObject a = ask(s, user, id);
				if (left(a) > 0) {
					throw new Reply("车型正在比价中，还不能删除");
				}
				asks.add(a);
			}
			for (JsonObject a : asks) {
				s.list("price_asks").remove(a);
			}
			return new JsonObject();
		});
		s.on("/ask_price_detail", p -> {
			JsonObject user = s.user(p);
			JsonObject ask = ask(s, user, StandInServer.required(p, "id"));
			JsonObject model = model(s, str(ask, "model_id"));
			JsonArray demands = new JsonArray();
			JsonObject options = s.data.getAsJsonObject("ask_demands");
			for (Map.Entry<String, JsonElement> e : ask.getAsJsonObject("demand").entrySet()) {
				JsonObject item = options.getAsJsonObject(e.getKey());
				String value = "1".equals(e.getValue().getAsString()) ? "需要" : "不需要";
				for (JsonElement opt : item.has("select_list") ? item.getAsJsonArray("select_list") : new JsonArray()) {
					if (str(opt.getAsJsonObject(), "key").equals(e.getValue().getAsString())) {
						value = str(opt.getAsJsonObject(), "value");
					}
				}
				demands.add(o("label_name", str(item, "label_name"), "value", value));
			}
			JsonObject min = minReply(ask);
			JsonArray replies = new JsonArray();
			for (JsonElement e : ask.getAsJsonArray("replies")) {
				JsonObject r = e.getAsJsonObject();
				double dif = model.get("price").getAsDouble() - r.get("price").getAsDouble();
				replies.add(o("user_type", str(r, "user_type"), "user", replier(s, r),
						"reply_price", o("id", str(r, "id"), "read", r.get("read").getAsBoolean(), "price", r.get("price"),
								"droped", dif >= 0, "dif_price", round(Math.abs(dif)), "first_content", str(r, "first_content"),
								"first_time", date(r.get("created_at").getAsLong(), "MM-dd HH:mm"), "is_min_price", r == min,
								"is_new_price", !r.get("read").getAsBoolean(), "is_min_price_des", r == min ? "本轮最低报价" : "")));
			}
			JsonObject counts = counts(s, model, str(ask, "city_id"));
			JsonArray buttons = new JsonArray();
			buttons.add(o("scale", 100, "btn_title", "查看经销商", "btn_bg_color", "#ff7522", "btn_border_color", "#ff7522",
					"btn_title_color", "#ffffff", "link_url", "tk-topdeals://dealer_list.topdeals/" + str(model, "id"), "is_login", false));
			return StandInServer.withData(o("ask_price_id", str(ask, "id"), "limit_time", left(ask),
					"city", str(city(s, str(ask, "city_id")), "name"), "brand_name", str(model, "brand_name"),
					"model", o("id", str(model, "id"), "name", str(model, "name"), "price", model.get("price"),
							"status", model.get("on_sale").getAsInt() == 1),
					"series", o("id", str(model, "series_id"), "name", str(model, "series_name"), "pic", str(model, "pic")),
					"sales_cnt", counts.get("sales_cnt").getAsInt(),
					"empty_reply_prices_text", "比价已发出，" + counts.get("dealer_cnt").getAsInt() + "家经销商将为您报价",
					"empty_bargain_prices_text", "对报价不满意？试试一键砍价，让经销商再降一点",
					"buycar_demand", demands, "created_at", date(ask.get("created_at").getAsLong(), "yyyy-MM-dd HH:mm"),
					"reply_cnt", replies.size(), "min_price", min == null ? 0 : min.get("price").getAsDouble(),
					"btn_list", buttons, "reply_prices", replies));
		});

		// one quote
		s.on("/quoted_price_detail", p -> {
			JsonObject[] found = reply(s, p);
			JsonObject ask = found[0], r = found[1];
			r.addProperty("read", true);
			JsonObject model = model(s, str(ask, "model_id"));
			JsonObject dealer = dealer(s, str(r, "dealer_id"));
			boolean sales = "sales".equals(str(r, "user_type"));
			JsonObject who = replier(s, r);
			double dif = model.get("price").getAsDouble() - r.get("price").getAsDouble();
			JsonObject formula = s.data.getAsJsonObject("quote_formula");
			JsonArray projects = new JsonArray();
			for (JsonElement id : r.getAsJsonArray("projects")) {
				JsonObject f = finProject(s, id.getAsString());
				double min = f.get("d_min").getAsDouble() * r.get("price").getAsDouble();
				projects.add(o("id", str(f, "id"), "title", str(f, "title"), "tags", f.get("tags"), "acr", str(f, "acr"),
						"min_d", "首付" + round(min) + "万起"));
			}
			JsonArray buttons = new JsonArray();
			buttons.add(o("scale", 100, "btn_title", "进店看看", "btn_bg_color", "#ffffff", "btn_border_color", "#ff7522",
					"btn_title_color", "#ff7522", "link_url", "tk-topdeals://dealer_detail.topdeals/" + str(dealer, "id") + "/"
							+ str(dealer, "name"), "is_login", false));
			return StandInServer.withData(o("type", sales ? 1 : 2, "model_id", str(model, "id"),
					"model_des", str(model, "series_name") + " " + str(model, "name") + " 指导价" + model.get("price") + "万",
					"price", String.valueOf(r.get("price").getAsDouble()), "droped", dif >= 0, "dif_price", String.valueOf(round(Math.abs(dif))),
					"dif_price_des", dif >= 0 ? "比指导价低" : "比指导价高", "reply_overtime",
					date(r.get("created_at").getAsLong() + r.get("valid_days").getAsLong() * 24 * 3600, "yyyy-MM-dd"),
					"first_time", str(r, "created_at"), "first_content", str(r, "first_content"), "sales_terms", r.get("sales_terms"),
					"user", o("user_id", str(who, "id"), "user_name", str(who, "name"), "avatar", str(who, "avatar"),
							"phone", str(who, "phone"), "gender", str(who, "gender"), "is_star", who.get("is_star").getAsBoolean(),
							"is_service", who.get("is_service").getAsBoolean()),
					"dealer", o("id", str(dealer, "id"), "name", str(dealer, "name"), "address", str(dealer, "address"),
							"lat", str(dealer, "lat"), "lon", str(dealer, "lon"), "is_star", dealer.get("is_star").getAsBoolean(),
							"is_service", dealer.get("is_service").getAsBoolean()),
					"project", projects, "satisfaction", r.get("satisfaction").getAsInt(), "report_status", r.get("report_status").getAsInt(),
					// the formula goes only to an app whose saved copy is of another version
					"formula", str(formula, "version").equals(p.get("formula_version")) ? null : formula, "btn_list", buttons,
					// and the same quote as the older quote page reads it
					"id", str(who, "id"), "name", str(who, "name"), "avatar", str(who, "avatar"), "phone", str(who, "phone"),
					"is_star", who.get("is_star").getAsBoolean(), "company", str(dealer, "name"), "dealer_category", str(dealer, "category"),
					"address", str(dealer, "address"), "city", str(city(s, str(ask, "city_id")), "name"), "distance", str(dealer, "distance"),
					"reply_price", r.get("price").getAsDouble(), "reply_buycar_demand",
					String.join(",", demandTexts(s, ask).asList().stream().map(JsonElement::getAsString).toList())));
		});
		s.on("/satisfaction", p -> {
			JsonObject r = reply(s, p)[1];
			int stars = Integer.parseInt(StandInServer.required(p, "satisfaction"));
			if (stars < 1 || stars > 5) {
				throw new Reply("满意度须为1到5星");
			}
			r.addProperty("satisfaction", stars);
			return new JsonObject();
		});
		s.on("/quoted_price_detail_expose", p -> {
			JsonObject r = reply(s, p)[1];
			if (r.get("report_status").getAsInt() == 2) {
				throw new Reply("你已经投诉过该报价");
			}
			r.addProperty("report_status", 2);
			r.addProperty("report", p.getOrDefault("content", "") + " " + p.getOrDefault("type1", "") + " " + p.getOrDefault("type2", ""));
			return new JsonObject();
		});

		// loans
		s.on("/fin_projects_detail", p -> StandInServer.withData(loan(s, p)));
		s.on("/loan_detail_report", p -> {
			JsonObject loan = loan(s, p);
			double price = loan.get("price").getAsDouble() * 10000, d = loan.get("d").getAsDouble(),
					fv = loan.get("fv").getAsDouble(), monthly = loan.get("monthly").getAsDouble(), fee = loan.get("fee").getAsDouble();
			int t = Integer.parseInt(str(loan, "t"));
			double interest = monthly * t + fv - (price - d);
			double cost = interest + fee;
			JsonArray list = new JsonArray();
			list.add(o("t", "首次", "tm_n", money(d + fee), "detail", details("首付", d, "手续费", fee)));
			list.add(o("t", "1-" + t, "tm_n", money(monthly), "detail",
					details("本金", (price - d - fv) / t, "利息", monthly - (price - d - fv) / t)));
			if (fv > 0) {
				list.add(o("t", String.valueOf(t), "tm_n", money(fv), "detail", details("尾款", fv, "利息", 0)));
			}
			double acr = 2 * 12 * cost / ((price - d) * (t + 1)) * 100;
			return StandInServer.withData(o("acr", String.format("%.2f%%", acr), "acr_text", str(loan, "acr"),
					"d", money(d), "c", money(fee), "fv", money(fv), "t", String.valueOf(t), "y_rate", str(loan, "y_rate"),
					"loan_rate", String.format("%.2f%%", interest / (price - d) * 100), "cost", money(cost),
					"cost_detail", details("利息", interest, "手续费", fee), "list", list, "feedback", s.list("loan_feedback_types")));
		});
		s.on("/loan_feedback", p -> {
			finProject(s, StandInServer.required(p, "id"));
			model(s, StandInServer.required(p, "model_id"));
			String type = StandInServer.required(p, "type");
			if (s.find("loan_feedback_types", "type", type) == null) {
				throw new Reply("问题类型不存在");
			}
			s.list("price_feedbacks").add(o("id", p.get("id"), "model_id", p.get("model_id"), "type", type,
					"content", p.getOrDefault("content", "")));
			return new JsonObject();
		});

		// dealers and sales advisers
		s.on("/ask_dealers", p -> {
			JsonObject model = model(s, StandInServer.required(p, "model_id"));
			JsonArray list = new JsonArray();
			for (JsonObject d : dealers(s, model, StandInServer.required(p, "city_id"))) {
				list.add(o("category", str(d, "category"), "name", str(d, "name"), "address", str(d, "address")));
			}
			return StandInServer.withData(list);
		});
		s.on("/dealer_list", p -> {
			JsonObject model = model(s, StandInServer.required(p, "model_id"));
			JsonArray list = new JsonArray();
			for (JsonObject d : dealers(s, model, StandInServer.required(p, "city_id"))) {
				JsonArray sales = new JsonArray();
				for (JsonObject u : sales(s, str(d, "id"))) {
					sales.add(o("user_id", str(u, "id"), "avatar", str(u, "avatar"), "is_star", u.get("is_star").getAsBoolean(),
							"name", str(u, "name"), "distance", str(d, "distance"), "phone", str(u, "phone"),
							"satisfaction", (int) Math.round(u.get("satisfaction").getAsDouble())));
				}
				list.add(o("id", str(d, "id"), "name", str(d, "name"), "address", str(d, "address"),
						"trust", d.get("trust").getAsBoolean(), "sales", sales));
			}
			return StandInServer.withData(list);
		});
		s.on("/dealer_list_sales", p -> {
			JsonObject model = model(s, StandInServer.required(p, "model_id"));
			JsonArray list = new JsonArray();
			for (JsonObject d : dealers(s, model, StandInServer.required(p, "city_id"))) {
				for (JsonObject u : sales(s, str(d, "id"))) {
					list.add(o("avatar", str(u, "avatar"), "is_service", u.get("is_service").getAsBoolean(),
							"is_star", u.get("is_star").getAsBoolean(), "name", str(u, "name"), "distance", str(d, "distance"),
							"satisfaction", u.get("satisfaction"), "dealer_category", "4S".equals(str(d, "category")) ? 1 : 2,
							"dealer_name", str(d, "name")));
				}
			}
			return StandInServer.withData(list);
		});
		s.on("/sales_list", p -> {
			JsonObject d = dealer(s, StandInServer.required(p, "dealer_id"));
			JsonArray list = new JsonArray();
			for (JsonObject u : sales(s, str(d, "id"))) {
				list.add(o("id", u.get("id").getAsInt(), "name", str(u, "name"), "avatar", str(u, "avatar"),
						"phone", str(u, "phone"), "satisfaction", u.get("satisfaction"), "is_star", u.get("is_star").getAsBoolean()));
			}
			return StandInServer.withData(o("sales", list, "brand_name", brandName(s, d), "distance", str(d, "distance"),
					"trust", d.get("trust").getAsBoolean(), "apply_cnt", d.get("apply_cnt").getAsInt(),
					"can_apply", list.size() == 0, "phone", str(d, "tel")));
		});
		s.on("/need_sales", p -> {
			JsonObject user = s.user(p);
			JsonObject d = dealer(s, StandInServer.required(p, "dealer_id"));
			if (!sales(s, str(d, "id")).isEmpty()) {
				throw new Reply("该经销商已有销售顾问");
			}
			JsonArray applied = d.has("applied") ? d.getAsJsonArray("applied") : new JsonArray();
			if (applied.contains(user.get("id"))) {
				throw new Reply("你已申请过，请耐心等待");
			}
			applied.add(user.get("id"));
			d.add("applied", applied);
			d.addProperty("apply_cnt", d.get("apply_cnt").getAsInt() + 1);
			return StandInServer.withData(o("count", d.get("apply_cnt").getAsInt()));
		});
		s.on("/get_sales_home", p -> {
			JsonObject u = row(s, "sales_people", StandInServer.required(p, "sales_id"), "销售顾问不存在");
			JsonObject d = dealer(s, str(u, "dealer_id"));
			JsonArray series = new JsonArray();
			for (JsonElement e : s.list("price_models")) {
				JsonObject m = e.getAsJsonObject();
				if (str(m, "brand_id").equals(str(d, "brand_id")) && m.get("on_sale").getAsInt() == 1) {
					JsonObject one = null;
					for (JsonElement x : series) {
						one = str(x.getAsJsonObject(), "name").equals(str(m, "series_name")) ? x.getAsJsonObject() : one;
					}
					if (one == null) {
						series.add(one = o("name", str(m, "series_name"), "models", new JsonArray()));
					}
					one.getAsJsonArray("models").add(o("id", str(m, "id"), "name", str(m, "name")));
				}
			}
			JsonArray brands = new JsonArray();
			brands.add(o("name", brandName(s, d), "series", series));
			return StandInServer.withData(o("brands", brands, "user", o("name", str(u, "name"), "avatar", str(u, "avatar"),
					"satisfaction", String.valueOf(u.get("satisfaction").getAsDouble()), "rate", str(u, "rate"),
					"is_service", u.get("is_service").getAsBoolean(), "is_star", u.get("is_star").getAsBoolean(),
					"dealer_name", str(d, "name"), "dealer_id", str(d, "id"), "distance", str(d, "distance"),
					"brand_name", brandName(s, d), "phone", str(u, "phone"))));
		});
		s.on("/sales_drive", p -> {
			JsonObject user = s.user(p);
			JsonObject u = row(s, "sales_people", StandInServer.required(p, "sales_id"), "销售顾问不存在");
			JsonObject model = model(s, StandInServer.required(p, "model_id"));
			if (!str(model, "brand_id").equals(str(dealer(s, str(u, "dealer_id")), "brand_id"))) {
				throw new Reply("该销售顾问不销售此车型");
			}
			s.list("price_bookings").add(o("user_id", str(user, "id"), "sales_id", str(u, "id"), "model_id", str(model, "id")));
			return new JsonObject();
		});
		s.on("/dealers_detail", p -> {
			JsonObject d = dealer(s, StandInServer.required(p, "dealer_id"));
			return StandInServer.withData(o("name", str(d, "name"), "address", str(d, "address"), "tel", str(d, "tel"),
					"lat", str(d, "lat"), "lon", str(d, "lon"), "is_service", d.get("is_service").getAsBoolean(),
					"is_star", d.get("is_star").getAsBoolean()));
		});

		// the dealers' prices of a series' models in the user's city, by year and verified dealers (2 all, 1 verified, 0 others)
		s.on("/dealers_list", p -> {
			String seriesId = StandInServer.required(p, "series_id"), cityId = StandInServer.required(p, "city_id");
			String verified = p.getOrDefault("verified", "2");
			List<JsonObject> series = new ArrayList<>();
			for (JsonElement e : s.list("price_models")) {
				if (str(e.getAsJsonObject(), "series_id").equals(seriesId) && e.getAsJsonObject().get("on_sale").getAsInt() == 1) {
					series.add(e.getAsJsonObject());
				}
			}
			if (series.isEmpty()) {
				throw new Reply("车系不存在");
			}
			String year = p.getOrDefault("year", str(series.get(0), "year"));
			JsonArray models = new JsonArray(), years = new JsonArray(), choices = new JsonArray();
			for (JsonObject m : series) {
				if (!str(m, "year").equals(year) || (p.containsKey("model_id") && !str(m, "id").equals(p.get("model_id")))) {
					continue;
				}
				double price = m.get("price").getAsDouble() * 10000, sum = 0, min = 0;
				int quoted = 0;
				JsonArray rows = new JsonArray();
				for (JsonObject d : dealers(s, m, cityId)) {
					if ("2".equals(verified) || d.get("is_star").getAsBoolean() == "1".equals(verified)) {
						double quote = d.get("discount").getAsDouble() > 0 ? price - d.get("discount").getAsDouble() * 10000 : 0;
						rows.add(o("id", str(d, "id"), "name", str(d, "name"), "address", str(d, "address"),
								"quote_price", quote > 0 ? money(quote) : "0", "is_star", d.get("is_star").getAsBoolean(),
								"is_service", d.get("is_service").getAsBoolean(), "recommend", false));
						sum += quote;
						quoted += quote > 0 ? 1 : 0;
						min = quote > 0 && (min == 0 || quote < min) ? quote : min;
					}
				}
				for (JsonElement r : rows) {
					r.getAsJsonObject().addProperty("recommend", min > 0 && str(r.getAsJsonObject(), "quote_price").equals(money(min)));
				}
				models.add(o("id", str(m, "id"), "name", str(m, "name"), "price", money(price),
						"market_price", money(price - m.get("market_price").getAsDouble() * 10000),
						"dealer_price", quoted == 0 ? "暂无" : money(sum / quoted),
						"dealer_format_price", quoted == 0 ? "暂无" : round(sum / quoted / 10000) + "万", "dealers", rows));
			}
			for (JsonObject m : series) {
				JsonObject y = null;
				for (JsonElement e : years) {
					y = str(e.getAsJsonObject(), "year").equals(str(m, "year")) ? e.getAsJsonObject() : y;
				}
				if (y == null) {
					years.add(y = o("year", str(m, "year"), "checked", str(m, "year").equals(year), "models", new JsonArray()));
				}
				y.getAsJsonArray("models").add(o("id", str(m, "id"), "name", str(m, "name"), "checked", str(m, "id").equals(p.get("model_id"))));
			}
			for (String[] v : new String[][] { { "2", "全部" }, { "1", "认证经销商" }, { "0", "其他经销商" } }) {
				choices.add(o("status", Integer.parseInt(v[0]), "text", v[1], "checked", v[0].equals(verified)));
			}
			return StandInServer.withData(o("models", models, "search", o("years", years, "verified", choices),
					"transact_desc", "成交均价：近三个月本车型在" + str(city(s, cityId), "name") + "的平均成交价",
					"average_desc", "多店均价：本页各经销商报价的平均值"));
		});

		// the service providers (dealers) of a user's car in a city, the user's favourites marked
		s.on("/user_dealers", p -> {
			JsonObject user = s.user(p);
			String garage = StandInServer.required(p, "new_garage_id"), cityId = StandInServer.required(p, "city_id");
			city(s, cityId);
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : s.list("dealers")) {
				if (str(e.getAsJsonObject(), "city_id").equals(cityId)) {
					list.add(e.getAsJsonObject());
				}
			}
			if ("1".equals(p.get("order"))) {
				list.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
			}
			JsonArray rows = new JsonArray();
			for (JsonObject d : list) {
				rows.add(o("id", str(d, "id"), "name", str(d, "name"), "address", str(d, "address"), "tel", str(d, "tel"),
						"lat", d.get("lat").getAsDouble(), "lon", d.get("lon").getAsDouble(), "distance", str(d, "distance"),
						"collect", favourite(s, user, garage, str(d, "id")) == null ? 0 : 1));
			}
			return StandInServer.withData(o("list", rows));
		});
		s.on("/user_service", p -> {
			JsonObject user = s.user(p);
			String garage = StandInServer.required(p, "new_garage_id");
			JsonObject d = dealer(s, StandInServer.required(p, "dealer_id"));
			JsonObject mark = favourite(s, user, garage, str(d, "id"));
			if (mark == null) {
				s.list("price_user_services").add(o("user_id", str(user, "id"), "new_garage_id", garage, "dealer_id", str(d, "id")));
			} else {
				s.list("price_user_services").remove(mark);
			}
			return new JsonObject();
		});

		// the ask cities of the older quote flow (at most 2): each city's advisers, or its dealers when it has none
		s.on("/ask_price_citys", p -> {
			JsonObject model = model(s, StandInServer.required(p, "model_id"));
			List<String> ids = new ArrayList<>();
			for (String id : p.getOrDefault("city_id", "").split(",")) {
				if (!id.isEmpty()) {
					ids.add(id);
				}
			}
			for (JsonElement e : s.list("price_cities")) {
				if (ids.isEmpty() && !dealers(s, model, str(e.getAsJsonObject(), "id")).isEmpty()) {
					ids.add(str(e.getAsJsonObject(), "id"));
				}
			}
			if (ids.size() > 2) {
				throw new Reply("最多选择2个比价城市");
			}
			JsonArray cities = new JsonArray();
			for (String id : ids) {
				JsonArray sales = new JsonArray(), dealers = new JsonArray();
				for (JsonObject d : dealers(s, model, id)) {
					dealers.add(o("company", str(d, "name"), "category", str(d, "category"), "distance", str(d, "distance")));
					for (JsonObject u : sales(s, str(d, "id"))) {
						sales.add(o("avatar", str(u, "avatar"), "name", str(u, "name"), "distance", str(d, "distance"),
								"satisfaction", u.get("satisfaction"), "category", str(d, "category"), "company", str(d, "name"),
								"is_star", u.get("is_star").getAsBoolean()));
					}
				}
				cities.add(o("city_id", id, "city", str(city(s, id), "name"), "ask_des", String.valueOf(sales.size() > 0 ? sales.size() : dealers.size()),
						"sales", sales, "dealers", sales.size() > 0 ? new JsonArray() : dealers));
			}
			return StandInServer.withData(cities);
		});

		// the older per-model quote page: a first-ask form, or the last inquiry's conditions and replies; its history
		s.on("/car_model_quoted_price", p -> StandInServer.withData(
				quotedPrice(s, s.sessions.get(p.get("access_token")), model(s, StandInServer.required(p, "model_id")))));
		s.on("/quoted_history", p -> {
			JsonObject user = s.user(p);
			JsonObject model = model(s, StandInServer.required(p, "model_id"));
			JsonArray rounds = new JsonArray();
			for (JsonObject a : asksOf(s, user, model)) {
				JsonObject round = o("ask_time", date(a.get("created_at").getAsLong(), "yyyy-MM-dd HH:mm"),
						"citys", jsonList(cityRef(s, str(a, "city_id"))), "ask_buycar_demand", new JsonArray());
				// this page reads the demands as colour, time, way
				for (JsonElement text : demandTexts(s, a)) {
					round.getAsJsonArray("ask_buycar_demand").add(text);
				}
				Collections.reverse(round.getAsJsonArray("ask_buycar_demand").asList());
				replies(s, a, round);
				rounds.add(round);
			}
			return StandInServer.withData(rounds);
		});

		// the cities where the bargain of a model can be sent: those with its dealers, by province
		s.on("/bargain_city_list", p -> {
			JsonObject model = model(s, StandInServer.required(p, "model_id"));
			JsonArray provinces = new JsonArray();
			for (JsonElement e : s.list("price_cities")) {
				JsonObject c = e.getAsJsonObject();
				if (dealers(s, model, str(c, "id")).isEmpty()) {
					continue;
				}
				JsonObject province = null;
				for (JsonElement x : provinces) {
					province = str(x.getAsJsonObject(), "name").equals(str(c, "province")) ? x.getAsJsonObject() : province;
				}
				if (province == null) {
					provinces.add(province = o("name", str(c, "province"), "cities", new JsonArray()));
				}
				JsonObject city = counts(s, model, str(c, "id"));
				city.addProperty("id", str(c, "id"));
				city.addProperty("name", str(c, "name"));
				province.getAsJsonArray("cities").add(city);
			}
			return StandInServer.withData(provinces);
		});
	}

	// ---------- inquiries ----------

	static String askCount(StandInServer s) {
		return String.valueOf(4530 + s.list("price_asks").size());
	}

	/** Seconds left in an inquiry's round (0 when it has ended). */
	static long left(JsonObject ask) {
		return Math.max(0, ask.get("created_at").getAsLong() + ROUND - now());
	}

	/** The user's inquiry of that id, or result:false. */
	static JsonObject ask(StandInServer s, JsonObject user, String id) throws Reply {
		JsonObject ask = s.find("price_asks", "id", id);
		if (ask == null || user == null || !str(ask, "user_id").equals(str(user, "id"))) {
			throw new Reply("比价记录不存在");
		}
		return ask;
	}

	static JsonObject latestAsk(StandInServer s, JsonObject user) {
		JsonObject last = null;
		for (JsonElement e : s.list("price_asks")) {
			JsonObject a = e.getAsJsonObject();
			if (user != null && str(a, "user_id").equals(str(user, "id"))
					&& (last == null || a.get("created_at").getAsLong() > last.get("created_at").getAsLong())) {
				last = a;
			}
		}
		return last;
	}

	static JsonObject runningAsk(StandInServer s, JsonObject user, JsonObject model) {
		for (JsonElement e : s.list("price_asks")) {
			JsonObject a = e.getAsJsonObject();
			if (str(a, "user_id").equals(str(user, "id")) && str(a, "model_id").equals(str(model, "id")) && left(a) > 0) {
				return a;
			}
		}
		return null;
	}

	static JsonObject minReply(JsonObject ask) {
		JsonObject min = null;
		for (JsonElement e : ask.getAsJsonArray("replies")) {
			JsonObject r = e.getAsJsonObject();
			if (min == null || r.get("price").getAsDouble() < min.get("price").getAsDouble()) {
				min = r;
			}
		}
		return min;
	}

	/** One row of the inquiry list: 2 new replies, 1 still running, 3 ended with replies, 4 ended with none. */
	static JsonObject askRow(StandInServer s, JsonObject ask) throws Reply {
		JsonObject model = model(s, str(ask, "model_id"));
		int unread = 0;
		for (JsonElement e : ask.getAsJsonArray("replies")) {
			unread += e.getAsJsonObject().get("read").getAsBoolean() ? 0 : 1;
		}
		JsonObject min = minReply(ask);
		int type = unread > 0 ? 2 : left(ask) > 0 ? 1 : min != null ? 3 : 4;
		JsonObject content = o("unread_cnt", String.valueOf(unread));
		if (type == 1) {
			content.addProperty("first_line", "比价中");
			content.addProperty("second_line", String.valueOf(left(ask)));
		} else if (type == 2 || type == 3) {
			double dif = model.get("price").getAsDouble() - min.get("price").getAsDouble();
			content.addProperty("first_line", String.valueOf(ask.getAsJsonArray("replies").size()));
			content.addProperty("second_line", String.valueOf(min.get("price").getAsDouble()));
			content.addProperty("extent", String.valueOf(round(Math.abs(dif))));
			content.addProperty("price_plus", dif >= 0);
		} else if (type == 4) {
			content.addProperty("first_line", "本轮比价已结束");
			content.addProperty("second_line", "未收到报价，可换个城市再试试");
		}
		return o("id", str(ask, "id"), "series_name", str(model, "series_name"), "model_name", str(model, "name"),
				"created_at", str(ask, "created_at"), "city", str(city(s, str(ask, "city_id")), "name"),
				"content_type", type, "del_status", left(ask) == 0, "content", content);
	}

	/** The inquiry and the reply of reply_price_id that the user may see. */
	static JsonObject[] reply(StandInServer s, Map<String, String> p) throws Reply {
		JsonObject user = s.user(p);
		String id = StandInServer.required(p, "reply_price_id");
		for (JsonElement e : s.list("price_asks")) {
			for (JsonElement r : e.getAsJsonObject().getAsJsonArray("replies")) {
				if (str(r.getAsJsonObject(), "id").equals(id) && str(e.getAsJsonObject(), "user_id").equals(str(user, "id"))) {
					return new JsonObject[] { e.getAsJsonObject(), r.getAsJsonObject() };
				}
			}
		}
		throw new Reply("报价不存在");
	}

	/** Who gave a reply: the sales adviser, or the dealer itself. */
	static JsonObject replier(StandInServer s, JsonObject reply) throws Reply {
		if ("sales".equals(str(reply, "user_type"))) {
			return row(s, "sales_people", str(reply, "sales_id"), "销售顾问不存在");
		}
		JsonObject d = dealer(s, str(reply, "dealer_id"));
		return o("id", str(d, "id"), "name", str(d, "name"), "avatar", "", "phone", str(d, "tel"), "gender", "",
				"is_star", d.get("is_star").getAsBoolean(), "is_service", d.get("is_service").getAsBoolean());
	}

	static JsonObject favourite(StandInServer s, JsonObject user, String garage, String dealerId) {
		for (JsonElement e : s.list("price_user_services")) {
			JsonObject f = e.getAsJsonObject();
			if (str(f, "user_id").equals(str(user, "id")) && str(f, "new_garage_id").equals(garage) && str(f, "dealer_id").equals(dealerId)) {
				return f;
			}
		}
		return null;
	}

	// ---------- the older per-model quote page ----------

	/** The user's inquiries of a model, newest first. */
	static List<JsonObject> asksOf(StandInServer s, JsonObject user, JsonObject model) {
		List<JsonObject> asks = new ArrayList<>();
		for (JsonElement e : s.list("price_asks")) {
			JsonObject a = e.getAsJsonObject();
			if (user != null && str(a, "user_id").equals(str(user, "id")) && str(a, "model_id").equals(str(model, "id"))) {
				asks.add(a);
			}
		}
		asks.sort((a, b) -> Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong()));
		return asks;
	}

	/** The page's demands in its order: way (cash or loan), time, colour. */
	static final String[] OLD_DEMANDS = { "new_car_loan", "plan_buy_date", "exterior_color" };

	static JsonObject quotedPrice(StandInServer s, JsonObject user, JsonObject model) throws Reply {
		List<JsonObject> asks = asksOf(s, user, model);
		JsonObject last = asks.isEmpty() ? null : asks.get(0);
		String cityId = last != null ? str(last, "city_id") : null;
		for (JsonElement e : s.list("price_cities")) {
			cityId = cityId == null && !dealers(s, model, str(e.getAsJsonObject(), "id")).isEmpty() ? str(e.getAsJsonObject(), "id") : cityId;
		}
		JsonObject counts = counts(s, model, cityId);
		JsonObject options = s.data.getAsJsonObject("ask_demands");
		JsonArray demands = new JsonArray();
		for (String key : OLD_DEMANDS) {
			JsonArray list = options.getAsJsonObject(key).has("select_list") ? options.getAsJsonObject(key).getAsJsonArray("select_list").deepCopy()
					: jsonList(o("key", "0", "value", "全款"), o("key", "1", "value", "贷款"));
			String selected = last != null ? str(last.getAsJsonObject("demand"), key) : str(list.get(0).getAsJsonObject(), "key");
			demands.add(o("label_name", key.equals("new_car_loan") ? "购买方式" : str(options.getAsJsonObject(key), "label_name"),
					"selected", selected, "select_list", list));
		}
		boolean onSale = model.get("on_sale").getAsInt() == 1;
		JsonObject d = o("first_ask", last == null, "on_sale", onSale, "status", onSale && (last == null || left(last) == 0),
				"limit_time", last == null ? 0 : left(last), "citys", jsonList(cityRef(s, cityId)), "ask_des", onlineLine(s, cityId, counts)
						.substring(str(city(s, cityId), "name").length()),
				"buycar_demand", demands, "show_more", asks.size() > 1, "arrow_show", true, "ask_object_cnt", counts.get("dealer_cnt").getAsInt(),
				"sale_cnt", counts.get("sales_cnt").getAsInt(), "dealer_cnt", counts.get("dealer_cnt").getAsInt(), "promotions", new JsonArray());
		if (last != null) {
			d.addProperty("ask_time", date(last.get("created_at").getAsLong(), "yyyy-MM-dd HH:mm"));
			d.add("ask_buycar_demand", demandTexts(s, last));
			replies(s, last, d);
			d.addProperty("reply_cnt", String.valueOf(d.get("reply_cnt").getAsInt()));
		}
		return d;
	}

	/** reply_cnt, reply_min_price and the replies of an inquiry, as the older pages read them. */
	static void replies(StandInServer s, JsonObject ask, JsonObject into) throws Reply {
		JsonArray rows = new JsonArray();
		for (JsonElement e : ask.getAsJsonArray("replies")) {
			JsonObject r = e.getAsJsonObject(), who = replier(s, r), d = dealer(s, str(r, "dealer_id"));
			rows.add(o("reply_id", str(r, "id"), "reply_type", "sales".equals(str(r, "user_type")) ? 1 : 2, "reply_user_id", str(who, "id"),
					"reply_user_is_star", who.get("is_star").getAsBoolean(), "phone", str(who, "phone"), "reply_user_avatar", str(who, "avatar"),
					"reply_user_name", str(who, "name"), "city", str(city(s, str(ask, "city_id")), "name"), "dealer_category", str(d, "category"),
					"distance", d.get("distance").getAsDouble(), "reply_price", r.get("price"), "first_content", str(r, "first_content"),
					"first_time", str(r, "created_at"), "second_time", "0", "read", r.get("read").getAsBoolean()));
		}
		JsonObject min = minReply(ask);
		into.addProperty("reply_cnt", rows.size());
		into.addProperty("reply_min_price", min == null ? 0 : min.get("price").getAsDouble());
		into.add("reply_prices", rows);
	}

	static JsonArray demandTexts(StandInServer s, JsonObject ask) {
		JsonArray texts = new JsonArray();
		JsonObject options = s.data.getAsJsonObject("ask_demands");
		for (String key : OLD_DEMANDS) {
			String value = str(ask.getAsJsonObject("demand"), key);
			String text = key.equals("new_car_loan") ? ("1".equals(value) ? "贷款" : "全款") : value;
			for (JsonElement opt : key.equals("new_car_loan") ? new JsonArray() : options.getAsJsonObject(key).getAsJsonArray("select_list")) {
				text = str(opt.getAsJsonObject(), "key").equals(value) ? str(opt.getAsJsonObject(), "value") : text;
			}
			texts.add(text);
		}
		return texts;
	}

	/** "Ask again" of the older page: the same car to one or two cities, demands as "way,time,colour". */
	static JsonObject askAgain(StandInServer s, JsonObject user, JsonObject model, Map<String, String> p) throws Reply {
		String[] demand = StandInServer.required(p, "buy_car_demand").split(",");
		if (demand.length != 3) {
			throw new Reply("购车需求格式错误");
		}
		if (model.get("on_sale").getAsInt() == 0 || runningAsk(s, user, model) != null) {
			throw new Reply(model.get("on_sale").getAsInt() == 0 ? "该车型已停售" : "该车型正在比价中，请等待本轮比价结束");
		}
		List<String> cities = new ArrayList<>();
		for (String id : StandInServer.required(p, "city_ids").split(",")) {
			if (!id.isEmpty()) {
				if (dealers(s, model, id).isEmpty()) {
					throw new Reply(str(city(s, id), "name") + "暂无经销商");
				}
				cities.add(id);
			}
		}
		if (cities.isEmpty() || cities.size() > 2) {
			throw new Reply("请选择1到2个比价城市");
		}
		for (String id : cities) {
			s.list("price_asks").add(o("id", String.valueOf(9001 + s.list("price_asks").size()), "user_id", str(user, "id"),
					"model_id", str(model, "id"), "city_id", id, "license_city_id", cities.get(0), "buyer_name", str(user, "nickname"),
					"verify", "0", "created_at", now(), "replies", new JsonArray(), "demand", o(OLD_DEMANDS[0], demand[0],
							OLD_DEMANDS[1], demand[1], OLD_DEMANDS[2], demand[2], "in_color", "0", "displacement_loan", "0")));
		}
		return quotedPrice(s, user, model);
	}

	static JsonArray jsonList(JsonElement... items) {
		JsonArray list = new JsonArray();
		for (JsonElement item : items) {
			list.add(item);
		}
		return list;
	}

	// ---------- loans ----------

	/** A loan offer for the car price (万): term t (months), down payment d and final payment fv (元). */
	static JsonObject loan(StandInServer s, Map<String, String> p) throws Reply {
		JsonObject f = finProject(s, StandInServer.required(p, "id"));
		model(s, StandInServer.required(p, "model_id"));
		double wan = number(StandInServer.required(p, "price")), price = wan * 10000;
		JsonObject rates = f.getAsJsonObject("rates");
		List<String> terms = new ArrayList<>(rates.keySet());
		String t = p.getOrDefault("t", terms.get(terms.size() - 1));
		if (!rates.has(t)) {
			throw new Reply("该方案没有" + t + "期");
		}
		double dMin = Math.round(price * f.get("d_min").getAsDouble()), dMax = Math.round(price * f.get("d_max").getAsDouble());
		double fvMin = Math.round(price * f.get("fv_min").getAsDouble()), fvMax = Math.round(price * f.get("fv_max").getAsDouble());
		double d = p.containsKey("d") ? number(p.get("d")) : dMin, fv = p.containsKey("fv") ? number(p.get("fv")) : fvMin;
		if (d < dMin || d > dMax) {
			throw new Reply("首付须在" + money(dMin) + "元到" + money(dMax) + "元之间");
		}
		if (fv < fvMin || fv > fvMax) {
			throw new Reply("尾款须在" + money(fvMin) + "元到" + money(fvMax) + "元之间");
		}
		int months = Integer.parseInt(t);
		double rate = rates.get(t).getAsDouble(), fee = Math.round((price - d) * f.get("fee").getAsDouble());
		// flat rate: the year's interest on the whole loan, the principal less the final payment spread over the term
		double monthly = Math.round(((price - d - fv) + (price - d) * rate * months / 12) / months);
		JsonArray all = new JsonArray(), periods = new JsonArray();
		for (String term : terms) {
			all.add(o("t", term, "t_text", term + "期"));
			periods.add(o("period", term + "期", "rate", String.format("%.2f%%", rates.get(term).getAsDouble() * 100)));
		}
		return o("id", str(f, "id"), "model_id", p.get("model_id"), "price", wan, "title", str(f, "title"),
				"institution", f.get("institution"), "institution_url", str(f, "institution_url"), "acr", str(f, "acr"),
				"tags", f.get("tags"), "description", str(f, "description"), "fm", f.get("fm"), "periods", periods,
				"informations", str(f, "informations"), "apply_conditions", str(f, "apply_conditions"),
				"t", t, "t_text", t + "期", "t_all", all, "d", d, "dp", String.valueOf(Math.round(d / price * 100)),
				"format_d", money(d) + "元", "d_type", 1, "d_range_min", dMin, "d_range_max", dMax,
				"d_range_format", money(dMin) + "-" + money(dMax) + "元", "fv_status", f.get("fv_status").getAsInt(), "fv", fv,
				"fvp", String.valueOf(Math.round(fv / price * 100)), "format_fv", money(fv) + "元", "fv_type", 1,
				"fv_range_min", fvMin, "fv_range_max", fvMax, "fv_range", money(fvMin) + "-" + money(fvMax) + "元",
				"tm_n", money(monthly), "tm_n_text", fv > 0 ? "月供（另付尾款" + money(fv) + "元）" : "月供",
				"period_text", "元/月×" + t + "期", "total", money(d + monthly * months + fv + fee) + "元",
				"y_rate", String.format("%.2f%%", rate * 100), "monthly", monthly, "fee", fee);
	}

	static JsonObject finProject(StandInServer s, String id) throws Reply {
		return row(s, "fin_projects", id, "贷款方案不存在");
	}

	static JsonArray details(String text1, double money1, String text2, double money2) {
		JsonArray list = new JsonArray();
		list.add(o("text", text1, "money", money(money1)));
		list.add(o("text", text2, "money", money(money2)));
		return list;
	}

	// ---------- dealers, cities, models ----------

	static JsonObject model(StandInServer s, String id) throws Reply {
		return row(s, "price_models", id, "车型不存在");
	}

	static JsonObject dealer(StandInServer s, String id) throws Reply {
		return row(s, "dealers", id, "经销商不存在");
	}

	static JsonObject city(StandInServer s, String id) throws Reply {
		return row(s, "price_cities", id, "城市不存在");
	}

	static JsonObject cityRef(StandInServer s, String id) throws Reply {
		return o("id", id, "name", str(city(s, id), "name"));
	}

	static String brandName(StandInServer s, JsonObject dealer) {
		for (JsonElement e : s.list("price_models")) {
			if (str(e.getAsJsonObject(), "brand_id").equals(str(dealer, "brand_id"))) {
				return str(e.getAsJsonObject(), "brand_name");
			}
		}
		return "";
	}

	/** The dealers of the model's brand in a city. */
	static List<JsonObject> dealers(StandInServer s, JsonObject model, String cityId) throws Reply {
		city(s, cityId);
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : s.list("dealers")) {
			JsonObject d = e.getAsJsonObject();
			if (str(d, "city_id").equals(cityId) && str(d, "brand_id").equals(str(model, "brand_id"))) {
				list.add(d);
			}
		}
		return list;
	}

	static List<JsonObject> sales(StandInServer s, String dealerId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : s.list("sales_people")) {
			if (str(e.getAsJsonObject(), "dealer_id").equals(dealerId)) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	/** Who can quote the model in a city: "sales" when advisers are there, else "dealer". */
	static JsonObject counts(StandInServer s, JsonObject model, String cityId) throws Reply {
		int dealers = 0, sales = 0, verified = 0;
		for (JsonObject d : dealers(s, model, cityId)) {
			dealers++;
			for (JsonObject u : sales(s, str(d, "id"))) {
				sales++;
				verified += u.get("is_star").getAsBoolean() ? 1 : 0;
			}
		}
		return o("type", sales > 0 ? "sales" : "dealer", "dealer_cnt", dealers, "sales_cnt", sales, "verify_sales_cnt", verified);
	}

	static String onlineLine(StandInServer s, String cityId, JsonObject counts) throws Reply {
		return str(city(s, cityId), "name") + ("sales".equals(str(counts, "type"))
				? counts.get("sales_cnt").getAsInt() + "位销售顾问在线" : counts.get("dealer_cnt").getAsInt() + "家经销商在线");
	}

	// ---------- helpers ----------

	static JsonObject row(StandInServer s, String key, String id, String missing) throws Reply {
		JsonObject row = s.find(key, "id", id);
		if (row == null) {
			throw new Reply(missing);
		}
		return row;
	}

	/** A JSON object from key, value pairs (strings, numbers, booleans, JSON or null). */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else if (v != null) {
				o.addProperty((String) kv[i], v.toString());
			}
		}
		return o;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static double number(String value) throws Reply {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new Reply("金额格式错误：" + value);
		}
	}

	static double round(double wan) {
		return Math.round(wan * 100) / 100.0;
	}

	static String money(double yuan) {
		return String.format("%,.0f", yuan);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String date(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}
}
