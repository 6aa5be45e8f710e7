package com.lorvavik.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvavik.app.PortalTestCase;
import com.lorvavik.app.R;
import com.lorvavik.app.model.NewsModle;
import com.lorvavik.app.ui.MainActivity;
import com.lorvavik.app.ui.NewsDetailActivity;
import com.lorvavik.app.ui.NewsTLevelActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Columns, banners and level lists, from the start of the app. */
public class NewsScreensTest extends PortalTestCase {
    private MainActivity main;

    private ViewPager pager() {
        return (ViewPager) main.findViewById(R.id.viewpager);
    }

    private TextView tab(int i) {
        return (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.category_strip)).getChildAt(0)).getChildAt(i);
    }

    private View page(int i) {
        return ((FragmentPagerAdapter) pager().getAdapter()).getItem(i).getView();
    }

    private ListView list(int i) {
        return (ListView) page(i).findViewById(R.id.news_common);
    }

    /** Lets the load of the page shown end before the server stops. */
    private void waitForList(int i) throws Exception {
        waitFor(NewsListsTest.hasRows(list(i), 20));
    }

    private GridView menu() {
        main.findViewById(R.id.more_column).performClick();
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return (GridView) pop.getContentView().findViewById(R.id.category_menu_view);
    }

    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void columnsSwitchByTabSwipeAndMenu() throws Exception {
        main = launchMain();
        String[] column = main.getResources().getStringArray(R.array.column);
        for (int i = 0; i < 6; i++) {
            assertEquals(column[i], tab(i).getText().toString());
        }
        long t = SystemClock.uptimeMillis();
        int[] xs = {300, 250, 150, 50, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], 200, 0));
        }
        assertEquals(1, pager().getCurrentItem());
        assertEquals(0xFFD33A31, tab(1).getCurrentTextColor());
        GridView grid = menu();
        assertEquals(R.drawable.column_menu_shape_pressed, background(grid.getAdapter().getView(1, null, grid)));
        assertEquals(R.drawable.column_menu_shape_normal, background(grid.getAdapter().getView(0, null, grid)));
        assertEquals(0xFFFFFFFF, ((TextView) grid.getAdapter().getView(1, null, grid)).getCurrentTextColor());
        assertEquals(0xFF333333, ((TextView) grid.getAdapter().getView(0, null, grid)).getCurrentTextColor());
        grid.performItemClick(null, 4, 4);
        assertEquals(4, pager().getCurrentItem());
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());

        tab(2).performClick();
        assertEquals(2, pager().getCurrentItem());
        assertEquals(0xFFD33A31, tab(2).getCurrentTextColor());
        assertEquals(0xFF333333, tab(4).getCurrentTextColor());
        grid = menu();
        assertEquals(R.drawable.column_menu_shape_pressed, background(grid.getAdapter().getView(2, null, grid)));
        grid.getRootView().findViewById(R.id.close_more_column).performClick();
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
        waitForList(2);
    }

    @Test
    public void bannerShowsRotatesOpensAndFollowsRefresh() throws Exception {
        NewsListsTest.touchMode();
        main = launchMain();
        final View page = page(0);
        final ViewGroup dots = waitForBanner(page, 4);
        final ViewPager banner = (ViewPager) page.findViewById(R.id.viewImagePager);
        final TextView title = (TextView) page.findViewById(R.id.banner_title);
        final String[] titles = {"今日要闻", "专题聚焦", "图片新闻", "热点追踪"};
        final int next = (banner.getCurrentItem() + 1) % 4;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getCurrentItem() == next;
            }
        });
        assertEquals(titles[next], title.getText().toString());
        assertEquals(R.drawable.dot_focus, background(dots.getChildAt(next)));
        assertEquals(R.drawable.dot_blur, background(dots.getChildAt((next + 1) % 4)));
        final ImageView picture = (ImageView) banner.getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return picture.getDrawable() != null;
            }
        });
        picture.performClick();
        NewsModle opened = (NewsModle) shadowOf(main).getNextStartedActivity().getSerializableExtra("NewsModle");
        assertEquals(picture.getTag(), opened.getBiglogo());

        ListView lv = list(0);
        server.setBanners(true, "要闻甲", "要闻乙");
        NewsListsTest.pull(lv);
        waitForBanner(page, 2);
        waitForTitle(title, "要闻甲要闻乙");
        ImageView shown = (ImageView) banner.getChildAt(0);
        shown.performClick();
        opened = (NewsModle) shadowOf(main).getNextStartedActivity().getSerializableExtra("NewsModle");
        assertEquals(shown.getTag(), opened.getBiglogo());
        server.setBanners(true, "一", "二", "三", "四", "五");
        NewsListsTest.pull(lv);
        waitForBanner(page, 5);
        waitForTitle(title, "一二三四五");

        tab(1).performClick();
        waitForBanner(page(1), 3);
        waitForList(1);
    }

    @Test
    public void levelGridsOpenLevelListsThatLoadPageAndOpenArticles() throws Exception {
        NewsListsTest.touchMode();
        main = launchMain();
        server.addNews(103, 17);
        app().getSharedPreferences("app_config", 0).edit().putString("refresh.103", "2020-01-01 08:00").commit();
        tab(1).performClick();
        GridView grid = (GridView) page(1).findViewById(R.id.noscroll_gridview);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        NewsTLevelActivity level = startNext(main, NewsTLevelActivity.class);
        assertEquals(103, level.getIntent().getIntExtra("columnId", 0));
        // Closing a list while its first page loads drops the page.
        closeBeforeResults(NewsTLevelActivity.class, level.getIntent());
        waitForText(level.findViewById(R.id.level_head_title), "居家预警");
        ListView lv = (ListView) level.findViewById(R.id.news_common);
        waitFor(NewsListsTest.hasRows(lv, 20));
        assertEquals(server.news(103).get(0).title, ((NewsModle) lv.getItemAtPosition(1)).getTitle());
        NewsListsTest.pull(lv);
        waitForText(lv.getAdapter().getView(0, null, lv), "最后更新：2020-01-01 08:00");
        NewsListsTest.scrollEnd(lv);
        NewsListsTest.scrollEnd(lv);
        waitFor(NewsListsTest.hasRows(lv, 25));
        waitForText(NewsListsTest.footer(lv), "没有更多了");
        waitIdle(NewsTLevelActivity.class.getName());
        assertTrue(NewsListsTest.hasRows(lv, 25).call());

        int last = lv.getCount() - 2;
        NewsListsTest.scrollEnd(lv);
        lv.performItemClick(lv.getChildAt(last - lv.getFirstVisiblePosition()), last, 0);
        NewsDetailActivity detail = startNext(level, NewsDetailActivity.class);
        assertEquals(2, detail.getIntent().getIntExtra("from", 0));
        assertEquals(server.news(103).get(24).title, ((NewsModle) detail.getIntent().getSerializableExtra("NewsModle")).getTitle());
        detail.findViewById(R.id.detail_back).performClick();
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewsTLevelActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        level.findViewById(R.id.level_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
        assertTrue(level.isFinishing());

        tab(2).performClick();
        grid = (GridView) page(2).findViewById(R.id.noscroll_gridview);
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        level = startNext(main, NewsTLevelActivity.class);
        assertEquals(206, level.getIntent().getIntExtra("columnId", 0));
        waitForText(level.findViewById(R.id.level_head_title), "设置难点");
        waitFor(NewsListsTest.hasRows((ListView) level.findViewById(R.id.news_common), 8));
        waitForList(2);
    }

    /** Waits for a rotation to show a title among the given ones. */
    private void waitForTitle(final TextView title, final String titles) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return title.length() > 0 && titles.contains(title.getText());
            }
        });
    }

    private ViewGroup waitForBanner(final View page, final int pages) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager banner = (ViewPager) page.findViewById(R.id.viewImagePager);
                return banner != null && banner.getAdapter().getCount() == pages
                        && ((ViewGroup) page.findViewById(R.id.dotLayout)).getChildCount() == pages;
            }
        });
        return (ViewGroup) page.findViewById(R.id.dotLayout);
    }
}
