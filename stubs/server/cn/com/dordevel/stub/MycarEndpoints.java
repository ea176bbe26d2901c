// Stand-in back end: the paths of my car, the garage, maintenance records, maintenance bookings and their
// orders, the life index and car-use costs. Cars, plans, parts, records and orders come from
// data/mycar.json; dealers are the prices area's "dealers" rows (the ones in mycar_dealers take online
// bookings), cities its "price_cities". A user's cars, records and orders are kept in memory. An order is paid
// only by the payment service's notice, which nothing sends here: a test plays it by setting status 1 in the data.
package cn.com.dordevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.dordevel.stub.StandInServer.Reply;

final class MycarEndpoints {

	/** The garage holds at most this many cars. */
	private static final int MAX_CARS = 5;
	/** An order waits this long for its payment, then it is cancelled. */
	private static final long PAY_SECONDS = 30 * 60;
	/** Order status: a draft, not yet filled in (0 waits for payment, 1 booked, 2 cancelled, 3 refund asked). */
	private static final int DRAFT = -1;
	private static final String[] STATUS_NAMES = {"待支付", "预约成功", "已取消", "退款中"};
	private static final String[] STATUS_TITLES = {"请在30分钟内完成支付", "请于预约时间到店保养，出示养车券号", "订单已取消",
			"退款将在3-7个工作日内退回原支付账户"};

	static void register(StandInServer server) {
		// the orders of the data set waiting for payment were placed just now
		for (JsonElement e : server.list("mycar_orders")) {
			JsonObject order = e.getAsJsonObject();
			if (order.get("status").getAsInt() == 0 && !order.has("pay_before")) {
				order.addProperty("pay_before", now() + PAY_SECONDS);
			}
		}
		// user id -> the car my-car showed last, shown again when no car is asked for
		Map<String, String> current = new ConcurrentHashMap<>();

		// my car
		server.on("/my_car_detail", params -> {
			JsonObject user = server.user(params);
			JsonObject city = row(server, "price_cities", StandInServer.required(params, "city_id"), "城市不存在");
			List<JsonObject> cars = garages(server, user);
			String id = params.get("new_garage_id");
			JsonObject car = id != null ? garage(server, user, id)
					: cars.isEmpty() ? null : garage(server, user, current.getOrDefault(uid(user), cars.get(0).get("id").getAsString()));
			JsonObject data = obj("city", obj("name", city.get("name")), "status", car == null ? 0 : 1,
					"new_garage_id", car == null ? "" : car.get("id").getAsString());
			if (car != null) {
				current.put(uid(user), car.get("id").getAsString());
				JsonObject model = model(server, car);
				JsonObject series = row(server, "mycar_series", model.get("series_id").getAsString(), "车系不存在");
				JsonObject plan = plan(server, series);
				JsonObject maintain = obj("is_maintain", plan != null, "is_can_click", plan != null);
				if (plan != null) {
					List<JsonObject> parts = nextParts(server, plan, car);
					JsonArray names = new JsonArray();
					int cost = 0;
					for (JsonObject part : parts) {
						names.add(part.get("name"));
						cost += part.get("price").getAsInt();
					}
					int n = number(car.get("distance").getAsString()) / plan.get("interval").getAsInt() + 1;
					maintain.add("next_maintain", obj("distance", String.valueOf(n * plan.get("interval").getAsInt()),
							"type", major(plan, car) ? "大保养" : "小保养", "cost", String.valueOf(cost), "recommend", names));
				}
				List<JsonObject> dealers = dealers(server, city.get("id").getAsString(), series);
				if (!dealers.isEmpty()) {
					int open = 0;
					String recommend = dealers.get(0).get("id").getAsString();
					for (int i = dealers.size() - 1; i >= 0; i--) {
						if (booking(server, dealers.get(i)) != null) {
							open++;
							recommend = dealers.get(i).get("id").getAsString();
						}
					}
					maintain.add("dealer", obj("cooperation_cnt", open, "recommend_dealer_id", recommend));
				}
				data.addProperty("garage_source", incomplete(car) ? 1 : 0);
				data.add("series", obj("name", series.get("name"), "pic", series.get("pic")));
				data.add("model", obj("id", model.get("id"), "full_name", model.get("full_name")));
				data.add("maintain", maintain);
			}
			return StandInServer.withData(data);
		});

		// the garage
		server.on("/garage_index", params -> {
			JsonArray list = new JsonArray();
			for (JsonObject car : garages(server, server.user(params))) {
				JsonObject model = model(server, car);
				JsonObject series = row(server, "mycar_series", model.get("series_id").getAsString(), "车系不存在");
				list.add(obj("id", car.get("id"), "license", plate(car), "month", car.get("month"),
						"series", obj("id", series.get("id"), "name", series.get("name"), "pic", series.get("pic")),
						"model", obj("id", model.get("id"), "full_name", model.get("full_name"))));
			}
			return StandInServer.withData(list);
		});
		server.on("/garage_show", params -> {
			JsonObject car = garage(server, server.user(params), StandInServer.required(params, "new_garage_id"));
			JsonObject model = model(server, car);
			JsonObject series = row(server, "mycar_series", model.get("series_id").getAsString(), "车系不存在");
			return StandInServer.withData(obj("series", obj("id", series.get("id"), "name", series.get("name"), "pic", series.get("pic")),
					"model", obj("id", model.get("id"), "name", model.get("full_name")), "distance", car.get("distance"),
					"month", car.get("month"), "abbreviation", car.get("abbreviation"), "letter", car.get("letter"),
					"license", car.get("license")));
		});
		server.on("/garage_store", params -> {
			JsonObject user = server.user(params);
			row(server, "mycar_models", StandInServer.required(params, "model_id"), "车型不存在");
			if (garages(server, user).size() >= MAX_CARS) {
				throw new Reply("最多可添加" + MAX_CARS + "辆爱车，您已达到上限");
			}
			JsonObject car = obj("id", nextId(server, "mycar_garages"), "user_id", uid(user), "model_id", params.get("model_id"));
			carFields(params, car);
			server.list("mycar_garages").add(car);
			return StandInServer.withData(obj("new_garage_id", car.get("id")));
		});
		server.on("/garage_update", params -> {
			carFields(params, garage(server, server.user(params), StandInServer.required(params, "new_garage_id")));
			return new JsonObject();
		});
		server.on("/garage_destroy", params -> {
			JsonObject user = server.user(params);
			for (String id : ids(StandInServer.required(params, "new_garage_id"))) {
				server.list("mycar_garages").remove(garage(server, user, id));
				current.remove(uid(user), id);
			}
			return new JsonObject();
		});

		// choosing the model of a car
		server.on("/choose_my_car_brands", params -> {
			JsonArray groups = new JsonArray();
			for (JsonElement e : server.list("mycar_brands")) {
				JsonObject brand = e.getAsJsonObject();
				groupOf(groups, "key", brand.get("key"), "brands")
						.add(obj("id", brand.get("id"), "name", brand.get("name"), "logo", brand.get("logo")));
			}
			return StandInServer.withData(groups);
		});
		server.on("/choose_my_car_series", params -> {
			JsonObject brand = row(server, "mycar_brands", StandInServer.required(params, "parent_brand_id"), "品牌不存在");
			JsonArray groups = new JsonArray();
			for (JsonElement e : server.list("mycar_series")) {
				JsonObject series = e.getAsJsonObject();
				if (series.get("parent_brand_id").equals(brand.get("id"))) {
					groupOf(groups, "band_name", series.get("band_name"), "series")
							.add(obj("id", series.get("id"), "name", series.get("name"), "pic", series.get("pic")));
				}
			}
			return StandInServer.withData(groups);
		});
		server.on("/choose_my_car_models", params -> {
			JsonObject series = row(server, "mycar_series", StandInServer.required(params, "series_id"), "车系不存在");
			List<JsonObject> models = where(server, "mycar_models", "series_id", series.get("id"));
			// the newest year first
			models.sort((a, b) -> b.get("year").getAsString().compareTo(a.get("year").getAsString()));
			JsonArray groups = new JsonArray();
			for (JsonObject model : models) {
				groupOf(groups, "year", model.get("year"), "models").add(obj("id", model.get("id"), "full_name", model.get("full_name")));
			}
			return StandInServer.withData(groups);
		});

		// maintenance records
		server.on("/keep_car_record_index", params -> {
			JsonObject car = garage(server, server.user(params), StandInServer.required(params, "new_garage_id"));
			List<JsonObject> records = where(server, "mycar_records", "garage_id", car.get("id"));
			records.sort((a, b) -> b.get("month").getAsString().compareTo(a.get("month").getAsString()));
			JsonArray list = new JsonArray();
			for (JsonObject record : records) {
				list.add(obj("id", record.get("id"), "month", record.get("month"), "name", record.get("name"), "distance", record.get("distance")));
			}
			return StandInServer.withData(list);
		});
		server.on("/keep_car_record_create", params -> {
			JsonObject car = garage(server, server.user(params), StandInServer.required(params, "new_garage_id"));
			JsonObject data = recordItems(server, new JsonArray());
			data.addProperty("first", server.find("mycar_records", "garage_id", car.get("id").getAsString()) == null);
			return StandInServer.withData(data);
		});
		server.on("/keep_car_record_store", params -> {
			JsonObject car = garage(server, server.user(params), StandInServer.required(params, "new_garage_id"));
			JsonObject record = obj("id", nextId(server, "mycar_records"), "garage_id", car.get("id"));
			recordFields(server, params, record);
			server.list("mycar_records").add(record);
			return new JsonObject();
		});
		server.on("/keep_car_record_show", params -> {
			JsonObject record = record(server, params, StandInServer.required(params, "keep_car_record_id"));
			JsonObject data = recordItems(server, record.getAsJsonArray("part_ids"));
			for (String key : new String[] {"id", "month", "name", "distance"}) {
				data.add(key, record.get(key));
			}
			return StandInServer.withData(data);
		});
		server.on("/keep_car_record_update", params -> {
			recordFields(server, params, record(server, params, StandInServer.required(params, "keep_car_record_id")));
			return new JsonObject();
		});
		server.on("/keep_car_record_destroy", params -> {
			for (String id : ids(StandInServer.required(params, "keep_car_record_id"))) {
				server.list("mycar_records").remove(record(server, params, id));
			}
			return new JsonObject();
		});

		// booking a maintenance
		server.on("/appoint_maintain", params -> {
			JsonObject car = bookable(server, params);
			JsonObject model = model(server, car);
			JsonObject series = row(server, "mycar_series", model.get("series_id").getAsString(), "车系不存在");
			JsonObject dealer = dealer(server, params, series);
			JsonObject booking = booking(server, dealer);
			JsonObject data = obj("dealer", obj("name", dealer.get("name"), "is_open", booking != null, "phone", dealer.get("tel")),
					"series", obj("name", series.get("name"), "pic", series.get("pic")),
					"model", obj("full_name", model.get("full_name"), "license_date", car.get("month")));
			if (booking != null) {
				JsonObject plan = plan(server, series);
				List<JsonObject> recommended = plan == null ? new ArrayList<>() : nextParts(server, plan, car);
				JsonArray recommend = new JsonArray();
				JsonArray optional = new JsonArray();
				for (JsonElement e : server.list("mycar_parts")) {
					JsonObject part = e.getAsJsonObject();
					boolean r = recommended.contains(part);
					(r ? recommend : optional).add(obj("id", part.get("id"), "name", part.get("name"), "price", part.get("price"),
							"promotion_price", promotion(part, booking), "checked", r));
				}
				if (plan != null) {
					data.add("recommend_parts", recommend);
				}
				data.add("optional_parts", optional);
			}
			return StandInServer.withData(data);
		});
		server.on("/appoint_maintain_dealer_list", params -> {
			JsonObject car = bookable(server, params);
			JsonObject series = row(server, "mycar_series", model(server, car).get("series_id").getAsString(), "车系不存在");
			row(server, "price_cities", StandInServer.required(params, "city_id"), "城市不存在");
			List<JsonObject> parts = parts(server, params.getOrDefault("part_ids", ""));
			JsonArray list = new JsonArray();
			for (JsonObject dealer : dealers(server, params.get("city_id"), series)) {
				JsonObject booking = booking(server, dealer);
				int price = 0;
				for (JsonObject part : parts) {
					price += booking == null ? 0 : promotion(part, booking);
				}
				JsonObject row = obj("cooperation", booking == null ? 0 : 1, "price", price,
						"am_hours", booking == null ? "" : booking.get("am_hours").getAsString(),
						"pm_hours", booking == null ? "" : booking.get("pm_hours").getAsString());
				for (String key : new String[] {"id", "name", "address", "lon", "lat", "tel", "is_service", "is_star", "distance"}) {
					row.add(key, dealer.get(key));
				}
				list.add(row);
			}
			return StandInServer.withData(list);
		});
		server.on("/maintenance_order_draft", params -> {
			JsonObject user = server.user(params);
			JsonObject car = bookable(server, params);
			JsonObject series = row(server, "mycar_series", model(server, car).get("series_id").getAsString(), "车系不存在");
			JsonObject booking = booking(server, dealer(server, params, series));
			if (booking == null) {
				throw new Reply("该商家暂未开通在线预约");
			}
			List<JsonObject> parts = parts(server, StandInServer.required(params, "part_ids"));
			int money = 0;
			int price = 0;
			JsonArray partIds = new JsonArray();
			for (JsonObject part : parts) {
				money += promotion(part, booking);
				price += part.get("price").getAsInt();
				partIds.add(part.get("id"));
			}
			if (!String.valueOf(money).equals(params.get("money")) || !String.valueOf(price - money).equals(params.get("savings"))) {
				throw new Reply("价格已变动，请重新预约");
			}
			String id = nextId(server, "mycar_orders");
			JsonObject order = obj("id", id, "sn", "BY" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + "0" + id,
					"user_id", uid(user), "garage_id", car.get("id"), "dealer_id", params.get("dealer_id"), "part_ids", partIds,
					"money", money, "savings", price - money, "date", "", "hour", "", "license", plate(car),
					"name", user.has("nickname") ? user.get("nickname").getAsString() : "", "phone", user.has("phone") ? user.get("phone").getAsString() : "",
					"status", DRAFT, "volume_code", "", "flows", new JsonArray());
			server.list("mycar_orders").add(order);
			return StandInServer.withData(obj("id", id));
		});
		server.on("/appint_maintain_detail", params -> {
			JsonObject order = order(server, params);
			JsonObject dealer = row(server, "dealers", order.get("dealer_id").getAsString(), "商家不存在");
			JsonObject booking = booking(server, dealer);
			JsonObject car = row(server, "mycar_garages", order.get("garage_id").getAsString(), "爱车不存在");
			JsonObject model = model(server, car);
			JsonArray parts = new JsonArray();
			for (JsonElement id : order.getAsJsonArray("part_ids")) {
				JsonObject part = row(server, "mycar_parts", id.getAsString(), "项目不存在");
				parts.add(obj("name", part.get("name"), "desc", part.get("desc"), "promotion_price", String.valueOf(promotion(part, booking))));
			}
			int status = order.get("status").getAsInt();
			JsonObject data = obj("dealer", obj("id", dealer.get("id"), "name", dealer.get("name"), "am_hours", booking.get("am_hours"),
					"pm_hours", booking.get("pm_hours"), "address", dealer.get("address"), "tel_400", booking.get("tel_400")),
					"series", obj("name", row(server, "mycar_series", model.get("series_id").getAsString(), "车系不存在").get("name")),
					"model", obj("full_name", model.get("full_name")), "pay_status", status == 1 ? 1 : status == 3 ? 2 : 0, "parts", parts);
			for (String key : new String[] {"date", "hour", "license", "phone", "name", "money", "savings"}) {
				data.add(key, order.get(key));
			}
			return StandInServer.withData(data);
		});
		server.on("/maintenance_order_store", params -> {
			JsonObject order = order(server, params);
			if (order.get("status").getAsInt() != DRAFT) {
				throw new Reply("该预约已提交");
			}
			booking(server, params, order);
			order.addProperty("status", 0);
			order.addProperty("pay_before", now() + PAY_SECONDS);
			flow(order, "提交预约，待支付");
			return new JsonObject();
		});
		server.on("/maintenance_order_update", params -> {
			JsonObject order = order(server, params);
			if (order.get("status").getAsInt() != 0 && order.get("status").getAsInt() != 1) {
				throw new Reply("当前订单不能变更预约");
			}
			booking(server, params, order);
			flow(order, "预约变更为" + order.get("date").getAsString() + " " + order.get("hour").getAsString());
			return new JsonObject();
		});
		server.on("/maintenance_order_index", params -> StandInServer.withData(orderView(server, order(server, params))));
		server.on("/maintenance_order_cancel", params -> {
			JsonObject order = order(server, params);
			int status = order.get("status").getAsInt();
			if (status != 0 && status != 1) {
				throw new Reply("当前订单不能取消");
			}
			order.addProperty("status", status == 0 ? 2 : 3);
			flow(order, status == 0 ? "订单已取消" : "已申请退款");
			return StandInServer.withData(orderView(server, order));
		});
		server.on("/maintenance_order_pay", params -> {
			JsonObject order = order(server, params);
			String type = StandInServer.required(params, "payment_type");
			if (!type.equals("wxpay") && !type.equals("alipay")) {
				throw new Reply("不支持的支付方式");
			}
			int status = order.get("status").getAsInt();
			if (status != 0 && status != 1) {
				throw new Reply("订单已取消，不能支付");
			}
			JsonObject view = orderView(server, order);
			// The prepay_id here is just "wx" plus the order number, while a real WeChat Pay
			// prepay_id is issued by WeChat Pay when the order is placed with it, so this value
			// names no payment that WeChat Pay knows.
			return StandInServer.withData(obj("order_id", order.get("id"), "ispay", status == 1 ? "1" : "0", "sn", order.get("sn"),
					"alipay_notify_url", "http://127.0.0.1:" + StandInServer.PORT + "/maintenance_order_notify",
					"product_name", view.get("title"), "product_detail", view.get("content"), "prepay_id", "wx" + order.get("sn").getAsString()));
		});

		// life index and car-use costs
		server.on("/life_index", params -> {
			JsonObject weather = null;
			String cityId = StandInServer.required(params, "city_id");
			for (JsonElement e : server.list("mycar_weather")) {
				weather = e.getAsJsonObject().get("city_id").getAsString().equals(cityId) ? e.getAsJsonObject() : weather;
			}
			if (weather == null) {
				throw new Reply("暂无该城市的天气数据");
			}
			JsonArray dates = new JsonArray();
			Calendar day = Calendar.getInstance();
			String[] names = {"今天", "明天", "后天", ""};
			for (JsonElement e : weather.getAsJsonArray("days")) {
				JsonArray d = e.getAsJsonArray();
				dates.add(obj("name", names[dates.size()], "date", String.valueOf(day.get(Calendar.DAY_OF_MONTH)),
						"cond", obj("txt", d.get(0), "pic_d", "", "pic_n", ""), "tmp", obj("max", d.get(1), "min", d.get(2))));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			return StandInServer.withData(obj("text", weather.get("text"), "now", obj("tmp", weather.get("tmp"),
					"cond", obj("txt", weather.get("cond")), "wind", obj("sc", weather.get("wind"))), "dates", dates,
					"qlty", weather.get("qlty"), "suggestion", weather.get("suggestion")));
		});
		server.on("/user_car", params -> {
			JsonObject model = row(server, "mycar_models", StandInServer.required(params, "model_id"), "车型不存在");
			JsonObject series = row(server, "mycar_series", model.get("series_id").getAsString(), "车系不存在");
			String cityId = row(server, "price_cities", StandInServer.required(params, "city_id"), "城市不存在").get("id").getAsString();
			String key = params.getOrDefault("oil_type", model.get("oil").getAsString());
			JsonArray types = new JsonArray();
			JsonObject oil = null;
			int selected = 0;
			for (JsonElement e : server.list("mycar_oil_types")) {
				JsonObject type = e.getAsJsonObject();
				if (type.get("key").getAsString().equals(key)) {
					oil = type;
					selected = types.size();
				}
				types.add(obj("key", type.get("key"), "value", type.get("value")));
			}
			if (oil == null || !oil.getAsJsonObject("prices").has(cityId)) {
				throw new Reply("暂无该油品在本城市的价格");
			}
			double price = oil.getAsJsonObject("prices").get(cityId).getAsDouble();
			return StandInServer.withData(obj("series", obj("id", series.get("id"), "name", series.get("name")),
					"model", obj("id", model.get("id"), "full_name", model.get("full_name")), "fuel", model.get("fuel"),
					"oil", oil.getAsJsonObject("prices").get(cityId), "oil_type_key", key, "oil_types", types, "selected", selected,
					"cost", String.format(Locale.CHINA, "%.1f", model.get("fuel").getAsDouble() * price)));
		});
	}

	// ---- cars

	private static String uid(JsonObject user) {
		return user.get("id").getAsString();
	}

	private static List<JsonObject> garages(StandInServer server, JsonObject user) {
		List<JsonObject> cars = new ArrayList<>();
		for (JsonElement e : server.list("mycar_garages")) {
			if (e.getAsJsonObject().get("user_id").getAsString().equals(uid(user))) {
				cars.add(e.getAsJsonObject());
			}
		}
		return cars;
	}

	/** One of the user's cars. */
	private static JsonObject garage(StandInServer server, JsonObject user, String id) throws Reply {
		for (JsonObject car : garages(server, user)) {
			if (car.get("id").getAsString().equals(id)) {
				return car;
			}
		}
		throw new Reply("爱车不存在");
	}

	/** The user's car of new_garage_id, with the plate, registration month and distance a booking needs. */
	private static JsonObject bookable(StandInServer server, Map<String, String> params) throws Reply {
		JsonObject car = garage(server, server.user(params), StandInServer.required(params, "new_garage_id"));
		if (incomplete(car)) {
			throw new Reply("请先完善爱车信息");
		}
		return car;
	}

	private static JsonObject model(StandInServer server, JsonObject car) throws Reply {
		return row(server, "mycar_models", car.get("model_id").getAsString(), "车型不存在");
	}

	private static String plate(JsonObject car) {
		return car.get("abbreviation").getAsString() + car.get("letter").getAsString() + car.get("license").getAsString();
	}

	private static boolean incomplete(JsonObject car) {
		return car.get("letter").getAsString().isEmpty() || car.get("month").getAsString().isEmpty()
				|| car.get("distance").getAsString().isEmpty();
	}

	/** Plate (province, letter, five more), month and distance as sent; each may be left empty. */
	private static void carFields(Map<String, String> params, JsonObject car) throws Reply {
		String abbreviation = params.getOrDefault("abbreviation", "");
		String letter = params.getOrDefault("letter", "");
		String license = params.getOrDefault("license", "");
		if (!(abbreviation + letter + license).isEmpty()
				&& (abbreviation.length() != 1 || !letter.matches("[A-Z]") || !license.matches("[A-Z0-9]{5}"))) {
			throw new Reply("车牌号格式不正确");
		}
		String month = month(params.getOrDefault("month", ""), true);
		String distance = params.getOrDefault("distance", "");
		if (!distance.isEmpty()) {
			number(distance);
		}
		car.addProperty("abbreviation", abbreviation);
		car.addProperty("letter", letter);
		car.addProperty("license", license);
		car.addProperty("month", month);
		car.addProperty("distance", distance);
	}

	// ---- plans, parts and dealers

	private static JsonObject plan(StandInServer server, JsonObject series) {
		return server.find("mycar_plans", "series_id", series.get("id").getAsString());
	}

	/** Whether the car's next maintenance is a major one. */
	private static boolean major(JsonObject plan, JsonObject car) throws Reply {
		int n = number(car.get("distance").getAsString()) / plan.get("interval").getAsInt() + 1;
		return n % plan.get("major_every").getAsInt() == 0;
	}

	private static List<JsonObject> nextParts(StandInServer server, JsonObject plan, JsonObject car) throws Reply {
		List<JsonObject> parts = new ArrayList<>();
		for (JsonElement id : plan.getAsJsonArray(major(plan, car) ? "major" : "minor")) {
			parts.add(row(server, "mycar_parts", id.getAsString(), "项目不存在"));
		}
		return parts;
	}

	/** The parts of comma-separated ids ("301, 302"). */
	private static List<JsonObject> parts(StandInServer server, String partIds) throws Reply {
		List<JsonObject> parts = new ArrayList<>();
		for (String id : ids(partIds)) {
			parts.add(row(server, "mycar_parts", id, "保养项目不存在"));
		}
		return parts;
	}

	private static int promotion(JsonObject part, JsonObject booking) {
		return (int) Math.round(part.get("price").getAsInt() * booking.get("discount").getAsDouble());
	}

	/** The dealers of the city that serve the series' make. */
	private static List<JsonObject> dealers(StandInServer server, String cityId, JsonObject series) {
		List<JsonObject> dealers = new ArrayList<>();
		for (JsonElement e : server.list("dealers")) {
			JsonObject dealer = e.getAsJsonObject();
			if (dealer.get("city_id").getAsString().equals(cityId) && dealer.get("brand_id").equals(series.get("brand_id"))) {
				dealers.add(dealer);
			}
		}
		return dealers;
	}

	/** The dealer of dealer_id, one of those of city_id for the series. */
	private static JsonObject dealer(StandInServer server, Map<String, String> params, JsonObject series) throws Reply {
		String id = StandInServer.required(params, "dealer_id");
		for (JsonObject dealer : dealers(server, params.getOrDefault("city_id", row(server, "dealers", id, "商家不存在")
				.get("city_id").getAsString()), series)) {
			if (dealer.get("id").getAsString().equals(id)) {
				return dealer;
			}
		}
		throw new Reply("该商家不提供此车型的保养");
	}

	/** The online-booking terms of a dealer, or null when it takes bookings only by phone. */
	private static JsonObject booking(StandInServer server, JsonObject dealer) {
		return server.find("mycar_dealers", "dealer_id", dealer.get("id").getAsString());
	}

	// ---- records

	private static JsonObject record(StandInServer server, Map<String, String> params, String id) throws Reply {
		JsonObject record = row(server, "mycar_records", id, "养车记录不存在");
		garage(server, server.user(params), record.get("garage_id").getAsString());
		return record;
	}

	/** Types, mandatory and optional items of the record form; those of checkedIds are checked. */
	private static JsonObject recordItems(StandInServer server, JsonArray checkedIds) {
		JsonArray mandatory = new JsonArray();
		JsonArray parts = new JsonArray();
		for (JsonElement e : server.list("mycar_parts")) {
			JsonObject part = e.getAsJsonObject();
			boolean required = part.has("mandatory");
			(required ? mandatory : parts).add(obj("id", part.get("id"), "name", part.get("name"),
					"checked", !required && checkedIds.contains(part.get("id"))));
		}
		return obj("types", server.list("mycar_keep_types"), "mandatory", mandatory, "parts", parts);
	}

	private static void recordFields(StandInServer server, Map<String, String> params, JsonObject record) throws Reply {
		String month = month(StandInServer.required(params, "month"), false);
		String distance = String.valueOf(number(StandInServer.required(params, "distance")));
		String name = StandInServer.required(params, "name");
		if (!server.list("mycar_keep_types").contains(new JsonPrimitive(name))) {
			throw new Reply("保养类型不存在");
		}
		JsonArray partIds = new JsonArray();
		for (JsonObject part : parts(server, StandInServer.required(params, "part_ids"))) {
			partIds.add(part.get("id"));
		}
		record.addProperty("month", month);
		record.addProperty("distance", distance);
		record.addProperty("name", name);
		record.add("part_ids", partIds);
	}

	// ---- orders

	/** The user's order of maintenance_order_id; one waiting too long for its payment is cancelled first. */
	private static JsonObject order(StandInServer server, Map<String, String> params) throws Reply {
		JsonObject order = row(server, "mycar_orders", StandInServer.required(params, "maintenance_order_id"), "订单不存在");
		if (!order.get("user_id").getAsString().equals(uid(server.user(params)))) {
			throw new Reply("订单不存在");
		}
		return expire(order);
	}

	/** The order, cancelled first when its payment time has run out. */
	private static JsonObject expire(JsonObject order) {
		if (order.get("status").getAsInt() == 0 && now() >= order.get("pay_before").getAsLong()) {
			order.addProperty("status", 2);
			flow(order, "超时未支付，订单已取消");
		}
		return order;
	}

	/** The user's maintenance orders (drafts aside) as the list of all the user's orders shows them, newest first. */
	static List<JsonObject> orderRows(StandInServer server, JsonObject user) throws Reply {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject order : where(server, "mycar_orders", "user_id", user.get("id"))) {
			if (order.get("status").getAsInt() != DRAFT) {
				JsonObject view = orderView(server, expire(order));
				JsonObject series = view.getAsJsonObject("series");
				rows.add(0, obj("id", order.get("id"), "type", 4, "buyer_read", 1, "buyer_unread_cnt", 0, "sn", order.get("sn"),
						"status_name", view.getAsJsonObject("status_detail").get("name"), "pic", series.get("pic"),
						"series_name", series.get("name"), "model_name", view.getAsJsonObject("model").get("full_name"),
						"price", view.get("money"), "reserved_at", view.get("reserved_at")));
			}
		}
		return rows;
	}

	/** Date (today or later), hour within the dealer's hours, plate, name and mobile of a booking. */
	private static void booking(StandInServer server, Map<String, String> params, JsonObject order) throws Reply {
		String date = StandInServer.required(params, "date");
		String hour = StandInServer.required(params, "hour");
		String phone = StandInServer.required(params, "phone");
		String license = StandInServer.required(params, "license");
		String name = StandInServer.required(params, "name");
		JsonObject booking = server.find("mycar_dealers", "dealer_id", order.get("dealer_id").getAsString());
		if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || date.compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())) < 0) {
			throw new Reply("请选择今天以后的预约日期");
		}
		if (!hour.matches("\\d{2}:00") || hour.compareTo(booking.get("am_hours").getAsString()) < 0
				|| hour.compareTo(booking.get("pm_hours").getAsString()) > 0) {
			throw new Reply("请选择商家营业时间内的预约时间");
		}
		if (!phone.matches("1\\d{10}")) {
			throw new Reply("请填写正确的手机号");
		}
		if (!license.matches("\\S[A-Z][A-Z0-9]{5}")) {
			throw new Reply("车牌号格式不正确");
		}
		order.addProperty("date", date);
		order.addProperty("hour", hour);
		order.addProperty("phone", phone);
		order.addProperty("license", license);
		order.addProperty("name", name);
	}

	private static void flow(JsonObject order, String name) {
		order.getAsJsonArray("flows").add(obj("status", order.get("status"), "name", name,
				"created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date())));
	}

	/** An order as the order screen reads it: the newest step of its flow first. */
	private static JsonObject orderView(StandInServer server, JsonObject order) throws Reply {
		if (order.get("status").getAsInt() == DRAFT) {
			throw new Reply("该预约尚未提交");
		}
		JsonObject car = row(server, "mycar_garages", order.get("garage_id").getAsString(), "爱车不存在");
		JsonObject model = model(server, car);
		JsonObject series = row(server, "mycar_series", model.get("series_id").getAsString(), "车系不存在");
		StringBuilder names = new StringBuilder();
		for (JsonElement id : order.getAsJsonArray("part_ids")) {
			names.append(names.length() == 0 ? "" : "、").append(row(server, "mycar_parts", id.getAsString(), "项目不存在").get("name").getAsString());
		}
		int status = order.get("status").getAsInt();
		JsonArray flows = new JsonArray();
		JsonArray stored = order.getAsJsonArray("flows");
		for (int i = stored.size() - 1; i >= 0; i--) {
			flows.add(stored.get(i));
		}
		long left = status == 0 ? order.get("pay_before").getAsLong() - now() : 0;
		return obj("sn", order.get("sn"), "volume_code", order.get("volume_code"),
				"title", "保养套餐（" + order.getAsJsonArray("part_ids").size() + "项）", "content", "保养套餐：" + names,
				"money", order.get("money").getAsString(), "savings", order.get("savings").getAsString(),
				"reserved_at", order.get("date").getAsString() + " " + order.get("hour").getAsString(),
				"series", obj("pic", series.get("pic"), "name", series.get("name")), "model", obj("full_name", model.get("full_name")),
				"dealer", obj("address", row(server, "dealers", order.get("dealer_id").getAsString(), "商家不存在").get("address")),
				"status_detail", obj("status", status, "name", STATUS_NAMES[status], "title", STATUS_TITLES[status], "expired_at", left),
				"status_flows", flows);
	}

	// ---- small helpers

	private static JsonObject row(StandInServer server, String key, String id, String missing) throws Reply {
		JsonObject row = server.find(key, "id", id);
		if (row == null) {
			throw new Reply(missing);
		}
		return row;
	}

	/** The items of the group of `key`=value in groups (groups arrive ordered by that key), made if new. */
	private static JsonArray groupOf(JsonArray groups, String key, JsonElement value, String items) {
		JsonObject last = groups.size() == 0 ? null : groups.get(groups.size() - 1).getAsJsonObject();
		if (last == null || !last.get(key).equals(value)) {
			last = obj(key, value, items, new JsonArray());
			groups.add(last);
		}
		return last.getAsJsonArray(items);
	}

	/** The rows of a data list whose field holds the value. */
	private static List<JsonObject> where(StandInServer server, String list, String field, JsonElement value) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : server.list(list)) {
			if (e.getAsJsonObject().get(field).equals(value)) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	private static String nextId(StandInServer server, String key) {
		long max = 0;
		for (JsonElement e : server.list(key)) {
			max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
		}
		return String.valueOf(max + 1);
	}

	private static List<String> ids(String joined) {
		List<String> ids = new ArrayList<>();
		for (String id : joined.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static int number(String text) throws Reply {
		if (text.isEmpty()) {
			return 0;
		}
		if (!text.matches("\\d{1,7}")) {
			throw new Reply("请填写正确的公里数");
		}
		return Integer.parseInt(text);
	}

	/** A "yyyy-MM" month not after this one (empty allowed when optional). */
	private static String month(String month, boolean optional) throws Reply {
		if (month.isEmpty() && optional) {
			return month;
		}
		if (!month.matches("\\d{4}-(0[1-9]|1[0-2])") || month.compareTo(new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date())) > 0) {
			throw new Reply("请选择正确的月份");
		}
		return month;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A JSON object of key, value pairs (strings, numbers, booleans, JSON). */
	private static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v)
					: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}
}
