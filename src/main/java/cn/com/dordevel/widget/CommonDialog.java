/*
 * Builds a two-button dialog from the common_dialog layout with the given title, content and
 * button labels. The constructor calls init, so every view field is assigned right after
 * construction. The getters expose those views for further changes, and hideTitle and hideRightBtn
 * collapse parts of the layout. Both buttons dispatch through the same handler class, which picks
 * the callback by view id.
 */
package cn.com.dordevel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.R;

public class CommonDialog extends Dialog{
	private ClickListenerInterface clickListenerInterface;
	
	private Context context;  
    
    /**
     * 参数依次为上下文、标题、内容、左按钮文字、右按钮文字
     */
	public CommonDialog(Context context,String title,String content,String leftBtnText,String rightBtnText){
    	super(context, R.style.commonDialog);
 	    this.context = context;
 	   	this.title = title;
 	   	this.content = content;
 	    this.leftBtnText = leftBtnText;
 	    this.rightBtnText = rightBtnText;
 	    // Runs after the text fields are assigned, because init copies them into the views.
 	    init();
 	}


	/**
     * 左右两个按钮的点击回调接口
     */
    public  interface ClickListenerInterface {
        public void doLeftBtnClick();
        public void doRightBtnClick();
    }

    private TextView title_tv;
    private LinearLayout title_layout;
    private TextView content_tv;
    private Button left_btn;
    private Button right_btn;
    private String title;
    private String content;
    private String leftBtnText;
    private String rightBtnText;

 	 @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing is set up here, because init already set the content view in the constructor.
        super.onCreate(savedInstanceState);

    }

    /**
     *初始化界面的确定和取消监听器
     */
    public void init() {
    	View layout = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
    	this.setContentView(layout);
    		
    	title_tv = (TextView) layout.findViewById(R.id.title);
    	title_tv.setText(this.title);
    	
    	content_tv = (TextView) layout.findViewById(R.id.content);
    	content_tv.setText(this.content);
    	
    	left_btn = (Button) layout.findViewById(R.id.left_btn);
    	left_btn.setText(this.leftBtnText);

    	right_btn = (Button) layout.findViewById(R.id.right_btn);
    	right_btn.setText(this.rightBtnText);
    	
    	// Each button gets its own handler instance, but both dispatch the same way, by view id.
    	left_btn.setOnClickListener(new clickListener());
    	right_btn.setOnClickListener(new clickListener());
    	title_layout = (LinearLayout) layout.findViewById(R.id.title_layout);
	}

    /**
     *
     * 点击监听
     *
     */
	private class clickListener implements View.OnClickListener {

		public clickListener(){
		}
		
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Calls straight into clickListenerInterface, so setClicklistener must be called
            // before either button can be clicked.
            switch (id) {
                case R.id.left_btn:
                    clickListenerInterface.doLeftBtnClick();
                    break;
                case R.id.right_btn:
                    clickListenerInterface.doRightBtnClick();
                    break;
                default:
                    break;
            }
        }

    };
    
	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

	public TextView getTitle(){
		return this.title_tv;
	}
	
	public TextView getContent(){
		return this.content_tv;
	}
	
	public Button getLeftBtn(){
		return this.left_btn;
	}
	
	public Button getRightBtn(){
		return this.right_btn;
	}
	public void hideTitle(){
		// GONE hides the title layout and also frees the space it took.
		this.title_layout.setVisibility(View.GONE);
	}
	public void hideRightBtn(){
		// With the right button GONE, only the left button is left to trigger a callback.
		this.right_btn.setVisibility(View.GONE);
	}
}
