package com.talretix.easyweather.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talretix.easyweather.fragment.ContentFragment;

import java.util.ArrayList;

/**
 * One page per saved city. The two lists are the activity's own and are refilled in place, so
 * pages are keyed by city id and every page is rebuilt after notifyDataSetChanged.
 */
public class ContentFragmentAdapter extends FragmentPagerAdapter {
    private final ArrayList<ContentFragment> contentFragments;
    private final ArrayList<String> cityIds;

    /**
     * The lists are stored as given, not copied, so the caller's later refills show up here.
     */
    public ContentFragmentAdapter(FragmentManager fm, ArrayList<ContentFragment> contentFragments, ArrayList<String> cityIds) {
        super(fm);
        this.contentFragments = contentFragments;
        this.cityIds = cityIds;
    }

    @Override
    public Fragment getItem(int position) {
        return contentFragments.get(position);
    }

    @Override
    public int getCount() {
        return contentFragments.size();
    }

    @Override
    public long getItemId(int position) {
        // City ids must be numeric strings, or parseLong throws; the id keys each page's fragment,
        // so a page stays with its city when the order changes.
        return Long.parseLong(cityIds.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is treated as gone, because the lists change in place and old positions
        // cannot be trusted.
        return POSITION_NONE;
    }
}
