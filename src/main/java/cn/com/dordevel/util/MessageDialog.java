/*
 * Shows short toasts by posting Messages to a Handler built in the constructor, whose
 * handleMessage picks the text from msg.what: 2 gives a fixed network-error text, 10 shows the
 * String in msg.obj, and every other code shows the default request-error text.
 */
package cn.com.dordevel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.apache.commons.lang.StringUtils;

/**
* MessageDialog.java
* 提示消息对话框
*/
public class MessageDialog
{
	private Context context;
	public static final String DEFAULTMESSAGE = "请求数据异常!";
	private Handler handler = null;
	
	/**
	* 构造函数
	*/
	public MessageDialog(Context paraContext)
	{
		super();
		initMsgHandler();
		context = paraContext;
	}
	
	void initMsgHandler(){
		// The no-argument Handler binds to the looper of the thread that constructs this object,
		// so that thread must have one; the toasts then run on it.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				 switch (msg.what)
				 {
					 case 2:
					 	Toast.makeText(context, "网络异常,请检查网络连接!", Toast.LENGTH_SHORT).show();
					 	break;
					 case 10:
					 	Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
					 	break;
					 default:
						 Toast.makeText(context, "请求数据异常!", Toast.LENGTH_SHORT).show();
						 break;
				 
				}
			}
		};
	}
	
	/**
	* 显示提示消息，消息为空时显示默认提示
	* @param pstrMessage 提示消息
	*/
	public void showDialogMessage(String pstrMessage){
		Message message = new Message();
		if(StringUtils.isNotBlank(pstrMessage)){
			message.what =10;
			message.obj = pstrMessage;
		}else{
			// 4 has no case of its own, so a blank or null message falls through to the default
			// text.
			message.what =4;
		}
		handler.sendMessage(message);
	}
	
	public void showDialogMessage(int itype){
		Message message = new Message();
		switch (itype)
		{
			case 1:
				message.what =itype;
				handler.sendMessage(message);
				break;
			case 2:
				message.what =itype;
				handler.sendMessage(message);
				break;
			default:
				message.what =itype;
				handler.sendMessage(message);
				break;
		}
	}
}
