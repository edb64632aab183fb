/*
 * Supplies the pages of a banner carousel: one ImageView per page, filled from the "pic_url" of
 * each object in a JSONArray, or from a single built-in image when the array is null. getCount
 * decides how many pages exist, and getView builds each page on request with the register logo set
 * as its background.
 */
package com.norvonor.firefox.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.view.rollviewpager.adapter.StaticPagerAdapter;

import org.json.JSONArray;

public class BannerPagerAdapter extends StaticPagerAdapter {

    int[] defaultImages = new int[]{
            R.mipmap.logo_register,
    };

    JSONArray picUrls;

    public BannerPagerAdapter(JSONArray picUrls) {
        this.picUrls = picUrls;
    }

    public JSONArray getPicUrls() {
        return this.picUrls;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        // The logo background sits under any image set later, so it is what shows when the JSON
        // lookup throws and no image is requested.
        view.setBackgroundDrawable(OtcApplication.getInstance().getResources().getDrawable(R.mipmap.logo_register));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if(picUrls != null){
            try {
                String url = picUrls.getJSONObject(position).getString("pic_url");
                ImageLoader.getInstance().displayImage(url, view, OtcApplication.getInstance().displayOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            view.setImageResource(defaultImages[position]);
        }
        return view;
    }

    @Override
    public int getCount() {
        // A non-null but empty array still yields one page (defaultImages.length). getView then
        // takes the non-null branch, where getJSONObject(0) throws, so that page shows only the
        // background.
        return picUrls != null && picUrls.length() > 0?picUrls.length():defaultImages.length;
    }
}
