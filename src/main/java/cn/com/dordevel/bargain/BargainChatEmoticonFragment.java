/*
 * Hosts the emoticon panel: a pager of packets plus a strip of packet logos that works as a tab
 * bar. onCreate runs initData, which puts the bundled default packet first. It then adds each
 * server packet whose logo is in the disk cache, creating one logo view per packet in step, so a
 * logo's index in the strip equals its page index. onCreateView passes the packet list to the
 * pager adapter and moves the logo views into the strip. Tapping a logo moves the pager to that
 * logo's page, and each page change repaints the strip highlight.
 */
package cn.com.dordevel.bargain;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.dordevel.BaseFragment;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.data.EmoticonData;
import cn.com.dordevel.data.EmoticonItemData;
import cn.com.dordevel.data.EmoticonPacketData;
import cn.com.dordevel.util.DiskLruCacheHelper;
import cn.com.dordevel.util.ScreenExtUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BargainChatEmoticonFragment extends BaseFragment implements
        View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String TAG = BargainChatEmoticonFragment.class
            .getSimpleName();

    public static final String DEFAULT_PACKET_NAME = "default_emoticon_packet";
    public static final String DEFAULT_LOGO_NAME = "_logo.png";
    public static final String DEFAULT_SUFFIX = ".png";
    /**
     * Each logo gets the screen width divided by this count.
     */
    private static final int DEFAULT_ITEM_VISIBLE_COUNT = 6;
    private BargainChatEmoticonAdapter adapter;
    private ViewPager viewPager;
    private LinearLayout indicator;
    /**
     * Built once in onCreate and kept when the fragment's view is recreated, so the logo views are
     * reattached instead of rebuilt.
     */
    private List<View> itemViewList = new ArrayList<View>();

    /**
     * Page data for the adapter; element i belongs with logo view i in itemViewList.
     */
    private List<EmoticonPacketData> data = new ArrayList<EmoticonPacketData>();

    public static BargainChatEmoticonFragment newInstance() {
        BargainChatEmoticonFragment fragment = new BargainChatEmoticonFragment();
        // Add some arguments at here
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Runs before onCreateView, so both lists are ready when the adapter and the strip are
        // built.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.bargain_chat_emoticon_fragment_layout, container, false);

        adapter = new BargainChatEmoticonAdapter(getChildFragmentManager(),
                data);
        viewPager = (ViewPager) view.findViewById(R.id.emoticon_viewpager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        indicator = (LinearLayout) view.findViewById(R.id.emoticon_indicator);
        for (View itemView : itemViewList) {
            // After the view is recreated, the logos are still attached to the old strip; removing
            // them first avoids the exception addView throws for a view that already has a parent.
            if (itemView.getParent() != null) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            indicator.addView(itemView);
        }
        // The pager opens on page 0, the default packet. Its logo is always added first, so index
        // 0 exists here.
        changeItemHighLight(0);

        return view;
    }

    private DiskLruCacheHelper getEmoticonCacheHelper() {
        BargainOrderChatRoomActivity activity = (BargainOrderChatRoomActivity) getBaseActivity();
        return activity.getEmoticonCacheHelper();
    }

    /**
     * Makes one strip logo with a fixed width, the full strip height and 2dp vertical padding. The
     * page index is stored as an Integer tag, which onClick reads back.
     */
    private View buildItemView(Bitmap bitmap, int width, int index) {
        int height = ScreenExtUtils.dpToPxInt(getBaseContext(), 2f);
        ImageView imageView = new ImageView(getBaseContext());
        imageView.setPadding(0, height, 0, height);
        imageView.setImageBitmap(bitmap);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(this);
        imageView.setTag(index);

        return imageView;
    }

    /**
     * Clears every logo's background before the new one is highlighted, because the previously
     * selected page is not tracked.
     */
    private void resetItemColor() {
        int count = indicator.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = indicator.getChildAt(i);
            view.setBackgroundColor(getBaseContext().getResources().getColor(
                    R.color.transparent));
        }
    }

    private void changeItemHighLight(int position) {
        View view = indicator.getChildAt(position);
        view.setBackgroundColor(getBaseContext().getResources().getColor(
                R.color.gray_color4));
    }

    /**
     * Lists the bundled packet folder in assets, skips the logo file and strips the suffix to get
     * item ids; for example, smile.png gives the id smile. If listing throws an IOException, the
     * error is logged and an empty list is returned.
     */
    private List<EmoticonItemData> getDefaultItemList() {
        List<EmoticonItemData> itemList = new ArrayList<EmoticonItemData>();
        try {
            AssetManager assetManager = getBaseContext().getResources()
                    .getAssets();
            String[] fileNames = assetManager.list(DEFAULT_PACKET_NAME);
            for (String fileName : fileNames) {
                if (!DEFAULT_LOGO_NAME.equals(fileName)) {
                    String itemId = fileName.replace(DEFAULT_SUFFIX, "");
                    EmoticonItemData itemData = new EmoticonItemData();
                    itemData.setId(itemId);
                    itemList.add(itemData);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return itemList;
    }

    private EmoticonPacketData getDefaultPacketData() {
        EmoticonPacketData packetData = new EmoticonPacketData();
        packetData.setId(DEFAULT_PACKET_NAME);
        packetData.setItemList(getDefaultItemList());

        return packetData;
    }

    /**
     * Returns null if the asset cannot be opened; the logo view is still built, just without an
     * image.
     */
    private Bitmap getDefaultPacketLogo() {
        Bitmap logoBitmap = null;
        try {
            String logoPath = DEFAULT_PACKET_NAME + File.separator
                    + DEFAULT_LOGO_NAME;
            InputStream inputStream = getBaseContext().getResources()
                    .getAssets().open(logoPath);
            logoBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return logoBitmap;
    }

    private void initData() {
        int width = ScreenExtUtils.getScreenWidthPx(getBaseActivity());
        // Example: a screen 1080 px wide gives 1080 / 6 = 180 px per logo; integer division drops
        // any remainder.
        int itemWidth = width / DEFAULT_ITEM_VISIBLE_COUNT;
        GlobalVariable globalVariable = (GlobalVariable) getBaseContext()
                .getApplicationContext();
        EmoticonData emoticonData = globalVariable.getEmoticonData();
        List<EmoticonPacketData> packetList = emoticonData.getPacketList();
        Bitmap logoBitmap = getDefaultPacketLogo();
        // Each item's tag is the page position of its packet
        int index = 0;
        View view = buildItemView(logoBitmap, itemWidth, index++);
        itemViewList.add(view);
        data.add(getDefaultPacketData());
        // A packet without a cached logo is left out of both the strip and the pager, so the two
        // lists stay aligned.
        if (packetList != null && !packetList.isEmpty()) {
            DiskLruCacheHelper emoticonCacheHelper = getEmoticonCacheHelper();
            for (EmoticonPacketData packetData : packetList) {
                String packetId = packetData.getId();
                if (emoticonCacheHelper.hasCache(packetId)) {
                    Bitmap bitmap = emoticonCacheHelper.loadBitmap(packetId);
                    View itemView = buildItemView(bitmap, itemWidth, index++);
                    itemViewList.add(itemView);
                    data.add(packetData);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the page index set by buildItemView; the pager field is only assigned in
        // onCreateView.
        int position = (Integer) v.getTag();
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs for swipes and also for logo taps, because onClick goes through setCurrentItem.
        resetItemColor();
        changeItemHighLight(position);
    }
}
