/*
 * Shows the logged-in user's profile: name, phone and avatar. onCreate starts two independent
 * background threads: one fetches the InfoModel through getInfo, and the other loads the avatar
 * bitmap named by the login info's picture field. Both post Messages to one handler, which fills
 * the views on the main thread. Tapping name or phone opens InfoActionActivity with type 1 or 2
 * and the loaded model, so those rows do nothing until the profile message has arrived.
 */
package com.lorvavik.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.AppException;
import com.lorvavik.app.R;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.model.InfoModel;
import com.lorvavik.app.model.UserModel;
import com.lorvavik.app.view.RoundImageView;
import com.lorvavik.app.widget.LoadingDialog;

public class InfoActivity extends BaseActivity {
	private LoadingDialog dialog;
	private LinearLayout back, nameLayout, phoneLayout;
	/**
	 * Public and static, it points at the view found by the most recent initView call.
	 */
	public static RoundImageView mUserFace;
	private TextView name, phone;
	private InfoModel info;
	/**
	 * Shared statically and overwritten by initface with the logged-in user's picture name before
	 * the bitmap is requested.
	 */
	public static String default_face = "jkt_user_faces.jpg";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_activity);
		dialog = new LoadingDialog(this);
		initView();
		info();
		// Either message dismisses the dialog, so an avatar that arrives first hides it before the
		// profile fills in.
		initface();
	}
	
    public  void initView(){
    	OnClickLintener clickListener = new OnClickLintener();
    	mUserFace = (RoundImageView) findViewById(R.id.update_user_face);
		name = (TextView) findViewById(R.id.info_name);
		phone = (TextView) findViewById(R.id.info_phone);
		back = (LinearLayout) findViewById(R.id.info_back);
		nameLayout = (LinearLayout) findViewById(R.id.info_name_btn);
		phoneLayout = (LinearLayout) findViewById(R.id.info_phone_btn);
		nameLayout.setOnClickListener(clickListener);
		phoneLayout.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);
		mUserFace.setOnClickListener(clickListener);
		
	}
    
    public void initface(){
    	new Thread(new Runnable() {

    		@Override
    		public void run() {
    			UserModel user = ((AppContext) getApplication())
    					.getLoginInfo();
    			default_face = user.getPicturelogo();

    			Bitmap mBitmap;
    			try {
    				mBitmap = ((AppContext) getApplication())
    						.getUserFace(default_face);
    				Log.i("TAG", "mBitmap+default_face=" + mBitmap);
    				// A null bitmap sends no message and leaves the avatar view as laid out.
    				if (mBitmap != null) {
    					Message message = new Message();
    					message.what = 2;
    					message.obj = mBitmap;	
    					handler.sendMessage(message);
    				}

    			} catch (AppException e) {
    				e.printStackTrace();
    			}
    		}
    	}).start();
    }
	
	public class OnClickLintener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.update_user_face:
				UIHelper.showSystemImgs(InfoActivity.this);
			    finish();
				break;
			case R.id.info_name_btn:
				// The profile has to be loaded before it can be edited.
				if (info == null) break;
				UIHelper.showInfoActionActivity(InfoActivity.this,1,info);
				finish();
				break;
			case R.id.info_phone_btn:
				if (info == null) break;
				UIHelper.showInfoActionActivity(InfoActivity.this,2,info);
				finish();
				break;
			case R.id.info_back:
				UIHelper.showMainHome(InfoActivity.this);
				finish();
				break;
			default:
				break;
		}

	  }

   }

	/***
	 * 获取资料及头像图片后更新界面
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Code 1 stores the model in info, which enables the edit rows. The literal text
			// "null" is shown as empty, the same as a real null.
			if (msg.what == 1) {
				info = (InfoModel) msg.obj;
				name.setText(info.getCusnm() != null
						&& !info.getCusnm().equals("null") ? info.getCusnm() : "");
				phone.setText(info.getCttmbl() != null
						&& !info.getCttmbl().equals("null") ? info.getCttmbl() : "");
			}else if (msg.what == 2) {
				Bitmap mBitmap = (Bitmap) msg.obj;
				mUserFace.setImageBitmap(mBitmap);
			} else {
				UIHelper.ToastMessage(InfoActivity.this,
						getString(R.string.network_connected_fail));
			}
		}
	};

	private void info() {
		dialog.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					InfoModel info = ac.getInfo();
					// Success needs the result field to equal "0000". obj carries the model either
					// way, but the handler reads it only for code 1.
					if (info != null
							&& info.getResult().equals("0000")) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
					msg.obj=info;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
