/*
 * Feeds the order chat list from an in-memory list of MessageBean and builds a row view for each
 * message type in getView. setData replaces the contents, addData appends and insertData prepends,
 * so older history can be placed at the top. None of these methods calls notifyDataSetChanged, so
 * the caller has to do that after changing the data for the list to redraw.
 */
package cn.com.dordevel.bargain;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.dordevel.beans.BargainOrderChatBean;
import cn.com.dordevel.beans.BargainOrderChatBean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单聊天列表
 */
public class BargainOrderChatRoomAdapter extends BaseAdapter {

    /**
     * The adapter's own list: lists passed in are copied into it element by element, while getData
     * returns this live list itself.
     */
    private List<BargainOrderChatBean.MessageBean> data = new ArrayList<BargainOrderChatBean.MessageBean>();
    private BargainOrderChatRoomActivity activity;

    /**
     * A null list leaves the adapter empty, because addData ignores null.
     */
    public BargainOrderChatRoomAdapter(BargainOrderChatRoomActivity activity, List<BargainOrderChatBean.MessageBean> data) {
        this.activity = activity;
        setData(data);
    }

    public void setData(List<BargainOrderChatBean.MessageBean> data) {
        clearData();
        addData(data);
    }

    public List<BargainOrderChatBean.MessageBean> getData() {
        return data;
    }

    /**
     * Null is ignored; an empty list adds nothing.
     */
    public void addData(List<BargainOrderChatBean.MessageBean> data) {
        if (data != null) {
            this.data.addAll(data);
        }
    }

    /**
     * Inserts at index 0 and keeps the given order; for example, inserting [a, b] before [c, d]
     * gives [a, b, c, d].
     */
    public void insertData(List<BargainOrderChatBean.MessageBean> data) {
        if (data != null) {
            this.data.addAll(0, data);
        }
    }

    public void clearData() {
        this.data.clear();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after insertData or removeItem.
        return position;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
     */
    public void removeItem(int position) {
        this.data.remove(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The prompt, draft, perfect, adjust, provide, locked and traded rows build a new view on
        // every call and ignore convertView. The origin, text, FAQ and deposit rows pass
        // convertView to a newly created holder.
        BargainOrderChatBean.MessageBean bean = data.get(position);

        // Unknown message types are shown as an empty view
        switch (bean.getType()){
            case MessageBean.TYPE_ORIGIN:
                convertView = new BargainChatOriginViewHolder(activity).getOriginView(position, convertView, parent, bean);
                break;
            case MessageBean.TYPE_TEXT:
                convertView = new BargainChatTextViewHolder(activity).getTextView(position, convertView, parent, bean);
                break;
            case MessageBean.TYPE_PROMPT:
                convertView = new BargainOrderChatRoomTextViewTwo(activity, bean);
                break;
            case MessageBean.TYPE_DRAFT:
                convertView = new BargainOrderChatRoomTextViewThree(activity, bean);
                break;
            case MessageBean.TYPE_PERFECT:
                convertView = new BargainOrderChatRoomTextViewFour(activity, bean);
                break;
            case MessageBean.TYPE_ADJUST:
                convertView = new BargainOrderChatRoomTextViewFive(activity, bean);
                break;
            case MessageBean.TYPE_PROVIDE:
                convertView = new BargainOrderChatRoomTextViewSeven(activity, bean);
                break;
            case MessageBean.TYPE_LOCKED:
                convertView = new BargainOrderChatRoomTextViewEight(activity, bean);
                break;
            case MessageBean.TYPE_TRADED:
                convertView = new BargainOrderChatRoomTextViewNine(activity, bean);
                break;
            case MessageBean.TYPE_PROBLEM:
                convertView = new BargainChatFaqViewHolder(activity).getFaqView(position, convertView, parent, bean);
                break;
            case MessageBean.TYPE_DEPOSIT:
                convertView = new BargainChatDepositViewHolder(activity).getFaqView(position, convertView, parent, bean);
                break;
            default:
                convertView = new View(parent.getContext());
                break;
        }

        return convertView;
    }

}
