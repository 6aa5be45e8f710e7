/*
 * Login screen that prefills the account and the decoded password from stored login info, checks
 * that both fields are filled, and verifies them on a background thread. objType comes from the
 * launching intent and records where login started. It is passed to showRedirect after success, or
 * on back when a session already exists. The worker thread saves or clears the stored login info
 * depending on the reply, then posts a Message to a handler built for that attempt. The handler
 * restores the window alpha, dismisses the dialog, and then shows a toast or redirects.
 */
package com.lorvavik.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.AppException;
import com.lorvavik.app.AppManager;
import com.lorvavik.app.R;
import com.lorvavik.app.api.ApiClient;
import com.lorvavik.app.common.CyptoUtils;
import com.lorvavik.app.common.StringUtils;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.model.UserModel;
import com.lorvavik.app.widget.LoadingDialog;

public class LoginActivity extends BaseActivity {
    private LinearLayout mBack;
    private Button mSubmit;
    private EditText username,pwd;
    private TextView reg;
    private TextView forget;
    private LoadingDialog dialog;
    /**
     * Defaults to LOGIN_OTHER until onCreate replaces it with the value from getLoginExtras.
     */
    private int objType=LOGIN_OTHER;
    private InputMethodManager imm;
    public static final int LOGIN_OTHER = 0;
    public static final int LOGIN_MAIN = 1;
    public static final int LOGIN_SETTING = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        objType=UIHelper.getLoginExtras(getIntent());
        imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        dialog = new LoadingDialog(this);
        initView();
        clickEvent();
        AppContext ac = (AppContext) getApplication();
        UserModel user = ac.getLoginInfo();
        if(user!=null){
        	if(!StringUtils.isEmpty(user.getAcctid())){
        		username.setText(user.getAcctid());
        	}
        	if(!StringUtils.isEmpty(user.getPwd())){
        		// The stored password goes through CyptoUtils.decode with a fixed key before it
        		// fills the field.
        		pwd.setText(CyptoUtils.decode("jktUserApp", user.getPwd()));
        	}
        }
    }

    public void initView(){
        mBack = (LinearLayout)findViewById(R.id.login_back);
        mSubmit = (Button)findViewById(R.id.login_btn_login);
        username = (EditText)findViewById(R.id.login_username);
        pwd = (EditText)findViewById(R.id.login_password);
        reg = (TextView) findViewById(R.id.reg);
        forget = (TextView) findViewById(R.id.forget_pwd);
        dialog=new LoadingDialog(this);
    }

    public void clickEvent(){
        mBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppContext ac = (AppContext)getApplication();
                // With a session, back goes to showRedirect with the login origin and -1; without
                // one, it goes to the home screen. This activity is not finished here.
                if(ac.isLogin())
                	UIHelper.showRedirect(LoginActivity.this,objType,-1);
                else
                	UIHelper.showMainHome(LoginActivity.this);
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                   String account = username.getText().toString();
                   String password = LoginActivity.this.pwd.getText().toString();
                   // The account is checked before the password, so each tap shows at most one
                   // toast. Trimming happens only after the checks, so a field of only spaces
                   // passes and is sent as an empty string.
                   if(StringUtils.isEmpty(account))
                       UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_phone_null));
                   else if(StringUtils.isEmpty(password))
                       UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_pwd_null));
                   else{
                	   // The window is dimmed to 0.3 alpha while the request runs, and the handler
                	   // restores 1.0 on every outcome.
                	   UIHelper.setWindowAlpha(LoginActivity.this,0.3f);
                	   dialog.show();
                	   LoginActivity.this.login(account.trim(), password.trim());
                   } 
            }
        });

    reg.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	// Register and forgot-password open the same showRegister call and differ only in the
        	// mode string passed.
        	UIHelper.showRegister(LoginActivity.this,"register");
        }
    });

    forget.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
        	UIHelper.showRegister(LoginActivity.this,"forget");
        }
    });
    }


    private void login(final String username, final String pwd) {
        // A new Handler is made for each attempt, on the main thread, because login is called from
        // the click listener.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
            	UIHelper.setWindowAlpha(LoginActivity.this,1.0f);
            	dialog.dismiss();
                if (msg.what == 1) {
                    UserModel user=(UserModel)msg.obj;
                    if (null!=user) {
                    	// On success, ApiClient cookies are cleared, a toast is shown,
                    	// showRedirect gets the origin and 1, and the activity finishes.
                    	ApiClient.cleanCookie();
                        UIHelper.ToastMessage(
                                LoginActivity.this,R.string.msg_login_success);
                        Log.i("TAG", "login="+ objType);
                        UIHelper.showRedirect(LoginActivity.this, objType,1);
                        finish();
                    }
                } else if(msg.what == 0){
                    // obj here is the server errmsg, or the fixed fallback text when no user came
                    // back, appended to the failure string.
                    UIHelper.ToastMessage(
                            LoginActivity.this, getString(R.string.msg_login_fail)+msg.obj);
                } else if(msg.what==-1){
                    ((AppException)msg.obj).makeToast(LoginActivity.this);
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    AppContext ac = (AppContext)getApplication();
                    UserModel user = ac.loginVerify(username, pwd);
                    // Success needs a non-null user whose result equals "0000". The typed account,
                    // the password and uid 1 are then stored on the model before saveLoginInfo.
                    if (null!=user && user.getResult().equals("0000")) {
                    	user.setAcctid(username);
                    	user.setPwd(pwd);
                    	user.setUid(1L);
                        ac.saveLoginInfo(user);
                        msg.what = 1;
                        msg.obj = user;
                    }else{
                    	// Any other reply wipes the saved login info, so the next open of this
                    	// screen prefills nothing.
                    	ac.cleanLoginInfo();
                    	msg.what = 0;
                        msg.obj = (null!=user)?user.getErrmsg():"登录失败";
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
