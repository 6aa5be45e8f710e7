package com.lorvavik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.lorvavik.app.PortalTestCase;
import com.lorvavik.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's start, its two tabs, the offline toast and the double back to exit. */
public class AppStartTest extends PortalTestCase {

    @Test
    public void startLoadsTheNewsSwitchesTabsAndTwoBacksExit() throws Exception {
        MainActivity main = launchMain();
        View root = main.getWindow().getDecorView();
        waitForText(root, "热点新闻1");
        assertNull(findText(root, "我的收藏"));

        main.findViewById(R.id.tab_my).performClick();
        waitForText(root, "我的收藏");
        assertNull(findText(root, "热点新闻1"));
        main.findViewById(R.id.tab_news).performClick();
        waitForText(root, "热点新闻1");

        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void startOfflineSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        launchMain();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_not_connected),
                ShadowToast.getTextOfLatestToast());
    }
}
