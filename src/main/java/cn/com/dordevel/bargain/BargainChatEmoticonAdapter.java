/*
 * Pager adapter that makes one page per emoticon packet; each page is a packet fragment built from
 * the packet at that position.
 */
package cn.com.dordevel.bargain;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.com.dordevel.data.EmoticonPacketData;

import java.util.ArrayList;
import java.util.List;

public class BargainChatEmoticonAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = BargainChatEmoticonAdapter.class
            .getSimpleName();

    private List<EmoticonPacketData> data = new ArrayList<EmoticonPacketData>();

    public BargainChatEmoticonAdapter(FragmentManager fm,
                                      List<EmoticonPacketData> data) {
        super(fm);
        setData(data);
    }

    /**
     * Replaces the contents of the adapter's own list rather than keeping the caller's list; a
     * null argument leaves it empty.
     */
    public void setData(List<EmoticonPacketData> data) {
        clearData();
        addData(data);
    }

    public List<EmoticonPacketData> getData() {
        return data;
    }

    public void addData(List<EmoticonPacketData> data) {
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
        EmoticonPacketData packetData = data.get(position);
        return BargainChatEmoticonPackFragment.newInstance(packetData);
    }
}
