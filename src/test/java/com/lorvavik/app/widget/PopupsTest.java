package com.lorvavik.app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.lorvavik.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopupsTest {

    @Test
    public void forcedUpdateDialogOffersExitInsteadOfCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView cancel = (TextView) new UpdateManagerDialog(activity, "修复若干问题", true)
                .findViewById(R.id.update_cancel);
        assertEquals("退出", cancel.getText().toString());
    }
}
