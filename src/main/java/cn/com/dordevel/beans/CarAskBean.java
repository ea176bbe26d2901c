/*
 * Holds an ask-price response: a nested data object with model, series, cities and the buyer's
 * demand options, exposed only through getters. No field is assigned in the shown code, so values
 * come from whatever fills the bean from outside. Spinner options turn their stored key into a
 * list position through the shared getIndex helper.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.List;

public class CarAskBean extends BaseJsonBean {
	private CarAskData data;

	public CarAskData getData() {
		return data;
	}

	/**
	 * Scans the list in order for the option whose key equals selected and returns its position.
	 * An empty list or an unmatched key falls back to position 0. Example: with keys 3, 5, 8,
	 * selected 5 gives 1 and selected 7 gives 0.
	 */
	private static int getIndex(int selected, List<DemandChildList> select_list) {
		int i = 0;
		for (i = 0; i < select_list.size(); i++) {
			if (selected == select_list.get(i).getKey()) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * A toggle option with its display label and checked state.
	 */
	public class DemandByTypeCheckBox{
		private boolean checked;
		private String type;
		private String label_name;
		public String getLabel_name() {
			return label_name;
		}
		public String getType() {
			return type;
		}
		public boolean isChecked() {
			return checked;
		}
		
	}

	/**
	 * One selectable option: an int key, which is matched against DemandByTypeSpinner.selected,
	 * and its display text.
	 */
	public class DemandChildList implements Serializable {
		private static final long serialVersionUID = -1030116447881642715L;
		private int key;
		private String value;

		public int getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	public class DemandByTypeSpinner implements Serializable {
		private static final long serialVersionUID = 2412225320018569354L;
		private String type;
		private String label_name;
		/**
		 * Stores the option key, not a list position.
		 */
		private int selected;
		private List<DemandChildList> select_list;

		public String getLabel_name() {
			return label_name;
		}

		public String getType() {
			return type;
		}

		/**
		 * Converts the stored key into a position within select_list; use getSelectedKey when the
		 * raw key is needed.
		 */
		public int getSelected() {
			return getIndex(selected, select_list);
		}

		public int getSelectedKey() {
			return selected;
		}

		public List<DemandChildList> getSelect_list() {
			return select_list;
		}
	}

	/**
	 * Groups the buyer's demand into three list choices and two loan toggles.
	 */
	public class Demand {
		private DemandByTypeSpinner plan_buy_date;
		private DemandByTypeSpinner exterior_color;
		private DemandByTypeSpinner in_color;

		private DemandByTypeCheckBox displacement_loan;
		private DemandByTypeCheckBox new_car_loan;

		public DemandByTypeSpinner getPlan_buy_date() {
			return plan_buy_date;
		}

		public DemandByTypeSpinner getExterior_color() {
			return exterior_color;
		}

		public DemandByTypeSpinner getIn_color() {
			return in_color;
		}

		public DemandByTypeCheckBox getDisplacement_loan() {
			return displacement_loan;
		}

		public DemandByTypeCheckBox getNew_car_loan() {
			return new_car_loan;
		}
	}

	/**
	 * AskCity and City carry the same id and name pair but are read through different getters of
	 * CarAskData.
	 */
	public class AskCity {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	public class City {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	public class CarSeries {
		private String id;
		private String name;
		private String pic;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPic() {
			return pic;
		}
	}

	public class CarModel {
		private String id;
		private String name;
		private double price;
		private double market_price;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public double getPrice() {
			return price;
		}

		public double getMarket_price() {
			return market_price;
		}
	}

	public class CarAskData {

		private int status;
		private String button_text;
		private String buyer_name;
		private String ask_price_cnt;
		private CarModel model;
		private CarSeries series;
		private City city;
		private AskCity ask_city;
		private Demand buycar_demand;
		private String ask_to_type;
		private String ask_des;
		/**
		 * A boxed Boolean, so unlike the primitive fields it can be null when no value was filled
		 * in.
		 */
		private Boolean show_verify;

		public int getStatus() {
			return status;
		}

		public String getButton_text() {
			return button_text;
		}

		public CarModel getModel() {
			return model;
		}
		
		public CarSeries getSeries() {
			return series;
		}

		public City getCity() {

			return city;
		}

		public AskCity getAsk_city() {
			return ask_city;
		}

		public Demand getBuycar_demand() {
			return buycar_demand;
		}

		public String getAsk_to_type() {
			return ask_to_type;
		}

		public String getAsk_des() {
			return ask_des;
		}

		public Boolean getShow_verify() {
			return show_verify;
		}

		public String getAsk_price_cnt() {
			return ask_price_cnt;
		}

		public String getBuyer_name() {
			return buyer_name;
		}
	}
}
