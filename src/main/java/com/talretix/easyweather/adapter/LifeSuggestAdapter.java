/*
 * Shows the six life indices from the suggestion object of a weather JSON, in two modes chosen by
 * clicked. Tile mode has six cells, each with icon, title and brief rating. Detail mode has a
 * single row for the index at clickIndex, with its title, rating and full text. The constructor
 * parses the suggestion once with Gson into parallel arrays, and setAdapterData switches mode and
 * index for the next redraw. Tile rendering records a height that detail mode uses as its minimum,
 * so that minimum exists only after tiles have been drawn.
 */
package com.talretix.easyweather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretix.easyweather.R;
import com.talretix.easyweather.domain.SuggestionBean;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeSuggestAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * lifeIcons, lifeTitles, lifeBrf and lifeDesc are parallel six-entry arrays in one order:
     * dressing, cold, car wash, sport, ultraviolet, comfort. Tile positions and clickIndex index
     * all four.
     */
    private int[] lifeIcons = new int[]{R.drawable.ic_suggest_dress_index, R.drawable.ic_suggest_cold_index,
            R.drawable.ic_suggest_car_wash_index, R.drawable.ic_suggest_sport_index,
            R.drawable.ic_suggest_ultraviolet_index, R.drawable.ic_suggest_comfort_index};
    private String[] lifeBrf;
    private String[] lifeTitles = new String[]{"穿衣指数", "感冒指数", "洗车指数", "运动指数", "紫外线指数", "舒适指数"};
    private String[] lifeDesc;
    /**
     * true selects the single detail row, false the six tiles.
     */
    private boolean clicked;
    private int clickIndex;
    /**
     * Twice the measured height of a tile, set during tile rendering; it is 0 until then.
     */
    private int height;

    public LifeSuggestAdapter(Context context, JSONObject weatherJSON, Gson gson, boolean clicked) {
        inflater = LayoutInflater.from(context);
        this.clicked = clicked;

        try {
            JSONObject suggestion = weatherJSON.getJSONObject("suggestion");
            SuggestionBean suggestionBean = gson.fromJson(suggestion.toString(), SuggestionBean.class);

            String chuanYi = suggestionBean.getDrsg().getBrf();
            String ganMao = suggestionBean.getFlu().getBrf();
            String xiChe = suggestionBean.getCw().getBrf();
            String yunDong = suggestionBean.getSport().getBrf();
            String ziWaiXian = suggestionBean.getUv().getBrf();
            String shuShi = suggestionBean.getComf().getBrf();

            // This order must match lifeIcons and lifeTitles.
            lifeBrf = new String[]{chuanYi, ganMao, xiChe, yunDong, ziWaiXian, shuShi};

            String chuanYiDesc = suggestionBean.getDrsg().getTxt();
            String ganMaoDesc = suggestionBean.getFlu().getTxt();
            String xiCheDesc = suggestionBean.getCw().getTxt();
            String yunDongDesc = suggestionBean.getSport().getTxt();
            String ziWaiXianDesc = suggestionBean.getUv().getTxt();
            String shuShiDesc = suggestionBean.getComf().getTxt();

            lifeDesc = new String[]{chuanYiDesc, ganMaoDesc, xiCheDesc, yunDongDesc, ziWaiXianDesc, shuShiDesc};

        } catch (JSONException e) {
            // If "suggestion" is missing, lifeBrf and lifeDesc stay null and getCount shows no
            // tiles.
            e.printStackTrace();
        }

    }

    /**
     * recordIndex must be 0 to 5, since it indexes the six-entry arrays. Nothing changes on screen
     * until the adapter is redrawn, for example after notifyDataSetChanged.
     */
    public void setAdapterData(boolean clicked, int recordIndex) {
        this.clicked = clicked;
        this.clickIndex = recordIndex;
    }

    @Override
    public int getCount() {
        // One row in detail mode, otherwise all six indices; none without suggestions.
        return lifeBrf == null ? 0 : clicked ? 1 : 6;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (clicked) {
            convertView = inflater.inflate(R.layout.home_life_details, parent, false);
            RelativeLayout rlLifeDetails = (RelativeLayout) convertView.findViewById(R.id.rl_life_details);
            ImageView ivLifeIcon = (ImageView) convertView.findViewById(R.id.iv_life_icon);
            TextView tvLifeTitle = (TextView) convertView.findViewById(R.id.tv_life_title);
            TextView tvLifeDesc = (TextView) convertView.findViewById(R.id.tv_life_desc);
            // Uses the height stored by the last tile pass, so the detail row is at least two
            // tiles tall. If tiles were never drawn, the height is 0 and no minimum applies.
            rlLifeDetails.setMinimumHeight(height);

            ivLifeIcon.setImageResource(lifeIcons[clickIndex]);
            tvLifeTitle.setText(lifeTitles[clickIndex] + "-" + lifeBrf[clickIndex]);
            tvLifeDesc.setText(lifeDesc[clickIndex]);

        } else {
            convertView = inflater.inflate(R.layout.home_life_item, parent, false);
            // measure(0, 0) passes UNSPECIFIED specs, giving the tile's natural height before
            // layout; a 60-pixel tile yields a height of 120.
            convertView.measure(0, 0);
            height = convertView.getMeasuredHeight() * 2;
            ImageView ivLifeIcon = (ImageView) convertView.findViewById(R.id.iv_life_icon);
            TextView tvLifeTitle = (TextView) convertView.findViewById(R.id.tv_life_title);
            TextView tvLifeDesc = (TextView) convertView.findViewById(R.id.tv_life_desc);

            ivLifeIcon.setImageResource(lifeIcons[position]);
            tvLifeTitle.setText(lifeTitles[position]);
            tvLifeDesc.setText(lifeBrf[position]);
        }

        // Both modes tag the view with 1 under the iv_life_icon key, unlike the -1 set by the
        // forecast adapters.
        convertView.setTag(R.id.iv_life_icon, 1);
        return convertView;
    }
}
