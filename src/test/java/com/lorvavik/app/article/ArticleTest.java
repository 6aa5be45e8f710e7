/*
 * Drives the article screen through Robolectric against the test portal server. Most tests launch
 * the home screen and click an article's list row. Two tests start elsewhere: one from the
 * favourites list and one straight from UIHelper. The tests then work the detail page's pager,
 * comment list, footer editor, "more" popup and back button. They check the screen and also what
 * the server or the local Favorites table holds afterwards. open clicks the row and returns the
 * started NewsDetailActivity, and loaded waits until its WebView has been given HTML. Loads finish
 * on other threads, so most checks poll through waitFor rather than asserting at once.
 */
package com.lorvavik.app.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavik.app.PortalTestCase;
import com.lorvavik.app.R;
import com.lorvavik.app.bean.db.Favorites;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.model.NewsModle;
import com.lorvavik.app.ui.FavListActivity;
import com.lorvavik.app.ui.LoginActivity;
import com.lorvavik.app.ui.MainActivity;
import com.lorvavik.app.ui.NewsDetailActivity;
import com.lorvavik.app.ui.NewsTLevelActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The article page, its comments, posting, favourites and share, the favourites list. */
public class ArticleTest extends PortalTestCase {

    private MainActivity main;

    /**
     * Finds the title anywhere in the home window and climbs to the row that is a direct child of
     * the ListView. It then clicks that row with its real adapter position and id, so the list's
     * item-click listener gets the same arguments a tap would give. startNext then builds the
     * activity from the intent the click queued.
     */
    private NewsDetailActivity open(String title) throws Exception {
        main = launchMain();
        View row = row(waitForText(main.getWindow().getDecorView(), title));
        ListView list = (ListView) row.getParent();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        return startNext(main, NewsDetailActivity.class);
    }

    /**
     * Compares through toString because getText returns a CharSequence, and equals between a
     * String and a spanned text would never hold.
     */
    private void waitText(final Activity a, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        });
    }

    /**
     * The shadow records the last loadDataWithBaseURL call, so a non-null record means the article
     * body has arrived; the same activity is returned so callers can chain.
     */
    private NewsDetailActivity loaded(NewsDetailActivity d) throws Exception {
        final WebView web = (WebView) d.findViewById(R.id.detail_webview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        return d;
    }

    private NewsDetailActivity openLoaded() throws Exception {
        return loaded(open("热点新闻1"));
    }

    /**
     * comment_total switches the pager between page 0 (article) and page 1 (comments), and its
     * count label swaps between the comment count and the text shown on the comments page.
     */
    @Test
    public void rowOpensArticleWithColumnHtmlAndCountThatSwitchesToComments() throws Exception {
        NewsDetailActivity d = openLoaded();
        WebView web = (WebView) d.findViewById(R.id.detail_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("正文：热点新闻1"));
        assertEquals("热点", ((TextView) d.findViewById(R.id.news_detail_head_title)).getText().toString());
        waitText(d, R.id.comment_total_count, "2");
        ViewPager pager = (ViewPager) d.findViewById(R.id.detail_viewpager);
        d.findViewById(R.id.comment_total).performClick();
        assertEquals(1, pager.getCurrentItem());
        waitText(d, R.id.comment_total_count, "原文");
        d.findViewById(R.id.comment_total).performClick();
        assertEquals(0, pager.getCurrentItem());
        waitText(d, R.id.comment_total_count, "2");
        // With the comments page shown, the first back only returns the pager to the article and
        // keeps the activity. The second back starts MainActivity and finishes the screen.
        d.findViewById(R.id.comment_total).performClick();
        d.findViewById(R.id.detail_back).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(d.isFinishing());
        d.findViewById(R.id.detail_back).performClick();
        Intent home = shadowOf(d).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(d.isFinishing());
    }

    /**
     * The view must lie inside a ListView. Otherwise the climb reaches a parent that is not a
     * View, and the cast fails.
     */
    private static View row(View v) {
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Clicking a comment's text opens a popup. The menu item is found by its label in the latest
     * popup window Robolectric recorded for the application.
     */
    private void menu(View content, String item) {
        content.performClick();
        findText(shadowOf(app()).getLatestPopupWindow().getContentView(), item).performClick();
    }

    /**
     * getNextStartedActivity takes the next queued intent, so each login start is checked exactly
     * once; the extra must read back as 17 through UIHelper.
     */
    private void assertLogin(Activity a) {
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(17, UIHelper.getLoginExtras(login));
    }

    /**
     * Passes as soon as the latest toast matches. An earlier toast with the same text would
     * therefore satisfy it at once, which is why tests call ShadowToast.reset before waiting for a
     * repeat.
     */
    private void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void commentsComeTwentyThenMoreAndTheirPopupActs() throws Exception {
        // Adds 38 comments after the two the server already has, for 40 in all. Server indices 2
        // to 39 hold 评论101 to 评论138, so index 39 is 评论138.
        for (int i = 101; i <= 138; i++) {
            server.addComment(1, "读者", "评论" + i);
        }
        NewsDetailActivity d = open("热点新闻1");
        d.findViewById(R.id.comment_total).performClick();
        ListView list = (ListView) d.findViewById(R.id.comment_list);
        TextView content = waitForText(list, "评论138");
        // The wrapped adapter leaves out the header and footer rows. Twenty rows are the first
        // page, newest first: 评论138 down to 评论119.
        assertEquals(20, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        View praise = row(content).findViewById(R.id.comment_praise_icon);
        // Both praising and clicking the comment text need a login, and each starts LoginActivity
        // until the user is logged in.
        praise.performClick();
        assertLogin(d);
        content.performClick();
        assertLogin(d);
        loginAs("13800138000", "abc123");
        // Two praises in a row count once, both on the row and in the server record.
        praise.performClick();
        praise.performClick();
        assertEquals("1", ((TextView) row(content).findViewById(R.id.comment_praise_count)).getText().toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.comments(1).get(39).agree == 1;
            }
        });
        menu(content, "举报");
        waitToast("我们会尽快处理!");
        assertEquals(1, server.comments(1).get(39).reports);
        menu(content, "复制");
        ClipboardManager cm = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("评论138", cm.getPrimaryClip().getItemAt(0).getText().toString());
        menu(content, "分享");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
        menu(content, "回复");
        assertEquals(View.VISIBLE, d.findViewById(R.id.reply_dalog).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.news_detail_foot_editer).getVisibility());
        // 评论118 would be the 21st comment, so it is not loaded until the footer's load-more row
        // fetches the next page, which reaches the oldest comment.
        assertNull(findText(list, "评论118"));
        ((View) findText(list, "点击加载更多").getParent()).performClick();
        waitForText(list, "第一条评论");
    }

    private void send(Activity d, String text) {
        ((TextView) d.findViewById(R.id.news_detail_foot_editer)).setText(text);
        d.findViewById(R.id.news_detail_foot_pubcomment).performClick();
    }

    @Test
    public void footerEditorRefusesThenPostsAndReplyQuotesItsParent() throws Exception {
        NewsDetailActivity d = openLoaded();
        d.findViewById(R.id.news_detail_footbar_editebox).performClick();
        send(d, "");
        assertEquals("亲 ,请输入要评论的内容!", ShadowToast.getTextOfLatestToast());
        // The second character is outside the Basic Multilingual Plane and is written as a
        // surrogate pair. Such input is refused with its own toast before any login check.
        send(d, "好\uD83D\uDE00");
        assertEquals("不支持表情输入", ShadowToast.getTextOfLatestToast());
        // Valid text from a logged-out user starts login instead of posting.
        send(d, "好文章");
        assertLogin(d);
        loginAs("13800138000", "abc123");
        send(d, "好文章");
        // The post raises the count to 3. The new comment sits at server index 2, stored under the
        // logged-in user's name, and appears as the list's first child.
        waitText(d, R.id.comment_total_count, "3");
        assertEquals("好文章", server.comments(1).get(2).content);
        assertEquals("张三", server.comments(1).get(2).userName);
        ListView list = (ListView) d.findViewById(R.id.comment_list);
        assertEquals(list.getChildAt(0), row(waitForText(list, "好文章")));
        // Replying through the popup posts a comment whose parentId is 2. That reply shows the
        // quoted parent text in its refer box.
        menu(findText(list, "说得好"), "回复");
        send(d, "同意");
        waitText(d, R.id.comment_total_count, "4");
        assertEquals(2, server.comments(1).get(3).parentId);
        View top = row(waitForText(list, "同意"));
        assertEquals(list.getChildAt(0), top);
        assertEquals("说得好", ((TextView) top.findViewById(R.id.comment_refer_body)).getText().toString());
        // Rebuilds the screen from the same intent so the comment list comes from the server, not
        // from rows added locally. The quote must survive that reload, and the plain comment shows
        // no reply box.
        d = Robolectric.buildActivity(NewsDetailActivity.class, d.getIntent()).setup().get();
        list = (ListView) d.findViewById(R.id.comment_list);
        assertEquals(View.GONE, row(waitForText(list, "好文章")).findViewById(R.id.comment_listitem_relies).getVisibility());
        assertEquals("说得好", ((TextView) row(findText(list, "同意")).findViewById(R.id.comment_refer_body)).getText().toString());
    }

    /**
     * The more button opens a popup, and the item is looked up by view id inside the latest
     * popup's content.
     */
    private void more(Activity d, int item) {
        d.findViewById(R.id.news_detail_more).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void morePopupFavouritesOnceAndSharesTitleSummaryLink() throws Exception {
        NewsDetailActivity d = openLoaded();
        more(d, R.id.layout_fav);
        waitToast("收藏成功");
        Favorites fav = Favorites.listAll(Favorites.class).get(0);
        assertEquals("1", fav.getFid());
        assertEquals("热点新闻1", fav.getTitle());
        // Clears recorded toasts so the next wait can only be met by the second click's toast.
        ShadowToast.reset();
        more(d, R.id.layout_fav);
        waitToast("已收藏");
        // The second favourite is refused, leaving one row in the table.
        assertEquals(1, Favorites.count(Favorites.class));
        more(d, R.id.layout_share);
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("热点新闻1", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the article summary, one space, then the article's link.
        assertEquals("热点新闻1的摘要。 http://www.newsportal.example/remoting/cms/article/1.html",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Both down time and event time are 0, and no meta state is set. The event goes through the
     * view's normal touch dispatch.
     */
    private static void touch(View v, int action, int x, int y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void favouritesListDeletesSlidRowAndDoubleTapOpensArticle() throws Exception {
        String url = "http://www.newsportal.example/remoting/cms/article/";
        new Favorites("1", "热点新闻1", url + "1.html", "摘要1", "2024-01-01", url + "1.html").save();
        new Favorites("2", "热点新闻2", url + "2.html", "摘要2", "2024-01-02", url + "2.html").save();
        // Leaving the list before it has loaded drops it.
        closeBeforeResults(FavListActivity.class, null);
        // Opens favourites from the my tab. The looper is idled so the tab's views are laid out
        // before the button is clicked.
        main = launchMain();
        main.findViewById(R.id.tab_my).performClick();
        shadowOf(main.getMainLooper()).idle();
        main.findViewById(R.id.fav_btn).performClick();
        FavListActivity fav = startNext(main, FavListActivity.class);
        ListView list = (ListView) fav.findViewById(R.id.delListView);
        View second = row(waitForText(list, "热点新闻2"));
        // The vertical middle of the second row, in list coordinates, so every event lands on that
        // row.
        int y = second.getTop() + second.getHeight() / 2;
        // A leftward drag from x 250 to 120, 130 pixels in all, with a small first move. It
        // reveals the row's delete holder.
        touch(list, MotionEvent.ACTION_DOWN, 250, y);
        touch(list, MotionEvent.ACTION_MOVE, 230, y);
        touch(list, MotionEvent.ACTION_MOVE, 120, y);
        touch(list, MotionEvent.ACTION_UP, 120, y);
        View holder = second.findViewById(R.id.holder);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // Deleting the slid row removes favourite "2" and leaves only favourite "1".
        holder.performClick();
        waitToast("删除成功");
        assertEquals("1", Favorites.listAll(Favorites.class).get(0).getFid());
        assertEquals(1, Favorites.count(Favorites.class));
        View first = list.getChildAt(0);
        // Two quick clicks on the first row act as a double tap. They open the article and finish
        // the favourites list.
        list.performItemClick(first, 0, 0);
        list.performItemClick(first, 0, 0);
        NewsDetailActivity d = loaded(startNext(fav, NewsDetailActivity.class));
        assertTrue(fav.isFinishing());
        // Back from an article opened there starts FavListActivity again.
        d.findViewById(R.id.detail_back).performClick();
        assertEquals(FavListActivity.class.getName(),
                shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingArticleFromLevelListShowsErrorRetriesAndBackReturnsThere() throws Exception {
        main = launchMain();
        // Id 999 has no article on the server, so the detail screen shows the error view and its
        // toast. The value 2 passed to showNewsDetail makes back start NewsTLevelActivity.
        NewsModle gone = new NewsModle();
        gone.setId(999);
        gone.setAppDeployUrl("http://www.newsportal.example/remoting/cms/article/999.html");
        UIHelper.showNewsDetail(main, "NewsModle", gone, 2);
        NewsDetailActivity d = startNext(main, NewsDetailActivity.class);
        waitToast("记录不存在");
        View error = d.findViewById(R.id.loading_error_text);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The retry gives the same toast text, so the old one is cleared first; otherwise the wait
        // would pass without a retry.
        ShadowToast.reset();
        ((View) error.getParent()).performClick();
        waitToast("记录不存在");
        d.findViewById(R.id.detail_back).performClick();
        assertEquals(NewsTLevelActivity.class.getName(),
                shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentOfUserWithoutNameShowsMaskedAccount() throws Exception {
        loginAs("13900139000", "qwe456");
        NewsDetailActivity d = openLoaded();
        d.findViewById(R.id.news_detail_footbar_editebox).performClick();
        send(d, "不错");
        waitText(d, R.id.comment_total_count, "3");
        // This user has no name, so the comment is stored under the account with its middle four
        // digits masked: 13900139000 becomes 139, four asterisks, then 9000.
        assertEquals("139****9000", server.comments(1).get(2).userName);
    }
}
