/*
 * Fills a 20-cell color picker of round swatches from colorArray, reading the saved choice from
 * App.SP under ColorIndex on every getView. Cells 0 to 18 show colorArray at their own index, and
 * the one matching the saved index shows the selected mark. Cell 19 instead repeats the currently
 * saved color, with a colorize icon always shown. With ColorIndex 3, cell 3 shows the mark and
 * cell 19 is painted colorArray[3].
 */
package com.talretix.easyweather.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talretix.easyweather.R;
import com.talretix.easyweather.application.App;

public class HomeSetColorAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final String[] colorArray;
    private int selectedId;
    private int color;

    public HomeSetColorAdapter(Context context, String[] colorArray) {
        inflater = LayoutInflater.from(context);
        this.colorArray = colorArray;
    }


    @Override
    public int getCount() {
        return 20;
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
        // Read per cell so a newly saved choice shows on the next redraw; 0 is used when nothing
        // is saved.
        selectedId = App.SP.getInt("ColorIndex", 0);

        convertView = inflater.inflate(R.layout.home_select_color_item, parent, false);
        ImageView ivColorImage = (ImageView) convertView.findViewById(R.id.iv_color_image);
        ImageView ivColorSelected = (ImageView) convertView.findViewById(R.id.iv_color_selected);

        GradientDrawable gradientDrawable = new GradientDrawable();

        if (position == 19) {
            gradientDrawable.setColor(Color.parseColor(colorArray[selectedId]));
            ivColorSelected.setImageResource(R.drawable.ic_colorize);
            ivColorSelected.setVisibility(View.VISIBLE);
            ivColorImage.setBackgroundDrawable(gradientDrawable);
        } else {
            // Entries must be strings that Color.parseColor accepts, such as #RRGGBB; otherwise it
            // throws IllegalArgumentException.
            color = Color.parseColor(colorArray[position]);
            gradientDrawable.setColor(color);
        }

        // The oval shape makes the swatch a circle in either branch.
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setCornerRadius(150.0F);

        if (position == selectedId) {
            ivColorSelected.setVisibility(View.VISIBLE);
        }

        ivColorImage.setBackgroundDrawable(gradientDrawable);

        return convertView;
    }
}
