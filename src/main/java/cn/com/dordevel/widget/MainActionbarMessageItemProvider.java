/*
 * Supplies an action bar view that holds a message icon and a message count label. It inflates
 * this layout once in the constructor, and callers change the icon and count through the getters.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.R;

public class MainActionbarMessageItemProvider extends ActionProvider {
    private ImageView messageBT;//消息图标
    private TextView message_count_TV;//消息数量
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private View rootView;

    public MainActionbarMessageItemProvider(Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Inflating here makes the views available from the getters before the action bar asks for
        // the view.
        rootView = mLayoutInflater.inflate(R.layout.main_actionbar_message_provider_view, null);
        messageBT = (ImageView) rootView.findViewById(R.id.messageBT);//消息图标
        message_count_TV = (TextView) rootView.findViewById(R.id.message_count_TV);//消息数量
    }

    @Override
    public View onCreateActionView() {
        // The same root view is returned every time.
        return rootView;
    }

    public ImageView getMessageBT() {
        return messageBT;
    }

    public TextView getMessage_count_TV() {
        return message_count_TV;
    }

    /**
     * Only replaces the reference the getter returns; the inflated layout keeps its own count
     * view.
     */
    public void setMessage_count_TV(TextView message_count_TV) {
        this.message_count_TV = message_count_TV;
    }
}
