/*
 * Backs a one-group expandable list of saved cities. The single header row is a "city" entry with
 * an expand arrow. Its children are one row per name in cityList, followed by a final add-city
 * row. The list is kept by reference, so changes the owner makes to it show up once the list is
 * redrawn. Taps on each child's icon view go to onClick, which passes the tapped view to the
 * Callback; on city rows that view carries the row position as its tag. Group and child rows are
 * both inflated from the same item layout.
 */
package com.talretix.easyweather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretix.easyweather.R;

import java.util.ArrayList;

public class CityManageAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private ArrayList<String> cityList;
    private Callback callback;

    public CityManageAdapter(Context context, ArrayList<String> cityList, Callback callback) {
        inflater = LayoutInflater.from(context);
        this.cityList = cityList;
        this.callback = callback;
    }


    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child is added beyond the cities for the add-city row. With three cities, positions
        // 0-2 are cities and position 3 is the add row.
        return cityList.size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the string resource id itself, not the resolved text.
        return R.string.city;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return cityList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so after a city is removed every later child takes the id of
        // the one before it; they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused, so no icon or
        // visibility change from an earlier row carries over.
        View groupView = inflater.inflate(R.layout.city_manager_item, parent, false);
        TextView tvSetText = (TextView) groupView.findViewById(R.id.tv_set_text);
        ImageView ivSetIcon = (ImageView) groupView.findViewById(R.id.iv_set_icon);
        ImageView ivSetArrow = (ImageView) groupView.findViewById(R.id.iv_set_arrow);


        // The arrow image shows whether the single group is open.
        if (isExpanded) {
            ivSetArrow.setImageResource(R.drawable.ic_city_manage_arrow_down);
        } else {
            ivSetArrow.setImageResource(R.drawable.ic_city_manage_arrow);
        }

        ivSetIcon.setImageResource(R.drawable.ic_set_location);
        tvSetText.setText(R.string.city);

        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View childView = inflater.inflate(R.layout.city_manager_item, parent, false);
        TextView tvSetText = (TextView) childView.findViewById(R.id.tv_set_text);
        ImageView ivSetArrow = (ImageView) childView.findViewById(R.id.iv_set_arrow);

        // Every child row, including the add-city one, records its child position on the row view
        // under the tv_set_text id key.
        childView.setTag(R.id.tv_set_text, childPosition);
        tvSetText.setTextColor(0xff555555);
        // The last child is always the add-city row, because getChildrenCount adds one after the
        // cities; its icon is hidden and gets no position tag.
        if (isLastChild) {
            tvSetText.setText("添加城市");
            ivSetArrow.setVisibility(View.INVISIBLE);
        } else {
            // Only city rows tag the icon with their position, and that icon is the view handed to
            // the callback.
            ivSetArrow.setTag(childPosition);
            String childText = cityList.get(childPosition);
            tvSetText.setText(childText);
            ivSetArrow.setImageResource(R.drawable.ic_remove_city);
        }

        // The listener is attached on the add-city row as well, where the icon's tag stays unset.
        ivSetArrow.setOnClickListener(this);
        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // One listener serves all icons; it forwards the view unchanged and leaves finding the row
        // to the callback.
        callback.click(v);
    }

    /**
     * Implemented by the owner to handle icon taps; v is the tapped icon view.
     */
    public interface Callback {
        void click(View v);
    }
}
