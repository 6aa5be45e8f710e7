/*
 * Checks the server for a newer app version and, if the user agrees, downloads and installs it.
 * checkAppUpdate fetches a JSON version record on a background thread and posts the result to a
 * Handler created on the calling thread. A higher versionCode opens the update dialog, and
 * accepting it starts downloadApk. downloadApk streams the package into the app's external files
 * directory and reports progress, completion or failure to mHandler. Cancelling sets
 * interceptFlag, which stops the download loop and suppresses the install. The single shared
 * instance keeps the context, dialog and progress view of the latest check for these handlers.
 */
package com.lorvavik.app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.app.AppException;
import com.lorvavik.app.api.ApiClient;
import com.lorvavik.app.api.ApiURL;
import com.lorvavik.app.widget.UpdateManagerDialog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for the newest version; a newer one is offered, downloaded and installed.
 */
public class UpdateManager {

    private static UpdateManager updateManager;

    private Context mContext;
    private UpdateManagerDialog updateDialog;
    private TextView mProgress;
    private boolean interceptFlag;

    /**
     * Field initializers run in the constructor, so mHandler binds to the Looper of the thread
     * that first calls this method.
     */
    public static UpdateManager getUpdateManager() {
        if (updateManager == null) {
            updateManager = new UpdateManager();
        }
        return updateManager;
    }

    /**
     * isShowMsg: also tell the user when the app is the newest or the check failed (a check from
     * the about screen); the start-up check stays silent then.
     */
    public void checkAppUpdate(final Context context, final boolean isShowMsg, boolean isInit) {
        // Kept for the dialog, the progress handler and installApk; each check replaces the
        // context of the one before it.
        this.mContext = context;
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // what 1 carries the version JSON, 0 means the app is current, and -1 carries an
                // AppException.
                if (msg.what == 1) {
                    showUpdateDialog((JSONObject) msg.obj);
                } else if (isShowMsg && msg.what == 0) {
                    UIHelper.ToastMessage(context, "您当前已经是最新版本");
                } else if (isShowMsg && msg.obj != null) {
                    ((AppException) msg.obj).makeToast(context);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    JSONObject version = new JSONObject(new String(
                            ApiClient.http_get(ApiURL.UPDATE_VERSION), "UTF-8"));
                    int current = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    // A server versionCode of 12 against an installed 11 gives 1 and the dialog;
                    // 11 or lower gives 0.
                    msg.what = version.getInt("versionCode") > current ? 1 : 0;
                    msg.obj = version;
                } catch (AppException e) {
                    msg.what = -1;
                    msg.obj = e;
                } catch (Exception e) {
                    msg.what = -1;
                    // Network text, JSON or package lookup errors are wrapped through
                    // AppException.json, so the handler can toast every failure the same way.
                    msg.obj = AppException.json(e);
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void showUpdateDialog(final JSONObject version) {
        updateDialog = new UpdateManagerDialog(mContext, version.optString("updateLog"), false);
        updateDialog.setOnClickListener(new UpdateManagerDialog.OnClickListener() {
            @Override
            public void sure(LinearLayout tip, LinearLayout update, TextView progress) {
                tip.setVisibility(View.GONE);
                update.setVisibility(View.VISIBLE);
                // The progress view is handed over before the download starts, so the first
                // progress message already has a target.
                mProgress = progress;
                downloadApk(version.optString("downloadUrl"));
            }

            @Override
            public void cancel() {
                // Stops a running download at its next read and keeps the completion message from
                // being sent.
                interceptFlag = true;
                updateDialog.dismiss();
            }
        });
        updateDialog.show();
    }

    /**
     * what 1: progress in percent (arg1); 2: package complete, obj is its file; -1: failed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mProgress.setText(msg.arg1 + "%");
            } else if (msg.what == 2) {
                updateDialog.dismiss();
                installApk((File) msg.obj);
            } else {
                updateDialog.dismiss();
                UIHelper.ToastMessage(mContext, "下载更新失败");
            }
        }
    };

    private void downloadApk(final String apkUrl) {
        // Reset here so a download can run after an earlier cancel.
        interceptFlag = false;
        new Thread() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(
                            ApiClient.realUrl(apkUrl)).openConnection();
                    // Returns -1 when the server sends no length; progress then stays at 0%.
                    int length = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    // The file is named after the last path segment of the URL and overwrites an
                    // earlier file with the same name.
                    File apkFile = new File(mContext.getExternalFilesDir(null),
                            FileUtils.getFileName(apkUrl));
                    FileOutputStream out = new FileOutputStream(apkFile);
                    byte[] buf = new byte[4096];
                    int count = 0, lastProgress = -1, n;
                    while (!interceptFlag && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        count += n;
                        // The multiplication is done in long so large files do not overflow int;
                        // 1,500,000 of 3,000,000 bytes gives 50.
                        int progress = length > 0 ? (int) (count * 100L / length) : 0;
                        // A message is posted only when the whole percent changes, so the UI
                        // thread is not flooded on every 4096-byte read.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            mHandler.obtainMessage(1, progress, 0).sendToTarget();
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    // After a cancel, no message is sent and the dialog that cancel dismissed
                    // stays closed.
                    if (!interceptFlag) {
                        mHandler.obtainMessage(2, apkFile).sendToTarget();
                    }
                } catch (Exception e) {
                    // Any error, such as a failed connection, read or write, posts -1, which
                    // dismisses the dialog with a toast.
                    mHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start even when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
