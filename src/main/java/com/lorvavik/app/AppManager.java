package com.lorvavik.app;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用的 Activity 栈：登记、结束与退出
 */
public class AppManager {
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加 Activity 到栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 从栈中移除并结束指定的 Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束栈中所有 Activity
     */
    public void finishAllActivity() {
        while (!activityStack.isEmpty()) {
            finishActivity(activityStack.peek());
        }
    }

    /**
     * 退出应用：结束所有 Activity（不结束进程）
     */
    public void AppExit(Context context) {
        finishAllActivity();
    }
}
