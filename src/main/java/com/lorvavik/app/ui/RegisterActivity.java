/*
 * Runs a phone-number sign-up screen that becomes a password-reset screen when started with an
 * action extra other than "register". The verify button starts a countdown and asks the server for
 * an SMS code on a background thread. The message number returned by that request is kept in a
 * field, so the code must be requested before submit, because register and reset both send it.
 * Each worker thread posts a Message whose arg1 names the request (1 code, 2 register, 3 reset)
 * and whose what carries the outcome. The handler then updates the countdown, dialog and toasts on
 * the thread that created it.
 */
package com.lorvavik.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.AppException;
import com.lorvavik.app.R;
import com.lorvavik.app.bean.Result;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.common.ValidatorUtil;
import com.lorvavik.app.model.UserModel;
import com.lorvavik.app.widget.LoadingDialog;

public class RegisterActivity extends BaseActivity {
	private TextView mPhoneText;
	private TextView mVerifyText;
	private TextView mPwd;
	private TextView mProtocol;
	private TextView mTitle;
	private LinearLayout mBack;
	private LinearLayout mAgent_layout;
	private Button mSubmit;
	private Button mVerify;
	private CheckBox mAgent;
	private LoadingDialog dialog;
	private InputMethodManager imm;
	private TimeCount time;
	/**
	 * Set only by a successful code request and sent by register or forget; it stays empty until a
	 * code has been requested.
	 */
	private String messageno = "";
	private String action = "register";
	private boolean isRegister = true;
	/**
	 * Countdown length in milliseconds, ticked once a second by TimeCount.
	 */
	private int millisInFuture = 60000;
	private String messageType = "01";

	/**
	 * Built with the no-argument constructor while the activity is constructed, so messages run on
	 * that thread's looper, normally the main thread; all view changes from worker results happen
	 * here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Results can arrive after the user has left, and skipping them avoids touching a
			// closing window.
			if (RegisterActivity.this.isFinishing()) {
				return;
			}
			// Undoes the 0.3 dimming applied when submit showed the dialog.
			UIHelper.setWindowAlpha(RegisterActivity.this, 1.0f);
			String message;
			if (msg.arg1 == 1) {
				message = "验证码已发送,请注意接收!";
				// 14 and 16 mean the number cannot be used for this mode, and 0 is any other refusal,
				// so the countdown stops and the button is re-enabled at once. On 26 the countdown
				// keeps running.
				if (msg.what == 14 || msg.what == 16 || msg.what == 0) {
					// For what 0 the worker attached the Result, so its server error text is
					// shown.
					message = msg.what == 14 ? "此手机号已注册" : msg.what == 16 ? "此手机号不存在" : ((Result) msg.obj).getErrmsg();
					if (time != null) {
						time.cancel();
						reset();
					}
				} else if (msg.what == 26) {
					message = "操作太过频繁,请稍候再试!";
				}
				UIHelper.ToastMessage(RegisterActivity.this, message);
			} else if (msg.arg1 == 2) {
				// 请求结束 停止计时器
				if (time != null) {
					time.cancel();
					reset();
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (msg.what == 1) {
					// 注册成功
					UIHelper.ToastMessage(RegisterActivity.this, getString(R.string.msg_reg_success));
					UIHelper.showRedirect(RegisterActivity.this, 8, 1);
					finish();
				} else {
					// A null model from register leaves obj null and falls through to the generic
					// failure toast.
					if (msg.obj != null) {
						UserModel user = (UserModel) msg.obj;
						if (user != null) {
							// 注册失败
							UIHelper.ToastMessage(RegisterActivity.this, user.getErrmsg());
						}
					} else {
						// 注册有误
						UIHelper.ToastMessage(RegisterActivity.this, getString(R.string.msg_reg_fail));
					}
				}

			} else if (msg.arg1 == 3) {
				if (time != null) {
					time.cancel();
					reset();
				}

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (msg.what == 1) {
					// 设置新密码成功
					UIHelper.ToastMessage(RegisterActivity.this, getString(R.string.msg_forget_set_success));
					// 跳转回登陆界面
					UIHelper.showLoginActivity(RegisterActivity.this, 0);
					finish();
				} else {
					// 设置新密码失败
					UIHelper.ToastMessage(RegisterActivity.this, getString(R.string.msg_forget_set_error));
				}

			} else {
				// 请求结束 停止计时器
				if (time != null) {
					// Reached when a worker caught AppException: arg1 is set only after the server
					// call returns, so a thrown call leaves it at 0 and the what of -1 is not
					// checked.
					time.cancel();
					reset();
				}
				dialog.dismiss();
				UIHelper.ToastMessage(RegisterActivity.this, getString(R.string.socket_exception_error));
			}
		}
	};

	/**
	 * The dialog and imm must exist before clickEvent wires listeners that use them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reg_activity);
		this.action = this.getIntent().getStringExtra("action");
		this.imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.dialog = new LoadingDialog(this);
		this.initView();
		this.initData();
		this.clickEvent();
	}

	public void initView() {
		this.mPhoneText = this.findViewById(R.id.reg_phone);
		this.mVerifyText = this.findViewById(R.id.reg_verify);
		this.mPwd = this.findViewById(R.id.reg_pwd);
		this.mProtocol = this.findViewById(R.id.protocol);
		this.mBack = this.findViewById(R.id.reg_back);
		this.mSubmit = this.findViewById(R.id.reg_btn_sure);
		this.mVerify = this.findViewById(R.id.verify_btn);
		this.mAgent = this.findViewById(R.id.agent);
		this.mTitle = this.findViewById(R.id.main_reg_head_message);
		this.mAgent_layout = this.findViewById(R.id.agent_layout);
	}

	/**
	 * Runs after initView because it changes the hint, title and agreement row.
	 */
	public void initData() {
		// 设置文本
		if (!action.equals("register")) {
			this.mPwd.setHint("新密码");
			this.mTitle.setText("找回密码");
			this.mAgent_layout.setVisibility(View.GONE);
			// Reset mode sends message type "03" to the code request instead of "01". isRegister
			// false also drops the agreement check.
			this.messageType = "03";
			this.isRegister = false;
		}
	}

	public void clickEvent() {
		this.mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.showMainHome(RegisterActivity.this);
			}
		});

		this.mProtocol.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.openBrowser(RegisterActivity.this, "https://www.baidu.com");
			}
		});
		this.mSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Hides the keyboard before validating, so the toasts are not covered.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				String phone_text = mPhoneText.getText().toString();
				String verify_text = mVerifyText.getText().toString();
				String pwd = mPwd.getText().toString();
				if (!ValidatorUtil.checkMobiles(phone_text)) {
					UIHelper.ToastMessage(view.getContext(), "手机格式不正确");
				} else if (!ValidatorUtil.checkNumber(verify_text)) {
					UIHelper.ToastMessage(view.getContext(), "验证码只能是数字");
				} else if (!ValidatorUtil.checkPassword(pwd)) {
					UIHelper.ToastMessage(view.getContext(), "密码只能输入数字或字符");
				} else {
					// Reset mode skips the agreement box, which initData also hides.
					if (mAgent.isChecked() || !isRegister) {
						// Stops any running countdown so the verify button is usable again
						// whatever the outcome.
						if (time != null) {
							time.cancel();
							reset();
						}
						UIHelper.setWindowAlpha(RegisterActivity.this, 0.3f);
						dialog.show();
						if (isRegister) {
							register(phone_text, pwd, verify_text);
						} else {
							forget(phone_text, pwd, verify_text);
						}
					} else {
						UIHelper.ToastMessage(view.getContext(), "请阅读用户使用协议");
					}
				}
			}
		});
		this.mVerify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A fresh timer is built on every tap, but it is started only when the number
				// passes validation.
				time = new TimeCount(millisInFuture, 1000L);
				String phone_text = mPhoneText.getText().toString();
				if (!ValidatorUtil.checkMobiles(phone_text)) {
					UIHelper.ToastMessage(view.getContext(), "手机格式不正确");
				} else {
					time.start();
					// Disabled before the reply arrives, so another tap cannot send a second code
					// request during the countdown.
					mVerify.setClickable(false);
					// The second argument is 0 in register mode and 1 in reset mode and is passed
					// through to phoneVerify.
					getphoneverity(phone_text, isRegister ? 0 : 1);
				}
			}
		});

	}

	/**
	 * Runs the code request off the main thread and reduces the server result to msg.what: 1 for
	 * "0000", 14, 16 and 26 for "0014", "0016" and "0026", and 0 otherwise with the Result
	 * attached.
	 */
	public void getphoneverity(final String phone, final int vaild_phone_type) {
		new Thread() {
			public void run() {
				Message msg = new Message();

				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.phoneVerify(phone, messageType, true, vaild_phone_type);
					msg.arg1 = 1;
					if (res.getResult().equals("0000")) {
						// Written on the worker thread and read later by the register or forget
						// thread.
						messageno = res.getMessageno();
						msg.what = 1;
					} else if (res.getResult().equals("0014")) {
						msg.what = 14;
					} else if (res.getResult().equals("0016")) {
						msg.what = 16;
					} else if (res.getResult().equals("0026")) {
						msg.what = 26;
					} else {
						msg.what = 0;
						msg.obj = res;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Registers with the stored messageno; on "0000" it saves the phone, the password and a uid of
	 * 1 as login info before the handler is told.
	 */
	public void register(final String phone, final String pwd, final String verity) {
		new Thread() {
			public void run() {
				Message msg = new Message();

				try {
					AppContext ac = (AppContext) getApplication();
					UserModel um = ac.register(phone, pwd, verity, messageno);
					msg.arg1 = 2;
					// A null model counts as a failure and is posted as a null obj.
					if (um != null && um.getResult().equals("0000")) {
						// 保存登陆信息
						um.setAcctid(phone);
						um.setPwd(pwd);
						um.setUid(1L);
						ac.saveLoginInfo(um);
						msg.what = 1;
					} else {
						msg.obj = um;
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Follows the register pattern but posts arg1 3 and never attaches the Result, so the handler
	 * shows one fixed failure text.
	 */
	public void forget(final String phone, final String pwd, final String verity) {
		new Thread() {
			public void run() {
				Message msg = new Message();

				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.forget(phone, pwd, verity, messageno);
					Log.i("TAG", "messageno=" + messageno);
					msg.arg1 = 3;
					if (result != null && result.getResult().equals("0000")) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Called from the handler, submit and TimeCount.onFinish to restore the verify button's label
	 * and clickability.
	 */
	public void reset() {
		this.mVerify.setText("获取验证");
		this.mVerify.setClickable(true);
	}

	/**
	 * Cancelling the timer here stops further ticks; the nulled views are why TimeCount checks
	 * mVerify.
	 */
	public void onDestroy() {
		super.onDestroy();
		this.mVerify = null;
		this.mSubmit = null;
		this.mTitle = null;
		this.mPwd = null;
		this.mProtocol = null;
		this.mVerifyText = null;
		this.mPhoneText = null;
		this.mBack = null;
		this.mAgent_layout = null;
		this.dialog = null;
		this.imm = null;
		if (this.time != null) this.time.cancel();
		this.time = null;
		this.messageno = null;
		this.mAgent = null;
		this.action = null;
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			// the timer may outlive the activity's views
			if (mVerify != null) {
				reset();
			}
		}

		public void onTick(long millisUntilFinished) {
			if (mVerify != null) {
				mVerify.setClickable(false);
				// Integer division drops the remainder, so 42800 ms left shows 42秒.
				mVerify.setText(millisUntilFinished / 1000 + "秒");
			}
		}
	}
}
