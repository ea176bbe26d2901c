/*
 * Wraps a response whose data is one UploadInvoiceDataBean object.
 */
package cn.com.dordevel.beans;

public class UploadInvoiceDataBaseBean extends BaseJsonBean {
	private UploadInvoiceDataBean data;
	
	public UploadInvoiceDataBean getData() {
		return data;
	}
}
