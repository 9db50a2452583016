/*
 * Gives a ViewPager one centred ImageView page per drawable id, in the array's order. A page is
 * built when the pager asks for its position and removed from the container when the pager drops
 * it. The page view itself is the key object the pager tracks.
 */
package com.teltelio.rnd_u22.tvapp;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One ViewPager page per drawable id, in the array's order, each showing that picture.
 */
public class ViewPagerAdapter extends PagerAdapter {
    Context context;
    int[] flag;

    public ViewPagerAdapter(Context context, int[] flag) {
        this.context = context;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return flag.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The pager asks only for positions 0 to getCount()-1, so position always indexes flag.
        image.setImageResource(flag[position]);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
