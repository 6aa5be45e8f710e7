package com.lorvavik.app.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lorvavik.app.R;
import com.lorvavik.app.view.base.FooterLoadingLayout;
import com.lorvavik.app.view.base.ILoadingLayout.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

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
        footer.setShowLoadMoreItem(true);
        assertEquals(View.GONE, footer.findViewById(R.id.pull_to_load_footer_content).getVisibility());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.click_more_data).getVisibility());
        footer.setShowLoadMoreItem(false);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.pull_to_load_footer_content).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.click_more_data).getVisibility());
        footer.show(false);
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
    }

    @Test
    public void listNoScrollViewDropsItsFooter() {
        ListNoScrollView list = new ListNoScrollView(activity);
        list.removeFooter();
        assertEquals(0, list.getFooterViewsCount());
    }
}
