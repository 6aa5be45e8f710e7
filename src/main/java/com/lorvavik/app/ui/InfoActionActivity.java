/*
 * Edits one profile value or the account password, chosen by the integer "objType" extra: types 1
 * and 2 show one text field prefilled from the passed InfoModel, and type 3 shows old and new
 * password fields. Submit checks the input, then either writes the value into the model or reads
 * the two passwords, and runs the server call on a background thread. Each result comes back as a
 * Message code to the handler on the main thread, which dismisses the loading dialog, shows a
 * toast and navigates. The layout has to be set in setContentView before commonView looks up the
 * back and submit views.
 */
package com.lorvavik.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.AppException;
import com.lorvavik.app.R;
import com.lorvavik.app.bean.Result;
import com.lorvavik.app.common.StringUtils;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.model.InfoModel;
import com.lorvavik.app.widget.LoadingDialog;

public class InfoActionActivity extends BaseActivity {

	private LinearLayout back;
	private Button submit;
	private EditText action_text,mOldPwd,mNewPwd;
	private TextView info_action_title, info_action_column;
	private LoadingDialog dialog;
	/**
	 * One listener instance handles back, submit and cancel, and branches on the view id.
	 */
	private OnClickLintener clickListener = new OnClickLintener();
	//1修改用户名,2修改手机号,3修改密码
	private int objType;
	private InfoModel model;
	private ImageView cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extra, the type defaults to 1, the cusnm edit.
		objType = getIntent().getIntExtra("objType", 1);
		// Only types 1 and 2 read or write model; the password path never touches it.
		model = (InfoModel) getIntent().getSerializableExtra("model");
		setContentView();
		commonView();
		dialog = new LoadingDialog(this);
	}

	public void setContentView() {
		if (objType == 1 || objType == 2) {
			setContentView(R.layout.info_action_sing);
			initInfoView();
		} else if (objType == 3) {
			setContentView(R.layout.update_pwd);
			initPwdView();
		}
	}

	public void commonView() {
		back = (LinearLayout) findViewById(R.id.info_action_back);
		submit = (Button) findViewById(R.id.info_action_submit);
		back.setOnClickListener(clickListener);
		submit.setOnClickListener(clickListener);

	}

	public void initInfoView() {
		action_text = (EditText) findViewById(R.id.info_action_text);
		info_action_title = (TextView) findViewById(R.id.info_action_title);
		info_action_column = (TextView) findViewById(R.id.info_action_column);
		cancel=(ImageView)findViewById(R.id.info_action_cancel);
		cancel.setOnClickListener(clickListener);
		// initData runs only after the views are looked up, because it writes into them.
		initData();
	}

	public void initPwdView() {
		mOldPwd=(EditText)findViewById(R.id.update_old_pwd);
		mNewPwd=(EditText)findViewById(R.id.update_new_pwd);
	}

	public class OnClickLintener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.info_action_back:
				// Back returns to the profile screen for field edits and to the home screen for
				// the password edit, then finishes this activity.
				if (objType == 1 || objType == 2) {
					UIHelper.showInfoActivity(InfoActionActivity.this);
				} else if (objType == 3) {
					UIHelper.showMainHome(InfoActionActivity.this);
				}
				finish();
				break;
			case R.id.info_action_submit:

				if (objType == 1 || objType == 2) {
					submitInfo();
				} else if (objType == 3) {
					submitPwd();
				}

				break;

			default:
				break;
			}

		}
	}

	public void submitPwd() {
		String oldpwd=mOldPwd.getText().toString();
		String newpwd=mNewPwd.getText().toString();
		// Both fields must be non-empty. Unlike submitInfo, this path shows no loading dialog, so
		// the handler's dismiss check finds nothing showing.
		if(StringUtils.isEmpty(oldpwd)||StringUtils.isEmpty(newpwd)){
			UIHelper.ToastMessage(this, "请填写修改的密码");
		}else{
			pwd(oldpwd,newpwd);
		}
	}

	public void submitInfo() {
		String value = action_text.getText().toString();
		if (StringUtils.isEmpty(value)) {
			UIHelper.ToastMessage(this, "请填写内容");
		} else {
			// The dialog stays up until the handler receives the background result.
			dialog.show();

			// The value is written into the model object before sending, so updateInfo receives
			// the whole model with just this one field changed.
			if (objType == 1) {
				model.setCusnm(value);
			} else if (objType == 2) {
				model.setCttmbl(value);

			}
			submit(model);
		}

	}

	public void initData() {
		switch (objType) {
		// 用户名
		case 1:
			info_action_title.setText("修改用户名");
			info_action_column.setText("用户名");
			action_text.setText(model.getCusnm());
			break;
		// 手机号
		case 2:
			info_action_title.setText("修改手机号");
			info_action_column.setText("手机号");
			action_text.setText(model.getCttmbl());
			break;
		// 密码
		case 3:
			info_action_title.setText("修改密码");
			break;

		default:
			break;
		}

	}

	/**
	 * Codes: 1 means the field was saved, 3 the password was changed, -3 the server rejected the
	 * password with a Result in obj, and -1 an AppException in obj. Any other code, including 0
	 * from submit and -3 or -1 with no obj, ends in the network-failure toast. The null check on
	 * dialog matters because onDestroy sets it to null.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (msg.what == 1) {
				UIHelper.ToastMessage(
						InfoActionActivity.this,
						getString(R.string.submit_success));
				UIHelper.showInfoActivity(InfoActionActivity.this);
				finish();
				return;
			} else if(msg.what==3){
				UIHelper.ToastMessage(
						InfoActionActivity.this,
						getString(R.string.submit_success));
				// Unlike code 1, this branch does not call finish.
				UIHelper.showMainHome(InfoActionActivity.this);
				return;
			} else if (msg.what == -3) {
				if (msg.obj != null) {
					Result result = (Result) msg.obj;
					UIHelper.ToastMessage(InfoActionActivity.this, result.getErrmsg());
					return;
				}
			} else if (msg.what == -1&&msg.obj != null) {
				((AppException) msg.obj).makeToast(InfoActionActivity.this);
				return;
			}
			UIHelper.ToastMessage(
					InfoActionActivity.this,
					getString(R.string.network_connected_fail));
		}
	};
	
	private void submit(final InfoModel info) {
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.updateInfo(info);
					// Success needs a non-null Result whose result string equals "0000"; every
					// other reply becomes code 0.
					if (result != null
							&& result.getResult().equals("0000")) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The message goes to the handler created with the activity, so the UI work runs
				// on the main thread.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void pwd(final String password,final String newpassword) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.modifyPwd(password, newpassword);
					if (result != null
							&& result.getResult().equals("0000")) {
						msg.what = 3;
					} else {
						msg.what = -3;
					}
					// obj carries the Result on both branches, so the -3 case can show its errmsg.
					msg.obj=result;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// References are cleared on destroy. A late handler callback still checks dialog for null
		// before using it.
		model=null;
		info_action_column=null;
		info_action_title=null;
		back=null;
		cancel=null;
		dialog=null;
	}
}
