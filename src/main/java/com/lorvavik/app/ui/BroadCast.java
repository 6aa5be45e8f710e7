/*
 * Receives the app's widget-update broadcast and reads its serialized Notice extra. By the
 * notice's own action it passes the notice object, as text, to MyFrag.uploadface for the face
 * action or to SafetyFrag.updateWeather for the weather action. Any other action is ignored.
 */
package com.lorvavik.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvavik.app.bean.Notice;
import com.lorvavik.app.ui.tab.MyFrag;
import com.lorvavik.app.ui.tab.SafetyFrag;

/**
 * 接收广播
 */
public class BroadCast extends BroadcastReceiver {
    public BroadCast() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String actionName = intent.getAction();
        if ("com.lorvavik.app.action.APPWIDGET_UPDATE".equals(actionName)) {
            // Precondition: the intent carries extras holding a Notice under the key "notice", and
            // that notice has an action.
            Notice notice = (Notice) intent.getExtras().getSerializable("notice");
            if (notice.getAction().equals("com.lorvavik.app.action.ACTION_FACE")) MyFrag.uploadface(notice.getObj().toString());
            if (notice.getAction().equals("com.lorvavik.app.action.ACTION_WEATHER")) SafetyFrag.updateWeather(notice.getObj().toString());
        }
    }
}
