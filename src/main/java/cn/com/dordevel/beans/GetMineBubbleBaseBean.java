/*
 * Holds, in data, three parts. bubble_data is a GetBubbleBean of counts and flags. user_data holds
 * its values only as strings. share has a title, a desc and a url. The three parts are separate
 * objects, and any of them may be null until set.
 */
package cn.com.dordevel.beans;

/**
 * 获取小泡泡以及车友信息
 * @ClassName: GetMineBubbleBaseBean
 */
public class GetMineBubbleBaseBean extends BaseJsonBean{
	private GetMineBubbleBean data;

	public GetMineBubbleBean getData() {
		return data;
	}
	
	/**
	 * This class is non-static, as are UserData and ShareData, so building any of them in code
	 * needs an enclosing GetMineBubbleBaseBean; the type of bubble_data is top-level and needs
	 * none.
	 */
	public class GetMineBubbleBean{
			
		//小泡泡数据
		private GetBubbleBean bubble_data;

		// 用户信息
		private UserData user_data;
		// 分享出去的数据信息
		private ShareData share;
		//********** setget **************
	
		public GetBubbleBean getBubble_data() {
			return bubble_data;
		}

		public void setBubble_data(GetBubbleBean bubble_data) {
			this.bubble_data = bubble_data;
		}

		public UserData getUser_data() {
			return user_data;
		}

		public void setUser_data(UserData user_data) {
			this.user_data = user_data;
		}

		public ShareData getShare() {
			return share;
		}

		public void setShare(ShareData share) {
			this.share = share;
		}

		
	
	}
	
	//******************************** user_data 用户信息 **********************************	
	public class UserData{
		// 金额
		private String amount;
		// 订单数
		private String order_cnt;
		// 沙龙
		private String discussion_cnt;
		// 生日
		private String birthday;
		//****************** setget **********************
		public String getAmount() {
			return amount;
		}
		public void setAmount(String amount) {
			this.amount = amount;
		}
		/**
		 * Counts such as order_cnt and discussion_cnt are held as String here, unlike the int
		 * counts in GetBubbleBean, so callers must parse them before doing arithmetic.
		 */
		public String getOrder_cnt() {
			return order_cnt;
		}
		public void setOrder_cnt(String order_cnt) {
			this.order_cnt = order_cnt;
		}
		public String getDiscussion_cnt() {
			return discussion_cnt;
		}
		public void setDiscussion_cnt(String discussion_cnt) {
			this.discussion_cnt = discussion_cnt;
		}
		public String getBirthday() {
			return birthday;
		}
		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}
		
		
		
	}
	
	
	//******************************** share 分享数据 ****************************	
	public class ShareData{
		// 标题
		private String title;
		// 描述
		private String desc;
		// 分享出去的链接地址
		private String url;
		//****************** setget **********************
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public String getUrl() {
			// Returned exactly as set; nothing here checks its form.
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		
		
	}
	
	
}
