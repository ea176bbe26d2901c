/*
 * Builds a vertical layout holding one padded, grey-backed bubble whose text joins the content
 * pieces of a single message in their order. Pieces of type 1 are added as plain text, type 2 in
 * green and types 3 to 6 in blue, and any other type is dropped. While the text is built, each
 * coloured piece records its character range. Once the loop ends, those ranges become colour spans
 * on the finished string. The layout's tag is set to the type of the last coloured piece.
 */
package cn.com.dordevel.bargain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.BargainOrderChatBean.MessageBean;
import cn.com.dordevel.beans.BargainOrderChatBean.MessageContentBean;
import cn.com.dordevel.util.Util;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class BargainOrderChatRoomTextViewTwo extends LinearLayout{
	
	/**
	 * Character range [start, end) of one coloured piece within the joined message text, with its
	 * colour and an optional click handler.
	 */
	static public class  ColorTextInfo{
		private int start = 0;
		private int end = 0;
		private int color = 0;
		private ClickableSpan click = null;
		
		public ColorTextInfo(int start,int end,int color){
			this.start = start;
			this.end = end;
			this.color = color;
		}

		public ColorTextInfo(int start,int end,int color,ClickableSpan click){
			this.start = start;
			this.end = end;
			this.color = color;
			this.click = click;
		}
		
		public int getStart() {
			return start;
		}
		
		public int getEnd() {
			return end;
		}
		
		public int getColor() {
			return color;
		}

		public ClickableSpan getClick() {
			return click;
		}
		
	}
	
	private Context context = null;

	/**
	 * Created in the constructor and filled only by initView, which runs once per instance.
	 */
	private List<ColorTextInfo> colorTextList = null;
	
	public BargainOrderChatRoomTextViewTwo(Context context,MessageBean bean) {
		super(context);
		this.context = context;
		colorTextList = new ArrayList<ColorTextInfo>();
		initView(bean);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	
	private void initView(MessageBean bean){
		
		// Display density, passed to Util.dipTopx with each dp size below to get pixel values.
		float scale = context.getResources().getDisplayMetrics().density;
		
		final TextView textView = new TextView(context);
		textView.setTextColor(context.getResources().getColor(R.color.gray_color2));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setLineSpacing(0, 1.1f);
		int topAndBottom = Util.dipTopx(10, scale);
		int leftAndRight = Util.dipTopx(14, scale);
		textView.setPadding(leftAndRight, topAndBottom, leftAndRight, topAndBottom);
		textView.setBackgroundResource(R.color.gray_color8);
		
		List<MessageContentBean> content = bean.getContent();
		
		StringBuffer str = new StringBuffer();
		String tempStr = null;
		for (MessageContentBean messageContentBean : content) {
			switch (messageContentBean.getContent_type()) {
			//文字内容
			case 1:
				str.append(messageContentBean.getContent());
				break;
				
			case 2://车辆型号，单独处理
				tempStr = messageContentBean.getContent();
				//添加颜色标记
				colorTextList.add(new ColorTextInfo(str.length(), str.length() + tempStr.length(),context.getResources().getColor(R.color.green_color)));
				str.append(tempStr);
				//设置类型标识
				setTag(messageContentBean.getContent_type());
				break;
				
			case 3://指导价
			case 4://裸车价格
			case 5://最终成交价
			case 6://上次报价
				tempStr = messageContentBean.getContent();
				//添加颜色标记
				colorTextList.add(new ColorTextInfo(str.length(), str.length() + tempStr.length(), 
						context.getResources().getColor(R.color.blue_color)));
				str.append(tempStr);
				//设置类型标识
				setTag(messageContentBean.getContent_type());
				break;
				
			default:
				break;
			}
		}
		// Without coloured pieces the plain buffer is shown directly, with no span wrapper.
		if (colorTextList!=null && !colorTextList.isEmpty()) {
			SpannableString spannableStr = new SpannableString(str);
			
			for (ColorTextInfo colorTextInfo : colorTextList) {
				spannableStr.setSpan(new ForegroundColorSpan(colorTextInfo.getColor()), colorTextInfo.getStart(), colorTextInfo.getEnd(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(spannableStr);
		}else {
			textView.setText(str);
		}
		// The bubble wraps its text and is centred horizontally, with dp margins converted using
		// the same density.
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = Util.dipTopx(16, scale);
		params.rightMargin = Util.dipTopx(16, scale);
		params.topMargin = Util.dipTopx(12, scale);
		params.bottomMargin = Util.dipTopx(8, scale);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		addView(textView,params);
	}
	
	
}
