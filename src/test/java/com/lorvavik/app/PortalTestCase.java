package com.lorvavik.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvavik.app.api.ApiClient;
import com.lorvavik.app.model.UserModel;
import com.lorvavik.app.ui.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * Base of the tests against the portal stand-in: starts PortalServer on a free port of
 * 127.0.0.1 before each test and points the app at it with portal.url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestCase {
    protected PortalServer server;
    /** The MainActivity that launchMain started. */
    protected ActivityController<MainActivity> launched;

    @Before
    public void startPortal() throws Exception {
        server = PortalServer.start(0);
        System.setProperty("portal.url", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopPortal() throws Exception {
        // The app's worker threads finish against this server, so none reports into the next test.
        long deadline = System.currentTimeMillis() + 3000;
        while (runsCode("com.lorvavik.app.") && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        server.stop();
        System.clearProperty("portal.url");
        ApiClient.cleanCookie();
        ImageLoader.getInstance().destroy();
    }

    protected AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    /** Whether a thread other than this one is running code of a class named with the prefix. */
    protected static boolean runsCode(String prefix) {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts MainActivity as the launcher does. */
    protected MainActivity launchMain() {
        launched = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return launched.get();
    }

    /** Creates the activity and closes it once its workers have posted their results, before those are handled. */
    protected <T extends Activity> void closeBeforeResults(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).create();
        while (runsCode(type.getName())) {
            Thread.sleep(10);
        }
        activity.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no other thread runs code of a class named with the prefix, then handles what they posted. */
    protected void waitIdle(final String prefix) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !runsCode(prefix);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that `from` asked for, with the intent it sent. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected a start of " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs a seeded user in through the login endpoint and saves it as LoginActivity does. */
    protected UserModel loginAs(String phone, String pwd) throws Exception {
        UserModel user = app().loginVerify(phone, pwd);
        user.setAcctid(phone);
        user.setPwd(pwd);
        user.setUid(1L);
        app().saveLoginInfo(user);
        return user;
    }

    /** Waits until a shown TextView under root contains the text, and returns it. */
    protected TextView waitForText(final View root, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return findText(root, text) != null;
            }
        });
        return findText(root, text);
    }

    /** The first shown TextView under root whose text contains the given text, or null. */
    protected static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the paused main looper until the condition holds; fails after 5 s. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}
