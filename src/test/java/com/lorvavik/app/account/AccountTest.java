/*
 * Drives the account screens by clicks and set texts against the PortalServer that PortalTestCase
 * starts, checking toasts, started intents, saved login data and the server's user records. Most
 * tests begin at myTab, which launches MainActivity, opens the My tab and waits for its start
 * loads to end; startNext then builds each screen the previous one asked for. Pointing portal.url
 * away from the server gives the network-failure cases. The main looper is paused, so waitFor and
 * waitToast run it until the awaited state shows.
 */
package com.lorvavik.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavik.app.PortalTestCase;
import com.lorvavik.app.R;
import com.lorvavik.app.common.CyptoUtils;
import com.lorvavik.app.common.ImageUtils;
import com.lorvavik.app.ui.ClipImgActivity;
import com.lorvavik.app.ui.FeedbackActivity;
import com.lorvavik.app.ui.InfoActionActivity;
import com.lorvavik.app.ui.InfoActivity;
import com.lorvavik.app.ui.LoginActivity;
import com.lorvavik.app.ui.MainActivity;
import com.lorvavik.app.ui.PhotoDirActivity;
import com.lorvavik.app.ui.RegisterActivity;
import com.lorvavik.app.ui.tab.MyFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import portal.PortalServer;

/** Login, register, reset, the My tab, profile, password and avatar. */
public class AccountTest extends PortalTestCase {
    /**
     * Controller of the MainActivity that myTab built, kept so home can move it through its
     * lifecycle.
     */
    private ActivityController<MainActivity> main;

    /**
     * Waits for the My tab's text before waitIdle, so the tab is shown and its loads have begun
     * before the wait for them to end.
     */
    private MainActivity myTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        main.get().findViewById(R.id.tab_my).performClick();
        waitForText(main.get().getWindow().getDecorView(), "我的收藏");
        // The start's own loads end first, so that their failure toasts can't follow the ones
        // a test checks after it cuts the portal.
        waitIdle("com.lorvavik.app.");
        return main.get();
    }

    /**
     * Stops and restarts the activity as a return to it would, so its restart and resume code runs
     * before the My tab is checked.
     */
    private void home() {
        main.pause().stop().restart().resume();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Sets the text directly, so no key events are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Only the latest toast is compared, so a newer toast with other text hides a match until
     * another one comes.
     */
    private void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Empty fields are refused at once with no request, so those toasts are checked without
     * waiting; a wrong password gets the server's error toast and leaves the user logged out.
     */
    @Test
    public void loginRefusesEmptyShowsServerErrorSavesAndPrefills() throws Exception {
        MainActivity my = myTab();
        click(my, R.id.user_face);
        LoginActivity login = startNext(my, LoginActivity.class);
        click(login, R.id.login_btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_username, "13800138000");
        click(login, R.id.login_btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_password, "bad1");
        click(login, R.id.login_btn_login);
        waitToast("登录失败：密码不正确");
        assertFalse(app().isLogin());
        type(login, R.id.login_password, "abc123");
        click(login, R.id.login_btn_login);
        waitToast("登录成功");
        assertTrue(login.isFinishing());
        startNext(login, MainActivity.class);
        // The password is saved encoded with CyptoUtils under the jktUserApp key, not as typed.
        String saved = app().getLoginInfo().getPwd();
        assertFalse("abc123".equals(saved));
        assertEquals("abc123", CyptoUtils.decode("jktUserApp", saved));
        home();
        assertEquals("13800138000", text(my, R.id.account_username));
        // After logout the login screen is filled with the last account and its plain password.
        click(my, R.id.logout);
        click(my, R.id.user_face);
        login = startNext(my, LoginActivity.class);
        assertEquals("13800138000", text(login, R.id.login_username));
        assertEquals("abc123", text(login, R.id.login_password));
    }

    /**
     * Width of the bitmap the face ImageView shows; the tests expect 64 once the server's face has
     * loaded and 48 after logout.
     */
    private static int width(ImageView face) {
        return ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth();
    }

    /**
     * Each row, while logged out, first opens LoginActivity; after a login that screen finishes
     * and starts the row's own screen, and logout resets the name and face in every round.
     */
    @Test
    public void myTabRowsLoginFirstThenOpenShowsAccountAndFaceLogoutRestores() throws Exception {
        // The seeded user gets a face URL on the server, so the My tab has a picture to load.
        server.user("13800138000").face = PortalServer.HOST + "/remoting/img/face.png";
        MainActivity my = myTab();
        int[] rows = {R.id.info_btn, R.id.feedback_btn, R.id.pwdlayout};
        Class<?>[] screens = {InfoActivity.class, FeedbackActivity.class, InfoActionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(my, rows[i]);
            final LoginActivity login = startNext(my, LoginActivity.class);
            type(login, R.id.login_password, "abc123");
            type(login, R.id.login_username, "13800138000");
            click(login, R.id.login_btn_login);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return login.isFinishing();
                }
            });
            assertEquals(screens[i].getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            home();
            assertEquals("13800138000", text(my, R.id.account_username));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return width(MyFrag.mUserFace) == 64;
                }
            });
            click(my, R.id.logout);
            assertFalse(app().isLogin());
            assertEquals("点击头像登录", text(my, R.id.account_username));
            assertEquals(48, width(MyFrag.mUserFace));
        }
    }

    /**
     * link is R.id.reg or R.id.forget_pwd; both open RegisterActivity, in register or reset form.
     */
    private RegisterActivity openRegister(MainActivity my, int link) throws Exception {
        click(my, R.id.user_face);
        LoginActivity login = startNext(my, LoginActivity.class);
        click(login, link);
        return startNext(login, RegisterActivity.class);
    }

    /**
     * The code button stops being clickable as soon as it is clicked, before any reply comes.
     */
    private void requestCode(RegisterActivity reg, String phone, String reply) throws Exception {
        type(reg, R.id.reg_phone, phone);
        click(reg, R.id.verify_btn);
        assertFalse(reg.findViewById(R.id.verify_btn).isClickable());
        waitToast(reply);
    }

    @Test
    public void registerCountsDownValidatesAndLogsInBackToMyTab() throws Exception {
        MainActivity my = myTab();
        RegisterActivity reg = openRegister(my, R.id.reg);
        // An already registered number gets no code, and the button returns to its label and
        // becomes clickable again.
        requestCode(reg, "13800138000", "此手机号已注册");
        assertEquals("获取验证", text(reg, R.id.verify_btn));
        assertTrue(reg.findViewById(R.id.verify_btn).isClickable());
        // Each row is phone, code, password and expected toast; every row fixes what the row
        // before it failed on, so each toast is the first failing check: phone format, code
        // digits, password characters, then the unticked agreement.
        String[][] cases = {{"1380013800", "", "", "手机格式不正确"}, {"13700137000", "12a", "", "验证码只能是数字"},
                {"13700137000", "123", "a-b", "密码只能输入数字或字符"}, {"13700137000", "123", "pw123", "请阅读用户使用协议"}};
        for (String[] c : cases) {
            type(reg, R.id.reg_phone, c[0]);
            type(reg, R.id.reg_verify, c[1]);
            type(reg, R.id.reg_pwd, c[2]);
            click(reg, R.id.reg_btn_sure);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        requestCode(reg, "13700137000", "验证码已发送,请注意接收!");
        assertEquals("60秒", text(reg, R.id.verify_btn));
        // Advancing the paused looper one second moves the countdown from 60 to 59.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("59秒", text(reg, R.id.verify_btn));
        // The code is read from the server, which holds the one it sent.
        type(reg, R.id.reg_verify, server.smsCode("13700137000"));
        click(reg, R.id.agent);
        click(reg, R.id.reg_btn_sure);
        waitToast("注册成功");
        // The server stores the new user's password as typed.
        assertEquals("pw123", server.user("13700137000").pwd);
        startNext(reg, MainActivity.class);
        home();
        assertEquals("13700137000", text(my, R.id.account_username));
    }

    /**
     * The forget_pwd link opens RegisterActivity in reset form; an unknown number gets no code,
     * and a successful reset goes on to LoginActivity.
     */
    @Test
    public void resetStopsOnUnknownNumberAndSetsTheNewPassword() throws Exception {
        RegisterActivity reg = openRegister(myTab(), R.id.forget_pwd);
        assertEquals("找回密码", text(reg, R.id.main_reg_head_message));
        requestCode(reg, "13700137000", "此手机号不存在");
        assertEquals("获取验证", text(reg, R.id.verify_btn));
        requestCode(reg, "13900139000", "验证码已发送,请注意接收!");
        type(reg, R.id.reg_verify, server.smsCode("13900139000"));
        type(reg, R.id.reg_pwd, "new789");
        click(reg, R.id.reg_btn_sure);
        waitToast("密码重置成功，请登录");
        assertEquals("new789", server.user("13900139000").pwd);
        startNext(reg, LoginActivity.class);
    }

    /**
     * A wrong code fails both a registration, which creates no user, and a reset, which keeps the
     * old password; with portal.url pointed away from the server, the code request and the login
     * show network errors.
     */
    @Test
    public void wrongCodesAndNoServerShowTheirMessages() throws Exception {
        MainActivity my = myTab();
        RegisterActivity reg = openRegister(my, R.id.reg);
        requestCode(reg, "13700137000", "验证码已发送,请注意接收!");
        type(reg, R.id.reg_verify, "1");
        type(reg, R.id.reg_pwd, "pw123");
        click(reg, R.id.agent);
        click(reg, R.id.reg_btn_sure);
        waitToast("短信验证码失效");
        assertNull(server.user("13700137000"));
        reg = openRegister(my, R.id.forget_pwd);
        requestCode(reg, "13900139000", "验证码已发送,请注意接收!");
        type(reg, R.id.reg_verify, "1");
        type(reg, R.id.reg_pwd, "new789");
        click(reg, R.id.reg_btn_sure);
        waitToast("密码重置失败");
        assertEquals("qwe456", server.user("13900139000").pwd);
        // From here requests cannot connect; the code button is restored afterwards and the login
        // screen stays open.
        System.setProperty("portal.url", "http://127.0.0.1:1");
        requestCode(reg, "13900139000", "网络异常，请稍后重试");
        assertEquals("获取验证", text(reg, R.id.verify_btn));
        click(my, R.id.user_face);
        LoginActivity login = startNext(my, LoginActivity.class);
        type(login, R.id.login_username, "13900139000");
        type(login, R.id.login_password, "qwe456");
        click(login, R.id.login_btn_login);
        waitToast("网络连接失败，请检查网络设置");
        assertFalse(login.isFinishing());
    }

    /**
     * loginAs runs before myTab, so the My tab starts logged in; a failed profile load leaves the
     * rows inert, and a successful one fills name, phone and face.
     */
    @Test
    public void profileShowsServerDataAndFaceAndSavesNameAndPhone() throws Exception {
        server.user("13800138000").face = PortalServer.HOST + "/remoting/img/face.png";
        loginAs("13800138000", "abc123");
        MainActivity my = myTab();
        // Without a loaded profile the rows open nothing.
        String portal = System.getProperty("portal.url");
        System.setProperty("portal.url", "http://127.0.0.1:1");
        click(my, R.id.info_btn);
        InfoActivity info = startNext(my, InfoActivity.class);
        waitToast("网络连接失败，请稍后重试");
        click(info, R.id.info_name_btn);
        assertNull(shadowOf(info).getNextStartedActivity());
        System.setProperty("portal.url", portal);
        click(my, R.id.info_btn);
        info = startNext(my, InfoActivity.class);
        waitForText(info.getWindow().getDecorView(), "张三");
        assertEquals("13800138000", text(info, R.id.info_phone));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return width(InfoActivity.mUserFace) == 64;
            }
        });
        int[] rows = {R.id.info_name_btn, R.id.info_phone_btn};
        String[] values = {"李四", "13700137000"};
        for (int i = 0; i < 2; i++) {
            click(info, rows[i]);
            InfoActionActivity edit = startNext(info, InfoActionActivity.class);
            // An empty value is refused before any request, so the toast is checked at once.
            type(edit, R.id.info_action_text, "");
            click(edit, R.id.info_action_submit);
            assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
            type(edit, R.id.info_action_text, values[i]);
            click(edit, R.id.info_action_submit);
            waitToast("提交成功");
            // After a save the edit screen starts InfoActivity again, which must show the new
            // value.
            info = startNext(edit, InfoActivity.class);
            waitForText(info.getWindow().getDecorView(), values[i]);
        }
        assertEquals("李四", server.user("13800138000").name);
        assertEquals("13700137000", server.user("13800138000").cttmbl);
    }

    /**
     * An empty form is refused locally and a wrong old password by the server; a change updates
     * the server record and the saved login password, then returns to MainActivity.
     */
    @Test
    public void changePasswordRefusesEmptyShowsServerErrorAndGoesHome() throws Exception {
        loginAs("13800138000", "abc123");
        MainActivity my = myTab();
        click(my, R.id.pwdlayout);
        InfoActionActivity pwd = startNext(my, InfoActionActivity.class);
        click(pwd, R.id.info_action_submit);
        assertEquals("请填写修改的密码", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.update_old_pwd, "bad1");
        type(pwd, R.id.update_new_pwd, "xyz789");
        click(pwd, R.id.info_action_submit);
        waitToast("原密码不正确");
        type(pwd, R.id.update_old_pwd, "abc123");
        click(pwd, R.id.info_action_submit);
        waitToast("提交成功");
        assertEquals("xyz789", server.user("13800138000").pwd);
        assertEquals("xyz789", CyptoUtils.decode("jktUserApp", app().getLoginInfo().getPwd()));
        startNext(pwd, MainActivity.class);

        // Closing the screen while a change runs drops its reply.
        ActivityController<InfoActionActivity> gone = Robolectric.buildActivity(InfoActionActivity.class, pwd.getIntent()).setup();
        type(gone.get(), R.id.update_old_pwd, "xyz789");
        type(gone.get(), R.id.update_new_pwd, "abc123");
        click(gone.get(), R.id.info_action_submit);
        // Destroying right after the click leaves the request running; waitIdle lets the worker
        // end and handles what it posted, and the test fails if that throws.
        gone.pause().stop().destroy();
        waitIdle(InfoActionActivity.class.getName());
    }

    /**
     * An 80x60 picture in the public Pictures folder is picked from the grid, confirmed, clipped
     * and uploaded; the test checks the path passed to the clip screen, the server's face URL, the
     * file saved under the upload's name, the saved picturelogo and the My tab face width.
     */
    @Test
    public void avatarChosenClippedUploadedSavedAndShown() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "me.png"));
        loginAs("13800138000", "abc123");
        MainActivity my = myTab();
        click(my, R.id.info_btn);
        InfoActivity info = startNext(my, InfoActivity.class);
        click(info, R.id.update_user_face);
        PhotoDirActivity photos = startNext(info, PhotoDirActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) photos.findViewById(R.id.photo_grid)).getChildAt(0).findViewById(R.id.item_image).performClick();
        click(photos, R.id.photo_sure);
        final ClipImgActivity clip = startNext(photos, ClipImgActivity.class);
        assertEquals(new File(dir, "me.png").getPath(), clip.getIntent().getStringExtra("address"));
        click(clip, R.id.clip_sure);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return clip.isFinishing();
            }
        });
        startNext(clip, InfoActivity.class);
        // This test makes one upload, so its name is the first key.
        String name = server.uploads().keySet().iterator().next();
        assertEquals(PortalServer.HOST + "/remoting/upload/" + name, server.user("13800138000").face);
        // The clipped picture is kept among the app's files under the upload's name.
        assertTrue(app().getFileStreamPath(name).exists());
        assertEquals(name, app().getLoginInfo().getPicturelogo());
        assertEquals(ImageUtils.getBitmap(app(), name).getWidth(), width(MyFrag.mUserFace));
    }

    /**
     * The first address names no file, so clipping fails with the general error toast; the second
     * clips, but the upload is refused. Either way the loading dialog must end up closed.
     */
    @Test
    public void avatarThatCannotBeClippedOrIsRefusedClosesTheSpinnerAndSaysSo() throws Exception {
        File picture = new File(app().getFilesDir(), "me.png");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", picture);
        String[] addresses = {picture.getPath() + ".gone", picture.getPath()};
        String[] toasts = {"应用程序出错", "头像更新失败"};
        // The upload then gets a picture for its reply instead of the server's answer.
        System.setProperty("portal.url", "http://127.0.0.1:" + server.port() + "/remoting/img");
        for (int i = 0; i < 2; i++) {
            ClipImgActivity clip = Robolectric.buildActivity(ClipImgActivity.class,
                    new Intent().putExtra("address", addresses[i])).setup().get();
            click(clip, R.id.clip_sure);
            waitToast(toasts[i]);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
