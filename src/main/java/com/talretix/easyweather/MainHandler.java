/*
 * Maps message codes from the delayed drawer threads to actions on the main looper: starting one
 * of three screens, or showing a color grid whose pick is saved through App.EDIT.
 */
package com.talretix.easyweather;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talretix.easyweather.adapter.HomeSetColorAdapter;
import com.talretix.easyweather.application.App;

/**
 * 主界面的Handler：抽屉关闭后由各线程发来消息，在主线程打开对应界面
 */
public class MainHandler extends Handler {
	public static final int SET_CITY = 1;
	public static final int CHANGE_COLOR = 2;
	public static final int SET_OTHER = 3;
	public static final int HELP = 4;

	private final MainActivity activity;

	public MainHandler(MainActivity activity) {
		// Bound to the main looper, so messages sent from the sleeping threads are handled on the
		// UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SET_CITY:
			// Request codes 2 and 3 let the activity tell the two settings results apart.
			activity.startActivityForResult(new Intent(activity, SetCityActivity.class), 2);
			break;
		case CHANGE_COLOR:
			showColorDialog();
			break;
		case SET_OTHER:
			activity.startActivityForResult(new Intent(activity, OtherSettingActivity.class), 3);
			break;
		case HELP:
			activity.startActivity(new Intent(activity, HelpActivity.class));
			break;
		}
		// Runs after every message, including the color dialog case and any unknown code.
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	// 颜色选择使用主程序的颜色对话框布局与颜色表
	private void showColorDialog() {
		// The grid cell position indexes this array, so the saved color string and the saved index
		// stay paired.
		final String[] colors = activity.getResources().getStringArray(R.array.color);
		View view = activity.getLayoutInflater().inflate(R.layout.home_select_color, null);
		GridView grid = (GridView) view.findViewById(R.id.gv_select_color);
		grid.setAdapter(new HomeSetColorAdapter(activity, colors));
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).show();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				App.EDIT.putString("color", colors[position]);
				App.EDIT.putInt("ColorIndex", position);
				App.EDIT.commit();
				dialog.dismiss();
			}
		});
	}
}
