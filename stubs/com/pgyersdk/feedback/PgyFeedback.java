// Stand-in for the Pgyer feedback service (an outside service, not had here): shows a plain
// feedback dialog in the colours PgyerDialog was given; nothing is sent.
package com.pgyersdk.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.pgyersdk.views.PgyerDialog;

public class PgyFeedback {
    private static final PgyFeedback INSTANCE = new PgyFeedback();

    public static PgyFeedback getInstance() {
        return INSTANCE;
    }

    public void showDialog(Activity activity) {
        TextView title = new TextView(activity);
        title.setText("意见反馈");
        title.setPadding(32, 24, 32, 24);
        title.setTextSize(18);
        title.setBackgroundColor(Color.parseColor(PgyerDialog.getDialogTitleBackgroundColor()));
        title.setTextColor(Color.parseColor(PgyerDialog.getDialogTitleTextColor()));
        EditText input = new EditText(activity);
        input.setHint("请输入反馈内容");
        new AlertDialog.Builder(activity)
                .setCustomTitle(title)
                .setView(input)
                .setPositiveButton("发送", null)
                .setNegativeButton("取消", null)
                .show();
    }
}
