/*
 * Read-only uploaded invoice: the image source plus a non-static inner status detail with an int
 * status, detail text and a reason.
 */
package cn.com.dordevel.beans;

/**
 * 已上传的发票。status_detail.status 2 means rejected, with the reason.
 */
public class UploadInvoiceDataBean {

	private String invoice_src;
	private StatusDetailBean status_detail;

	public String getInvoice_src() {
		return invoice_src;
	}
	public StatusDetailBean getStatus_detail() {
		return status_detail;
	}

	public class StatusDetailBean {
		private int status;
		private String detail;
		/**
		 * Stored next to status; nothing here clears it when the status changes.
		 */
		private String reason;

		public int getStatus() {
			return status;
		}
		public String getDetail() {
			return detail;
		}
		public String getReason() {
			return reason;
		}
	}
}
