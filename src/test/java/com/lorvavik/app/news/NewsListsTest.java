/*
 * Runs one flow for each of the six columns, 0 to 5 on screen; the server numbers the same column
 * pos + 1. Each run starts the app with the server stopped to see the load failure, then restarts
 * the server on the same port and retries. It then takes the column's list through a first page, a
 * pull refresh, paging by scroll, footer click and item click, opening the last row, and a refresh
 * cut off by closing the app. serverUp fills the column to 65 news, so the pages come out as 20,
 * 20, 20 and 5. The static helpers simulate touch mode, scrolling and pulling, and read the list's
 * rows and footer.
 */
package com.lorvavik.app.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lorvavik.app.PortalTestCase;
import com.lorvavik.app.R;
import com.lorvavik.app.model.NewsModle;
import com.lorvavik.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Callable;

import portal.PortalServer;

/** The list of each of the six columns, from the start of the app. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NewsListsTest extends PortalTestCase {
    private final int pos;

    public NewsListsTest(int pos) {
        this.pos = pos;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "column {0}")
    public static Collection<Object[]> columns() {
        return Arrays.asList(new Object[][] {{0}, {1}, {2}, {3}, {4}, {5}});
    }

    @Test
    public void listLoadsRefreshesPagesAndOpensARow() throws Exception {
        // The port is kept so serverUp restarts the server at the address the app already uses.
        int port = server.port();
        server.stop();
        touchMode();
        MainActivity main = launchMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.category_strip)).getChildAt(0)).getChildAt(pos).performClick();
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pos).getView();
        waitForText(page, "加载失败");
        serverUp(port);
        page.findViewById(R.id.progress_container).performClick();
        final ListView lv = (ListView) page.findViewById(R.id.news_common);
        waitFor(hasRows(lv, 20));
        // Two header rows come before the news, so adapter position 2 is the column's first item.
        assertEquals(server.news(pos + 1).get(0).title, ((NewsModle) lv.getItemAtPosition(2)).getTitle());

        // The stored refresh time is kept per column under the key refresh.<column>. After the
        // pull, the list header shows it, and the row count stays at 20.
        app().getSharedPreferences("app_config", 0).edit().putString("refresh." + (pos + 1), "2020-01-01 08:00").commit();
        pull(lv);
        waitForText(lv.getAdapter().getView(0, null, lv), "最后更新：2020-01-01 08:00");
        assertEquals(20, rows(lv));

        // A second stop at the end while the page loads asks for nothing more.
        scrollEnd(lv);
        scrollEnd(lv);
        waitFor(hasRows(lv, 40));
        // With the server down, a footer click fails. The wait ends when the footer no longer
        // shows its loading text.
        server.stop();
        footer(lv).findViewById(R.id.click_more_data).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return findText(footer(lv), "正在加载") == null;
            }
        });
        serverUp(port);
        // Clicking the footer as a list item also loads the next page.
        lv.performItemClick(footer(lv), lv.getCount() - 1, 0);
        waitFor(hasRows(lv, 60));
        footer(lv).findViewById(R.id.click_more_data).performClick();
        waitFor(hasRows(lv, 65));
        waitForText(footer(lv), "没有更多了");

        // The count includes headers and the footer, so count - 2 is the last news row. Its child
        // index is found by subtracting the first visible position.
        int last = lv.getCount() - 2;
        scrollEnd(lv);
        lv.performItemClick(lv.getChildAt(last - lv.getFirstVisiblePosition()), last, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The opened news is the server's 65th item, index 64. The intent's from extra is 1.
        assertEquals(server.news(pos + 1).get(64).title, ((NewsModle) intent.getSerializableExtra("NewsModle")).getTitle());
        assertEquals(1, intent.getIntExtra("from", 0));

        // A refresh that ends after the app has closed is dropped.
        lv.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(lv);
        launched.pause().stop().destroy();
        waitIdle("com.lorvavik.app.");
    }

    private void serverUp(int port) throws Exception {
        server = PortalServer.start(port);
        // Adds 65 minus the column's current count. If the column holds 20, it adds 45, so each
        // run reaches exactly 65 items.
        server.addNews(pos + 1, 65 - server.news(pos + 1).size());
    }

    /** Touch mode, as a device is in once the user touches it (lists then keep their top row). */
    static void touchMode() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Counts only the news rows, leaving out headers and the footer.
     */
    private static int rows(ListView lv) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Builds a fresh view for the last adapter position, so its text reflects the footer's current
     * state rather than the on-screen child.
     */
    static View footer(ListView lv) {
        return lv.getAdapter().getView(lv.getCount() - 1, null, lv);
    }

    static Callable<Boolean> hasRows(final ListView lv, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv) == n;
            }
        };
    }

    /** The list shown at its end, as a user's scroll leaves it: its scroll listener hears the idle state. */
    static void scrollEnd(ListView lv) {
        // setSelection moves the list without any scroll-state change, so the idle state is handed
        // to AbsListView's private listener by hand after the looper runs.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A drag down from a row low in the list; a view that takes the touch first gives it up from the first moves. */
    static void pull(ListView lv) {
        // Offsets from a start 20 pixels above the list's bottom. The pull is DOWN, three MOVEs
        // down to 440 pixels lower, then UP at the same point, all stamped with one time.
        int[] dys = {0, 90, 140, 440, 440};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, lv.getHeight() - 20 + dys[i], 0));
        }
    }
}
