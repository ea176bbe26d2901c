/*
 * Shows a grid of extra chat actions: red packet, FAQ, cancel bargaining and contact service. An
 * int array of ITEM_ ids decides which appear and in what order. newInstance stores that array in
 * the fragment arguments. onCreate reads it back, builds the four MoreItemData entries and maps
 * the array to the list the grid shows; configAdapterData can remap it later. A grid click looks
 * up the clicked entry's own id and forwards to a matching method on BargainOrderChatRoomActivity.
 * Nothing happens when the fragment sits in another activity.
 */
package cn.com.dordevel.bargain;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.dordevel.BaseFragment;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.data.MoreItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 砍价聊天室更多功能显示
 */
public class BargainChatMoreFragment//{{{
        extends BaseFragment
        implements AdapterView.OnItemClickListener//{{{ 
{
    ////////////////////////////////////////////////////////////////////////////
    //常量定义///////////////////////////////////////////////////////////////////
    
    public static final String TAG = BargainChatMoreFragment.class.getSimpleName();

    /**
     * Item ids. Callers list these in the visible-items array, and each MoreItemData carries one
     * so that clicks can be told apart whatever their grid position.
     */
    public static final int ITEM_PACKET = 0;
    public static final int ITEM_FAQ = 1;
    public static final int ITEM_CANCEL = 2;
    public static final int ITEM_CALL = 3;

    // 坑项参数
    private static final String KEY_VISIBLE_ITEMS = "visible_items";

    ////////////////////////////////////////////////////////////////////////////
    //成员属性定义///////////////////////////////////////////////////////////////

    // 可视数据
    private int[] visibleItems;

    private GridView gridView;
    private BargainChatMoreAdapter adapter;
    /**
     * The entries in grid order, built in onCreate and handed to the adapter in onCreateView.
     */
    private List<MoreItemData> data;

    // 可能用到的数据实体对象
    private MoreItemData packetItemInfo;
    private MoreItemData faqItemInfo;
    private MoreItemData cancelItemInfo;
    private MoreItemData callItemInfo;
    
    ////////////////////////////////////////////////////////////////////////////
    //构造函数定义///////////////////////////////////////////////////////////////

    public static BargainChatMoreFragment newInstance(int[] visibleItems) {//{{{
        BargainChatMoreFragment fragment = new BargainChatMoreFragment();
        
        // A freshly constructed fragment has no arguments yet, so this normally creates a new
        // Bundle.
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        
        // Kept in the arguments so onCreate can read the array back, including when the system
        // recreates the fragment.
        arguments.putIntArray(KEY_VISIBLE_ITEMS, visibleItems);
        fragment.setArguments(arguments);
        
        return fragment;
    }//}}}
    
    ////////////////////////////////////////////////////////////////////////////
    //生命周期///////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {//{{{
        super.onCreate(savedInstanceState);
        
        // 可视项目列表
        visibleItems = getArguments().getIntArray(KEY_VISIBLE_ITEMS);
        
        // 实体对象初始化
        packetItemInfo = new MoreItemData();
        // All four entries are built before getData runs at the end of onCreate. getData adds
        // these fields, so if it ran earlier it would add nulls.
        packetItemInfo.setId(ITEM_PACKET);
        packetItemInfo.setTitle("红包");
        packetItemInfo.setResId(R.drawable.bargain_chat_packet);
        
        faqItemInfo = new MoreItemData();
        faqItemInfo.setId(ITEM_FAQ);
        faqItemInfo.setTitle("常见问题");
        faqItemInfo.setResId(R.drawable.bargain_chat_faq);

        cancelItemInfo = new MoreItemData();
        cancelItemInfo.setId(ITEM_CANCEL);
        cancelItemInfo.setTitle("取消砍价");
        cancelItemInfo.setResId(R.drawable.bargain_chat_cancel);

        callItemInfo = new MoreItemData();
        callItemInfo.setId(ITEM_CALL);
        callItemInfo.setTitle("联系客服");
        callItemInfo.setResId(R.drawable.bargain_chat_call);

        // 获得可视数据        
        data = getData(visibleItems);
    }//}}}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,//{{{
            Bundle savedInstanceState) {
        View view = null;
        // The adapter is created in this method, so configAdapterData can only be called once the
        // view exists.
        view = inflater.inflate(R.layout.bargain_chat_more_fragment_layout, container, false);
        
        // 适配器初始化
        adapter = new BargainChatMoreAdapter(getBaseContext(), data);
        // 控件初始化
        gridView = (GridView)view.findViewById(R.id.chat_room_more_gridview);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
        
        return view;
    }//}}}

    ////////////////////////////////////////////////////////////////////////////
    //公共函数定义///////////////////////////////////////////////////////////////
    
    // 根据页面控件数量而进行列表初始化
    public void configAdapterData(int[] visibleItems) {//{{{
        // 设置item数量
        List<MoreItemData> data = getData(visibleItems);
        // Replaces only the adapter's data; the fragment's own data field keeps the list built in
        // onCreate.
        adapter.setData(data);
    }//}}}

    ////////////////////////////////////////////////////////////////////////////
    //私有函数定义///////////////////////////////////////////////////////////////
    
    // 获取数据
    private List<MoreItemData> getData(int[] visibleItems) {//{{{
        // Follows the array's order and keeps duplicates, and ids outside the four constants are
        // skipped. For example {ITEM_CALL, ITEM_FAQ, 9} gives [callItemInfo, faqItemInfo].
        List<MoreItemData> data = new ArrayList<>();
        // 根据visibleItems集合，来判断要渲染的数据
        for (int visibleItem : visibleItems) {
            switch (visibleItem) {//{{{
            case ITEM_PACKET:
                data.add(packetItemInfo);
                break;
            case ITEM_FAQ:
                data.add(faqItemInfo);
                break;
            case ITEM_CANCEL:
                data.add(cancelItemInfo);
                break;
            case ITEM_CALL:
                data.add(callItemInfo);
                break;
            default:
                break;
            }//}}}
        }
        return data;
    }//}}}
    
    // 红包点击事件
    private void onPacketItemClick() {//{{{
        // Each handler acts only when the host is BargainOrderChatRoomActivity; in any other
        // activity the click does nothing.
        Activity activity = getBaseActivity();
        if (activity instanceof BargainOrderChatRoomActivity) {
            // 友盟统计红包点击
            ((GlobalVariable)activity.getApplication()).umengEvent(activity, "RED_CLICK");
            
            // 发送红包信息
            BargainOrderChatRoomActivity chatActivity = (BargainOrderChatRoomActivity)activity;
            chatActivity.sendMessageClickSendPacket();
        }
    }//}}}
    
    private void onFaqItemClick() {//{{{
        Activity activity = getBaseActivity();
        if (activity instanceof BargainOrderChatRoomActivity) {
            // 发送常见问题信息
            BargainOrderChatRoomActivity chatActivity = (BargainOrderChatRoomActivity)activity;
            chatActivity.sendMessageClickFaq();
        }
    }//}}}
    
    // 取消砍价点击事件
    private void onCancelItemClick() {//{{{        
        Activity activity = getBaseActivity();
        if (activity instanceof BargainOrderChatRoomActivity) {
            // 发送取消砍价新消息
            BargainOrderChatRoomActivity chatActivity = (BargainOrderChatRoomActivity)activity;
            chatActivity.sendMessageClickCancel();
        }
    }//}}}
    
    // 联系客服点击事件
    private void onCallItemClick() {//{{{
        Activity activity = getBaseActivity();
        if (activity instanceof BargainOrderChatRoomActivity) {
            // 发送联系客服消息
            BargainOrderChatRoomActivity chatActivity = (BargainOrderChatRoomActivity)activity;
            chatActivity.sendMessageClickCall();
        }
    }//}}}

    ////////////////////////////////////////////////////////////////////////////
    //覆盖函数定义///////////////////////////////////////////////////////////////
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,//{{{
            long id) {
        // The row id is used as the index into the adapter.
        if (id >= 0) {
            // 获取点击选项
            MoreItemData itemInfo = (MoreItemData)adapter.getItem((int)id);
            
            // 根据id判断点击选项是哪个
            switch (itemInfo.getId()) {//{{{
            // The switch uses the entry's own id set in onCreate, not the grid position. With
            // visible items {ITEM_CALL}, row 0 holds callItemInfo, whose id 3 leads to
            // onCallItemClick.
            case ITEM_PACKET:
                onPacketItemClick();
                break;
            case ITEM_FAQ:
                onFaqItemClick();
                break;
            case ITEM_CANCEL:
                onCancelItemClick();
                break;
            case ITEM_CALL:
                onCallItemClick();
                break;
            default:
                break;
            }//}}}
        }
    }//}}}
}//}}}
