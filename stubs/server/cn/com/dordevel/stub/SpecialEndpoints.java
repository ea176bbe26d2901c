// Stand-in back end: the paths of special offers, cheap cars and their orders. Cars, wallets and
// orders come from data/special.json; bids, calls, deposit orders and vouchers are kept in memory. A voucher's
// status 1 (the dealer scanned it) and 2 (the dealer entered the car) come from the dealer's side, which no
// path here stands in for: a test plays the dealer by setting the status in the data.
package cn.com.dordevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import cn.com.dordevel.stub.StandInServer.Reply;

final class SpecialEndpoints {

	/** The page size of the car lists (the app takes a shorter page as the last one). */
	private static final int PAGE = 20;

	static void register(StandInServer server) {
		// cheap cars
		server.on("/cheap_car_index", params -> carIndex(server, params, "cheap_cars"));
		server.on("/cheap_car_list", params -> StandInServer.withData(carPage(server, params, "cheap_cars")));
		server.on("/cheap_detail", params -> {
			JsonObject car = row(server, "cheap_cars", StandInServer.required(params, "cheap_car_id"), "特价车不存在");
			JsonObject reply = car.deepCopy();
			JsonArray colors = new JsonArray();
			JsonArray recommends = new JsonArray();
			for (JsonElement e : server.list("cheap_cars")) {
				JsonObject other = e.getAsJsonObject();
				JsonObject model = other.getAsJsonObject("model");
				if (model.get("id").equals(car.getAsJsonObject("model").get("id"))) {
					JsonObject color = new JsonObject();
					color.add("cheap_car_id", other.get("id"));
					color.addProperty("current_show", other == car);
					color.add("outer_color", model.get("outer_color"));
					color.add("inner_color", model.get("inner_color"));
					colors.add(color);
				} else if (other.get("sale_status").getAsInt() == 1 && recommends.size() < 4) {
					JsonObject r = new JsonObject();
					r.add("cheap_car_id", other.get("id"));
					r.add("models_image", other.get("models_image"));
					r.add("series_name", other.getAsJsonObject("series").get("name"));
					r.add("model_name", model.get("name"));
					r.add("special_price", other.get("special_price"));
					recommends.add(r);
				}
			}
			reply.add("other_colors", colors);
			reply.add("special_models_recommends", recommends);
			JsonObject user = server.sessions.get(params.get("access_token"));
			long lastBid = 0;
			for (JsonElement e : server.list("cheap_car_bids")) {
				JsonObject bid = e.getAsJsonObject();
				if (user != null && bid.get("user_id").equals(user.get("id")) && bid.get("cheap_car_id").equals(car.get("id"))) {
					lastBid = bid.get("price").getAsLong();
				}
			}
			reply.addProperty("last_bid", lastBid);
			reply.addProperty("last_bid_desc", lastBid == 0 ? "" : "您上次出价：" + new DecimalFormat(",###").format(lastBid) + "元");
			return StandInServer.withData(reply);
		});
		server.on("/cheap_car_bid", params -> {
			JsonObject user = server.user(params);
			JsonObject car = row(server, "cheap_cars", StandInServer.required(params, "cheap_car_id"), "特价车不存在");
			long price = number(params, "price");
			if (car.get("sale_status").getAsInt() != 1) {
				throw new Reply("该车已售出");
			}
			if (price <= car.get("price_low").getAsLong() || price > car.get("price_high").getAsLong()) {
				throw new Reply("出价不在可接受的范围内");
			}
			JsonObject bid = new JsonObject();
			bid.add("cheap_car_id", car.get("id"));
			bid.add("user_id", user.get("id"));
			bid.addProperty("price", price);
			server.list("cheap_car_bids").add(bid);
			return new JsonObject();
		});
		server.on("/cheap_car_call", params -> {
			JsonObject car = row(server, "cheap_cars", StandInServer.required(params, "cheap_car_id"), "特价车不存在");
			String type = StandInServer.required(params, "type");
			if (!type.equals("Sales") && !type.equals("Dealer")) {
				throw new Reply("type 只能是 Sales 或 Dealer");
			}
			JsonObject call = new JsonObject();
			call.add("cheap_car_id", car.get("id"));
			call.addProperty("type", type);
			server.list("cheap_car_calls").add(call);
			return new JsonObject();
		});

		// special offers (the list is the old screen's)
		server.on("/special_car", params -> carIndex(server, params, "special_models"));
		server.on("/special_car_list", params -> StandInServer.withData(carPage(server, params, "special_models")));
		server.on("/special_car_detail", params -> {
			JsonObject car = special(server, params);
			JsonObject reply = car.deepCopy();
			reply.add("series_name", car.getAsJsonObject("series").get("name"));
			reply.add("model_name", car.getAsJsonObject("model").get("name"));
			reply.add("dealer_name", car.getAsJsonObject("sales").getAsJsonObject("dealer").get("name"));
			reply.add("sales_phone", car.getAsJsonObject("sales").get("phone"));
			JsonObject order = activeOrder(server, server.sessions.get(params.get("access_token")), car);
			JsonObject button = new JsonObject();
			button.addProperty("status", order != null ? 2 : car.get("sale_status").getAsInt() == 1 ? 1 : 3);
			if (order != null) {
				button.add("order_id", order.get("id"));
			}
			reply.add("button_status", button);
			JsonArray recommends = new JsonArray();
			for (JsonElement e : server.list("special_models")) {
				JsonObject other = e.getAsJsonObject();
				if (other != car && other.get("sale_status").getAsInt() == 1) {
					JsonObject r = new JsonObject();
					r.add("special_models_id", other.get("id"));
					r.add("models_image", other.get("models_image"));
					r.add("series_name", other.getAsJsonObject("series").get("name"));
					r.add("model_name", other.getAsJsonObject("model").get("name"));
					r.add("special_price", other.get("special_price"));
					recommends.add(r);
				}
			}
			reply.add("special_models_recommends", recommends);
			return StandInServer.withData(reply);
		});

		// the viewing deposit
		server.on("/pay_detail", params -> {
			JsonObject user = server.user(params);
			JsonObject car = special(server, params);
			JsonObject wallet = wallet(server, user);
			JsonObject pay = new JsonObject();
			String refusal = refusal(server, user, car);
			pay.addProperty("status", refusal == null ? 1 : 0);
			pay.addProperty("content", refusal == null ? "" : refusal);
			pay.add("series_name", car.getAsJsonObject("series").get("name"));
			pay.add("model_name", car.getAsJsonObject("model").get("name"));
			pay.add("special_price", car.get("special_price"));
			pay.add("guide_price", car.get("guide_price"));
			pay.add("bargain_money", car.get("bargain_money"));
			pay.add("arrived_balance", wallet.get("arrived_balance"));
			pay.add("model_cashes", wallet.get("model_cashes"));
			return StandInServer.withData(pay);
		});
		server.on("/pay_action", params -> {
			JsonObject user = server.user(params);
			JsonObject car = special(server, params);
			String refusal = refusal(server, user, car);
			if (refusal != null) {
				throw new Reply(refusal);
			}
			JsonObject wallet = wallet(server, user);
			double cashes = amount(params, "cashes");
			double gold = amount(params, "model_cashes");
			double real = amount(params, "real_cashes");
			if (cashes > wallet.get("arrived_balance").getAsDouble() || gold > wallet.get("model_cashes").getAsDouble()
					|| Math.abs(cashes + gold + real - car.get("bargain_money").getAsDouble()) > 0.001) {
				throw new Reply("支付金额有误");
			}
			if (real > 0 && !"alipay".equals(params.get("payment_type"))) {
				throw new Reply("请选择支付方式");
			}
			JsonObject order = null;
			for (JsonElement e : server.list("special_orders")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("user_id").equals(user.get("id")) && o.get("special_models_id").equals(car.get("id"))
						&& o.get("status").getAsString().equals("unpaid")) {
					order = o;
				}
			}
			if (order == null) {
				order = new JsonObject();
				JsonArray orders = server.list("special_orders");
				order.addProperty("id", String.valueOf(501 + orders.size()));
				order.addProperty("type", 1);
				order.add("user_id", user.get("id"));
				order.add("special_models_id", car.get("id"));
				order.addProperty("sn", "T" + date(now(), "yyyyMMdd") + order.get("id").getAsString());
				order.addProperty("status", "unpaid");
				order.addProperty("buyer_read", 0);
				order.add("money", car.get("bargain_money"));
				order.addProperty("expired_at", String.valueOf(now() + 15 * 24 * 3600));
				order.add("status_detail", new JsonArray());
				orders.add(order);
			}
			order.addProperty("cashes", cashes);
			order.addProperty("model_cashes", gold);
			order.addProperty("real_cashes", real);
			if (real == 0) {
				// nothing left for Alipay: the deposit is paid from the balance and the car gold now
				wallet.addProperty("arrived_balance", wallet.get("arrived_balance").getAsDouble() - cashes);
				wallet.addProperty("model_cashes", wallet.get("model_cashes").getAsDouble() - gold);
				status(order, "payed", "订金支付成功，请在有效期内到店看车");
			}
			JsonObject action = new JsonObject();
			action.add("order_id", order.get("id"));
			action.addProperty("ispay", real > 0);
			action.add("sn", order.get("sn"));
			action.addProperty("alipay_notify_url", "http://127.0.0.1:" + StandInServer.PORT + "/alipay_notify");
			action.addProperty("product_name", "特价车看车订金");
			action.addProperty("product_detail", car.getAsJsonObject("series").get("name").getAsString() + " "
					+ car.getAsJsonObject("model").get("name").getAsString());
			return StandInServer.withData(action);
		});

		// orders
		server.on("/my_order_list", params -> {
			JsonObject user = server.user(params);
			long limit = params.containsKey("limit") ? number(params, "limit") : 10;
			long page = params.containsKey("page") ? number(params, "page") : 1;
			if (limit < 1 || page < 1) {
				throw new Reply("分页参数有误");
			}
			JsonArray mine = new JsonArray();
			JsonObject sales = null;
			JsonArray orders = server.list("special_orders");
			for (int i = orders.size() - 1; i >= 0; i--) {
				JsonObject o = orders.get(i).getAsJsonObject();
				if (o.get("user_id").equals(user.get("id"))) {
					JsonObject car = row(server, "special_models", o.get("special_models_id").getAsString(), "特价车型不存在");
					if (sales == null && !o.get("status").getAsString().equals("unpaid")) {
						sales = car.getAsJsonObject("sales");
					}
					JsonObject r = new JsonObject();
					r.add("id", o.get("id"));
					r.add("type", o.get("type"));
					r.add("buyer_read", o.get("buyer_read"));
					r.addProperty("buyer_unread_cnt", 0);
					r.add("sn", o.get("sn"));
					r.addProperty("status_name", STATUS_NAMES.getOrDefault(o.get("status").getAsString(), ""));
					r.add("pic", car.get("models_image"));
					r.add("series_name", car.getAsJsonObject("series").get("name"));
					r.add("model_name", car.getAsJsonObject("model").get("name"));
					r.addProperty("price", car.get("special_price").getAsString());
					r.addProperty("reserved_at", "");
					mine.add(r);
				}
			}
			// the user's bargain orders and maintenance bookings are listed with them
			for (JsonObject r : BargainEndpoints.orderRows(server, user)) {
				mine.add(r);
			}
			for (JsonObject r : MycarEndpoints.orderRows(server, user)) {
				mine.add(r);
			}
			JsonArray pageRows = new JsonArray();
			for (int i = (int) ((page - 1) * limit); i < Math.min(mine.size(), page * limit); i++) {
				pageRows.add(mine.get(i));
			}
			JsonObject data = new JsonObject();
			data.add("orders", pageRows);
			data.addProperty("page", page);
			data.add("sales", sales);
			return StandInServer.withData(data);
		});
		server.on("/order_detail", params -> {
			JsonObject order = order(server, params);
			JsonObject car = row(server, "special_models", order.get("special_models_id").getAsString(), "特价车型不存在");
			order.addProperty("buyer_read", 1);
			JsonObject detail = new JsonObject();
			for (String key : new String[] {"sn", "status", "status_detail", "expired_at", "money", "special_models_id"}) {
				detail.add(key, order.get(key));
			}
			detail.add("model", orderModel(car));
			detail.add("sales", car.get("sales"));
			return StandInServer.withData(detail);
		});
		server.on("/cancel_order", params -> {
			JsonObject order = order(server, params);
			String reason = StandInServer.required(params, "reason");
			if (!order.get("status").getAsString().equals("payed")) {
				throw new Reply("该订单不能取消");
			}
			status(order, "canceled", "订单已取消：" + reason);
			return new JsonObject();
		});

		// the deposit voucher, shown to the dealer
		server.on("/payment_voucher", params -> {
			JsonObject order = order(server, params);
			if (!order.get("status").getAsString().equals("payed")) {
				throw new Reply("该订单没有可用的订金凭证");
			}
			JsonObject car = row(server, "special_models", order.get("special_models_id").getAsString(), "特价车型不存在");
			JsonArray vouchers = server.list("special_vouchers");
			JsonObject voucher = new JsonObject();
			voucher.addProperty("payment_voucher", order.get("sn").getAsString() + "-" + (vouchers.size() + 1));
			voucher.add("order_id", order.get("id"));
			voucher.addProperty("status", 0);
			vouchers.add(voucher);
			JsonObject reply = new JsonObject();
			reply.add("payment_voucher", voucher.get("payment_voucher"));
			reply.add("dealer_name", car.getAsJsonObject("sales").getAsJsonObject("dealer").get("name"));
			reply.addProperty("expired_date", "有效期至" + date(order.get("expired_at").getAsLong(), "yyyy年M月d日"));
			reply.addProperty("text", "请到店出示此凭证，由销售顾问扫码后确认车辆");
			reply.add("money", order.get("money"));
			return StandInServer.withData(reply);
		});
		server.on("/wait_payment_voucher", params -> {
			JsonObject voucher = voucher(server, params);
			long status = number(params, "status");
			// waits a little for the dealer while nothing has changed, so the app's polling is not a busy loop
			for (int i = 0; i < 10 && voucher.get("status").getAsLong() == status; i++) {
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			JsonObject order = row(server, "special_orders", voucher.get("order_id").getAsString(), "订单不存在");
			JsonObject car = row(server, "special_models", order.get("special_models_id").getAsString(), "特价车型不存在");
			JsonObject detail = new JsonObject();
			detail.add("model", orderModel(car));
			detail.add("vin", car.get("vin"));
			JsonObject loop = new JsonObject();
			loop.add("status", voucher.get("status"));
			loop.add("detail", detail);
			return StandInServer.withData(loop);
		});
		server.on("/confirm_payment_voucher", params -> {
			JsonObject voucher = enteredVoucher(server, params);
			voucher.addProperty("status", 4);
			status(row(server, "special_orders", voucher.get("order_id").getAsString(), "订单不存在"), "taken", "购车成功");
			return new JsonObject();
		});
		server.on("/differ_payment_voucher", params -> {
			enteredVoucher(server, params).addProperty("status", 3);
			return new JsonObject();
		});
		server.on("/cancel_payment_voucher", params -> {
			voucher(server, params).addProperty("status", -1);
			return new JsonObject();
		});
	}

	private static final Map<String, String> STATUS_NAMES = Map.of("unpaid", "待支付", "payed", "已支付订金",
			"taken", "已购车", "canceled", "已取消", "expired", "已过期", "returned", "已退款");

	/** The first page of a car list with the region and brand filters (the region the app sent preselected). */
	private static JsonObject carIndex(StandInServer server, Map<String, String> params, String key) {
		String region = params.getOrDefault("region_id", "");
		if (server.find("cheap_regions", "id", region) == null) {
			region = "0";
		}
		JsonArray regions = server.list("cheap_regions").deepCopy();
		for (JsonElement e : regions) {
			e.getAsJsonObject().addProperty("default_show", e.getAsJsonObject().get("id").getAsString().equals(region));
		}
		JsonObject data = new JsonObject();
		data.add("regions", regions);
		data.add("brands", server.list("cheap_brands"));
		data.add(key, page(server, key, region, "0", Long.MAX_VALUE));
		return StandInServer.withData(data);
	}

	/** A filtered page: region_id and brand_id ("0" = all) and, when loading more, last_record_time. */
	private static JsonArray carPage(StandInServer server, Map<String, String> params, String key) throws Reply {
		String region = StandInServer.required(params, "region_id");
		String brand = StandInServer.required(params, "brand_id");
		if (server.find("cheap_regions", "id", region) == null || server.find("cheap_brands", "id", brand) == null) {
			throw new Reply("地区或品牌不存在");
		}
		return page(server, key, region, brand, params.containsKey("last_record_time") ? number(params, "last_record_time") : Long.MAX_VALUE);
	}

	private static JsonArray page(StandInServer server, String key, String region, String brand, long before) {
		JsonArray page = new JsonArray();
		for (JsonElement e : server.list(key)) {
			JsonObject car = e.getAsJsonObject();
			if ((region.equals("0") || car.get("region_id").getAsString().equals(region))
					&& (brand.equals("0") || car.get("brand_id").getAsString().equals(brand))
					&& car.get("create_time").getAsLong() < before && page.size() < PAGE) {
				JsonObject row = car.deepCopy();
				if (car.has("regions")) {
					// a special model as the old list shows it
					row.add("region", car.get("regions"));
					row.addProperty("expire_time", car.get("expired_at").getAsString() + "截止");
				}
				page.add(row);
			}
		}
		return page;
	}

	/** The car of an order as the order screens show it. */
	private static JsonObject orderModel(JsonObject car) {
		JsonObject model = new JsonObject();
		model.add("pic", car.get("models_image"));
		model.addProperty("name", car.getAsJsonObject("series").get("name").getAsString() + " "
				+ car.getAsJsonObject("model").get("name").getAsString());
		model.add("price", car.get("special_price"));
		return model;
	}

	private static JsonObject row(StandInServer server, String key, String id, String missing) throws Reply {
		JsonObject row = server.find(key, "id", id);
		if (row == null) {
			throw new Reply(missing);
		}
		return row;
	}

	private static JsonObject special(StandInServer server, Map<String, String> params) throws Reply {
		return row(server, "special_models", StandInServer.required(params, "special_models_id"), "特价车型不存在");
	}

	/** The user's paid (not yet taken) order of that car, or null. */
	private static JsonObject activeOrder(StandInServer server, JsonObject user, JsonObject car) {
		for (JsonElement e : server.list("special_orders")) {
			JsonObject o = e.getAsJsonObject();
			if (user != null && o.get("user_id").equals(user.get("id")) && o.get("special_models_id").equals(car.get("id"))
					&& o.get("status").getAsString().equals("payed")) {
				return o;
			}
		}
		return null;
	}

	/** Why the user can't reserve the car now, or null. */
	private static String refusal(StandInServer server, JsonObject user, JsonObject car) {
		if (car.get("sale_status").getAsInt() != 1) {
			return "该车已被抢购";
		}
		return activeOrder(server, user, car) != null ? "您已预约过该车" : null;
	}

	private static JsonObject wallet(StandInServer server, JsonObject user) {
		JsonObject wallet = server.find("special_wallets", "user_id", user.get("id").getAsString());
		if (wallet == null) {
			wallet = new JsonObject();
			wallet.add("user_id", user.get("id"));
			wallet.addProperty("arrived_balance", 0);
			wallet.addProperty("model_cashes", 0);
			server.list("special_wallets").add(wallet);
		}
		return wallet;
	}

	private static JsonObject order(StandInServer server, Map<String, String> params) throws Reply {
		JsonObject user = server.user(params);
		JsonObject order = server.find("special_orders", "id", StandInServer.required(params, "order_id"));
		if (order == null || !order.get("user_id").equals(user.get("id"))) {
			throw new Reply("订单不存在");
		}
		return order;
	}

	private static JsonObject voucher(StandInServer server, Map<String, String> params) throws Reply {
		JsonObject voucher = server.find("special_vouchers", "payment_voucher", StandInServer.required(params, "voucher"));
		if (voucher == null || voucher.get("status").getAsInt() < 0) {
			throw new Reply("订金凭证已失效");
		}
		return voucher;
	}

	/** A voucher whose car the dealer has entered (status 2): the buyer may confirm it or say it is another car. */
	private static JsonObject enteredVoucher(StandInServer server, Map<String, String> params) throws Reply {
		JsonObject voucher = voucher(server, params);
		if (voucher.get("status").getAsInt() != 2) {
			throw new Reply("经销商还未录入车辆");
		}
		return voucher;
	}

	/** Moves the order to a status and puts it on top of the order's timeline. */
	private static void status(JsonObject order, String status, String text) {
		order.addProperty("status", status);
		JsonObject step = new JsonObject();
		step.addProperty("status", status);
		step.addProperty("text", text);
		step.addProperty("date", String.valueOf(now()));
		JsonArray timeline = new JsonArray();
		timeline.add(step);
		timeline.addAll(order.getAsJsonArray("status_detail"));
		order.add("status_detail", timeline);
	}

	private static long number(Map<String, String> params, String name) throws Reply {
		try {
			return Long.parseLong(StandInServer.required(params, name));
		} catch (NumberFormatException e) {
			throw new Reply("参数 " + name + " 不是整数");
		}
	}

	private static double amount(Map<String, String> params, String name) throws Reply {
		try {
			double value = Double.parseDouble(StandInServer.required(params, name));
			if (value < 0) {
				throw new Reply("参数 " + name + " 不能为负");
			}
			return value;
		} catch (NumberFormatException e) {
			throw new Reply("参数 " + name + " 不是金额");
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String date(long seconds, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return format.format(new Date(seconds * 1000));
	}
}
