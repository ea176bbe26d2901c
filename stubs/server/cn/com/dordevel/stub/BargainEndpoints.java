// Stand-in back end: the paths of the bargain area (opened brands/series/models, the offer form, the order chat
// room and its actions, the earnest-money, deposit and red-packet payments, the dealers' plans, the order lists, the older order page),
// answering from data/bargain.json and the shared brands, series, models (catalogue.json), cities, inquiries,
// dealers and sales people (prices.json). Orders change in memory; a WeChat or Alipay payment is only prepared
// and stays unpaid (no payment service confirms it); only the user's balance pays at once.
package cn.com.dordevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.com.dordevel.stub.StandInServer.Reply;

/**
 * Every path works on the same JSON rows of the server's data set, so an order is one object whose
 * status, demands, solutions, messages and packets later calls change in place. Its status drives
 * the flow: 15 waits for the demand, 1 for earnest money, 2 is bargaining, 3 a deal, 18 and 19 the
 * deposit, 21 done. The order helpers refuse an order that is not the session user's.
 */
final class BargainEndpoints {

	/** Messages a page of the chat room. */
	private static final int PAGE = 10;
	/** How often the older order page lets the buyer change the offer. */
	private static final int PRICE_TIMES = 3;
	private static final List<String> PAY_TYPES = Arrays.asList("wxpay", "alipay");

	static void register(StandInServer s) {
		catalogue(s);
		launch(s);
		room(s);
		payments(s);
		plans(s);
		lists(s);
		// the older screens' paths that take the same parameters and read the same beans
		for (String[] old : new String[][] {{"/clinch_deal", "/clinch_deal_new"}, {"/clinch_deal_pay", "/clinch_deal_pay_new"},
				{"/report_order", "/report_order_new"}, {"/buycar_intention", "/buycar_intention_new"}}) {
			// The newer path's handler is reused as it is, so this loop has to run after room,
			// payments and plans have registered those paths.
			s.on(old[0], s.endpoints.get(old[1]));
		}
		older(s);
	}

	// ---------- brands, series, models open for bargaining ----------
	private static void catalogue(StandInServer s) {
		s.on("/opened_brands", p -> {
			JsonArray groups = new JsonArray();
			for (JsonElement b : s.list("brands")) {
				group(groups, "key", str(b, "pinyin"), "list").add(obj("id", str(b, "id"), "name", str(b, "name"), "logo", str(b, "logo")));
			}
			return StandInServer.withData(groups);
		});
		s.on("/opened_series", p -> {
			JsonObject brand = s.find("brands", "id", StandInServer.required(p, "parent_brand_id"));
			if (brand == null) {
				throw new Reply("品牌不存在");
			}
			JsonArray groups = new JsonArray();
			for (JsonElement sub : s.list("sub_brands")) {
				for (JsonElement e : s.list("series")) {
					if (str(sub, "parent_id").equals(str(brand, "id")) && str(e, "brand_id").equals(str(sub, "id"))) {
						// the price range of the series' models, in 10 000 yuan
						double low = Double.MAX_VALUE, high = 0;
						for (JsonElement m : s.list("models")) {
							if (str(m, "series_id").equals(str(e, "id"))) {
								low = Math.min(low, m.getAsJsonObject().get("price").getAsDouble());
								high = Math.max(high, m.getAsJsonObject().get("price").getAsDouble());
							}
						}
						group(groups, "brand_name", str(sub, "name"), "series").add(obj("id", str(e, "id"), "name", str(e, "name"),
								"pic", str(e, "pic"), "price", String.format("%.2f-%.2f万", low, high)));
					}
				}
			}
			return StandInServer.withData(groups);
		});
		s.on("/opened_models", p -> {
			String seriesId = StandInServer.required(p, "series_id");
			if (s.find("series", "id", seriesId) == null) {
				throw new Reply("车系不存在");
			}
			JsonArray groups = new JsonArray();
			for (JsonElement e : s.list("models")) {
				if (str(e, "series_id").equals(seriesId)) {
					group(groups, "volume", str(e, "volume"), "list").add(obj("id", str(e, "id"), "name", str(e, "name"),
							"price", e.getAsJsonObject().get("price").getAsDouble(), "transmission", str(e, "transmission"), "drive_way", str(e, "drive_way")));
				}
			}
			return StandInServer.withData(groups);
		});
	}

	// ---------- the offer form, its submit and the demand ----------
	private static void launch(StandInServer s) {
		s.on("/bargain_latest_cases", p -> StandInServer.withData(s.data.get("bargain_latest_cases")));
		s.on("/bid_launch", p -> {
			JsonObject ask = null;
			JsonObject model;
			if (notBlank(p.get("ask_price_id"))) {
				ask = ask(s, p.get("ask_price_id"));
				model = model(s, str(ask, "model_id"));
			} else {
				model = model(s, StandInServer.required(p, "model_id"));
			}
			// The offer city comes from the price ask, else from city_id only when quick_order is
			// "1", else stays blank.
			String cityId = ask != null ? str(ask, "city_id") : "1".equals(p.get("quick_order")) ? p.get("city_id") : null;
			JsonObject m = launchModel(s, model);
			JsonObject data = new JsonObject();
			data.add("model", m);
			data.add("ask_city", cityOrBlank(s, cityId));
			data.add("city", cityOrBlank(s, ask != null ? str(ask, "license_city_id") : null));
			data.add("demand", obj("loan", 2, "replace", 2, "insurance", 1, "register", 1));
			// Ninety-five percent of the guide price to the nearest hundred, e.g. 150 000 gives
			// 142 500.
			data.addProperty("recomand_price", String.valueOf(round100(m.get("price").getAsLong() * 0.95)));
			data.add("latest_cases", s.data.get("bargain_latest_cases"));
			data.add("rule", s.data.get("bargain_rule"));
			data.add("bargain_faq_url", s.data.get("bargain_faq_url"));
			data.addProperty("bargain_cnt", String.valueOf(s.list("bargain_orders").size()));
			return StandInServer.withData(data);
		});
		s.on("/bid_launch_submit", p -> {
			JsonObject user = s.user(p);
			JsonObject model = model(s, StandInServer.required(p, "model_id"));
			String cityId = str(city(s, StandInServer.required(p, "city_id")), "id");
			String licenseId = str(city(s, StandInServer.required(p, "license_city_id")), "id");
			long price = (long) number(p, "price");
			JsonObject m = launchModel(s, model);
			if (price < m.get("price_low").getAsLong() || price > m.get("price_high").getAsLong()) {
				throw new Reply("出价不在合理范围内，请重新出价");
			}
			// Order ids count up from 9100 by the number of orders held, and the first demand's id
			// is the order id plus "01", e.g. 9100 and 910001.
			String id = String.valueOf(9100 + s.list("bargain_orders").size());
			JsonObject order = obj("order_id", id, "user_id", str(user, "id"), "model_id", str(model, "id"), "city_id", cityId,
					"license_city_id", licenseId, "status", 15, "bargain_money", 0, "transacted_price", 0, "reported", false);
			order.add("sales_ids", salesIds(s, model, cityId));
			// Purchase tax is the offer divided by 11.7 and rounded, and the estimate adds it and
			// a fixed 360 travel tax, e.g. 117 000 gives 10 000 and 127 360.
			JsonObject demand = obj("demand_id", id + "01", "price", price, "outer_color_name", "", "inner_color_name", "", "remark", "",
					"is_loan", "1".equals(p.get("loan")), "is_replace", "1".equals(p.get("replace")),
					"is_insurance", "1".equals(p.get("insurance")), "is_register", "1".equals(p.get("register")),
					"only_4s", "1".equals(p.get("is_only_send_ssss")), "deadline_days", "", "examination_fees", 0, "license_fees", 0,
					"garage_fees", 0, "free_products", "", "additional_products_fees", 0, "additional_products", "无",
					"purchase_tax", Math.round(price / 11.7), "travel_tax", 360, "estimated_price", price + Math.round(price / 11.7) + 360);
			order.add("demands", arr(demand));
			order.add("solutions", new JsonArray());
			order.add("messages", new JsonArray());
			say(order, obj("type", 2), 1, "您已发起砍价：", 2, str(m, "series_name") + " " + str(m, "model_name"));
			s.list("bargain_orders").add(order);
			return StandInServer.withData(demandData(s, order));
		});
		s.on("/bargain_demand", p -> StandInServer.withData(demandData(s, order(s, p, 15, "购车需求已完善"))));
		s.on("/bargain_demand_submit", p -> {
			JsonObject order = order(s, p, 15, "购车需求已完善");
			JsonObject demand = demand(order);
			demand.addProperty("outer_color_name", option(s, "exterior_color", p.get("exterior_color")));
			demand.addProperty("inner_color_name", option(s, "in_color", p.get("in_color")));
			demand.addProperty("deadline_days", option(s, "deadline_data", p.get("deadline_data")) + "内");
			order.addProperty("status", 1);
			// Records the earnest money of option "1" before anything is paid; /bargain_pay
			// overwrites it with the chosen option's price.
			order.addProperty("bargain_money", prePayment(s, "1").get("price").getAsDouble());
			say(order, obj("type", 2), 1, "购车需求已完善，请支付保证金开始砍价");
			return StandInServer.withData(generate(s, order));
		});
	}

	// ---------- the chat room and what it does ----------
	private static void room(StandInServer s) {
		s.on("/bargains_chat_info", p -> {
			JsonObject model = notBlank(p.get("ask_price_id")) ? model(s, str(ask(s, p.get("ask_price_id")), "model_id"))
					: notBlank(p.get("model_id")) ? model(s, p.get("model_id")) : null;
			JsonArray avatars = new JsonArray();
			JsonArray messages = new JsonArray();
			for (JsonElement id : salesIds(s, model, p.get("region_id"))) {
				JsonObject sales = sales(s, id.getAsString());
				avatars.add(obj("sale_avatar", str(sales, "avatar"), "brand_name", str(sales.getAsJsonObject("dealer"), "name")));
				JsonObject m = obj("id", String.valueOf(messages.size() + 1), "type", 1, "is_sales", true, "nickname", str(sales, "nickname"),
						"avatar", str(sales, "avatar"));
				m.add("content", arr(obj("content_type", 1, "content", str(sales, "message"))));
				messages.add(m);
			}
			JsonObject data = obj("sales_count", avatars.size());
			data.add("sales_list", avatars);
			data.add("messages", messages);
			return StandInServer.withData(data);
		});
		s.on("/bargain_detail_new", p -> {
			JsonObject order = order(s, p);
			JsonArray all = order.getAsJsonArray("messages");
			JsonArray page = new JsonArray();
			// With first_id the page is every later message; otherwise it is the last PAGE
			// messages before last_id, or the latest PAGE, e.g. 25 messages and last_id 16 give
			// ids 6 to 15.
			if (notBlank(p.get("first_id"))) {
				for (JsonElement m : all) {
					if (id(m) > Long.parseLong(p.get("first_id"))) {
						page.add(m);
					}
				}
			} else {
				int end = all.size();
				while (notBlank(p.get("last_id")) && end > 0 && id(all.get(end - 1)) >= Long.parseLong(p.get("last_id"))) {
					end--;
				}
				for (int i = Math.max(0, end - PAGE); i < end; i++) {
					page.add(all.get(i));
				}
			}
			return StandInServer.withData(detail(s, order, page));
		});
		s.on("/bargains_add_faqs", p -> {
			JsonObject order = order(s, p, "bargain_id");
			JsonObject faq = obj("content_type", 8);
			faq.add("faq_content", s.data.get("bargain_faqs"));
			JsonObject m = service(obj("type", 11));
			m.add("content", arr(faq));
			say(order, m);
			return new JsonObject();
		});
		s.on("/bargains_add_faq_answer", p -> {
			JsonObject order = order(s, p, "bargain_id");
			String faqId = StandInServer.required(p, "faq_id");
			for (JsonElement tab : s.list("bargain_faqs")) {
				for (JsonElement faq : tab.getAsJsonObject().getAsJsonArray("faqs")) {
					if (str(faq, "faq_id").equals(faqId)) {
						say(order, obj("type", 1), 1, str(faq, "question"));
						say(order, service(obj("type", 1)), 1, str(faq, "answer"));
						return new JsonObject();
					}
				}
			}
			throw new Reply("问题不存在");
		});
		s.on("/bargains_check_method", p -> {
			JsonObject order = order(s, p);
			int status = order.get("status").getAsInt();
			switch (StandInServer.required(p, "content_type")) {
			case "3":
				return StandInServer.withData(obj("status", true, "text", ""));
			case "4":
				return check(status == 1, "订单当前无需支付保证金");
			case "5":
				return check(status == 15, "购车需求已完善，无需重复填写");
			case "6":
				return check(!order.get("reported").getAsBoolean(), "您已投诉过该订单，客服会尽快与您联系");
			default:
				throw new Reply("不支持的操作");
			}
		});
		// state_changed is true only when cancel found the order's status already different from
		// order_status.
		s.on("/bargain_cancel_new", p -> StandInServer.withData(obj("state_changed", !cancel(order(s, p), p))));
		s.on("/emoticon_send", p -> {
			JsonObject order = order(s, p);
			JsonObject content = obj("content_type", 9);
			content.add("content_extends", obj("no", StandInServer.required(p, "expression_no")));
			JsonObject m = obj("type", 1);
			m.add("content", arr(content));
			say(order, m);
			return new JsonObject();
		});
		s.on("/report_order_new", p -> {
			JsonObject order = order(s, p);
			int length = StandInServer.required(p, "complaint_content").length();
			if (length < 10 || length > 140) {
				throw new Reply("投诉内容应为10 - 140个汉字");
			}
			order.addProperty("reported", true);
			order.addProperty("complaint", p.get("complaint_content"));
			say(order, obj("type", 2), 1, "您的投诉已提交，客服将在24小时内与您联系");
			return new JsonObject();
		});
		s.on("/bargain_sales_info", p -> {
			JsonObject order = order(s, p);
			String salesId = StandInServer.required(p, "sales_id");
			if (!order.getAsJsonArray("sales_ids").contains(new JsonPrimitive(salesId))) {
				throw new Reply("该销售不在本聊天室");
			}
			return StandInServer.withData(sales(s, salesId));
		});
		s.on("/chat_info_get_all_sales", p -> {
			JsonObject order = notBlank(p.get("order_id")) ? order(s, p) : null;
			String cityId = order != null ? str(order, "city_id") : p.get("region_id");
			JsonObject model = order != null ? model(s, str(order, "model_id"))
					: notBlank(p.get("ask_price_id")) ? model(s, str(ask(s, p.get("ask_price_id")), "model_id"))
					: notBlank(p.get("model_id")) ? model(s, p.get("model_id")) : null;
			JsonArray list = new JsonArray();
			for (JsonElement id : salesIds(s, model, cityId)) {
				JsonObject sales = sales(s, id.getAsString());
				// only a verified (type 1) sales person shows the dealer
				list.add(obj("brand_name", sales.get("type").getAsInt() == 1 ? str(sales.getAsJsonObject("dealer"), "name") : "",
						"is_service", sales.get("is_service").getAsBoolean(),
						"sale_avatar", str(sales, "avatar")));
			}
			JsonObject data = obj("sales_count", String.valueOf(list.size()), "city_name", notBlank(cityId) ? str(city(s, cityId), "name") : "全国");
			data.add("sales_list", list);
			return StandInServer.withData(data);
		});
	}

	// ---------- earnest money, pick-up deposit, red packets, confirming the purchase ----------
	private static void payments(StandInServer s) {
		s.on("/bargain_pay", p -> {
			JsonObject order = order(s, p, 1, "订单当前无需支付保证金");
			double earnest = prePayment(s, p.getOrDefault("pre_payment", "1")).get("price").getAsDouble();
			double cashes = number(p, "cashes");
			double real = number(p, "real_cashes");
			if (notBlank(p.get("coupon_id"))) {
				throw new Reply("该礼券不可用");
			}
			if (cashes > balance(s, order) + 0.001) {
				throw new Reply("账户余额不足");
			}
			// Balance and card parts must add up to the earnest money, e.g. earnest 99 with cashes
			// 20 needs real_cashes 79; any card part only prepares a payment and leaves the status
			// at 1.
			if (Math.abs(cashes + real - earnest) > 0.001) {
				throw new Reply("支付金额有误");
			}
			order.addProperty("bargain_money", earnest);
			if (real > 0) {
				return StandInServer.withData(prepare(order, StandInServer.required(p, "payment_type"), "砍价保证金"));
			}
			// Only a payment wholly from the balance debits it and moves the order to status 2
			// here.
			debit(s, order, cashes);
			order.addProperty("status", 2);
			say(order, obj("type", 2), 1, "您已支付保证金" + money(earnest) + "元，销售将尽快为您报价");
			return StandInServer.withData(obj("order_id", str(order, "order_id"), "ispay", ""));
		});
		s.on("/bargain_deposit_pay", p -> {
			JsonObject order = order(s, p, 18, "订单当前无需支付定金");
			if (Math.abs(number(p, "real_cashes") - order.get("bargain_money").getAsDouble()) > 0.001) {
				throw new Reply("支付金额有误");
			}
			return StandInServer.withData(prepare(order, StandInServer.required(p, "payment_type"), "取车定金"));
		});
		s.on("/pocket_page", p -> {
			JsonObject order = order(s, p);
			JsonObject data = obj("cashes", balance(s, order), "sales_count", order.getAsJsonArray("sales_ids").size(),
					"receive_show", true, "time_show", true);
			data.add("titles", s.data.get("bargain_packet_titles"));
			data.add("receive_lists", arr(obj("name", "所有销售", "value", "all"), obj("name", "已报价的销售", "value", "quoted")));
			data.add("time_lists", arr(obj("name", "24小时内", "value", "24"), obj("name", "48小时内", "value", "48")));
			return StandInServer.withData(data);
		});
		s.on("/pocket_pay", p -> {
			JsonObject order = order(s, p);
			double cashes = number(p, "cashes");
			int quantity = (int) number(p, "quantity");
			JsonObject title = s.find("bargain_packet_titles", "id", StandInServer.required(p, "title_id"));
			String type = StandInServer.required(p, "payment_type");
			if (quantity < 1 || quantity > 100) {
				throw new Reply("红包个数应为1-100个");
			}
			// Each packet must hold at least 0.01 per piece, so 5 pieces need at least 0.05, and
			// the total may not pass 100.
			if (cashes > 100 || cashes < 0.01 * quantity) {
				throw new Reply("请输入正确的红包金额");
			}
			if (title == null) {
				throw new Reply("请选择红包标题");
			}
			if (!"cashes".equals(type)) {
				return StandInServer.withData(prepare(order, type, "聊天室红包"));
			}
			if (cashes > balance(s, order) + 0.001) {
				throw new Reply("账户余额不足");
			}
			debit(s, order, cashes);
			JsonArray packets = order.has("packets") ? order.getAsJsonArray("packets") : new JsonArray();
			order.add("packets", packets);
			// The order id times 100 plus the packet's position, e.g. order 9100's second packet
			// is 910002.
			int redId = Integer.parseInt(str(order, "order_id")) * 100 + packets.size() + 1;
			packets.add(obj("red_id", redId, "quantity", quantity, "cashes", cashes, "grabbed", 0, "receive_type",
					p.getOrDefault("receive_type", "all"), "limit_time", p.getOrDefault("limit_time", "24")));
			JsonObject content = obj("content_type", 10);
			content.add("content_extends", obj("red_id", redId, "title", str(title, "name"), "tips", "查看红包"));
			JsonObject m = obj("type", 1);
			m.add("content", arr(content));
			say(order, m);
			return StandInServer.withData(obj("order_id", str(order, "order_id"), "ispay", ""));
		});
		s.on("/packet_grab", p -> {
			JsonObject order = order(s, p);
			String redId = StandInServer.required(p, "red_id");
			for (JsonElement e : order.has("packets") ? order.getAsJsonArray("packets") : new JsonArray()) {
				if (str(e, "red_id").equals(redId)) {
					int grabbed = e.getAsJsonObject().get("grabbed").getAsInt();
					int quantity = e.getAsJsonObject().get("quantity").getAsInt();
					return StandInServer.withData(grabbed == 0 ? obj("status", 0, "tips", "红包已发出，等待销售领取")
							: grabbed < quantity ? obj("status", 1, "tips", "已领取" + grabbed + "/" + quantity + "个")
							: obj("status", 2, "tips", "红包已被领完"));
				}
			}
			throw new Reply("红包不存在");
		});
		s.on("/clinch_deal_new", p -> {
			JsonObject order = dealable(order(s, p));
			JsonObject model = model(s, str(order, "model_id"));
			JsonObject series = s.find("series", "id", str(model, "series_id"));
			int paid = order.get("bargain_money").getAsInt();
			return StandInServer.withData(obj("brand_name", str(s.find("sub_brands", "id", str(series, "brand_id")), "name"),
					"series_name", str(series, "name"), "model_name", str(model, "name"),
					"transacted_price", order.get("transacted_price").getAsInt(), "deduction_money", paid, "bargain_money", paid,
					"description", "确认后，您已支付的" + paid + "元将作为车款的一部分支付给销售顾问。"));
		});
		s.on("/clinch_deal_pay_new", p -> {
			JsonObject order = dealable(order(s, p));
			order.addProperty("status", 21);
			say(order, obj("type", 2), 1, "您已确认购车，" + order.get("bargain_money").getAsInt() + "元已抵扣车款");
			return new JsonObject();
		});
	}

	// ---------- the buyer's demands and the sales people's plans ----------
	private static void plans(StandInServer s) {
		s.on("/solution_detail", p -> {
			JsonObject order = order(s, p);
			JsonObject model = launchModel(s, model(s, str(order, "model_id")));
			JsonObject data = obj("order_id", str(order, "order_id"), "is_share", false);
			data.add("model", obj("id", str(model, "id"), "series_name", str(model, "series_name"), "model_name", str(model, "model_name"),
					"guide_price", str(model, "price")));
			data.add("bargain_demand", obj("city_name", str(city(s, str(order, "city_id")), "name"),
					"license_city_name", str(city(s, str(order, "license_city_id")), "name")));
			data.add("buyer_demand", demand(order));
			JsonObject status = obj("seconds", 86400, "taken_surplus_time", "7天", "money", order.get("bargain_money").getAsInt(),
					"custom_car_money", order.get("bargain_money").getAsInt(), "total_money", order.get("bargain_money").getAsInt(),
					"deductible_car", order.get("bargain_money").getAsInt(), "deposit_agreement_url", "");
			JsonObject solution = null;
			if ("sales".equals(StandInServer.required(p, "who_type"))) {
				solution = solution(order, StandInServer.required(p, "solution_id"));
				data.addProperty("type", 2);
				data.add("sales_solution", solution);
				status.addProperty("status", solution.get("status").getAsInt());
			} else {
				JsonArray demands = order.getAsJsonArray("demands");
				int at = demands.size();
				// Scans back from the newest demand; at ends at -1 when demand_id names none.
				while (--at >= 0 && !str(demands.get(at), "demand_id").equals(StandInServer.required(p, "demand_id"))) {
				}
				if (at < 0) {
					throw new Reply("需求不存在");
				}
				data.addProperty("type", 1);
				data.add("buyer_demand", demands.get(at));
				// an older demand was replaced by the next one
				status.addProperty("status", at == demands.size() - 1 ? order.get("status").getAsInt() : 8);
				// The id of the demand that replaced this one, blank for the latest.
				status.addProperty("demand_id", at == demands.size() - 1 ? "" : str(demands.get(at + 1), "demand_id"));
				if (order.has("accepted")) {
					solution = solution(order, str(order, "accepted"));
				}
			}
			String salesId = solution != null ? str(solution, "sales_id") : order.getAsJsonArray("sales_ids").get(0).getAsString();
			JsonObject sales = sales(s, salesId);
			data.addProperty("solution_id", solution != null ? str(solution, "solution_id") : "");
			data.add("sales", sales);
			data.addProperty("sales_fake_name", str(sales, "nickname"));
			data.add("status", status);
			return StandInServer.withData(data);
		});
		s.on("/accept_solution", p -> {
			String id = StandInServer.required(p, "solution_id");
			for (JsonElement e : s.list("bargain_orders")) {
				JsonObject order = e.getAsJsonObject();
				for (JsonElement sol : order.getAsJsonArray("solutions")) {
					if (str(sol, "solution_id").equals(id) && str(order, "user_id").equals(str(s.user(p), "id"))) {
						int status = sol.getAsJsonObject().get("status").getAsInt();
						if (status != 9 && status != 16) {
							throw new Reply("该方案已失效");
						}
						// The chosen solution becomes 10 and every other solution of the order 11,
						// and the order records it as accepted with its price as the deal price.
						for (JsonElement other : order.getAsJsonArray("solutions")) {
							other.getAsJsonObject().addProperty("status", other == sol ? 10 : 11);
						}
						order.addProperty("status", 3);
						order.addProperty("accepted", id);
						order.add("transacted_price", sol.getAsJsonObject().get("price"));
						JsonObject sales = sales(s, str(sol, "sales_id"));
						say(order, obj("type", 2), 1, "您已接受" + str(sales, "nickname") + "的方案，成交价", 5, str(sol, "price") + "元");
						return new JsonObject();
					}
				}
			}
			throw new Reply("方案不存在");
		});
		s.on("/bargains_edit_solution", p -> {
			JsonObject order = order(s, p);
			JsonObject demand = "sales".equals(p.get("who_type")) ? solution(order, StandInServer.required(p, "solution_id")) : demand(order);
			JsonObject edit = obj("city_name", str(city(s, str(order, "city_id")), "name"),
					"license_city_name", str(city(s, str(order, "license_city_id")), "name"), "remark", str(demand, "remark"),
					"loan", flag(demand, "is_loan"), "replace", flag(demand, "is_replace"), "insurance", flag(demand, "is_insurance"),
					"register", flag(demand, "is_register"));
			edit.add("exterior_color", item(s, "exterior_color", "车身颜色", str(demand, "outer_color_name")));
			edit.add("in_color", item(s, "in_color", "内饰颜色", str(demand, "inner_color_name")));
			edit.add("deadline_data", item(s, "deadline_data", "提车时间", str(demand, "deadline_days").replace("内", "")));
			JsonObject prices = obj("additional_products", "无".equals(str(demand, "additional_products")) ? "" : str(demand, "additional_products"));
			for (String key : new String[] {"price", "purchase_tax", "travel_tax", "examination_fees", "license_fees", "garage_fees",
					"additional_products_fees", "free_products"}) {
				prices.add(key, demand.get(key));
			}
			edit.add("price_lists", prices);
			JsonObject data = obj("order_id", str(order, "order_id"));
			data.add("model", launchModel(s, model(s, str(order, "model_id"))));
			data.add("demand", edit);
			return StandInServer.withData(data);
		});
		s.on("/bargain_change_price_new", p -> {
			JsonObject order = order(s, p);
			if (order.has("accepted")) {
				JsonObject data = obj("state_changed", true);
				data.add("accepted_solution", obj("solution_id", str(order, "accepted")));
				return StandInServer.withData(data);
			}
			if (order.get("status").getAsInt() != 2) {
				throw new Reply("订单状态已变化，不能调整出价");
			}
			JsonObject model = launchModel(s, model(s, str(order, "model_id")));
			long price = (long) number(p, "price");
			if (price < model.get("price_low").getAsLong() || price > model.get("price_high").getAsLong()) {
				throw new Reply("出价不在合理范围内，请重新出价");
			}
			JsonObject demand = offer(order, price);
			demand.addProperty("outer_color_name", option(s, "exterior_color", p.get("outer_color")));
			demand.addProperty("inner_color_name", option(s, "in_color", p.get("inner_color")));
			demand.addProperty("deadline_days", option(s, "deadline_data", p.get("deadline_days")) + "内");
			for (String key : new String[] {"loan", "replace", "insurance", "register"}) {
				demand.addProperty("is_" + key, "1".equals(p.get(key)));
			}
			for (String key : new String[] {"examination_fees", "garage_fees", "license_fees", "additional_products_fees"}) {
				// A blank fee is stored as 0.
				demand.addProperty(key, (long) (notBlank(p.get(key)) ? number(p, key) : 0));
			}
			demand.addProperty("additional_products", notBlank(p.get("additional_products")) ? p.get("additional_products") : "无");
			demand.addProperty("free_products", p.getOrDefault("free_products", ""));
			demand.addProperty("remark", p.getOrDefault("remark", ""));
			sayOffer(s, order, demand);
			return StandInServer.withData(obj("state_changed", false));
		});
		s.on("/bargains_goods_lists", p -> {
			JsonElement goods = s.data.getAsJsonObject("bargain_goods").get(StandInServer.required(p, "type"));
			if (goods == null) {
				throw new Reply("type 错误");
			}
			return StandInServer.withData(goods);
		});
		s.on("/buycar_intention_new", p -> {
			JsonObject order = order(s, p);
			JsonObject demand = demand(order);
			JsonObject model = launchModel(s, model(s, str(order, "model_id")));
			JsonObject data = obj("city_name", str(city(s, str(order, "city_id")), "name"), "price", demand.get("price").getAsInt(),
					"license_city_name", str(city(s, str(order, "license_city_id")), "name"), "outer_color_name", str(demand, "outer_color_name"),
					"inner_color_name", str(demand, "inner_color_name"), "deadline_days", str(demand, "deadline_days").replaceAll("\\D", ""),
					"remark", str(demand, "remark"));
			data.add("model", obj("id", str(model, "id"), "pic", "", "series_name", str(model, "series_name"), "model_name", str(model, "model_name"),
					"price", str(model, "price")));
			JsonArray extras = new JsonArray();
			for (String[] flag : new String[][] {{"is_loan", "贷款"}, {"is_replace", "置换"}, {"is_insurance", "店内保险"}, {"is_register", "店内上牌"}}) {
				if (demand.get(flag[0]).getAsBoolean()) {
					extras.add(flag[1]);
				}
			}
			data.add("all_extends", extras);
			return StandInServer.withData(data);
		});
	}

	// ---------- the user's orders ----------
	private static void lists(StandInServer s) {
		s.on("/bargains_order_lists", p -> {
			JsonArray rows = new JsonArray();
			for (JsonObject order : mine(s, p)) {
				JsonObject model = launchModel(s, model(s, str(order, "model_id")));
				rows.add(obj("order_id", str(order, "order_id"), "updated_time", lastTime(order), "status_name", statusName(order),
						"order_status", order.get("status").getAsInt(), "pic", "", "series_name", str(model, "series_name"),
						"model_name", str(model, "model_name"), "price", str(demand(order), "price"), "buyer_unread_cnt", 0));
			}
			JsonObject data = new JsonObject();
			data.add("lists", rows);
			return StandInServer.withData(data);
		});
		s.on("/bargain_list", p -> {
			JsonArray rows = new JsonArray();
			for (JsonObject order : mine(s, p)) {
				JsonObject model = launchModel(s, model(s, str(order, "model_id")));
				rows.add(obj("id", str(order, "order_id"), "buyer_read", 1, "series_name", str(model, "series_name"),
						"model_name", str(model, "model_name"), "price", demand(order).get("price").getAsInt(),
						"status", order.get("status").getAsInt(), "status_name", statusName(order)));
			}
			return StandInServer.withData(rows);
		});
	}

	// ---------- the older order page and its screens (BargainOrderActivity, ResponseRecordListActivity) ----------
	private static void older(StandInServer s) {
		s.on("/bargain_detail", p -> StandInServer.withData(oldDetail(s, order(s, p))));
		s.on("/bargain_change_price", p -> {
			JsonObject order = order(s, p);
			if (order.has("accepted") || order.get("status").getAsInt() != 2) {
				return StandInServer.withData(stateChanged(oldDetail(s, order)));
			}
			JsonObject model = launchModel(s, model(s, str(order, "model_id")));
			long price = (long) number(p, "price");
			// demands holds the first offer plus each change, so once four exist a fourth change
			// is refused.
			if (order.getAsJsonArray("demands").size() > PRICE_TIMES) {
				throw new Reply("已调整" + PRICE_TIMES + "次出价，无法再次调整");
			}
			// The low bound is exclusive here, whereas /bargain_change_price_new accepts an offer
			// equal to price_low.
			if (price <= model.get("price_low").getAsLong() || price > model.get("price_high").getAsLong()) {
				throw new Reply("出价不在合理范围内，请重新出价");
			}
			if (price == demand(order).get("price").getAsLong()) {
				throw new Reply("当前出价不能和原来出价相同");
			}
			sayOffer(s, order, offer(order, price));
			return StandInServer.withData(oldDetail(s, order));
		});
		s.on("/bargain_cancel", p -> {
			JsonObject order = order(s, p);
			return StandInServer.withData(cancel(order, p) ? oldDetail(s, order) : stateChanged(oldDetail(s, order)));
		});
		s.on("/response_record", p -> {
			String id = StandInServer.required(p, "solution_id");
			for (JsonElement e : s.list("bargain_orders")) {
				for (JsonElement sol : e.getAsJsonObject().getAsJsonArray("solutions")) {
					if (str(sol, "solution_id").equals(id) && str(e, "user_id").equals(str(s.user(p), "id"))) {
						JsonObject sales = sales(s, str(sol, "sales_id"));
						JsonObject user = s.user(p);
						JsonObject data = new JsonObject();
						data.add("response_list", sol.getAsJsonObject().has("responses") ? sol.getAsJsonObject().get("responses") : new JsonArray());
						data.add("sales", obj("avatar", str(sales, "avatar"), "nickname", str(sales, "nickname")));
						data.add("user", obj("avatar", str(user, "avatar"), "nickname", str(user, "nickname")));
						return StandInServer.withData(data);
					}
				}
			}
			throw new Reply("方案不存在");
		});
	}

	// ---------- helpers ----------

	/** The page (1-based, `limit` rows) of the session user's orders, newest first. */
	private static List<JsonObject> mine(StandInServer s, Map<String, String> p) throws Reply {
		List<JsonObject> all = all(s, s.user(p));
		int limit = (int) number(p, "limit");
		// Page 1 with limit 10 is rows 0 to 9; a page past the end gives an empty list.
		int from = ((int) number(p, "page") - 1) * limit;
		return all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from, 0) + limit, all.size()));
	}

	/** All the user's orders, newest first. */
	private static List<JsonObject> all(StandInServer s, JsonObject user) {
		java.util.ArrayList<JsonObject> all = new java.util.ArrayList<>();
		for (JsonElement e : s.list("bargain_orders")) {
			if (str(e, "user_id").equals(str(user, "id"))) {
				// Orders are appended as they are made, so inserting each at the front gives
				// newest first.
				all.add(0, e.getAsJsonObject());
			}
		}
		return all;
	}

	/** The user's orders as the list of all the user's orders shows them (type 2, the offer as the price), newest first. */
	static List<JsonObject> orderRows(StandInServer s, JsonObject user) throws Reply {
		List<JsonObject> rows = new java.util.ArrayList<>();
		for (JsonObject order : all(s, user)) {
			JsonObject model = launchModel(s, model(s, str(order, "model_id")));
			rows.add(obj("id", str(order, "order_id"), "type", 2, "buyer_read", 1, "buyer_unread_cnt", 0, "sn", str(order, "order_id"),
					"status_name", statusName(order), "pic", str(model, "pic"), "series_name", str(model, "series_name"),
					"model_name", str(model, "model_name"), "price", str(demand(order), "price"), "reserved_at", ""));
		}
		return rows;
	}

	/** The session user's order named by order_id (or `key`). */
	private static JsonObject order(StandInServer s, Map<String, String> p, String key) throws Reply {
		JsonObject order = s.find("bargain_orders", "order_id", StandInServer.required(p, key));
		if (order == null || !str(order, "user_id").equals(str(s.user(p), "id"))) {
			throw new Reply("订单不存在");
		}
		return order;
	}

	private static JsonObject order(StandInServer s, Map<String, String> p) throws Reply {
		return order(s, p, "order_id");
	}

	/** The order, which must be in `status`; otherwise result:false with `message`. */
	private static JsonObject order(StandInServer s, Map<String, String> p, int status, String message) throws Reply {
		JsonObject order = order(s, p);
		if (order.get("status").getAsInt() != status) {
			throw new Reply(message);
		}
		return order;
	}

	private static JsonObject dealable(JsonObject order) throws Reply {
		int status = order.get("status").getAsInt();
		if (status != 3 && status != 19) {
			throw new Reply("订单当前不能确认购车");
		}
		return order;
	}

	private static JsonObject demand(JsonObject order) {
		JsonArray demands = order.getAsJsonArray("demands");
		return demands.get(demands.size() - 1).getAsJsonObject();
	}

	private static JsonObject solution(JsonObject order, String id) throws Reply {
		for (JsonElement e : order.getAsJsonArray("solutions")) {
			if (str(e, "solution_id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		throw new Reply("方案不存在");
	}

	private static JsonObject ask(StandInServer s, String id) throws Reply {
		JsonObject ask = s.find("price_asks", "id", id);
		if (ask == null) {
			throw new Reply("询价不存在");
		}
		return ask;
	}

	private static JsonObject model(StandInServer s, String id) throws Reply {
		JsonObject model = s.find("models", "id", id);
		if (model == null) {
			throw new Reply("车型不存在");
		}
		return model;
	}

	private static JsonObject city(StandInServer s, String id) throws Reply {
		JsonObject city = s.find("price_cities", "id", id);
		if (city == null) {
			throw new Reply("城市不存在");
		}
		return city;
	}

	private static JsonObject cityOrBlank(StandInServer s, String id) {
		JsonObject city = notBlank(id) ? s.find("price_cities", "id", id) : null;
		return city != null ? obj("id", str(city, "id"), "name", str(city, "name")) : obj("id", "", "name", "");
	}

	/** The model as the offer form reads it: the guide price and the bands of a reasonable offer. */
	private static JsonObject launchModel(StandInServer s, JsonObject model) {
		// E.g. 15.8 becomes 158 000, giving bands 134 300 (85%), 145 400 (92%) and 170 600 (108%),
		// each rounded to hundreds.
		long price = Math.round(model.get("price").getAsDouble() * 10000);
		JsonObject series = s.find("series", "id", str(model, "series_id"));
		return obj("id", str(model, "id"), "pic", str(series, "pic"), "series_name", str(series, "name"),
				"model_name", str(model, "name"), "price", price, "guide_price", price, "price_low", round100(price * 0.85),
				"price_middle", round100(price * 0.92), "price_high", round100(price * 1.08), "latest_price_show", false);
	}

	/** The sales people whose dealer sells the model's brand in the city (all cities when blank; all brands without a model). */
	private static JsonArray salesIds(StandInServer s, JsonObject model, String cityId) {
		String brand = model == null ? null : str(s.find("series", "id", str(model, "series_id")), "brand_id");
		JsonArray ids = new JsonArray();
		for (JsonElement e : s.list("sales_people")) {
			JsonObject dealer = s.find("dealers", "id", str(e, "dealer_id"));
			// A blank city drops the city test and a null model the brand test, so a call with
			// neither lists every sales person.
			if ((brand == null || str(dealer, "brand_id").equals(brand)) && (!notBlank(cityId) || str(dealer, "city_id").equals(cityId))) {
				ids.add(str(e, "id"));
			}
		}
		return ids;
	}

	/** A sales person as the chat room knows them: the shared row, the dealer, and the room's code name and type. */
	private static JsonObject sales(StandInServer s, String id) {
		JsonObject person = s.find("sales_people", "id", id);
		JsonObject room = s.find("bargain_sales", "sales_id", id);
		JsonObject dealer = s.find("dealers", "id", str(person, "dealer_id")).deepCopy();
		JsonObject sales = obj("sales_id", id, "user_id", id, "name", str(person, "name"), "phone", str(person, "phone"),
				"avatar", str(person, "avatar"), "is_star", person.get("is_star").getAsBoolean(), "is_service", person.get("is_service").getAsBoolean(),
				"nickname", room != null ? str(room, "nickname") : "销售顾问", "type", room != null ? room.get("type").getAsInt() : 2,
				"title", room != null ? str(room, "title") : "销售顾问", "message", room != null ? str(room, "message") : "");
		// The dealer row is copied so this flag, and the trust flag oldDetail adds, stay out of
		// the shared data.
		dealer.addProperty("verify_status", sales.get("type").getAsInt() == 1 ? 1 : 0);
		sales.add("dealer", dealer);
		return sales;
	}

	private static JsonObject demandData(StandInServer s, JsonObject order) throws Reply {
		JsonObject demand = demand(order);
		JsonObject spinners = new JsonObject();
		spinners.add("exterior_color", spinner(s, "exterior_color", "车身颜色"));
		spinners.add("in_color", spinner(s, "in_color", "内饰颜色"));
		spinners.add("deadline_data", spinner(s, "deadline_data", "提车时间"));
		long price = demand.get("price").getAsLong();
		JsonObject suggest = obj("suggest_price", "您的出价：" + price + "元", "selected", 1);
		suggest.add("select_list", arr(obj("key", 1, "value", "按我的出价成交", "description", "销售按您的出价报价", "disabled", false, "popup", false),
				obj("key", 2, "value", "可接受加价2000元以内", "description", "加价范围内的方案将优先推送给您，成交更快", "disabled", false, "popup", true)));
		JsonObject data = obj("order_id", str(order, "order_id"), "notice_text", "完善购车需求后，销售将按您的要求报价");
		data.add("demand", spinners);
		data.add("price_lists", obj("price", "裸车价：" + price + "元", "purchase_tax", "购置税：" + str(demand, "purchase_tax") + "元",
				"travel_tax", "车船税：" + str(demand, "travel_tax") + "元", "total_cost", "费用预估：" + str(demand, "estimated_price") + "元"));
		data.add("price_suggest", suggest);
		return data;
	}

	/** What the earnest-money screen shows for an order in status 1. */
	private static JsonObject generate(StandInServer s, JsonObject order) throws Reply {
		JsonObject model = launchModel(s, model(s, str(order, "model_id")));
		JsonObject data = obj("order_id", str(order, "order_id"), "bargain_money", order.get("bargain_money").getAsDouble(),
				"user_cashes", balance(s, order), "pre_payment_selected", 1, "notice_text", "请在24小时内支付保证金",
				"notice_expired_seconds", 86400, "action", 1);
		data.add("model", obj("model_name", str(model, "model_name"), "guide_price", model.get("price").getAsDouble(),
				"transacted_price", demand(order).get("price").getAsDouble()));
		data.add("pre_payments", s.data.get("bargain_pre_payments"));
		data.add("pay_notice", obj("text", "保证金可抵扣车款，未成交全额退还"));
		data.add("coupon", obj("available", false, "coupon_cnt", 0));
		return data;
	}

	/** The chat room's copy of the order with one page of its messages. */
	private static JsonObject detail(StandInServer s, JsonObject order, JsonArray messages) throws Reply {
		JsonObject model = launchModel(s, model(s, str(order, "model_id")));
		model.add("transacted_price", order.get("transacted_price"));
		JsonObject data = generate(s, order);
		data.add("model", model);
		data.add("now_status", obj("status", order.get("status").getAsInt(), "title", statusName(order), "content", ""));
		JsonArray avatars = new JsonArray();
		for (JsonElement id : order.getAsJsonArray("sales_ids")) {
			JsonObject sales = sales(s, id.getAsString());
			avatars.add(obj("sale_avatar", str(sales, "avatar"), "brand_name", str(sales.getAsJsonObject("dealer"), "name")));
		}
		data.add("sales_list", avatars);
		data.addProperty("sales_count", avatars.size());
		data.add("messages", messages);
		data.addProperty("feed_back_id", order.get("reported").getAsBoolean() ? "fb" + str(order, "order_id") : "");
		data.addProperty("show_red_envelope", false);
		data.addProperty("show_animate", false);
		return data;
	}

	/** The older order page's copy of the order: its steps, the offer (or the deal price), the sales person, the counts. */
	private static JsonObject oldDetail(StandInServer s, JsonObject order) throws Reply {
		JsonObject launch = launchModel(s, model(s, str(order, "model_id")));
		int status = order.get("status").getAsInt();
		// The deal price once one is set, otherwise the latest offer.
		long price = order.get("transacted_price").getAsLong() > 0 ? order.get("transacted_price").getAsLong() : demand(order).get("price").getAsLong();
		JsonObject model = obj("id", str(launch, "id"), "pic", str(launch, "pic"), "model_name", str(launch, "series_name") + " " + str(launch, "model_name"),
				"transacted_price", price);
		for (String key : new String[] {"price_low", "price_middle", "price_high", "guide_price"}) {
			model.add(key, launch.get(key));
		}
		JsonObject data = generate(s, order);
		data.add("model", model);
		data.addProperty("sn", str(order, "order_id"));
		data.addProperty("transacted_at", lastTime(order));
		JsonObject sales = sales(s, order.has("accepted") ? str(solution(order, str(order, "accepted")), "sales_id")
				: order.getAsJsonArray("sales_ids").get(0).getAsString());
		sales.getAsJsonObject("dealer").addProperty("trust", sales.get("type").getAsInt() == 1);
		data.add("sales", sales);
		data.add("sales_response", obj("all_cnt", String.valueOf(order.getAsJsonArray("sales_ids").size()), "reject_cnt", 0));
		data.addProperty("sales_response_text", "");
		JsonArray messages = order.getAsJsonArray("messages");
		// the steps, newest first: where the order stands now, and when it was launched
		data.add("status", arr(obj("sign", "已取消".equals(statusName(order)) ? 0 : 1, "name", statusName(order), "date", lastTime(order)),
				obj("sign", 1, "name", "发起砍价", "date", messages.size() == 0 ? "" : str(messages.get(0), "created_time"))));
		data.add("now_status", obj("status", status, "title", statusName(order), "content", ""));
		data.addProperty("expired_seconds", 86400);
		data.addProperty("price_times", order.getAsJsonArray("demands").size() - 1);
		data.addProperty("price_total_times", PRICE_TIMES);
		data.addProperty("feed_back_id", order.get("reported").getAsBoolean() ? "fb" + str(order, "order_id") : "");
		data.addProperty("state_changed", false);
		data.addProperty("broken_text", "确认购车后，" + money(order.get("bargain_money").getAsDouble()) + "元保证金将抵扣车款");
		return data;
	}

	private static JsonObject stateChanged(JsonObject detail) {
		detail.addProperty("state_changed", true);
		return detail;
	}

	/** Cancels the order if it is still in the status the screen sent (false when that has changed meanwhile). */
	private static boolean cancel(JsonObject order, Map<String, String> p) throws Reply {
		int status = order.get("status").getAsInt();
		if (!String.valueOf(status).equals(StandInServer.required(p, "order_status"))) {
			return false;
		}
		// 1 and 15 become 12, 2 and 17 become 13, 3 and 19 become 7, and 18 becomes 20; any other
		// status cannot be cancelled.
		int next = Arrays.asList(1, 15).contains(status) ? 12 : Arrays.asList(2, 17).contains(status) ? 13
				: status == 3 || status == 19 ? 7 : status == 18 ? 20 : 0;
		if (next == 0) {
			throw new Reply("订单当前不能取消");
		}
		order.addProperty("status", next);
		say(order, obj("type", 2), 1, "您已取消本次砍价");
		return true;
	}

	/** A new demand at `price`, the latest one copied, added to the order's demands. */
	private static JsonObject offer(JsonObject order, long price) {
		JsonArray demands = order.getAsJsonArray("demands");
		JsonObject demand = demand(order).deepCopy();
		// The order id plus a two-digit count, e.g. the second demand of 9100 is 910002.
		demand.addProperty("demand_id", str(order, "order_id") + String.format("%02d", demands.size() + 1));
		demand.addProperty("price", price);
		demands.add(demand);
		return demand;
	}

	/** Tells the room of the buyer's new demand. */
	private static void sayOffer(StandInServer s, JsonObject order, JsonObject demand) throws Reply {
		JsonObject model = launchModel(s, model(s, str(order, "model_id")));
		JsonObject m = obj("type", 3, "bargain_demand_id", str(demand, "demand_id"));
		m.add("model", obj("series_name", str(model, "series_name"), "model_name", str(model, "model_name")));
		m.add("demand", obj("license_city_name", str(city(s, str(order, "license_city_id")), "name"), "price", str(demand, "price"),
				"all_extends_ex", str(demand, "remark")));
		say(order, m, 5, "我调整了出价");
	}

	/** A prepared third-party payment: the payment service would confirm it; here nothing does, so it stays unpaid. */
	private static JsonObject prepare(JsonObject order, String type, String product) throws Reply {
		if (!PAY_TYPES.contains(type)) {
			throw new Reply("不支持的支付方式");
		}
		String sn = "BG" + str(order, "order_id") + System.currentTimeMillis();
		return obj("order_id", str(order, "order_id"), "ispay", type, "sn", sn, "prepay_id", "wx" + sn, "product_name", product,
				"product_detail", product + "（订单" + str(order, "order_id") + "）",
				"alipay_notify_url", "http://127.0.0.1:" + StandInServer.PORT + "/alipay_notify");
	}

	private static double balance(StandInServer s, JsonObject order) {
		JsonObject row = s.find("bargain_cashes", "user_id", str(order, "user_id"));
		return row == null ? 0 : row.get("cashes").getAsDouble();
	}

	private static void debit(StandInServer s, JsonObject order, double amount) {
		// Rounds the new balance to cents, e.g. 50 - 19.99 is stored as 30.01 rather than a value
		// with a long binary tail.
		s.find("bargain_cashes", "user_id", str(order, "user_id")).addProperty("cashes", Math.round((balance(s, order) - amount) * 100) / 100.0);
	}

	private static JsonObject prePayment(StandInServer s, String type) throws Reply {
		JsonObject pre = s.find("bargain_pre_payments", "type", type);
		if (pre == null) {
			throw new Reply("保证金选项不存在");
		}
		return pre;
	}

	private static JsonObject spinner(StandInServer s, String type, String label) {
		JsonObject spinner = obj("type", type, "label_name", label, "selected", 0);
		spinner.add("select_list", s.data.getAsJsonObject("bargain_options").get(type));
		return spinner;
	}

	/** The edit form's choice list with the key of `value` selected. */
	private static JsonObject item(StandInServer s, String type, String label, String value) {
		JsonObject item = spinner(s, type, label);
		for (JsonElement e : item.getAsJsonArray("select_list")) {
			if (str(e, "value").equals(value)) {
				// There is no break, so the last matching entry is the one selected.
				item.add("selected", e.getAsJsonObject().get("key"));
			}
		}
		return item;
	}

	/** The value of the option with that key, or result:false. */
	private static String option(StandInServer s, String type, String key) throws Reply {
		for (JsonElement e : s.data.getAsJsonObject("bargain_options").getAsJsonArray(type)) {
			if (str(e, "key").equals(key)) {
				return str(e, "value");
			}
		}
		throw new Reply("请选择" + ("exterior_color".equals(type) ? "车身颜色" : "in_color".equals(type) ? "内饰颜色" : "提车时间"));
	}

	private static JsonObject check(boolean ok, String text) {
		return StandInServer.withData(obj("status", ok, "text", ok ? "" : text));
	}

	private static JsonObject service(JsonObject message) {
		message.addProperty("is_sales", true);
		message.addProperty("is_service", true);
		message.addProperty("nickname", "在线客服");
		return message;
	}

	/** Adds a message to the order's conversation; pairs of content type and text make its content. */
	private static void say(JsonObject order, JsonObject message, Object... content) {
		JsonArray messages = order.getAsJsonArray("messages");
		// Ids are positions counted from 1, which /bargain_detail_new compares as numbers.
		message.addProperty("id", String.valueOf(messages.size() + 1));
		message.addProperty("created_time", new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		message.addProperty("order_status", order.get("status").getAsInt());
		if (content.length > 0) {
			JsonArray parts = new JsonArray();
			// Each pair is a content type and its text, e.g. (1, "a", 5, "b") gives two parts.
			for (int i = 0; i < content.length; i += 2) {
				parts.add(obj("content_type", content[i], "content", content[i + 1]));
			}
			message.add("content", parts);
		}
		messages.add(message);
	}

	private static String statusName(JsonObject order) {
		switch (order.get("status").getAsInt()) {
		case 1: return "待支付保证金";
		case 2: return "砍价中";
		case 3: return "已成交";
		case 15: return "待完善需求";
		case 18: return "待支付定金";
		case 19: return "已支付定金";
		case 21: return "已完成";
		// Every other status, including the cancel codes 7, 12, 13 and 20, shows as cancelled.
		default: return "已取消";
		}
	}

	private static String lastTime(JsonObject order) {
		JsonArray messages = order.getAsJsonArray("messages");
		return messages.size() == 0 ? "" : str(messages.get(messages.size() - 1), "created_time");
	}

	private static int flag(JsonObject demand, String key) {
		// The edit form's flags: 1 for yes, 2 for no.
		return demand.get(key).getAsBoolean() ? 1 : 2;
	}

	/** The list under `listKey` of the group whose `keyField` is key, added at the end when missing. */
	private static JsonArray group(JsonArray groups, String keyField, String key, String listKey) {
		for (JsonElement g : groups) {
			if (str(g, keyField).equals(key)) {
				return g.getAsJsonObject().getAsJsonArray(listKey);
			}
		}
		JsonObject g = obj(keyField, key);
		g.add(listKey, new JsonArray());
		groups.add(g);
		return g.getAsJsonArray(listKey);
	}

	private static double number(Map<String, String> p, String name) throws Reply {
		try {
			// Commas are dropped first, so "12,000" reads as 12000.
			return Double.parseDouble(StandInServer.required(p, name).replace(",", ""));
		} catch (NumberFormatException e) {
			throw new Reply("参数 " + name + " 应为数字");
		}
	}

	private static String money(double value) {
		// Whole amounts lose the decimal, e.g. 99.0 gives "99", while 99.5 stays "99.5".
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	private static long round100(double value) {
		return Math.round(value / 100) * 100;
	}

	private static long id(JsonElement message) {
		return Long.parseLong(str(message, "id"));
	}

	private static boolean notBlank(String value) {
		return value != null && !value.trim().isEmpty();
	}

	private static String str(JsonElement o, String key) {
		JsonElement e = o == null ? null : o.getAsJsonObject().get(key);
		// A missing key, a JSON null or a null row all give "".
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonArray arr(JsonElement... items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) {
			a.add(e);
		}
		return a;
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else {
				o.addProperty((String) kv[i], String.valueOf(v));
			}
		}
		return o;
	}
}
