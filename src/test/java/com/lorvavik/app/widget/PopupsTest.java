package com.lorvavik.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopupsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void updateDialogAppendsMessageAndHandsItsViewsToSure() {
        UpdateManagerDialog dialog = new UpdateManagerDialog(activity, "修复若干问题", true);
        final List<String> calls = new ArrayList<String>();
        dialog.setOnClickListener(new UpdateManagerDialog.OnClickListener() {
            public void sure(LinearLayout tip, LinearLayout update, TextView progress) {
                calls.add("sure " + tip.getId() + " " + update.getId() + " " + progress.getId());
            }
            public void cancel() {
                calls.add("cancel");
            }
        });
        TextView content = (TextView) dialog.findViewById(R.id.update_content);
        assertTrue(content.getText().toString().endsWith("修复若干问题"));
        TextView cancel = (TextView) dialog.findViewById(R.id.update_cancel);
        assertEquals("退出", cancel.getText().toString());
        assertEquals("取消", ((TextView) new UpdateManagerDialog(activity, "", false)
                .findViewById(R.id.update_cancel)).getText().toString());
        dialog.findViewById(R.id.update_sure).performClick();
        cancel.performClick();
        assertEquals("sure " + R.id.update_tip_layout + " " + R.id.updateing_layout + " "
                + R.id.update_progress, calls.get(0));
        assertEquals("cancel", calls.get(1));
    }

    @Test
    public void shareWindowHandsTapsOnBothItemsToItsListener() {
        final List<Integer> clicked = new ArrayList<Integer>();
        PopWinShare pop = new PopWinShare(activity, new View.OnClickListener() {
            public void onClick(View v) {
                clicked.add(v.getId());
            }
        }, 100, 100);
        pop.getContentView().findViewById(R.id.layout_fav).performClick();
        pop.getContentView().findViewById(R.id.layout_share).performClick();
        assertEquals(R.id.layout_fav, (int) clicked.get(0));
        assertEquals(R.id.layout_share, (int) clicked.get(1));
    }
}
