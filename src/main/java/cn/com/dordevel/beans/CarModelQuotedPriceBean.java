/*
 * Turns a quoted-price response into the row list that a QuotedPriceAdapter shows, with one Map
 * per row tagged with a QuotedPriceAdapter.ItemType under "type". getData reads the nested
 * QuotedPriceBean and picks one of two layouts. The first is a single first-ask row. The second is
 * a condition row, then dealer reply rows, then an optional history row, and finally an ask-again
 * row. The convenience getters and setWant_buy forward to the same nested object, so they need
 * data to be present. The remaining nested types only carry values that getData copies into maps.
 */
package cn.com.dordevel.beans;

import android.os.SystemClock;

import cn.com.dordevel.choosecar.QuotedPriceAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarModelQuotedPriceBean extends BaseJsonBean {
	
	private QuotedPriceBean data;
	
	
	/**
	 * 获取我要询价的状态
	 */
	public boolean isWant_buy(){
		// Forwards to the nested data, so data must not be null when this is called.
		return data.isWant_buy();
	}
	
	/**
	 * 保存我要询价的状态
	 */
	public void setWant_buy(boolean b){
		// Changes only the in-memory flag on the nested data; nothing is sent or saved here.
		data.setWant_buy(b);
	}
	
	/**
	 * 获得分享的标题和url
	 */
	public Share getShare(){
		return data.getShare();
	}
	
	/**
	 * 获得img_num数量
	 */
	public int getImgNum(){
		return data.getImg_num();
	}
	
	/**
	 * Returns null when data is absent, and otherwise a freshly built list on each call. The row
	 * order matters, because the ask-again row reads its deadline back from row 0.
	 */
	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = null;
		if(data != null){
			list = new ArrayList<Map<String,Object>>();
			//如果有数据，将数据转换为Map<String,Object>放入到List中并返回
			//判断是否是第一次询价,是返回相应Map
			if(data.first_ask){
				// A first ask builds exactly one row, with no reply, history or ask-again rows.
				// Its cities text joins the two names with 、 when there are exactly two cities and
				// otherwise shows only the first, so citys needs at least one entry.
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("type", QuotedPriceAdapter.ItemType.first);
				//保存状态
				map.put("status", data.getStatus());
				//是否在售
				map.put("on_sale", data.isOn_sale());
				
				//获得询价的城市
				map.put("cities", data.getCities().size()==2?data.getCities().get(0).getCity()+"、"+data.getCities().get(1).getCity():data.getCities().get(0).getCity());
				
				//获取内容说明
				map.put("ask_des", data.getAsk_des());
				//获取我的选项
				map.put("demand",data.getBuycar_demand());
				//获取地区对应id
				map.put("city_code", data.getCitiesCode());
				//获取箭头是否需要显示
				map.put("arrow_show", data.isArrow_show());
				//获取总共经销商数量
				map.put("ask_object_cnt", data.getAsk_object_cnt());
				//获取推荐地区
				if(data.getRecommend_city() != null){
					// The three recommended-city keys are added only when link_city is present, so
					// code reading the map must allow them to be missing.
					map.put("recommend_city_id", data.getRecommend_city().getId());
					map.put("recommend_city_name", data.getRecommend_city().getName());
					map.put("recommend_city_sales_cnt", data.getRecommend_city().getSales_cnt());
				}

				//获取促销数据
				map.put("promotions", data.getPromotions());
				list.add(map);
			}else{
				// For a later ask this condition row is always at index 0. The cities text follows
				// the same two-or-first rule. limit_sys_time is limit_time plus whole seconds
				// since boot from SystemClock.elapsedRealtime. Example: a limit_time of 300 at
				// 1,000,000 ms of uptime gives 1000 + 300 = 1300.
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("type", QuotedPriceAdapter.ItemType.condition);
				//询价条件的相同信息
				//保存状态
				map.put("status", data.getStatus());
				
				//获取箭头是否需要显示
				map.put("arrow_show", data.isArrow_show());
				
				//获得询价的城市
				map.put("cities", data.getCities().size()==2?data.getCities().get(0).getCity()+"、"+data.getCities().get(1).getCity():data.getCities().get(0).getCity());
				//获得询价不能改变的项目
				map.put("ask_buycar_demand", data.getAsk_buycar_demand());

				//获取我的选项
				map.put("demand",data.getBuycar_demand());
				//获取地区对应id
				map.put("city_code", data.getCitiesCode());
								
				//获取内容说明
				map.put("ask_des", data.getAsk_des());
				
				//报价信息
				//获取有多少经销商回复了你
				map.put("reply_cnt", data.getReply_cnt());
				//求最低价格
				map.put("reply_min_price", data.getReply_min_price());
				
				//获取在售经销商
				map.put("sale_cnt", data.getSale_cnt());
				//获取总共经销商数量
				map.put("dealer_cnt", data.getDealer_cnt());
				
				//limit_time:限制询价时间,加上当前开机时长(秒)
				map.put("limit_sys_time", data.getLimit_time()+SystemClock.elapsedRealtime() / 1000);
				
				//获取推荐地区
				if(data.getRecommend_city() != null){
					map.put("recommend_city_id", data.getRecommend_city().getId());
					map.put("recommend_city_name", data.getRecommend_city().getName());
					map.put("recommend_city_sales_cnt", data.getRecommend_city().getSales_cnt());
				}
				
				// The condition row goes in first so that the ask-again row can copy its
				// limit_sys_time.
				list.add(map);
				//添加经销商回复信息
				
				
				if(data.getReply_cnt() != null && !"0".equals(data.getReply_cnt()) && data.getReply_prices() != null && data.getReply_prices().size()>0){
					for(int i=0;i<data.getReply_prices().size();i++){
						Map<String,Object> itemMap  = new HashMap<String, Object>();
						ReplyList reply = data.getReply_prices().get(i);
						itemMap.put("type", QuotedPriceAdapter.ItemType.item);
						itemMap.put("reply_id", reply.getReply_id());
						itemMap.put("reply_type", reply.getReply_type());
						itemMap.put("reply_user_id", reply.getReply_user_id());
						// The key is spelled "repy_user_avatar", matching the getter, so anything
						// reading the map must use that same spelling.
						itemMap.put("repy_user_avatar", reply.getRepy_user_avatar());
						itemMap.put("city", reply.getCity());
						itemMap.put("dealer_category", reply.getDealer_category());
						itemMap.put("distance", reply.getDistance());
						
						itemMap.put("reply_price",reply.getReply_price());
						itemMap.put("first_content", reply.getFirst_content());
						itemMap.put("first_time", reply.getFirst_time());
						itemMap.put("second_content", reply.getSecond_content());
						itemMap.put("second_time", reply.getSecond_time());	
						itemMap.put("read", reply.isRead());
						// Stored under "isStar" even though the source field is
						// reply_user_is_star.
						itemMap.put("isStar", reply.isReply_user_is_star());  //是否是经销商认证
						itemMap.put("phone", reply.getPhone());
						itemMap.put("reply_user_name", reply.getReply_user_name());
						list.add(itemMap);
					}
				}
				
				if(data.show_more){
					// The history row carries only its type.
					Map<String,Object> itemMap = new HashMap<String, Object>();
					itemMap.put("type", QuotedPriceAdapter.ItemType.history);
					list.add(itemMap);
				}
				
				//最后添加再次询价
				Map<String,Object> map2 = new HashMap<String,Object>();
				map2.put("type", QuotedPriceAdapter.ItemType.again);
				//保存状态
				map2.put("status", data.getStatus());
				//是否在售
				map2.put("on_sale", data.isOn_sale());
				map2.put("limit_time", data.getLimit_time());
				// Copies the deadline already computed for row 0 instead of recomputing it, so
				// both rows hold the same value even though time passes between the two puts.
				map2.put("limit_sys_time", list.get(0).get("limit_sys_time"));
				list.add(map2);
			}
		}else{
			//如果没有数据返回null
		}
		// Null here means there was no data.
		return list;
	}
	
	/**
	 * The nested payload of the response. want_buy is its only field with a setter.
	 */
	public class QuotedPriceBean implements Serializable{

		private static final long serialVersionUID = 3759260913040314370L;
		private boolean status;
		/**
		 * getData uses this value both raw, in the ask-again row, and shifted by uptime, in
		 * limit_sys_time.
		 */
		private long limit_time;
		private List<City> citys;
		private String ask_des;
		private List<Demand> buycar_demand;
		private boolean first_ask;
		private boolean show_more;
		private String ask_time;
		private List<String> ask_buycar_demand;
		/**
		 * The reply count is kept as a String, and getData compares it with "0" as text.
		 */
		private String reply_cnt;
		private List<ReplyList> reply_prices;	
		private double reply_min_price;
		private int sale_cnt;
		private int dealer_cnt;
		private Share share;
		private boolean on_sale;
		private boolean want_buy;	//默认false
		private int img_num;
		private boolean arrow_show;
		private int ask_object_cnt;
		/**
		 * Exposed through getRecommend_city, so the field name and the getter name differ.
		 */
		private RecommendCity link_city;
		private List<Promotion> promotions;
				
		public boolean getStatus(){
			return status;
		}
		
		public long getLimit_time() {
			return limit_time;
		}
		
		public List<City> getCities(){
			return citys;
		}
		
		/**
		 * Builds a new list of city ids in the same order as citys, so index i matches
		 * getCities().get(i). A null id is kept as null.
		 */
		public List<String> getCitiesCode(){
			List<String> mList = new ArrayList<String>();
			for(City city:citys)
				mList.add(city.id);
			
			return mList;
		}
		
		public String getAsk_des(){
			return ask_des;
		}
		
		public List<Demand> getBuycar_demand(){
			return buycar_demand;
		}
		
		public boolean getFirst_ask(){
			return first_ask;
		}
		
		public boolean getShow_more(){
			return show_more;
		}
		
		public String getAsk_time(){
			return ask_time;
		}
		
		public List<String> getAsk_buycar_demand(){
			return ask_buycar_demand;
		}
		
		public String getReply_cnt(){
			return reply_cnt;
		}
		
		public List<ReplyList> getReply_prices(){
			return reply_prices;
		}
		
		public double getReply_min_price(){
			return reply_min_price;
		}
		
		public int getSale_cnt(){
			return sale_cnt;
		}
		
		public int getDealer_cnt(){
			return dealer_cnt;
		}
		
		public boolean isWant_buy() {
			return want_buy;
		}

		public void setWant_buy(boolean want_buy) {
			this.want_buy = want_buy;
		}
		
		
		public int getImg_num() {
			return img_num;
		}


		public Share getShare() {
			return share;
		}


		public boolean isOn_sale() {
			return on_sale;
		}


		public RecommendCity getRecommend_city() {
			return link_city;
		}
		
		public boolean isArrow_show() {
			return arrow_show;
		}


		public int getAsk_object_cnt() {
			return ask_object_cnt;
		}
		
		public List<Promotion> getPromotions() {
			return promotions;
		}

	}
	
	/**
	 * The city name is read through getCity, which getData uses to build the cities text.
	 */
	public class City implements Serializable{

		private static final long serialVersionUID = -7665468628122405288L;
		private String id;
		private String name;
		
		public String getId(){
			return id;
		}
		
		public String getCity(){
			return name;
		}
	}
	
	/**
	 * A demand option whose selected value is a String and can be replaced through setSelected.
	 */
	public class Demand implements Serializable{	

		private static final long serialVersionUID = -3450687040824391863L;
		private String label_name;
		private String selected;
		private List<DemandSelectList> select_list;
			
		public String getLabel_name(){
			return label_name;
		}
		
		public void setSelected(String selected){
			this.selected = selected;
		}
		
		public String getSelected(){
			return selected;
		}
		
		public List<DemandSelectList> getSelect_list(){
			return select_list;
		}
	}
	
	public class DemandSelectList implements Serializable{

		private static final long serialVersionUID = -5000940873208378143L;
		private String key;
		private String value;
		
		public String getKey(){
			return key;
		}
		
		public String getValue(){
			return value;
		}
	}
	/**
	 * Private, so only this bean reads replies, copying each field into an item row map.
	 */
	private class ReplyList implements Serializable{

		private static final long serialVersionUID = 4700022740829029838L;
		private String reply_id;
		private int reply_type;
		private String reply_user_id;
		
		private boolean reply_user_is_star;
		private String phone;
		private String reply_user_avatar;
		private String reply_user_name;
		
		private String city;
		private String dealer_category;
		private double distance;
		private double reply_price;
		private String first_content;
		private String first_time;
		private String second_content;
		private String second_time;
		private boolean read;
		
		public String getReply_id(){
			return reply_id;
		}
		
		public int getReply_type(){
			return reply_type;
		}
		
		public String getReply_user_id(){
			return reply_user_id;
		}
		
		public String getRepy_user_avatar(){
			return reply_user_avatar;
		}
		
		public String getCity(){
			return city;
		}
		
		public String getDealer_category(){
			return dealer_category;
		}
		
		public double getDistance(){
			return distance;
		}
		
		public double getReply_price(){
			return reply_price;
		}
		
		public String getFirst_content(){
			return first_content;
		}
		
		public String getFirst_time(){
			return first_time;
		}
		
		public String getSecond_content(){
			return second_content;
		}
		
		public String getSecond_time(){
			return second_time;
		}		
		public boolean isRead(){
			return read;
		}

		public boolean isReply_user_is_star() {
			return reply_user_is_star;
		}

		public String getPhone() {
			return phone;
		}
		
		public String getReply_user_name() {
		    return reply_user_name;
		}
		
	}
	
	/**
	 * 分享内容对象
	 */
	public class Share implements Serializable{
		private String title;
		private String url;
		
		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
	}
	/**
	 * 促销车型对象
	 */
	public class Promotion{
		private String id;
		private String title;
		private String link;
		private String pic;
		private Dealer dealer;
		
		public String getId() {
			return id;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getLink() {
			return link;
		}
		
		public String getPic() {
			return pic;
		}
		
		public Dealer getDealer() {
			return dealer;
		}
		
	}

	/**
	 * 经销商对象
	 */
	public class Dealer{
		private String id;
		private String name;
		private String category;
		private String address;
		
		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getCategory() {
			return category;
		}

		public String getAddress() {
			return address;
		}
		
	}
	
	/**
	 * 推荐城市对象
	 */
	public class RecommendCity{
		private String id;
		private String name;
		/**
		 * Copied into recommend_city_sales_cnt by getData.
		 */
		private int sales_cnt;
		
		public String getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
		
		public int getSales_cnt() {
			return sales_cnt;
		}
		
		
	}
}
