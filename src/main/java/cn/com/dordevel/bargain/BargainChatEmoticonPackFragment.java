/*
 * Shows one emoticon packet as swipeable pages of up to eight items with a dot indicator. The
 * packet arrives in the arguments set by newInstance. onCreate splits its item list into
 * fixed-size pages in initData, and onCreateView passes those pages to the pack adapter and links
 * the indicator to the pager.
 */
package cn.com.dordevel.bargain;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dordevel.BaseFragment;
import cn.com.dordevel.R;
import cn.com.dordevel.data.EmoticonItemData;
import cn.com.dordevel.data.EmoticonPacketData;
import cn.com.dordevel.util.ScreenExtUtils;
import cn.com.dordevel.widget.viewpageindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BargainChatEmoticonPackFragment extends BaseFragment {
    public static final String TAG = BargainChatEmoticonPackFragment.class
            .getSimpleName();

    private static final String KEY_PACKET_DATA = "packet_data";
    /**
     * Items per page; initData slices the packet's item list by this count.
     */
    private static final int PAGINAL_COUNT = 8;

    private BargainChatEmoticonPackAdapter adapter;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private EmoticonPacketData packetData;

    private List<List<EmoticonItemData>> data = new ArrayList<List<EmoticonItemData>>();

    public static BargainChatEmoticonPackFragment newInstance(
            EmoticonPacketData packetData) {
        BargainChatEmoticonPackFragment fragment = new BargainChatEmoticonPackFragment();
        // Add some arguments at here
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelable(KEY_PACKET_DATA, packetData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Depends on newInstance having been used: without the argument packetData is null, and
        // initData fails on getItemList.
        packetData = bundle.getParcelable(KEY_PACKET_DATA);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.bargain_chat_emoticon_pack_fragment_layout, container,
                false);

        adapter = new BargainChatEmoticonPackAdapter(getChildFragmentManager(),
                packetData, data);
        viewPager = (ViewPager) view
                .findViewById(R.id.emoticon_pack_viewpager);
        viewPager.setAdapter(adapter);
        indicator = (CirclePageIndicator) view
                .findViewById(R.id.emoticon_pack_indicator);
        // Dots with a 4dp radius and no stroke width.
        indicator.setRadius(ScreenExtUtils.dpToPx(getBaseContext(), 4));
        indicator.setPageColor(getResources().getColor(R.color.gray_color5));
        indicator.setFillColor(getResources().getColor(R.color.gray_color3));
        indicator.setStrokeColor(getResources().getColor(R.color.gray_color3));
        indicator.setStrokeWidth(0);
        indicator.setClickable(false);
        indicator.setViewPager(viewPager);
        return view;
    }

    /**
     * Ceiling division followed by slicing: 19 items give 19 / 8 = 2 remainder 3, so there are 3
     * pages holding 8, 8 and 3 items. An empty packet gives no pages.
     */
    private void initData() {
        List<EmoticonItemData> itemAllList = packetData.getItemList();
        int allItemCount = itemAllList.size();
        int pageCount = allItemCount / PAGINAL_COUNT;
        if (allItemCount % PAGINAL_COUNT != 0) {
            pageCount = allItemCount / PAGINAL_COUNT + 1;
        }
        for (int i = 0; i < pageCount; i++) {
            List<EmoticonItemData> itemList = new ArrayList<EmoticonItemData>();
            for (int j = 0; j < PAGINAL_COUNT; j++) {
                int index = i * PAGINAL_COUNT + j;
                // Only the last page can stop early here.
                if (index >= allItemCount) {
                    break;
                }
                EmoticonItemData itemData = itemAllList.get(index);
                itemList.add(itemData);
            }

            data.add(itemList);
        }
    }
}
