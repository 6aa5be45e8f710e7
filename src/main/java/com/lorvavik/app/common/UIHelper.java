/*
 * Gathers helpers that start the app's screens, show short toasts, change a window's alpha, log
 * out and send the app's internal broadcasts. showLoginActivity stores a code for the screen that
 * asked for login under the LOGIN_FROM key, and getLoginExtras reads it back. That code is what
 * showRedirect routes on once login is done. Most helpers only build an explicit Intent for one
 * screen class and start it from the given context.
 */
package com.lorvavik.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.api.ApiClient;
import com.lorvavik.app.api.ApiURL;
import com.lorvavik.app.bean.Notice;
import com.lorvavik.app.model.InfoModel;
import com.lorvavik.app.model.NewsModle;
import com.lorvavik.app.ui.AboutActivity;
import com.lorvavik.app.ui.BroadCast;
import com.lorvavik.app.ui.FavListActivity;
import com.lorvavik.app.ui.FeedbackActivity;
import com.lorvavik.app.ui.InfoActionActivity;
import com.lorvavik.app.ui.InfoActivity;
import com.lorvavik.app.ui.LoginActivity;
import com.lorvavik.app.ui.MainActivity;
import com.lorvavik.app.ui.NewsDetailActivity;
import com.lorvavik.app.ui.NewsTLevelActivity;
import com.lorvavik.app.ui.OrderFormActivity;
import com.lorvavik.app.ui.PhotoDirActivity;
import com.lorvavik.app.ui.RegisterActivity;

/**
 * 界面跳转与提示
 */
public class UIHelper {

    /** 登录界面记录来源的键 */
    private static final String LOGIN_FROM = "objType";

    public static void ToastMessage(Context cont, String msg) {
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ToastMessage(Context cont, int msg) {
        // Here msg is a string resource id, not text.
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns to the running home screen: the screens above it are closed, no second copy starts.
     */
    public static void showMainHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Alpha applies to the whole window, from 0 (fully transparent) to 1 (opaque); for example,
     * 0.5 shows the screen at half opacity.
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static void showLoginActivity(Context context, int from) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(LOGIN_FROM, from);
        context.startActivity(intent);
    }

    public static int getLoginExtras(Intent intent) {
        // When the intent carries no code, this returns LoginActivity.LOGIN_OTHER, which
        // showRedirect sends to the home screen unless it equals one of its listed codes.
        return intent.getIntExtra(LOGIN_FROM, LoginActivity.LOGIN_OTHER);
    }

    /**
     * Sends the user on to the screen the login was asked for (codes of ApiURL.URL_OBJ_TYPE_*)
     * and closes the calling screen. An article (URL_OBJ_TYPE_DETAIL) lies below it, so closing
     * is enough.
     */
    public static void showRedirect(Activity activity, int objType, int action) {
        switch (objType) {
        case ApiURL.URL_OBJ_TYPE_FEEDBACK:
            showFeedback(activity);
            break;
        case ApiURL.URL_OBJ_TYPE_INFO:
            showInfoActivity(activity);
            break;
        case ApiURL.URL_OBJ_TYPE_UPDATEPWD:
            showInfoActionActivity(activity, 3, null);
            break;
        case ApiURL.URL_OBJ_TYPE_DETAIL:
            break;
        default:
            // Any code not listed above falls back to the home screen, which clears the screens
            // above it.
            showMainHome(activity);
            break;
        }
        activity.finish();
    }

    public static void showRegister(Context context, String action) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("action", action);
        context.startActivity(intent);
    }

    public static void showSystemImgs(Context context) {
        context.startActivity(new Intent(context, PhotoDirActivity.class));
    }

    public static void showInfoActionActivity(Context context, int objType, InfoModel model) {
        Intent intent = new Intent(context, InfoActionActivity.class);
        // This uses the same extra key as LOGIN_FROM, but here the value selects the screen's
        // mode; showRedirect passes 3 for a password change.
        intent.putExtra("objType", objType);
        // model may be null, as on the password-change route; putExtra accepts it only because
        // InfoModel is Serializable or Parcelable.
        intent.putExtra("model", model);
        context.startActivity(intent);
    }

    public static void showInfoActivity(Context context) {
        context.startActivity(new Intent(context, InfoActivity.class));
    }

    public static Object getExtras(Intent intent, String key) {
        Bundle extras = intent.getExtras();
        // Returns null when the intent carries no extras at all, rather than throwing.
        return extras == null ? null : extras.get(key);
    }

    /**
     * Delivered to ui.BroadCast, which hands notice.getObj() to the tab its action names.
     */
    public static void sendBroadCast(Context context, String action, Notice notice) {
        Intent intent = new Intent(action);
        // setClass makes this an explicit broadcast that goes only to BroadCast; the action string
        // still travels with it so the receiver can read it.
        intent.setClass(context, BroadCast.class);
        // Notice is Serializable, so its payload object is serialized along with it.
        intent.putExtra("notice", notice);
        context.sendBroadcast(intent);
    }

    public static void showNewsDetail(Context context, String key, NewsModle model, int from) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        // The article is stored under a key the caller chooses, so the detail screen has to read
        // it back with that same key.
        intent.putExtra(key, model);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Opens a level list. Without a title (back from an article) the list already open is brought
     * to the front as it was.
     */
    public static void showNewTLevel(Context context, String column, int columnId) {
        Intent intent = new Intent(context, NewsTLevelActivity.class);
        if (column == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent.putExtra("column", column);
            intent.putExtra("columnId", columnId);
        }
        context.startActivity(intent);
    }

    public static void showFav(Context context) {
        context.startActivity(new Intent(context, FavListActivity.class));
    }

    public static void openBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void logout(Context context) {
        ((AppContext) context.getApplicationContext()).cleanLoginInfo();
        ApiClient.cleanCookie();
    }

    public static void showAbout(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    public static void showCapture(Context context) {
        context.startActivity(new Intent(context, OrderFormActivity.class));
    }

    public static void showFeedback(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
}
