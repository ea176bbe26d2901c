// Stand-in back end: the paths of the car catalogue: the home page, a brand's series, series and
// model pages, config, compare and pictures, a series' reviews, offers (a series', or all by region and brand;
// the regions are the prices area's cities) and the latest activities. Brands, series and models come from
// data/catalogue.json (the same ids as the app's autodata.db). Followed models are the
// account's list that MoreEndpoints keeps (its /follow_models follows one model); the series a session opens
// become its "guessed" series on the home page. The online pick lists (/opened_*) are BargainEndpoints'.
package cn.com.dordevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.dordevel.stub.StandInServer.Reply;

final class CatalogueEndpoints {

	private static final String WAP = "http://127.0.0.1:8090/wap/";

	static void register(StandInServer s) {
		s.on("/index_bargain_list", p -> StandInServer.withData(home(s, p)));
		s.on("/series_list", p -> StandInServer.withData(brandSeries(s, p)));
		s.on("/get_series", p -> StandInServer.withData(seriesPage(s, p)));
		s.on("/series_follow_manage", p -> {
			JsonObject user = s.user(p);
			JsonObject series = series(s, p.get("series_id"));
			List<String> ids = ids(p.getOrDefault("follow_ids", ""));
			JsonArray own = new JsonArray();
			models(s, series).forEach(m -> own.add(m.get("id")));
			for (String id : ids) {
				if (!own.contains(new JsonPrimitive(id))) {
					throw new Reply("车型不属于该车系：" + id);
				}
			}
			// the series' models followed are exactly those sent
			JsonArray follows = follows(s, user);
			for (JsonElement id : own) {
				follows.remove(id);
				if (ids.contains(id.getAsString())) {
					follows.add(id);
				}
			}
			return new JsonObject();
		});
		s.on("/models_detail", p -> StandInServer.withData(modelPage(s, p)));
		s.on("/properties", p -> {
			String type = StandInServer.required(p, "type");
			String carId = StandInServer.required(p, "car_id");
			List<JsonObject> cars = new ArrayList<>();
			if ("series".equals(type)) {
				cars.addAll(models(s, series(s, carId)));
				if (p.get("model_id") != null) {
					// the model the user came from heads the table
					JsonObject first = model(s, p.get("model_id"));
					cars.remove(first);
					cars.add(0, first);
				}
			} else if ("model".equals(type)) {
				for (String id : ids(carId)) {
					cars.add(model(s, id));
				}
			} else {
				throw new Reply("type 只能是 series 或 model");
			}
			return StandInServer.withData(properties(s, cars));
		});
		s.on("/contrast_model", p -> {
			JsonObject src = model(s, StandInServer.required(p, "src_model_id"));
			List<String> listed = ids(StandInServer.required(p, "model_ids"));
			JsonArray pk = new JsonArray();
			for (String id : listed) {
				pk.add(item(s, model(s, id)));
			}
			JsonObject series = series(s, str(src, "series_id"));
			JsonArray similar = new JsonArray();
			for (JsonObject m : models(s, series)) {
				if (!listed.contains(id(m))) {
					similar.add(item(s, m));
				}
			}
			JsonObject similarModels = new JsonObject();
			similarModels.addProperty("title", str(series, "name") + "的其他车型");
			similarModels.add("models", similar);
			JsonObject data = new JsonObject();
			data.add("pk_models", pk);
			data.add("similar_models", similarModels);
			data.add("recommends", rivals(s, src, listed, 0));
			return StandInServer.withData(data);
		});
		s.on("/contrast_recommend_model", p -> {
			JsonObject src = model(s, StandInServer.required(p, "model_id"));
			// each refresh moves on; the count is kept with this server's data
			JsonObject refreshes = s.data.has("contrast_refreshes") ? s.data.getAsJsonObject("contrast_refreshes") : new JsonObject();
			s.data.add("contrast_refreshes", refreshes);
			refreshes.addProperty(id(src), refreshes.has(id(src)) ? refreshes.get(id(src)).getAsInt() + 1 : 1);
			return StandInServer.withData(rivals(s, src, List.of(id(src)), refreshes.get(id(src)).getAsInt()));
		});
		s.on("/get_series_pics", p -> StandInServer.withData(pictures(s, series(s, p.get("series_id")))));
		s.on("/special_pic", p -> StandInServer.withData(carPictures(s, "special_models",
				StandInServer.required(p, "special_models_id"), "model_id")));
		s.on("/cheap_car_pic", p -> StandInServer.withData(carPictures(s, "cheap_cars",
				StandInServer.required(p, "cheap_car_id"), "model")));
		s.on("/get_list", p -> {
			JsonObject series = series(s, p.get("series_id"));
			int page = number(p, "page", 1), limit = number(p, "limit", 30);
			JsonArray own = new JsonArray(), others = new JsonArray();
			for (JsonElement e : s.list("series_promotions")) {
				(id(series).equals(str(e.getAsJsonObject(), "series_id")) ? own : others).add(e);
			}
			JsonObject data = new JsonObject();
			data.addProperty("title", str(series, "name") + "优惠");
			data.addProperty("is_recommend", own.size() == 0);
			data.add(own.size() == 0 ? "recommend_list" : "list", page(own.size() == 0 ? others : own, page, limit));
			return StandInServer.withData(data);
		});
		s.on("/reviews", p -> {
			// newest first; lasttime is the cursor: the publish_at of the last review sent (0 for the first page)
			JsonObject series = series(s, p.get("series_id"));
			int lasttime = number(p, "lasttime", 0);
			long before = lasttime == 0 ? Long.MAX_VALUE : lasttime;
			int limit = number(p, "limit", 30);
			List<JsonObject> reviews = reviews(s, series);
			JsonArray list = new JsonArray();
			long last = before == Long.MAX_VALUE ? 0 : before;
			for (JsonObject r : reviews) {
				if (r.get("publish_at").getAsLong() < before && list.size() < limit) {
					list.add(pick(r, "title", "src", "source", "publish_at", "wap_url"));
					last = r.get("publish_at").getAsLong();
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("lasttime", last);
			data.add("list", list);
			return StandInServer.withData(data);
		});
		s.on("/promotions_index", p -> {
			// the regions (the one the app sent preselected), the brands and the first page of that region's offers
			String region = isBlank(p.get("region_id")) ? "0" : p.get("region_id");
			if (!"0".equals(region) && find(s, "price_cities", region) == null) {
				throw new Reply("地区不存在");
			}
			JsonArray regions = filter(s, "price_cities", "全部地区");
			for (JsonElement e : regions) {
				e.getAsJsonObject().addProperty("default_show", region.equals(id(e.getAsJsonObject())));
			}
			JsonObject data = new JsonObject();
			data.add("regions", regions);
			data.add("brands", filter(s, "brands", "全部品牌"));
			data.add("promotions", page(promotions(s, region, "0"), 1, number(p, "limit", 30)));
			return StandInServer.withData(data);
		});
		s.on("/promotions_all", p -> {
			String region = StandInServer.required(p, "region_id"), brand = StandInServer.required(p, "brand_id");
			if (!"0".equals(region) && find(s, "price_cities", region) == null || !"0".equals(brand) && find(s, "brands", brand) == null) {
				throw new Reply("地区或品牌不存在");
			}
			JsonObject data = new JsonObject();
			data.add("promotions", page(promotions(s, region, brand), number(p, "page", 1), number(p, "limit", 30)));
			return StandInServer.withData(data);
		});
		s.on("/ad", p -> {
			// pictures come cut to the size the screen asks for ("width,height")
			String size = StandInServer.required(p, "size");
			JsonArray ads = new JsonArray();
			for (JsonObject ad : rows(s.list("activities"))) {
				JsonObject copy = ad.deepCopy();
				copy.addProperty("img_url", str(ad, "img_url") + "?size=" + size);
				ads.add(copy);
			}
			return StandInServer.withData(ads);
		});
		s.on("/ranking_index", p -> StandInServer.withData(ranking(s, number(p, "level_id", 0), number(p, "type", 1))));
		s.on("/hot_brands", p -> {
			List<JsonObject> brands = rows(s.list("brands"));
			brands.sort(Comparator.comparingInt(b -> -b.get("sales_cnt").getAsInt()));
			JsonArray hot = new JsonArray();
			for (JsonObject b : brands) {
				hot.add(pick(b, "id", "name", "logo"));
			}
			return StandInServer.withData(hot);
		});
	}

	// ---------- home ----------

	static JsonObject home(StandInServer s, Map<String, String> p) {
		JsonObject data = s.data.getAsJsonObject("home").deepCopy();
		data.add("brands", brandGroups(s));
		String region = p.getOrDefault("region_id", "");
		JsonArray cars = new JsonArray();
		for (JsonElement e : s.data.has("special_models") ? s.list("special_models") : new JsonArray()) {
			JsonObject car = e.getAsJsonObject();
			if (region.equals(str(car, "region_id")) && car.get("sale_status").getAsInt() == 1) {
				double dif = car.get("guide_price").getAsDouble() - car.get("special_price").getAsDouble();
				JsonObject c = pick(car, "id");
				c.add("img", car.get("pic"));
				c.addProperty("full_name", str(car.getAsJsonObject("series"), "name") + " "
						+ str(car.getAsJsonObject("model"), "year") + "款 " + str(car.getAsJsonObject("model"), "name"));
				c.addProperty("droped", dif > 0);
				c.addProperty("dif_price", Math.abs(dif) / 10000);
				c.addProperty("expired_des", str(car, "expired_at") + "截止");
				cars.add(c);
			}
		}
		data.getAsJsonObject("special_cars").add("cars", cars);
		JsonArray guessed = new JsonArray(), hot = new JsonArray();
		JsonObject user = s.sessions.get(p.get("access_token"));
		for (JsonElement id : user != null && user.has("viewed_series") ? user.getAsJsonArray("viewed_series") : new JsonArray()) {
			guessed.add(pick(find(s, "series", id.getAsString()), "id", "name", "pic"));
		}
		for (JsonObject series : rows(s.list("series"))) {
			if (series.get("is_hot").getAsBoolean()) {
				hot.add(pick(series, "id", "name"));
			}
		}
		data.add("user_click_series", guessed);
		data.add("hot_series", hot);
		return data;
	}

	/** The brands grouped by the first letter of their pinyin: [{key, list[brand]}]. */
	static JsonArray brandGroups(StandInServer s) {
		Map<String, JsonArray> groups = new LinkedHashMap<>();
		for (JsonObject b : rows(s.list("brands"))) {
			groups.computeIfAbsent(str(b, "pinyin").substring(0, 1), k -> new JsonArray()).add(b);
		}
		return grouped(groups, "key");
	}

	/** Each group as {keyField: its key, list: its rows}, in the map's order. */
	static JsonArray grouped(Map<String, JsonArray> groups, String keyField) {
		JsonArray list = new JsonArray();
		groups.forEach((key, rows) -> {
			JsonObject g = new JsonObject();
			g.addProperty(keyField, key);
			g.add("list", rows);
			list.add(g);
		});
		return list;
	}

	/** A brand's sub-brands with their series: [{brand_name, series[{id,name,pic,price,is_hot,is_promotion}]}]. */
	static JsonArray brandSeries(StandInServer s, Map<String, String> p) throws Reply {
		JsonObject brand = find(s, "brands", StandInServer.required(p, "parent_brand_id"));
		if (brand == null) {
			throw new Reply("品牌不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonObject sub : rows(s.list("sub_brands"))) {
			if (id(brand).equals(str(sub, "parent_id"))) {
				JsonArray series = new JsonArray();
				for (JsonObject row : rows(s.list("series"))) {
					if (id(sub).equals(str(row, "brand_id"))) {
						JsonObject o = pick(row, "id", "name", "pic", "is_hot", "is_promotion");
						o.addProperty("price", priceRange(s, row));
						series.add(o);
					}
				}
				JsonObject g = new JsonObject();
				g.addProperty("brand_name", str(sub, "name"));
				g.add("series", series);
				list.add(g);
			}
		}
		return list;
	}

	// ---------- series and model ----------

	static JsonObject seriesPage(StandInServer s, Map<String, String> p) throws Reply {
		JsonObject series = series(s, p.get("series_id"));
		JsonObject user = s.sessions.get(p.get("access_token"));
		if (user != null) {
			JsonArray viewed = user.has("viewed_series") ? user.getAsJsonArray("viewed_series") : new JsonArray();
			viewed.remove(series.get("id"));
			viewed.add(series.get("id"));
			while (viewed.size() > 4) {
				viewed.remove(0);
			}
			user.add("viewed_series", viewed);
		}
		JsonArray follows = follows(s, user);
		List<JsonObject> models = models(s, series);
		JsonArray promotions = new JsonArray(), pics = new JsonArray(), years = new JsonArray();
		for (JsonElement e : s.list("series_promotions")) {
			JsonObject promo = e.getAsJsonObject();
			if (id(series).equals(str(promo, "series_id"))
					&& (isBlank(p.get("city_id")) || p.get("city_id").equals(str(promo, "region_id")))) {
				promotions.add(promo);
				JsonObject pic = pick(promo, "id");
				pic.addProperty("type", 1);
				pic.add("pic", promo.get("img_url"));
				pics.add(pic);
			}
		}
		if (s.data.getAsJsonObject("series_pics").has(id(series))) {
			JsonObject pic = new JsonObject();
			pic.addProperty("type", 2);
			pic.add("id", series.get("id"));
			pic.add("pic", series.get("pic"));
			pics.add(pic);
		}
		int followed = 0;
		for (JsonObject m : models) {
			if (!years.contains(m.get("year"))) {
				years.add(m.get("year"));
			}
			followed += follows.contains(m.get("id")) ? 1 : 0;
		}
		JsonObject head = new JsonObject();
		head.add("pic", pics);
		head.addProperty("total_follow", followed);
		JsonObject data = new JsonObject();
		data.add("series", head);
		data.add("promotions", promotions);
		data.add("models", volumes(models, follows));
		data.add("years", years);
		data.addProperty("guidance_price", priceRange(s, series));
		List<JsonObject> reviews = reviews(s, series);
		if (!reviews.isEmpty()) {
			// the review card: the latest review and how many there are
			JsonObject news = pick(reviews.get(0), "title", "src");
			news.addProperty("cnt", String.valueOf(reviews.size()));
			data.add("series_news", news);
		}
		data.add("share", share(str(series, "name") + "报价_车型大全", "series/" + id(series), "看" + str(series, "name") + "全部车型和优惠"));
		return data;
	}

	static JsonObject modelRow(JsonObject m, JsonArray follows) {
		JsonObject o = pick(m, "id", "name", "year", "price", "drive_way", "transmission");
		o.addProperty("market_price", m.has("market_price") ? str(m, "market_price") : "暂无");
		o.addProperty("mark", m.has("mark") ? m.get("mark").getAsInt() : 0);
		o.addProperty("dealer_avg_price", dealerPrice(m));
		o.addProperty("hot_degree", m.has("dealer_cnt") ? Math.min(5, m.get("dealer_cnt").getAsInt() / 2) : 0);
		o.addProperty("is_follow", follows.contains(m.get("id")));
		o.add("btn_list", button("查看车型详情", "tk-topdeals://model_detail.topdeals/" + id(m)));
		return o;
	}

	/** A strip of one button (AutoWeightItemDataBean's JSON) opening a link. */
	static JsonArray button(String title, String link) {
		JsonObject b = new JsonObject();
		b.addProperty("scale", 100);
		b.addProperty("btn_title", title);
		b.addProperty("btn_bg_color", "#FFFFFF");
		b.addProperty("btn_border_color", "#FF6600");
		b.addProperty("btn_title_color", "#FF6600");
		b.addProperty("link_url", link);
		JsonArray buttons = new JsonArray();
		buttons.add(b);
		return buttons;
	}

	static JsonObject modelPage(StandInServer s, Map<String, String> p) throws Reply {
		JsonObject m = model(s, StandInServer.required(p, "model_id"));
		JsonObject series = series(s, str(m, "series_id"));
		JsonObject user = s.sessions.get(p.get("access_token"));
		double price = m.get("price").getAsDouble();
		double naked = m.has("market_price") ? m.get("market_price").getAsDouble() : price;
		int dealers = m.has("dealer_cnt") ? m.get("dealer_cnt").getAsInt() : 0;
		JsonObject model = modelRow(m, follows(s, user));
		model.remove("btn_list");
		model.addProperty("guide_price", str(m, "price"));
		model.addProperty("dealer_cnt", dealers);
		model.addProperty("dealer_exist", dealers > 0);
		int min = dealers > 0 ? (int) Math.round(naked * 0.98 * 10000) : 0;
		model.addProperty("min_price", min);
		model.addProperty("format_min_price", min > 0 ? String.format("%,d", min) : "暂无");
		model.addProperty("model_prices_url", WAP + "model_prices/" + id(m));
		JsonArray config = new JsonArray();
		for (String[] c : new String[][] { { "engine", "发动机" }, { "transmission", "变速箱" }, { "drive_way", "驱动方式" },
				{ "level", "级别" }, { "seats", "座位数" } }) {
			JsonObject row = new JsonObject();
			row.addProperty("id", c[0]);
			row.addProperty("name", c[1]);
			row.addProperty("value", str(m, c[0]));
			config.add(row);
		}
		model.add("model_basic_config", config);
		// purchase tax 10% of the price without VAT, compulsory insurance and plates, commercial insurance
		long nakedYuan = Math.round(naked * 10000);
		long must = Math.round(nakedYuan / 1.17 * 0.1) + 950 + 500;
		long insurance = Math.round(nakedYuan * 0.0125 + 2300);
		JsonObject estimated = new JsonObject();
		estimated.addProperty("naked_price", String.format("%,d元", nakedYuan));
		estimated.addProperty("must_cost", String.format("%,d元", must));
		estimated.addProperty("insurance", String.format("%,d元", insurance));
		estimated.addProperty("total", String.format("%,d元", nakedYuan + must + insurance));
		estimated.addProperty("estimated_rule", "全款购车：裸车价+必要花费（购置税=裸车价/1.17×10%，交强险950元，上牌费500元）+商业保险（约裸车价1.25%+2300元）");
		JsonObject data = new JsonObject();
		data.add("model", model);
		data.add("series", pick(series, "id", "name"));
		data.addProperty("brand_name", str(find(s, "sub_brands", str(series, "brand_id")), "name"));
		data.addProperty("cost", m.has("cost") ? str(m, "cost") : null);
		data.add("estimated_price", estimated);
		data.add("btn_list", button("查看附近经销商", "tk-topdeals://dealer_list.topdeals/" + id(m)));
		data.add("share", share(m.get("year").getAsString() + "款 " + str(series, "name") + " " + str(m, "name"), "model/" + id(m), "指导价" + str(m, "price") + "万"));
		for (JsonElement e : s.data.has("special_models") ? s.list("special_models") : new JsonArray()) {
			JsonObject car = e.getAsJsonObject();
			if (id(m).equals(str(car, "model_id")) && car.get("sale_status").getAsInt() == 1) {
				JsonObject special = pick(car, "id");
				special.add("src", car.get("pic"));
				special.add("special_model_name", car.get("title"));
				special.addProperty("price", String.format("%.2f", car.get("special_price").getAsDouble() / 10000));
				data.add("special_model", special);
			}
		}
		return data;
	}

	/** CarParametersBean.data: the property labels by category and one column of values per car. */
	static JsonObject properties(StandInServer s, List<JsonObject> cars) throws Reply {
		String[][][] categories = {
				{ { "基本信息" }, { "price", "厂商指导价(万元)" }, { "level", "级别" }, { "car_struct", "车身结构" }, { "seats", "座位数" } },
				{ { "发动机" }, { "engine", "发动机" }, { "volume", "排量" }, { "fuel", "燃料形式" } },
				{ { "变速箱/底盘" }, { "transmission", "变速箱" }, { "drive_way", "驱动方式" } },
				{ { "配置" }, { "esp", "ESP车身稳定系统" }, { "gps", "GPS导航" }, { "rear_camera", "倒车影像" }, { "keyless_start", "无钥匙启动" } } };
		JsonArray propertyList = new JsonArray(), columns = new JsonArray();
		for (String[][] c : categories) {
			JsonObject labels = new JsonObject();
			for (int i = 1; i < c.length; i++) {
				labels.addProperty(c[i][0], c[i][1]);
			}
			JsonObject category = new JsonObject();
			category.addProperty("category_name", c[0][0]);
			category.add("properties", labels);
			propertyList.add(category);
		}
		for (JsonObject m : cars) {
			JsonObject values = new JsonObject();
			for (String[][] c : categories) {
				for (int i = 1; i < c.length; i++) {
					JsonElement v = m.get(c[i][0]);
					values.addProperty(c[i][0], v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() && c[0][0].equals("配置")
							? (v.getAsInt() == 1 ? "●" : "-") : v.getAsString());
				}
			}
			JsonObject car = pick(m, "id");
			car.addProperty("name", str(m, "year") + "款 " + str(m, "name"));
			car.addProperty("series_name", str(series(s, m), "name"));
			car.add("properties", values);
			columns.add(car);
		}
		JsonObject data = new JsonObject();
		data.add("property_list", propertyList);
		data.add("cars", columns);
		return data;
	}

	/** Models of other series priced nearest to src, three at a time; a refresh moves on to the next three. */
	static JsonArray rivals(StandInServer s, JsonObject src, List<String> listed, int refresh) throws Reply {
		List<JsonObject> others = new ArrayList<>();
		for (JsonObject m : rows(s.list("models"))) {
			if (!str(m, "series_id").equals(str(src, "series_id")) && !listed.contains(id(m))) {
				others.add(m);
			}
		}
		double price = src.get("price").getAsDouble();
		others.sort(Comparator.comparingDouble(m -> Math.abs(m.get("price").getAsDouble() - price)));
		JsonArray list = new JsonArray();
		for (int i = 0; i < 3 && i < others.size(); i++) {
			list.add(item(s, others.get((refresh * 3 + i) % others.size())));
		}
		return list;
	}

	static JsonObject item(StandInServer s, JsonObject m) throws Reply {
		JsonObject series = series(s, m);
		JsonObject o = pick(m, "id", "name", "year", "price");
		o.add("series_name", series.get("name"));
		o.add("pic", series.get("pic"));
		return o;
	}

	/** The series of a level (0 all), ranked by sales (type 1), price cut (2) or score (3). */
	static JsonObject ranking(StandInServer s, int level, int type) throws Reply {
		JsonObject ranking = s.data.getAsJsonObject("ranking").deepCopy();
		String levelName = null;
		for (JsonElement e : ranking.getAsJsonArray("levels")) {
			levelName = e.getAsJsonObject().get("id").getAsInt() == level ? str(e.getAsJsonObject(), "name") : levelName;
		}
		if (levelName == null || type < 1 || type > 3) {
			throw new Reply("没有这个排行");
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject series : rows(s.list("series"))) {
			List<JsonObject> models = models(s, series);
			double cut = 0;
			for (JsonObject m : models) {
				cut = Math.max(cut, m.has("market_price") ? m.get("price").getAsDouble() - m.get("market_price").getAsDouble() : 0);
			}
			if (level == 0 || levelName.equals(str(models.get(0), "level"))) {
				JsonObject row = pick(series, "id", "name", "pic");
				row.addProperty("price", priceRange(s, series));
				row.addProperty("cut", cut);
				if (type == 1) {
					row.add("monthly_sales", series.get("monthly_sales"));
				} else if (type == 2) {
					row.addProperty("price_reduction", String.format("%.2f万", cut));
				} else {
					row.add("score", series.get("score"));
					row.addProperty("type_name", "口碑评分：");
				}
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparingDouble(r -> -(type == 1 ? Double.parseDouble(str(r, "monthly_sales").replace(",", ""))
				: type == 2 ? r.get("cut").getAsDouble() : Double.parseDouble(str(r, "score")))));
		JsonArray list = new JsonArray();
		for (JsonObject row : rows) {
			row.remove("cut");
			list.add(row);
		}
		JsonObject types = new JsonObject(), levels = new JsonObject(), data = new JsonObject();
		types.addProperty("selected", type);
		types.add("select_list", ranking.get("types"));
		levels.addProperty("selected", level);
		levels.add("select_list", ranking.get("levels"));
		data.add("types", types);
		data.add("levels", levels);
		data.add("list", list);
		return data;
	}

	/** A series' reviews, newest first. */
	static List<JsonObject> reviews(StandInServer s, JsonObject series) {
		List<JsonObject> list = ofSeries(s, "reviews", series);
		list.sort(Comparator.comparingLong(r -> -r.get("publish_at").getAsLong()));
		return list;
	}

	/** A filter list: "all" (id 0) and then the id and name of each row of the list. */
	static JsonArray filter(StandInServer s, String key, String all) {
		JsonArray list = new JsonArray();
		JsonObject first = new JsonObject();
		first.addProperty("id", "0");
		first.addProperty("name", all);
		list.add(first);
		for (JsonObject row : rows(s.list(key))) {
			list.add(pick(row, "id", "name"));
		}
		return list;
	}

	/** The offers of a region and a brand ("0" = all); a series' brand is the parent of its sub-brand. */
	static JsonArray promotions(StandInServer s, String region, String brand) throws Reply {
		JsonArray list = new JsonArray();
		for (JsonObject promo : rows(s.list("series_promotions"))) {
			String parent = str(find(s, "sub_brands", str(series(s, str(promo, "series_id")), "brand_id")), "parent_id");
			if (("0".equals(region) || region.equals(str(promo, "region_id"))) && ("0".equals(brand) || brand.equals(parent))) {
				list.add(promo);
			}
		}
		return list;
	}

	// ---------- pictures ----------

	/** PicCategoryBean: a series' picture categories, each with its pictures (small and big). */
	static JsonObject pictures(StandInServer s, JsonObject series) {
		JsonArray categories = new JsonArray();
		JsonObject counts = s.data.getAsJsonObject("series_pics").getAsJsonObject(id(series));
		for (Map.Entry<String, JsonElement> e : counts == null ? List.<Map.Entry<String, JsonElement>>of() : counts.entrySet()) {
			JsonArray pics = new JsonArray();
			for (int i = 1; i <= e.getValue().getAsInt(); i++) {
				String path = "http://127.0.0.1:8090/img/series/" + id(series) + "/" + e.getKey() + "/" + i;
				JsonObject pic = new JsonObject();
				pic.addProperty("smallpic", path + "_s.jpg");
				pic.addProperty("bigpic", path + ".jpg");
				pic.addProperty("share_url", WAP + "series_pic/" + id(series) + "/" + e.getKey() + "/" + i);
				pic.addProperty("share_title", str(series, "name") + e.getKey() + "图片");
				pics.add(pic);
			}
			JsonObject category = new JsonObject();
			category.addProperty("name", e.getKey());
			category.addProperty("count", pics.size());
			category.add("pics", pics);
			categories.add(category);
		}
		JsonObject data = new JsonObject();
		data.add("categories", categories);
		return data;
	}

	/** A special or cheap car (another area's data) shows the pictures of its model's series. */
	static JsonObject carPictures(StandInServer s, String key, String id, String modelField) throws Reply {
		JsonObject car = s.data.has(key) ? s.find(key, "id", id) : null;
		if (car == null) {
			throw new Reply("特价车不存在");
		}
		JsonElement model = car.get(modelField);
		JsonObject m = find(s, "models", model.isJsonObject() ? str(model.getAsJsonObject(), "id") : model.getAsString());
		JsonObject data = new JsonObject();
		if (m == null) {
			data.add("categories", new JsonArray());
			return data;
		}
		return pictures(s, series(s, m));
	}

	// ---------- helpers ----------

	static JsonObject series(StandInServer s, String id) throws Reply {
		if (isBlank(id)) {
			throw new Reply("缺少参数 series_id");
		}
		JsonObject series = find(s, "series", id);
		if (series == null) {
			throw new Reply("车系不存在");
		}
		return series;
	}

	static JsonObject series(StandInServer s, JsonObject model) throws Reply {
		return series(s, str(model, "series_id"));
	}

	static JsonObject model(StandInServer s, String id) throws Reply {
		JsonObject m = find(s, "models", id);
		if (m == null) {
			throw new Reply("车型不存在：" + id);
		}
		return m;
	}

	static List<JsonObject> models(StandInServer s, JsonObject series) {
		return ofSeries(s, "models", series);
	}

	/** The rows of a data list that belong to a series. */
	private static List<JsonObject> ofSeries(StandInServer s, String key, JsonObject series) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject row : rows(s.list(key))) {
			if (id(series).equals(str(row, "series_id"))) {
				list.add(row);
			}
		}
		return list;
	}

	/** The models grouped under their engine volume, smallest first: [{volume, list[model row]}]. */
	static JsonArray volumes(List<JsonObject> models, JsonArray follows) {
		List<JsonObject> sorted = new ArrayList<>(models);
		sorted.sort(Comparator.comparing((JsonObject m) -> str(m, "volume")).thenComparingDouble(m -> m.get("price").getAsDouble()));
		Map<String, JsonArray> groups = new LinkedHashMap<>();
		for (JsonObject m : sorted) {
			groups.computeIfAbsent(str(m, "volume"), k -> new JsonArray()).add(modelRow(m, follows));
		}
		return grouped(groups, "volume");
	}

	static String priceRange(StandInServer s, JsonObject series) {
		double min = Double.MAX_VALUE, max = 0;
		for (JsonObject m : models(s, series)) {
			min = Math.min(min, m.get("price").getAsDouble());
			max = Math.max(max, m.get("price").getAsDouble());
		}
		return max == 0 ? "暂无" : String.format("%.2f-%.2f万", min, max);
	}

	static String dealerPrice(JsonObject m) {
		return m.has("dealer_cnt") ? String.format("%.2f", m.get("market_price").getAsDouble() + 0.35) : "暂无";
	}

	static JsonObject share(String title, String path, String desc) {
		JsonObject share = new JsonObject();
		share.addProperty("url", WAP + path);
		share.addProperty("title", title);
		share.addProperty("desc", desc);
		return share;
	}

	/** The models the user follows: the account's list that /follow_models (MoreEndpoints) keeps; none when anonymous. */
	static JsonArray follows(StandInServer s, JsonObject user) {
		return user == null || "anonymous".equals(str(user, "name")) ? new JsonArray()
				: MoreEndpoints.account(s, user).getAsJsonArray("follow_model_ids");
	}

	static JsonArray page(JsonArray list, int page, int limit) {
		JsonArray rows = new JsonArray();
		for (int i = (page - 1) * limit; i < list.size() && i < page * limit; i++) {
			rows.add(list.get(i));
		}
		return rows;
	}

	static int number(Map<String, String> p, String name, int otherwise) throws Reply {
		try {
			return isBlank(p.get(name)) ? otherwise : Integer.parseInt(p.get(name));
		} catch (NumberFormatException e) {
			throw new Reply("参数 " + name + " 不是数字");
		}
	}

	static List<String> ids(String joined) {
		List<String> ids = new ArrayList<>();
		for (String id : joined.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			r.add(k, o.get(k));
		}
		return r;
	}

	static List<JsonObject> rows(JsonArray list) {
		List<JsonObject> rows = new ArrayList<>();
		list.forEach(e -> rows.add(e.getAsJsonObject()));
		return rows;
	}

	static JsonObject find(StandInServer s, String key, String id) {
		return id == null ? null : s.find(key, "id", id);
	}

	static String id(JsonObject o) {
		return str(o, "id");
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static boolean isBlank(String v) {
		return v == null || v.trim().isEmpty();
	}
}
