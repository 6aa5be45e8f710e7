/*
 * Lets the user crop an image given by the "address" extra and upload it as the new portrait. The
 * confirm button shows a loading dialog and runs clip() on a worker thread. clip() stores the
 * cropped bitmap in a field and posts its JPEG bytes to mHandler, which uploads them. A successful
 * response reaches call(), which saves the face, broadcasts a face notice and updates the
 * portrait, then posts 100 or -100 back to mHandler. The bitmap and loading dialog fields are
 * shared across these steps, so clip() must run before the upload and call().
 */
package com.lorvavik.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.R;
import com.lorvavik.app.bean.Notice;
import com.lorvavik.app.common.FileUtils;
import com.lorvavik.app.common.StringUtils;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.model.PhotoModel;
import com.lorvavik.app.model.UserModel;
import com.lorvavik.app.widget.LoadingDialog;
import com.lorvavik.app.widget.photo.ClipImageLayout;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;

/**
 * 图片切图界面
 */
public class ClipImgActivity extends BaseActivity {

    /**
     * Static, so a name set by one screen instance stays for later ones; it becomes the file name
     * of the uploaded "picturelogo" part.
     */
    public static String default_face_path = "jkt_user_faces.jpg";

    private TextView mClipImg;

    private LinearLayout mBack;

    private LoadingDialog load;

    /**
     * Set by clip() on the worker thread and saved, then recycled, in call(); it has to outlive
     * the upload request.
     */
    private Bitmap bitmap;



    private ClipImageLayout mClipImageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_img);
        mClipImg = (TextView) findViewById(R.id.clip_sure);

        // The caller must pass an "address" extra. It serves both as the image source for the clip
        // layout and as the source of the upload file name.
        Object mAddress = UIHelper.getExtras(getIntent(), "address");
        String path = FileUtils.getFileName(mAddress.toString());
        // Only a non-empty name replaces the current value; otherwise the name from the default or
        // from an earlier screen stays.
        if (!StringUtils.isEmpty(path))
            default_face_path = path;
        mBack = (LinearLayout) findViewById(R.id.clip_back);

        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        mClipImageLayout.setImg(mAddress.toString());
        mClipImageLayout.show();

        mClipImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is made on each click, and the handler dismisses whichever one was
                // made last.
                load = new LoadingDialog(ClipImgActivity.this);
                load.show();

                // Cropping and JPEG encoding run off the UI thread. Their result returns only
                // through mHandler as message 1 or -1.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        clip();
                    }
                }).start();
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showInfoActivity(ClipImgActivity.this);
            }
        });
    }

    /**
     * Handles the upload response. Only a first entry with status 100 leads to saving. An
     * unparsable or empty response, or any other status, sends -100.
     */
    public void call(String responseBody) {
        List<PhotoModel> models = null;
        try {
            models = PhotoModel.parse(responseBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (models != null && !models.isEmpty() && models.get(0).getStatus() == 100) {
            String path = models.get(0).getPath();
            UserModel user = ((AppContext) getApplication()).getLoginInfo();
            // The saved key and the broadcast use the file name of the server path, while
            // updatePortrait receives the full path.
            String fileName =  FileUtils.getFileName(path);
            Message msg = new Message();
            try {
                // Set to 100 first. A throw from any save, the broadcast or updatePortrait turns
                // it into -100, so a partly finished save still reports failure.
                msg.what = 100;
                ((AppContext) getApplication()).saveUserFaceKey(fileName);
                ((AppContext) getApplication()).saveUserFace(fileName, bitmap);
                Notice notice = new Notice("com.lorvavik.app.action.ACTION_FACE");
                notice.setObj(fileName);
                UIHelper.sendBroadCast(this, "com.lorvavik.app.action.APPWIDGET_UPDATE", notice);
                ((AppContext) getApplication()).updatePortrait(user, path);
            } catch (Exception e) {
                msg.what = -100;
            } finally {
                // Recycled after saveUserFace has used it, whether saving worked or not; the next
                // confirm makes a new bitmap in clip().
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendEmptyMessage(-100);
        }
    }

    /**
     * Message codes: 1 = clip encoded, start upload; 100 = portrait saved, return to the info
     * screen; -100 = the upload was refused or saving after it failed; -1 = clipping or encoding
     * threw.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case -1:
                    if (load.isShowing())
                        load.dismiss();
                    UIHelper.ToastMessage(ClipImgActivity.this, "应用程序出错");
                    break;
                case -100:
                    if (load.isShowing())
                        load.dismiss();
                    UIHelper.ToastMessage(ClipImgActivity.this, getString(R.string.msg_update_image_fail));
                    break;
                case 100:
                    if (load.isShowing())
                        load.dismiss();
                    UIHelper.showInfoActivity(ClipImgActivity.this);
                    finish();
                    break;
                case 1:
                    // The JPEG bytes that clip() put in msg.obj are wrapped in a stream and sent
                    // under the current default_face_path name.
                    byte[] datas = (byte[]) msg.obj;
                    RequestParams params = new RequestParams();
                    params.put("picturelogo", new ByteArrayInputStream(datas), default_face_path);

                    ((AppContext) ClipImgActivity.this.getApplication()).uploadPhoto(params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int arg0, Header[] header, String responseBody, Throwable throwable) {
                            if (load.isShowing())
                                load.dismiss();
                        }

                        @Override
                        public void onSuccess(int arg0, Header[] header, String responseBody) {
                            call(responseBody);
                        }
                    });
                    break;

                default:
                    if (load.isShowing())
                        load.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public  void clip() {
        Message message = new Message();
        ByteArrayOutputStream baos = null;
        try {
            // Kept in the field so call() can save the exact image that was uploaded.
            bitmap = mClipImageLayout.clip();
            baos = new ByteArrayOutputStream();

            // Quality 100 is the highest JPEG setting. Any throw here, including from a null
            // bitmap, ends as message -1.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            message.what = 1;
            message.obj = baos.toByteArray();
        } catch (Exception ex) {
            message.what = -1;
        } finally {
            try {
                if (baos != null)
                    baos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Sent on both paths, so the handler either uploads the bytes or dismisses the dialog with
        // an error.
        mHandler.sendMessage(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mClipImageLayout =null;
        mClipImg = null;
        mBack = null;
        load = null;
    }
}
