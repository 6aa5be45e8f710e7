/*
 * Sends the user's feedback text together with the app version. Submit hides the keyboard and
 * shows a toast if the text is empty. Otherwise it shows the loading dialog and calls feedback().
 * feedback() runs on a worker thread: it fills versionInfo, sends both values through
 * AppContext.feedback and posts 1, 0 or -1 to a handler made for that submit. The handler restores
 * the window alpha, dismisses the dialog and shows the success or error toast.
 */
package com.lorvavik.app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.AppException;
import com.lorvavik.app.R;
import com.lorvavik.app.bean.Result;
import com.lorvavik.app.common.StringUtils;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.widget.LoadingDialog;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity {


    private LoadingDialog dialog;

    private EditText feedBackText;

    private Button feedBackSub;

    private LinearLayout feedBack;

    private InputMethodManager imm;

    /**
     * Rebuilt on each submit by getCurrentVersion. It keeps its earlier value if the package
     * lookup throws.
     */
    private String versionInfo="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Made once and reused for every submit; the reply handler dismisses it.
        dialog = new LoadingDialog(this);
        initView();
    }

    public void initView() {
        feedBack = (LinearLayout) findViewById(R.id.feed_back);
        feedBackText = (EditText) findViewById(R.id.feedback_msg);
        feedBackSub = (Button) findViewById(R.id.feedback_submit);

        feedBackSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                String feedback_msg = feedBackText.getText().toString();
                if (StringUtils.isEmpty(feedback_msg)) {
                    UIHelper.ToastMessage(FeedbackActivity.this, getString(R.string.content_empty));
                } else {
                    dialog.show();
                    feedback(feedback_msg);
                }
            }
        });

        feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the main home screen without finishing this screen.
                UIHelper.showMainHome(FeedbackActivity.this);
            }
        });
    }

    public void feedback(final String feedback_msg) {
        // A new Handler per submit. It is created on the UI thread during the click, so its
        // messages run there.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                UIHelper.setWindowAlpha(FeedbackActivity.this, 1);
                // The null check lets a reply that comes after onDestroy skip the dismissal.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // Only 1 counts as success. Both 0 (any result code other than "0000") and -1 (an
                // AppException) show the same error toast.
                if (msg.what == 1) {
                    UIHelper.ToastMessage(FeedbackActivity.this, getString(R.string.submit_success));
                    UIHelper.showMainHome(FeedbackActivity.this);
                } else {
                    UIHelper.ToastMessage(FeedbackActivity.this, getString(R.string.submit_error));
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    getCurrentVersion();
                    AppContext ac = (AppContext) getApplication();
                    Result result = ac.feedback(feedback_msg, versionInfo);
                    if (result.getResult().equals("0000")) {
                        msg.what = 1;
                    } else {
                        msg.what = 0;
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    // The exception is attached to the message, but the handler does not read obj.
                    msg.obj = e;
                }

                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 获取当前客户端版本信息
     */
    private void getCurrentVersion() {
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionInfo = "" + info.versionName;
            // Version name and code are joined with no separator; for example, name "1.2" and code
            // 5 give "1.25".
            versionInfo+=info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        feedBackText = null;
        feedBackSub = null;
        feedBack = null;
        dialog=null;
        imm = null;
    }
}
