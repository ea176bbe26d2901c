/*
 * Pager adapter for the pages of one emoticon packet: each element of data is the item list for
 * one page, and each page becomes a sub fragment that also receives the packet.
 */
package cn.com.dordevel.bargain;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.com.dordevel.data.EmoticonItemData;
import cn.com.dordevel.data.EmoticonPacketData;

import java.util.ArrayList;
import java.util.List;

public class BargainChatEmoticonPackAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = BargainChatEmoticonPackAdapter.class
            .getSimpleName();

    private List<List<EmoticonItemData>> data = new ArrayList<List<EmoticonItemData>>();

    /**
     * Passed to every page so each sub fragment can tell which packet its items come from.
     */
    private EmoticonPacketData packetData;

    public BargainChatEmoticonPackAdapter(FragmentManager fm,
                                          EmoticonPacketData packetData, List<List<EmoticonItemData>> data) {
        super(fm);
        this.packetData = packetData;
        setData(data);
    }

    public void setData(List<List<EmoticonItemData>> data) {
        clearData();
        addData(data);
    }

    public List<List<EmoticonItemData>> getData() {
        return data;
    }

    public void addData(List<List<EmoticonItemData>> data) {
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public void clearData() {
        data.clear();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Fragment getItem(int position) {
        List<EmoticonItemData> itemList = data.get(position);
        return BargainChatEmoticonSubFragment.newInstance(packetData, itemList);
    }
}
