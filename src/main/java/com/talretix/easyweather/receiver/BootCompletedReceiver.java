/*
 * When a boot broadcast arrives, starts CoreService only if the AllowBackground preference is true
 * (the default) and CommonUtils.checkRun returns false.
 */
package com.talretix.easyweather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talretix.easyweather.application.App;
import com.talretix.easyweather.service.CoreService;
import com.talretix.easyweather.utils.CommonUtils;

/**
 * 类描述:开机启动广播
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean allowBackground = App.SP.getBoolean("AllowBackground", true);
        boolean run = CommonUtils.checkRun();
        if (allowBackground && !run) {
            context.startService(new Intent(context, CoreService.class));
        }
    }
}
