/*
 * Models a quote-list payload: data carries search filters, two descriptive strings and the list
 * of car models, each with its dealers. SearchBean splits filters into verification statuses and
 * years, and each year nests its own models, each with a checked flag. All nested types are inner
 * classes with getters only, so their instances are bound to an enclosing
 * NewQuoteDetailListBaseBean and nothing here changes them after they are filled.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class NewQuoteDetailListBaseBean extends BaseJsonBean {

	private NewQuoteDetailBean data;
	
	public NewQuoteDetailBean getData() {
		return data;
	}
	
	public class NewQuoteDetailBean {
		
		private SearchBean search;
		private String average_desc;
		private String transact_desc;
		private ArrayList<ModelBean> models;
		
		public SearchBean getSearch() {
			return search;
		}
		public String getAverage_desc() {
			return average_desc;
		}
		public String getTransact_desc() {
			return transact_desc;
		}
		public ArrayList<ModelBean> getModels() {
			return models;
		}
		
	}
	
	public class SearchBean {
		
		private ArrayList<VerifiedBean> verified;
		private ArrayList<YearBean> years;
		
		public ArrayList<VerifiedBean> getVerified() {
			return verified;
		}
		public ArrayList<YearBean> getYears() {
			return years;
		}
		
	}
	
	public class VerifiedBean {
		
		private int status;
		private String text;
		/**
		 * checked is held per entry on VerifiedBean, YearBean and YearModelBean; nothing here
		 * keeps a year's flag in step with its models' flags.
		 */
		private boolean checked;
		
		public boolean isChecked() {
			return checked;
		}
		public int getStatus() {
			return status;
		}
		public String getText() {
			return text;
		}
		
	}
	
	public class YearBean {
		
		private String year;
		private boolean checked;
		private ArrayList<YearModelBean> models;
		
		public boolean isChecked() {
			return checked;
		}
		public String getYear() {
			return year;
		}
		public ArrayList<YearModelBean> getModels() {
			return models;
		}
		
	}
	
	public class YearModelBean {
		
		private String name;
		private String id;
		private boolean checked;
		
		public boolean isChecked() {
			return checked;
		}
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		
	}
	
	public class ModelBean {
		
		private String id;
		private String name;
		/**
		 * Prices here are Strings, so formatted text such as dealer_format_price passes through
		 * unchanged and any numeric use needs parsing.
		 */
		private String price;
		private String dealer_format_price;
		private String dealer_price;
		private String market_price;
		private ArrayList<NewQuoteDetailDealerBean> dealers;
		
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getPrice() {
			return price;
		}
		public String getDealer_format_price() {
			return dealer_format_price;
		}
		public String getDealer_price() {
			return dealer_price;
		}
		public String getMarket_price() {
			return market_price;
		}
		public ArrayList<NewQuoteDetailDealerBean> getDealers() {
			return dealers;
		}
		
	}
	
}
