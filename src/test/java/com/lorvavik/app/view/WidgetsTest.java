package com.lorvavik.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.app.R;
import com.lorvavik.app.adapter.FragmentHeaderbarPagerAdapter;
import com.lorvavik.app.view.base.FooterLoadingLayout;
import com.lorvavik.app.view.base.ILoadingLayout.State;
import com.lorvavik.app.view.base.SlideDelItemView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<Integer> events = new ArrayList<Integer>();

    private static void drag(View v, int... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void show(View v) {
        activity.setContentView(v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullPastTheHeaderRefreshesAndCompleteClosesIt() {
        PullToRefreshListView list = new PullToRefreshListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b"}));
        list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                events.add(1);
            }
        });
        show(list);
        View header = list.getAdapter().getView(0, null, list);
        TextView hint = (TextView) header.findViewById(R.id.pull_header_hint);

        drag(list, 50, 10, 50, 60, 50, 60);      // short pull: no refresh
        assertEquals(0, events.size());
        drag(list, 50, 10, 50, 100, 50, 300, 50, 300);
        assertEquals(Arrays.asList(1), events);
        assertEquals("正在刷新…", hint.getText().toString());
        assertEquals(0, header.getPaddingTop());

        list.onRefreshComplete("上次刷新 10:00");
        assertEquals("上次刷新 10:00",
                ((TextView) header.findViewById(R.id.pull_header_label)).getText().toString());
        assertEquals("下拉刷新", hint.getText().toString());
        assertTrue(header.getPaddingTop() < 0);
    }

    @Test
    public void footerTextFollowsTheState() {
        FooterLoadingLayout footer = new FooterLoadingLayout(activity);
        TextView hint = (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);
        assertEquals(State.RESET, footer.getState());
        assertEquals(activity.getString(R.string.load_ing), hint.getText().toString());
        State[] states = {State.MORE, State.NO_MORE_DATA, State.NO_DATA, State.NO_LOADING_ERROR_DATA};
        int[] texts = {R.string.load_more, R.string.load_full, R.string.load_empty, R.string.load_error};
        for (int i = 0; i < states.length; i++) {
            footer.setState(states[i]);
            assertEquals(activity.getString(texts[i]), hint.getText().toString());
            assertEquals(View.GONE, footer.findViewById(R.id.pull_to_load_footer_progressbar).getVisibility());
        }
        footer.setState(State.REFRESHING);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.pull_to_load_footer_progressbar).getVisibility());
        footer.show(false);
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
    }

    @Test
    public void dragOpensARowShrinkClosesItAndTapsStillClick() {
        SlideDelListView list = new SlideDelListView(activity);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return 3; }
            public Object getItem(int p) { return p; }
            public long getItemId(int p) { return p; }
            public View getView(int p, View convertView, ViewGroup parent) {
                SlideDelItemView row = new SlideDelItemView(activity);
                TextView text = new TextView(activity);
                text.setText("row " + p);
                text.setPadding(0, 30, 0, 30);
                row.setContentView(text);
                row.setOnSlideListener(new SlideDelItemView.OnSlideListener() {
                    public void onSlide(View view, int status) {
                        events.add(status);
                    }
                });
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                events.add(10 + position);
            }
        });
        show(list);
        SlideDelItemView row = (SlideDelItemView) list.getChildAt(1);
        View content = row.findViewById(R.id.slide_content);
        View holder = row.findViewById(R.id.holder);
        int y = row.getTop() + row.getHeight() / 2;

        drag(list, 250, y, 230, y, 120, y, 120, y);
        assertEquals(Arrays.asList(1, 2), events);
        assertEquals(-holder.getWidth(), (int) content.getTranslationX());
        assertEquals(View.VISIBLE, holder.getVisibility());

        row.shrink();
        assertEquals(0, (int) content.getTranslationX());
        assertEquals(View.INVISIBLE, holder.getVisibility());

        drag(list, 100, y, 100, y);
        assertEquals(Arrays.asList(1, 2, 11), events);
    }

    @Test
    public void tappingATabMovesThePagerAndSwipingMovesTheMark() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        CategoryTabStrip strip = new CategoryTabStrip(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setId(1);
        root.addView(strip);
        root.addView(pager);
        show(root);
        List<Fragment> pages = Arrays.asList(new Fragment(), new Fragment(), new Fragment());
        pager.setAdapter(new FragmentHeaderbarPagerAdapter(activity.getSupportFragmentManager(),
                pages, new String[] {"热点", "预警", "难点"}));
        strip.setViewPager(pager);
        strip.setOnColumnClickListener(new CategoryTabStrip.OnColumnClickListener() {
            public void getPosition(int position) {
                events.add(position);
            }
        });
        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        TextView first = (TextView) tabs.getChildAt(0);
        TextView third = (TextView) tabs.getChildAt(2);
        assertEquals("难点", third.getText().toString());
        int marked = first.getCurrentTextColor();

        third.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList(2), events);
        assertEquals(marked, third.getCurrentTextColor());
        assertNotEquals(marked, first.getCurrentTextColor());

        pager.setCurrentItem(1);
        assertEquals(marked, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        assertNotEquals(marked, third.getCurrentTextColor());
    }
}
