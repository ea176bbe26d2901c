/*
 * Models one negotiation response: data holds a SolutionDataBean that links the order to a car
 * model, two price plans (buyer_demand and sales_solution share DemandBean), the sales rep with a
 * nested dealer, a status with deadline and payment amounts, share parameters and a bargain
 * demand. The classes only store values; the one computed getter is StatusBean.getSeconds, which
 * turns a stored remaining-seconds count into a deadline on the boot-time clock. Every nested type
 * is a non-static inner class, so an instance needs an enclosing SolutionDataBaseBean.
 */
package cn.com.dordevel.beans;

import android.os.SystemClock;

public class SolutionDataBaseBean extends BaseJsonBean {
	private SolutionDataBean data;
	
	/**
	 * Returns the stored reference itself, or null if no data was set, so a caller that edits it
	 * edits this bean.
	 */
	public SolutionDataBean getData() {
		return data;
	}
	
	/**
	 * Every field has a getter and setter that store and return the value as is; nothing checks
	 * ranges, so type may hold values other than 1 or 2, and any reference may be null.
	 */
	public class SolutionDataBean {
		/*
		* 订单记录Id
		*/
		private String order_id;
		
		/*
		1：结束协商，2：正在协商
		 */
		private int		type;
		
		/*
		是否微信分享
		 */
		private boolean	is_share;
		/*
		* 协商结果
		*/
		private String solution_id;
		
		/*
		*预算方案
		*/
		private DemandBean buyer_demand;
		
		/*
		*车型信息
		*/
		private ModelBean model;
		
		/*
		*销售方案
		*/
		private DemandBean sales_solution;
		
		/*
		*接单销售
		*/
		private SalesBean sales;
		
		/*
		* 销售假名
		*/
		private String sales_fake_name;
		
		/*
		* 状态
		*/
		private StatusBean status;
		
		/*
		*协商分享
		 */
		private WechatParamsBean	wechat_params;
		
		/**
		 * 砍价需求
		 */
		private BargainDemand bargain_demand;
		
		public String getOrder_id() {
			return order_id;
		}
		
		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}
		
		public String getSolution_id() {
			return solution_id;
		}
		
		public void setSolution_id(String solution_id) {
			this.solution_id = solution_id;
		}
		
		public BargainDemand getBargain_demand() {
			return bargain_demand;
		}
		
		public void setBargain_demand(BargainDemand bargain_demand) {
			this.bargain_demand = bargain_demand;
		}
		
		public ModelBean getModel() {
			return model;
		}
		
		public void setModel(ModelBean model) {
			this.model = model;
		}
		
		/**
		 * Returns the raw int without mapping it, so code branching on 1 or 2 must handle any
		 * other value itself.
		 */
		public int getType() {
			return type;
		}
		
		public void setType(int type) {
			this.type = type;
		}
		
		public String getSales_fake_name() {
			return sales_fake_name;
		}
		
		public void setSales_fake_name(String sales_fake_name) {
			this.sales_fake_name = sales_fake_name;
		}
		
		public StatusBean getStatus() {
			return status;
		}
		
		public void setStatus(StatusBean status) {
			this.status = status;
		}
		
		public SalesBean getSales() {
			return sales;
		}
		
		public void setSales(SalesBean sales) {
			this.sales = sales;
		}
		
		/**
		 * buyer_demand and sales_solution are both DemandBean, so the buyer's budget plan and the
		 * seller's proposal line up field by field, for example getPrice on each.
		 */
		public DemandBean getBuyer_demand() {
			return buyer_demand;
		}
		
		public void setBuyer_demand(DemandBean buyer_demand) {
			this.buyer_demand = buyer_demand;
		}
		
		public DemandBean getSales_solution() {
			return sales_solution;
		}
		
		public void setSales_solution(DemandBean sales_solution) {
			this.sales_solution = sales_solution;
		}
		
		/**
		 * is_share is a primitive boolean, so it reads false when never set.
		 */
		public boolean isIs_share() {
			return is_share;
		}
		
		public void setIs_share(boolean is_share) {
			this.is_share = is_share;
		}
		
		/**
		 * Null unless set; the empty-string defaults live inside WechatParamsBean, not here, so
		 * callers still need a null check on this reference.
		 */
		public WechatParamsBean getWechat_params() {
			return wechat_params;
		}
		
		public void setWechat_params(WechatParamsBean wechat_params) {
			this.wechat_params = wechat_params;
		}
	}
	
	/**
	 * 是否交易
	 */
	public class BargainBean {
		/**
		 * Primitive boolean, so a missing value reads as false; transacted_solution_id is a
		 * separate field and nothing ties it to this flag.
		 */
		private boolean is_transacted;
		private String transacted_solution_id;
		
		public boolean isIs_transacted() {
			return is_transacted;
		}
		
		public void setIs_transacted(boolean is_transacted) {
			this.is_transacted = is_transacted;
		}
		
		public String getTransacted_solution_id() {
			return transacted_solution_id;
		}
		
		public void setTransacted_solution_id(String transacted_solution_id) {
			this.transacted_solution_id = transacted_solution_id;
		}
	}
	
	
	/*预算方案
	*/
	public class DemandBean {
		/**
		 * 价格
		 */
		private int	price;
		
		/**
		 * 外部颜色
		 */
		private String	outer_color_name;
		
		/**
		 * 内部颜色
		 */
		private String	inner_color_name;
		
		/**
		 * 备注
		 */
		private String	remark;
		
		/*
		是否贷款
		*/
		private boolean is_loan;
		
		/*
		是否代办梳妆
		*/
		private boolean is_replace;
		
		/*
		是否代办保险
		*/
		private boolean is_insurance;
		
		/*
		是否代办登记
		*/
		private boolean is_register;
		
		/*
		截止时间
		*/
		private String deadline_days;
		
		/*
		年检费
		*/
		private int examination_fees;
		
		/*
		上牌费
		*/
		private int license_fees;
		
		/*
		停车费
		*/
		private int garage_fees;
		
		/*
		免费附加
		*/
		private String free_products;
		
		/*
		计费附加
		*/
		private int additional_products_fees;
		
		/*
		计费附加描述
		*/
		private String additional_products;
		
		/*
		购置税
		*/
		private int purchase_tax;
		
		/*
		车船使用税
		*/
		private int travel_tax;
		
		/*
		预计落地
		*/
		private int estimated_price;
		
		/**
		 * Amounts in this class are int fields, so fractional values can't be held; each fee is
		 * stored separately and nothing here sums them into estimated_price.
		 */
		public int getPrice() {
			return price;
		}
		
		public void setPrice(int price) {
			this.price = price;
		}
		
		public String getOuter_color_name() {
			return outer_color_name;
		}
		
		public void setOuter_color_name(String outer_color_name) {
			this.outer_color_name = outer_color_name;
		}
		
		public String getInner_color_name() {
			return inner_color_name;
		}
		
		public void setInner_color_name(String inner_color_name) {
			this.inner_color_name = inner_color_name;
		}
		
		public String getRemark() {
			return remark;
		}
		
		public void setRemark(String remark) {
			this.remark = remark;
		}
		
		/**
		 * The four is_ flags are primitive booleans and read as false when never set.
		 */
		public boolean isIs_loan() {
			return is_loan;
		}
		
		public void setIs_loan(boolean is_loan) {
			this.is_loan = is_loan;
		}
		
		public boolean isIs_replace() {
			return is_replace;
		}
		
		public void setIs_replace(boolean is_replace) {
			this.is_replace = is_replace;
		}
		
		public boolean isIs_insurance() {
			return is_insurance;
		}
		
		public void setIs_insurance(boolean is_insurance) {
			this.is_insurance = is_insurance;
		}
		
		public boolean isIs_register() {
			return is_register;
		}
		
		public void setIs_register(boolean is_register) {
			this.is_register = is_register;
		}
		
		/**
		 * deadline_days is a String, not a number, so callers must parse it before any arithmetic
		 * and handle text that isn't numeric.
		 */
		public String getDeadline_days() {
			return deadline_days;
		}
		
		public void setDeadline_days(String deadline_days) {
			this.deadline_days = deadline_days;
		}
		
		public int getExamination_fees() {
			return examination_fees;
		}
		
		public void setExamination_fees(int examination_fees) {
			this.examination_fees = examination_fees;
		}
		
		public int getLicense_fees() {
			return license_fees;
		}
		
		public void setLicense_fees(int license_fees) {
			this.license_fees = license_fees;
		}
		
		public int getGarage_fees() {
			return garage_fees;
		}
		
		public void setGarage_fees(int garage_fees) {
			this.garage_fees = garage_fees;
		}
		
		public String getFree_products() {
			return free_products;
		}
		
		public void setFree_products(String free_products) {
			this.free_products = free_products;
		}
		
		public int getAdditional_products_fees() {
			return additional_products_fees;
		}
		
		public void setAdditional_products_fees(int additional_products_fees) {
			this.additional_products_fees = additional_products_fees;
		}
		
		public String getAdditional_products() {
			return additional_products;
		}
		
		public void setAdditional_products(String additional_products) {
			this.additional_products = additional_products;
		}
		
		public int getPurchase_tax() {
			return purchase_tax;
		}
		
		public void setPurchase_tax(int purchase_tax) {
			this.purchase_tax = purchase_tax;
		}
		
		public int getTravel_tax() {
			return travel_tax;
		}
		
		public void setTravel_tax(int travel_tax) {
			this.travel_tax = travel_tax;
		}
		
		/**
		 * Returned as stored, not computed from price, taxes and fees, so it can differ from their
		 * sum: price 200000, purchase_tax 17000 and license_fees 500 add to 217500, yet this
		 * returns whatever estimated_price was set to.
		 */
		public int getEstimated_price() {
			return estimated_price;
		}
		
		public void setEstimated_price(int estimated_price) {
			this.estimated_price = estimated_price;
		}
	}
	
	/**
	 * 车型信息
	 */
	public class ModelBean {
		/**
		 * 车型ID
		 */
		private String	id;
		
		/**
		 * 车系名称
		 */
		private String	series_name;
		
		/**
		 * 车型名称
		 */
		private String	model_name;
		
		/**
		 * 官方指导价
		 */
		private String	guide_price;
		
		public String getId() {
			return id;
		}
		
		public void setId(String id) {
			this.id = id;
		}
		
		public String getSeries_name() {
			return series_name;
		}
		
		public void setSeries_name(String series_name) {
			this.series_name = series_name;
		}
		
		public String getModel_name() {
			return model_name;
		}
		
		public void setModel_name(String model_name) {
			this.model_name = model_name;
		}
		
		/**
		 * guide_price is a String while DemandBean.price is an int, so comparing the two needs
		 * parsing first.
		 */
		public String getGuide_price() {
			return guide_price;
		}
		
		public void setGuide_price(String guide_price) {
			this.guide_price = guide_price;
		}
	}
	
	/*接单销售
	*/
	public class SalesBean {
		/*
		 *销售id
		 */
		private String user_id;
		/*
		销售名称
		*/
		private String name;
		
		/*
		联系电话
		*/
		private String phone;
		
		/*
		头衔
		*/
		private String title;
		
		/*
		头像
		*/
		private String avatar;
		
		/*
		是否收藏
		*/
		private boolean is_star;
		
		private boolean is_service;
		
		/*
		经销商信息
		*/
		private DealerBean dealer;
		
		public String getUser_id() {
			return user_id;
		}
		
		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getPhone() {
			return phone;
		}
		
		public void setPhone(String phone) {
			this.phone = phone;
		}
		
		public String getTitle() {
			return title;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}
		
		public String getAvatar() {
			return avatar;
		}
		
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		
		public boolean isIs_star() {
			return is_star;
		}
		
		/**
		 * is_service has a getter but no setter, so unlike is_star, which setIs_star can change,
		 * it can only be filled by writing the private field directly.
		 */
		public boolean isIs_service() {
			return is_service;
		}
		
		public void setIs_star(boolean is_star) {
			this.is_star = is_star;
		}
		
		/**
		 * Returns the nested DealerBean or null; dealer data is reached through the sales rep, as
		 * getSales().getDealer().
		 */
		public DealerBean getDealer() {
			return dealer;
		}
		
		public void setDealer(DealerBean dealer) {
			this.dealer = dealer;
		}
	}
	
	
	/*
	经销商信息
	*/
	public class DealerBean {
		/*
		经销商Id
		*/
		private String id;
		
		/*
		经销商名称
		*/
		private String name;
		
		/*
		地址
		*/
		private String address;
		
		/*
		经度
		*/
		private double lon;
		
		/*
		纬度
		*/
		private double lat;
		
		/*
		类别
		*/
		private String category;
		
		/*
		是否尖购保
		*/
		private boolean trust;
		
		public String getId() {
			return id;
		}
		
		public void setId(String id) {
			this.id = id;
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getAddress() {
			return address;
		}
		
		public void setAddress(String address) {
			this.address = address;
		}
		
		/**
		 * lon and lat are doubles that default to 0.0 when unset, so a 0,0 position may mean
		 * missing data rather than a real place.
		 */
		public double getLon() {
			return lon;
		}
		
		public void setLon(double lon) {
			this.lon = lon;
		}
		
		public double getLat() {
			return lat;
		}
		
		public void setLat(double lat) {
			this.lat = lat;
		}
		
		public String getCategory() {
			return category;
		}
		
		public void setCategory(String category) {
			this.category = category;
		}
		
		/**
		 * trust is a primitive boolean and reads false if unset.
		 */
		public boolean isTrust() {
			return trust;
		}
		
		public void setTrust(boolean trust) {
			this.trust = trust;
		}
	}
	
	/*
	状态
	*/
	public class StatusBean {
		/*
		协商状态
		 */
		private int status;
		
		/*
		秒数
		*/
		private long seconds;
		
		/*
		截止时间
		*/
		private String taken_surplus_time;
		
		/*
		需求id
		 */
		private String demand_id;
		
		/*
		方案id
		*/
		private String solution_id;
		
		/*
		金额
		*/
		private int money;
		
		/**
		 * 尖顶车金额（金额+尖顶车金额总金额）
		 */
		private int custom_car_money;
		
		/**
		 * 需要付款总金额（定金 + 尖顶车 - 抵扣）
		 */
		private int total_money;
		
		/**
		 * 可抵扣旧车金额
		 */
		private int deductible_car;
		
		/**
		 * 定金协议
		 */
		private String deposit_agreement_url;
		
		/**
		 * Raw status code, not mapped to named states here.
		 */
		public int getStatus() {
			return status;
		}
		
		public void setStatus(int status) {
			this.status = status;
		}
		
		// 剩余秒数加上开机以来的秒数
		public long getSeconds() {
			// Each call reads the clock again, so once the device has run at least a second the
			// result no longer equals the stored seconds. Example: stored 300 and elapsedRealtime
			// 1250500 ms give 1250500 / 1000 = 1250 by integer division, then 1250 + 300 = 1550.
			// Time left comes from subtracting elapsedRealtime()/1000 from this; passing the
			// result back to setSeconds would add the uptime a second time.
			return seconds + SystemClock.elapsedRealtime() / 1000;
		}
		
		/**
		 * Stores the value unchanged; the boot-time offset is added only when reading through
		 * getSeconds.
		 */
		public void setSeconds(long seconds) {
			this.seconds = seconds;
		}
		
		/**
		 * taken_surplus_time is a String held apart from seconds, and nothing keeps the two in
		 * step.
		 */
		public String getTaken_surplus_time() {
			return taken_surplus_time;
		}
		
		public void setTaken_surplus_time(String taken_surplus_time) {
			this.taken_surplus_time = taken_surplus_time;
		}
		
		public String getDemand_id() {
			return demand_id;
		}
		
		public void setDemand_id(String demand_id) {
			this.demand_id = demand_id;
		}
		
		public String getSolution_id() {
			return solution_id;
		}
		
		public void setSolution_id(String solution_id) {
			this.solution_id = solution_id;
		}
		
		public int getMoney() {
			return money;
		}
		
		public void setMoney(int money) {
			this.money = money;
		}
		
		public int getCustom_car_money() {
			return custom_car_money;
		}
		
		public void setCustom_car_money(int custom_car_money) {
			this.custom_car_money = custom_car_money;
		}
		
		/**
		 * total_money is stored, not derived here from money, custom_car_money and deductible_car,
		 * so it is only as consistent as the data that filled it.
		 */
		public int getTotal_money() {
			return total_money;
		}
		
		public void setTotal_money(int total_money) {
			this.total_money = total_money;
		}
		
		public int getDeductible_car() {
			return deductible_car;
		}
		
		public void setDeductible_car(int deductible_car) {
			this.deductible_car = deductible_car;
		}
		
		public String getDeposit_agreement_url() {
			return deposit_agreement_url;
		}
		
		public void setDeposit_agreement_url(String deposit_agreement_url) {
			this.deposit_agreement_url = deposit_agreement_url;
		}
	}
	
	/**
	 * 协商分享
	 */
	public class WechatParamsBean {
		/*
		标题
		*/
		private String	title = "";
		
		/*
		描述
		*/
		private String	description = "";
		
		/*
		链接
		*/
		private String	url = "";
		
		/**
		 * Fields start as empty strings, so these getters return "" for unset values unless a
		 * setter was given null.
		 */
		public String getTitle() {
			return title;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}
		
		public String getDescription() {
			return description;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
		
		public String getUrl() {
			return url;
		}
		
		public void setUrl(String url) {
			this.url = url;
		}
	}
	
	/**
	 * 砍价需求
	 */
	public class BargainDemand {
		/**
		 * 城市名称
		 */
		private String city_name;
		
		/**
		 * 牌照所在城市
		 */
		private String license_city_name;
		
		/**
		 * city_name and license_city_name are independent and may name different cities.
		 */
		public String getCity_name() {
			return city_name;
		}
		
		public void setCity_name(String city_name) {
			this.city_name = city_name;
		}
		
		public String getLicense_city_name() {
			return license_city_name;
		}
		
		public void setLicense_city_name(String license_city_name) {
			this.license_city_name = license_city_name;
		}
	}
}
