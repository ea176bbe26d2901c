/*
 * Models the data for editing a solution: data holds an order id, a Model with price tiers and a
 * Demand. Demand describes each editable choice (colors, delivery deadline) as an Item whose
 * select_list of KeyValue pairs gives the options and whose selected int marks the choice, plus
 * int service flags and a Price breakdown. All types are non-static inner classes that only store
 * values, so an instance needs an enclosing SolutionDetailEditBaseBean.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class SolutionDetailEditBaseBean extends BaseJsonBean {
	private SolutionDetailEditBean data;
	
	/**
	 * Returns the stored reference, or null when unset.
	 */
	public SolutionDetailEditBean getData() {
		return data;
	}
	
	/**
	 * Plain holder; setters replace references without copying them.
	 */
	public class SolutionDetailEditBean {
		/**
		 * 订单记录Id
		 */
		private String order_id;
		/**
		 * 车型
		 */
		private Model model;
		/**
		 * 采购方案
		 */
		private Demand demand;
		
		public String getOrder_id() {
			return order_id;
		}
		
		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}
		
		public Demand getDemand() {
			return demand;
		}
		
		public void setDemand(Demand demand) {
			this.demand = demand;
		}
		
		public Model getModel() {
			return model;
		}
		
		public void setModel(Model model) {
			this.model = model;
		}
	}

	/**
	 * Unlike DemandBean in SolutionDataBaseBean, loan, replace, insurance and register are ints
	 * here, so a caller treating them as on or off must decide which values mean on; all four read
	 * 0 when unset.
	 */
	public class Demand {
		/**
		 * 外部颜色选项
		 */
		private Item exterior_color;
		
		/**
		 * 内部颜色选项
		 */
		private Item in_color;
		
		/**
		 * 备注
		 */
		private String remark;
		
		/**
		 * 车主地址
		 */
		private String city_name;
		/**
		 * 牌照所在地
		 */
		private String license_city_name;

		/**
		 * 贷款服务
		 */
		private int loan;
		
		/**
		 * 转籍梳妆
		 */
		private int replace;
		
		/**
		 * 代办保险
		 */
		private int insurance;
		
		/**
		 * 代办登记
		 */
		private int register;
		
		/**
		 * 截至交车时长
		 */
		private Item deadline_data;
		
		/**
		 * 价格清单
		 */
		private Price price_lists;
		
		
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
		
		/**
		 * exterior_color, in_color and deadline_data share the Item shape, so the same
		 * option-handling code applies to all three.
		 */
		public Item getExterior_color() {
			return exterior_color;
		}
		
		public void setExterior_color(Item exterior_color) {
			this.exterior_color = exterior_color;
		}
		
		public Item getIn_color() {
			return in_color;
		}
		
		public void setIn_color(Item in_color) {
			this.in_color = in_color;
		}
		
		
		
		public int getLoan() {
			return loan;
		}
		
		public void setLoan(int loan) {
			this.loan = loan;
		}
		
		public int getReplace() {
			return replace;
		}
		
		public void setReplace(int replace) {
			this.replace = replace;
		}
		
		public int getInsurance() {
			return insurance;
		}
		
		public void setInsurance(int insurance) {
			this.insurance = insurance;
		}
		
		public int getRegister() {
			return register;
		}
		
		public void setRegister(int register) {
			this.register = register;
		}
		
		public String getRemark() {
			return remark;
		}
		
		public void setRemark(String remark) {
			this.remark = remark;
		}
		
		
		public Item getDeadline_data() {
			return deadline_data;
		}
		
		public void setDeadline_data(Item deadline_data) {
			this.deadline_data = deadline_data;
		}
		
		/**
		 * Returns the nested Price or null; the fee breakdown is reached as
		 * getDemand().getPrice_lists().
		 */
		public Price getPrice_lists() {
			return price_lists;
		}
		
		public void setPrice_lists(Price price_lists) {
			this.price_lists = price_lists;
		}
		
	}
	
	/**
	 * type is a free String; the field comment names number and select, but nothing here restricts
	 * it to those.
	 */
	public class Item {
		/**
		 * title
		 */
		private String  label_name;
		
		/**
		 * 类型:number、select
		 */
		private String  type;
		
		/**
		 * 选项列表
		 */
		private ArrayList<KeyValue> select_list;
		
		/**
		 * 选中选项
		 */
		private int selected;
		
		public String getLabel_name() {
			return label_name;
		}
		
		public void setLabel_name(String label_name) {
			this.label_name = label_name;
		}
		
		public String getType() {
			return type;
		}
		
		public void setType(String type) {
			this.type = type;
		}
		
		/**
		 * selected is a plain int with no check against select_list; whether it is matched to a
		 * KeyValue key or used as a list position is left to the reader, and it reads 0 when
		 * unset.
		 */
		public int getSelected() {
			return selected;
		}
		
		public void setSelected(int selected) {
			this.selected = selected;
		}
		
		/**
		 * Returns the list itself, so adding or removing entries through it changes this Item; it
		 * is null if the options were never set.
		 */
		public ArrayList<KeyValue> getSelect_list() {
			return select_list;
		}
		
		public void setSelect_list(ArrayList<KeyValue> select_list) {
			this.select_list = select_list;
		}
	}
	/**
	 * Pairs an int key with display text; nothing enforces unique keys within a list.
	 */
	public class KeyValue {
		private int key;
		
		private String value;
		
		public int getKey() {
			return key;
		}
		
		public void setKey(int key) {
			this.key = key;
		}
		
		public String getValue() {
			return value;
		}
		
		public void setValue(String value) {
			this.value = value;
		}
	}
	
	/**
	 * All amounts are int fields stored independently of one another.
	 */
	public class Price {
		/**
		 * 尖购价
		 */
		private int price;
		/**
		 * 购置税
		 */
		private int purchase_tax;
		/**
		 * 车船使用税
		 */
		private int travel_tax;
		/**
		 * 交强险&商业保险
		 */
		private int traffic_insurance;
		/**
		 * 年检费
		 */
		private int examination_fees;
		/**
		 * 上牌费
		 */
		private int license_fees;
		/**
		 * 停车费
		 */
		private int  garage_fees;
		/**
		 * 计费附加
		 */
		private int additional_products_fees;
		
		/**
		 * 落地总计
		 */
		private int total_cost;
		
		/**
		 * 计费附加描述
		 */
		private String additional_products;
		
		/**
		 * 免费附加
		 */
		private String free_products;
		
		public int getPrice() {
			return price;
		}
		
		public void setPrice(int price) {
			this.price = price;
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
		
		public int getTraffic_insurance() {
			return traffic_insurance;
		}
		
		public void setTraffic_insurance(int traffic_insurance) {
			this.traffic_insurance = traffic_insurance;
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
		
		public int getAdditional_products_fees() {
			return additional_products_fees;
		}
		
		public void setAdditional_products_fees(int additional_products_fees) {
			this.additional_products_fees = additional_products_fees;
		}
		
		/**
		 * total_cost is stored, not summed from the fees above: price 150000, purchase_tax 13000,
		 * traffic_insurance 5000 and license_fees 500 add to 168500, yet this returns whatever
		 * total_cost holds.
		 */
		public int getTotal_cost() {
			return total_cost;
		}
		
		public void setTotal_cost(int total_cost) {
			this.total_cost = total_cost;
		}
		
		/**
		 * additional_products and free_products are descriptive strings, kept apart from the
		 * numeric additional_products_fees.
		 */
		public String getAdditional_products() {
			return additional_products;
		}
		
		public void setAdditional_products(String additional_products) {
			this.additional_products = additional_products;
		}
		
		public String getFree_products() {
			return free_products;
		}
		
		public void setFree_products(String free_products) {
			this.free_products = free_products;
		}
	}
	
	/**
	 * 车型信息
	 */
	public class Model {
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
		 * 尖购价
		 */
		private int price;
		
		/**
		 * price_low, price_middle and price_high are ints with no ordering enforced, so low need
		 * not be below middle or high; each reads 0 when unset.
		 */
		private int price_low;
		private int price_middle;
		private int	price_high;
		
		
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
		 * price is a separate int from the three tiers and is not derived from them.
		 */
		public int getPrice() {
			return price;
		}
		
		public void setPrice(int price) {
			this.price = price;
		}
		
		public int getPrice_low() {
			return price_low;
		}
		
		public void setPrice_low(int price_low) {
			this.price_low = price_low;
		}
		
		public int getPrice_middle() {
			return price_middle;
		}
		
		public void setPrice_middle(int price_middle) {
			this.price_middle = price_middle;
		}
		
		public int getPrice_high() {
			return price_high;
		}
		
		public void setPrice_high(int price_high) {
			this.price_high = price_high;
		}
	}
}
