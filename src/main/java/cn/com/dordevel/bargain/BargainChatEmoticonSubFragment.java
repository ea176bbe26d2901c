/*
 * Shows one page of an emoticon packet as a grid. newInstance packs the packet and its items into
 * the fragment arguments, and onCreate reads them back. onCreateView hands them to
 * BargainChatEmoticonSubAdapter along with this fragment, through which the adapter can reach the
 * host's emoticon disk cache. Taps go back to the hosting BargainOrderChatRoomActivity as the item
 * id.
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
import cn.com.dordevel.R;
import cn.com.dordevel.data.EmoticonItemData;
import cn.com.dordevel.data.EmoticonPacketData;
import cn.com.dordevel.util.DiskLruCacheHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a packet: a grid of up to eight emoticons. A tap sends the emoticon through the host
 * chat room.
 */
public class BargainChatEmoticonSubFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
    public static final String TAG = BargainChatEmoticonSubFragment.class
            .getSimpleName();

    private static final String KEY_PACKET_DATA = "packet_data";
    private static final String KEY_ITEM_LIST = "item_list";

    private BargainChatEmoticonSubAdapter adapter;
    private GridView gridView;
    private EmoticonPacketData packetData;
    private List<EmoticonItemData> data;

    /**
     * itemList must not be null, because copying it into an ArrayList would throw.
     */
    public static BargainChatEmoticonSubFragment newInstance(
            EmoticonPacketData packetData, List<EmoticonItemData> itemList) {
        BargainChatEmoticonSubFragment fragment = new BargainChatEmoticonSubFragment();
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelable(KEY_PACKET_DATA, packetData);
        // Copied into an ArrayList because Bundle.putParcelableArrayList accepts only that type.
        bundle.putParcelableArrayList(KEY_ITEM_LIST,
                new ArrayList<EmoticonItemData>(itemList));
        // The framework keeps fragment arguments, so a recreated fragment shows the same page.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The fragment must be created through newInstance; otherwise getArguments() returns null
        // here.
        packetData = bundle.getParcelable(KEY_PACKET_DATA);
        data = bundle.getParcelableArrayList(KEY_ITEM_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.bargain_chat_emoticon_sub_fragment_layout, container,
                false);

        adapter = new BargainChatEmoticonSubAdapter(this, packetData, data);
        gridView = (GridView) view.findViewById(R.id.emoticon_sub_gridview);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
        return view;
    }

    /**
     * The disk cache of downloaded packets, kept by the host chat room.
     */
    public DiskLruCacheHelper getEmoticonCacheHelper() {
        // Unlike onItemClick, this cast is unchecked, so the method works only while the host is
        // the chat room activity.
        BargainOrderChatRoomActivity activity = (BargainOrderChatRoomActivity) getBaseActivity();
        return activity.getEmoticonCacheHelper();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        EmoticonItemData itemData = (EmoticonItemData) adapter.getItem(position);
        Activity activity = getBaseActivity();
        // Taps on a page hosted by any other activity are ignored.
        if (activity instanceof BargainOrderChatRoomActivity) {
            ((BargainOrderChatRoomActivity) activity).onEmoticonItemClick(itemData.getId());
        }
    }
}
