/*
 * Shows one banner image for a car series and decides what a tap on it opens, using only values
 * read from the fragment arguments when the view is created. onCreateView copies every argument
 * into final locals so the click listener can capture them, then builds an ImageView and hands it
 * to loadImage. loadImage fills the image later through the application-wide async loader's
 * callback. A tap either opens HomeWebView with the page details, opens CarPicActivity for the
 * series, or only reports an analytics event, depending on need_login and type.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.beans.DealerInfoBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.HomeWebView;

import org.apache.commons.lang.StringUtils;

public class SeriesBannerFragment extends Fragment {
    /**
     * Used twice in each log line, so entries read "AdFragmentAdFragment|tv|onClick|...".
     */
    private static final String TAG = "AdFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() must return a Bundle here, so the creator has to call setArguments before
        // the view is built; missing keys fall back to null or to the defaults given below.
        final String src = getArguments().getString("src");
        final String url = getArguments().getString("url");
        final String title = getArguments().getString("title");
        final String content = getArguments().getString("content");
        // Defaults: need_login false, share_flg true, action 1, type 1, so a bundle holding only
        // src and url acts as a type-1 banner that can be shared.
        final boolean need_login = getArguments().getBoolean("need_login",
                false);
        final boolean share_flg = getArguments().getBoolean("share_flg", true);
        // Cast from Serializable; a null or absent "dealer" is allowed and simply isn't forwarded
        // to the web view.
        final DealerInfoBean dealer = (DealerInfoBean) getArguments()
                .getSerializable("dealer");

        final int action = getArguments().getInt("action", 1);
        final int type = getArguments().getInt("type", 1);
        final String car_series = getArguments().getString("car_series");
        final String series_id = getArguments().getString("series_id");
        // The ImageView is created in code and is the whole fragment view; it gets no visibility
        // call here, and the load callback sets it VISIBLE once a drawable arrives.
        ImageView iv = new ImageView(getActivity());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FileUtil.saveLog(TAG + TAG + "|tv|onClick|src:" + src);
                FileUtil.saveLog(TAG + TAG + "|tv|onClick|url:" + url);
                // The login branch ignores type entirely: it always targets HomeWebView, and only
                // when Util.checkAnony returns true and url is not blank, so an empty url makes
                // the tap do nothing.
                if (need_login) {
                    if (Util.checkAnony(getActivity(), null)
                            && StringUtils.isNotBlank(url)) {
                        // The same seven extras are built in both web-view branches; a change to
                        // one should be made to the other.
                        Intent it = new Intent(getActivity(), HomeWebView.class);
                        it.putExtra("url", url);
                        it.putExtra("img_url", src);
                        it.putExtra("title", title);
                        it.putExtra("content", content);
                        it.putExtra("share_flg", share_flg);
                        it.putExtra("action", action);
                        if (dealer != null) {
                            it.putExtra("dealer", dealer);
                        }
                        startActivity(it);
                    }
                } else {
                    ((GlobalVariable) getActivity().getApplication())
                            .umengEvent(getActivity(), "FINDER_BANNER");
                    // Type 1 opens the web page only when url has non-whitespace text; type 2
                    // ignores url and opens the series picture screen with car_series and
                    // series_id, which may be null.
                    if (type == 1) {
                        if (StringUtils.isNotBlank(url)) {
                            ((GlobalVariable) getActivity()
                                    .getApplicationContext()).umengEvent(
                                    getActivity(), "CAR_RECOMMAND_BENEFIT");
                            Intent it = new Intent(getActivity(),
                                    HomeWebView.class);
                            it.putExtra("url", url);
                            it.putExtra("img_url", src);
                            it.putExtra("title", title);
                            it.putExtra("content", content);
                            it.putExtra("share_flg", share_flg);
                            it.putExtra("action", action);
                            if (dealer != null) {
                                it.putExtra("dealer", dealer);
                            }
                            startActivity(it);
                        }
                    } else if (type == 2) {
                        ((GlobalVariable) getActivity().getApplicationContext())
                                .umengEvent(getActivity(), "ACTIVITY_PIC_CLICK");
                        Intent car_ImgsIntent = new Intent(getActivity(),
                                CarPicActivity.class);
                        car_ImgsIntent.putExtra("car_series", car_series);
                        car_ImgsIntent.putExtra("series_id", series_id);
                        startActivity(car_ImgsIntent);
                    }

                }

            }
        });

        // The src argument is the image address; the load runs after the listener is set, so taps
        // work even before the image appears.
        loadImage(getActivity(), src, iv);
        return iv;
    }

    /**
     * The context is cast to Activity to reach the Application, so this needs the fragment
     * attached to an Activity. The fragment's class name is passed as the loader's second argument
     * alongside the url.
     */
    private void loadImage(Context context, String url, final ImageView img) {
        ((GlobalVariable) ((Activity) context).getApplication())
                .getAsyncImageLoader().loadDrawable(url, this.getClass().getName(),
                new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable) {
                        // Runs when the loader delivers a drawable: the view is made visible and
                        // shows it, without checking whether the fragment is still attached.
                        img.setVisibility(View.VISIBLE);
                        img.setImageDrawable(imageDrawable);
                    }
                });
    }
}
