/*
 * Checks screens reached from the home "my" tab and from app start: feedback, about with its
 * version check and apk download, the update check at start, the city weather in the home title,
 * and the order form. Location reaches the app through the system properties location.city and
 * location.address, which tests set and clearLocation removes. openMy launches home, opens the my
 * tab, waits for the start's background work and clicks a row; callers then take the started
 * screen with startNext. Update dialogs are read from ShadowDialog's latest dialog, and waits poll
 * because checks and downloads finish off the main thread.
 */
package com.lorvavik.app.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavik.app.PortalTestCase;
import com.lorvavik.app.R;
import com.lorvavik.app.common.UpdateManager;
import com.lorvavik.app.ui.AboutActivity;
import com.lorvavik.app.ui.FeedbackActivity;
import com.lorvavik.app.ui.MainActivity;
import com.lorvavik.app.ui.OrderFormActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import portal.PortalServer;

/** Feedback, about and update, update at start, weather, order form. */
public class MoreScreensTest extends PortalTestCase {

    /**
     * System properties last for the whole JVM, so clearing them after each test keeps one test's
     * location out of the next.
     */
    @After
    public void clearLocation() {
        System.clearProperty("location.city");
        System.clearProperty("location.address");
    }

    private MainActivity openMy(int row) throws Exception {
        MainActivity main = launchMain();
        main.findViewById(R.id.tab_my).performClick();
        // The start's own loads end first, so that their failure toasts can't follow the ones
        // a test checks after it stops the server.
        waitIdle("com.lorvavik.app.");
        main.findViewById(row).performClick();
        return main;
    }

    /**
     * The holder must be an Activity or a Dialog; anything else fails the Dialog cast.
     */
    private static String text(Object holder, int id) {
        View v = holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((Dialog) holder).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Wraps the toast check as a Callable so waitFor can poll it.
     */
    private Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private Dialog checkUpdate(AboutActivity about) throws Exception {
        about.findViewById(R.id.about_check_version).performClick();
        return waitForDialog();
    }

    /**
     * Needs the latest dialog to be showing, not just present, so a dialog dismissed earlier in
     * the test does not count.
     */
    private Dialog waitForDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * First waits for the first news row, then for all work under UpdateManager's inner classes to
     * finish. Only after both does it assert that no dialog was recorded.
     */
    private void startShowsNoDialog(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitForText(main.getWindow().getDecorView(), "热点新闻1");
        waitIdle(UpdateManager.class.getName() + "$");
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * commit writes synchronously, so the next activity start reads the new check_up value.
     */
    private void checkUp(boolean on) {
        app().getSharedPreferences("app_config", 0).edit().putBoolean("check_up", on).commit();
    }

    @Test
    public void feedbackRefusesEmptyThenSendsWithVersionAndGoesHome() throws Exception {
        loginAs("13800138000", "abc123");
        FeedbackActivity fb = startNext(openMy(R.id.feedback_btn), FeedbackActivity.class);
        fb.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) fb.findViewById(R.id.feedback_msg)).setText("希望增加夜间模式");
        fb.findViewById(R.id.feedback_submit).performClick();
        waitFor(toast("提交成功"));
        assertEquals(1, server.feedback().size());
        PortalServer.Feedback f = server.feedback().get(0);
        assertEquals("希望增加夜间模式", f.content);
        // The feedback carries the version string "1.0.01" and the logged-in user's usrno from the
        // server.
        assertEquals("1.0.01", f.version);
        assertEquals(server.user("13800138000").usrno, f.usrno);
        // A successful submit starts MainActivity.
        Intent home = shadowOf(fb).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // Closing the screen while a submit runs drops its reply.
        ActivityController<FeedbackActivity> gone = Robolectric.buildActivity(FeedbackActivity.class).setup();
        ((EditText) gone.get().findViewById(R.id.feedback_msg)).setText("再来一条");
        gone.get().findViewById(R.id.feedback_submit).performClick();
        gone.pause().stop().destroy();
        // Waits for the work named after FeedbackActivity to end, so the dropped reply finishes
        // inside this test.
        waitIdle(FeedbackActivity.class.getName());
    }

    @Test
    public void aboutShowsVersionAndSaysNewest() throws Exception {
        AboutActivity about = startNext(openMy(R.id.about_btn), AboutActivity.class);
        assertEquals("版本号 1.0.0", text(about, R.id.about_version));
        about.findViewById(R.id.about_check_version).performClick();
        // When the server's version is not newer, the check ends in a toast and no dialog.
        waitFor(toast("您当前已经是最新版本"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutNewerVersionCancelsOrDownloadsAndInstalls() throws Exception {
        // Version code 2 is newer than the installed one, so the check opens the update dialog
        // with the server's notes.
        server.setVersion(2, "2.0.0", "修复了若干问题");
        AboutActivity about = startNext(openMy(R.id.about_btn), AboutActivity.class);
        Dialog dialog = checkUpdate(about);
        assertEquals("发现新版本：修复了若干问题", text(dialog, R.id.update_content));
        dialog.findViewById(R.id.update_cancel).performClick();
        assertFalse(dialog.isShowing());

        // The second check gives a new dialog. Confirming shows the progress layout, and the
        // dialog closes once the download ends.
        final Dialog update = checkUpdate(about);
        update.findViewById(R.id.update_sure).performClick();
        assertEquals(View.VISIBLE, update.findViewById(R.id.updateing_layout).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !update.isShowing();
            }
        });
        assertEquals("100%", text(update, R.id.update_progress));
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("app-2.0.0.apk", apk.getName());
        // The downloaded file is named after the new version name and holds 64 * 1024 = 65536
        // bytes. An ACTION_VIEW intent with the apk MIME type opens it.
        assertEquals(64 * 1024, apk.length());
    }

    @Test
    public void serverDownFailsDownloadCheckAndFeedbackWithTheirMessages() throws Exception {
        loginAs("13800138000", "abc123");
        server.setVersion(2, "2.0.0", "修复了若干问题");
        MainActivity main = openMy(R.id.about_btn);
        AboutActivity about = startNext(main, AboutActivity.class);
        Dialog dialog = checkUpdate(about);
        // The server stops after the dialog is up, so the download fails and closes the dialog.
        // The next check and the feedback submit then fail with their own toasts.
        server.stop();
        dialog.findViewById(R.id.update_sure).performClick();
        waitFor(toast("下载更新失败"));
        assertFalse(dialog.isShowing());
        about.findViewById(R.id.about_check_version).performClick();
        waitFor(toast("网络连接失败，请检查网络设置"));

        main.findViewById(R.id.feedback_btn).performClick();
        FeedbackActivity fb = startNext(main, FeedbackActivity.class);
        ((EditText) fb.findViewById(R.id.feedback_msg)).setText("打不开");
        fb.findViewById(R.id.feedback_submit).performClick();
        waitFor(toast("提交失败"));
        // A failed submit leaves the user on the feedback screen.
        assertNull(shadowOf(fb).getNextStartedActivity());
    }

    @Test
    public void startWithInitChecksSilentlyAndShowsOnlyANewerVersion() throws Exception {
        Intent init = new Intent(app(), MainActivity.class).putExtra("init", true);
        // With init set and no newer version, the start shows neither a dialog nor a toast.
        startShowsNoDialog(init);
        assertNull(ShadowToast.getTextOfLatestToast());

        server.setVersion(3, "3.0.0", "新功能");
        // With a newer version on the server, a start without init shows no dialog, and neither
        // does an init start with check_up off. An init start with check_up on shows the dialog.
        startShowsNoDialog(new Intent(app(), MainActivity.class));
        checkUp(false);
        startShowsNoDialog(init);
        checkUp(true);
        Robolectric.buildActivity(MainActivity.class, init).setup();
        assertEquals("发现新版本：新功能", text(waitForDialog(), R.id.update_content));
    }

    @Test
    public void newsTitleShowsTheLocatedCitysTemperature() throws Exception {
        System.setProperty("location.city", "北京市");
        // With the city set to 北京市, the home title ends up reading 26℃.
        TextView title = waitForText(launchMain().getWindow().getDecorView(), "℃");
        assertEquals(R.id.main_head_title, title.getId());
        assertEquals("26℃", title.getText().toString());
    }

    @Test
    public void cityMissingFromTheFileChangesNothing() throws Exception {
        System.setProperty("location.city", "拉萨市");
        MainActivity main = launchMain();
        waitForText(main.getWindow().getDecorView(), "热点新闻1");
        // Waits for all work under MainActivity's inner classes, so the weather lookup has ended
        // before the title is read.
        waitIdle(MainActivity.class.getName() + "$");
        assertEquals("新闻", text(main, R.id.main_head_title));
    }

    @Test
    public void orderFormStepsAndAreaChoice() throws Exception {
        // The located address is filled into gps_address when the form opens, and again after step
        // 1's back.
        System.setProperty("location.address", "北京市东城区正义路2号");
        OrderFormActivity order = startNext(openMy(R.id.cap_btn), OrderFormActivity.class);
        assertEquals("北京市东城区正义路2号", text(order, R.id.gps_address));
        order.findViewById(R.id.order_step_gps).performClick();
        order.findViewById(R.id.area_choose).performClick();
        Dialog areas = ShadowDialog.getLatestDialog();
        assertTrue(areas.isShowing());
        ((ListView) areas.findViewById(R.id.area_list)).performItemClick(null, 2, 2);
        assertEquals("朝阳区", text(order, R.id.area_choose));
        assertFalse(areas.isShowing());

        order.findViewById(R.id.area_choose).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Closing the picker with its close button keeps the earlier choice.
        again.findViewById(R.id.area_close).performClick();
        assertFalse(again.isShowing());
        assertEquals("朝阳区", text(order, R.id.area_choose));

        order.findViewById(R.id.order_step1_back).performClick();
        assertEquals("北京市东城区正义路2号", text(order, R.id.gps_address));
        order.findViewById(R.id.order_step_gps).performClick();
        assertNotNull(order.findViewById(R.id.area_choose));
    }
}
