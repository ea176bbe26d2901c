/*
 * Describes one row of a quote list. Its model and price fields share names with ModelBean in
 * NewQuoteDetailListBaseBean, and dealerBean holds one dealer, so a row list can mix models and
 * dealers with type telling them apart. type defaults to 0, so a row never given a type counts as
 * the first kind listed.
 */
package cn.com.dordevel.beans;

public class NewQuoteDetailShowBean {
	
	/*标题*/
	//0--开售车型(-无经销商报价)
	//1--停售车型
	//2--展开别的经销商报价
	//3--展开开售车型
	//4--展开停售车型
	//5--加载更多
	//6--经销商
	
	private int type = 0;
	
	/**
	 * 车型
	 */
	private String model_id;
	private String model_name;
	private String model_price;
	
	/**
	 *经销商报价和市场报价（二者选一）
	 */
	private String dealer_format_price;
	/**
	 * dealer_price and market_price are separate fields; setting one does not clear the other.
	 */
	private String dealer_price;
	private String market_price;
	
	/**
	 *经销商
	 */
	private NewQuoteDetailDealerBean dealerBean;
	
	
	public String getModel_id() {
		return model_id;
	}
	public void setModel_id(String model_id) {
		this.model_id = model_id;
	}
	public String getModel_name() {
		return model_name;
	}
	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}
	public String getModel_price() {
		return model_price;
	}
	public void setModel_price(String model_price) {
		this.model_price = model_price;
	}

	public String getDealer_format_price() {
		return dealer_format_price;
	}
	public void setDealer_format_price(String dealer_format_price) {
		this.dealer_format_price = dealer_format_price;
	}
	public String getDealer_price() {
		return dealer_price;
	}
	public void setDealer_price(String dealer_price) {
		this.dealer_price = dealer_price;
	}
	public String getMarket_price() {
		return market_price;
	}
	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}
	public NewQuoteDetailDealerBean getDealerBean() {
		return dealerBean;
	}
	public void setDealerBean(NewQuoteDetailDealerBean dealerBean) {
		this.dealerBean = dealerBean;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
