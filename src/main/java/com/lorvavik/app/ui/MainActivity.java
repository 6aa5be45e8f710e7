/*
 * Home screen that hosts two tab fragments, switched by a RadioGroup through FragmentTabAdapter.
 * On creation it registers with AppManager, warns when offline, initialises login info, checks for
 * an app update when asked to, and starts location from a worker thread. The first location fix
 * looks up a weather code for the city, fetches the weather on another thread, broadcasts its
 * temp1 value to the app widget, and stops location. The weather thread is interrupted on pause
 * and on destroy.
 */
package com.lorvavik.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorvavik.app.AppContext;
import com.lorvavik.app.AppException;
import com.lorvavik.app.AppManager;
import com.lorvavik.app.R;
import com.lorvavik.app.api.ApiClient;
import com.lorvavik.app.bean.Notice;
import com.lorvavik.app.common.StringUtils;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.common.UpdateManager;
import com.lorvavik.app.model.Weather;
import com.lorvavik.app.ui.tab.MyFrag;
import com.lorvavik.app.ui.tab.SafetyFrag;
import com.lorvavik.app.widget.DoubleClickExitHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity{
	/**
	 * Static reference to the live instance, set in onCreate and cleared in onDestroy.
	 */
	public static MainActivity instance = null;
	private AppContext appContext;
	private RadioGroup rgs;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	FragmentTabAdapter tabAdapter;
	private Thread thread;  
	private DoubleClickExitHelper mDoubleClickExitHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppManager.getAppManager().addActivity(this);
		// The list order is the order handed to FragmentTabAdapter: SafetyFrag first, then MyFrag.
		fragments.add(new SafetyFrag());
		fragments.add(new MyFrag());
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs);
		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
			}
		});
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
		instance = this;
		appContext = (AppContext) getApplication();
		if (!appContext.isNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}
		appContext.initLoginInfo();
		boolean init = getIntent().getBooleanExtra("init", false);
		// The update check runs only when the intent carried init=true and the app's check-up
		// setting is on.
		if (appContext.isCheckUp() && init) {
			UpdateManager.getUpdateManager().checkAppUpdate(this, false,
					true);
		}
		processExtraData();

		new Thread() {
			public void run() {
				MyLocationListener gps = new MyLocationListener();
				appContext.startGps(gps);
			}
		}.start();

	}

	private void checkBackGround() {
		if (appContext.isNetworkConnected()) {
			new Thread() {
				public void run() {
					try {
						ApiClient.checkBackGround(appContext);
					} catch (AppException e) {
					}
				}
			}.start();
		}
	}

	private void weather(final String city) {

		thread = new Thread() {
			public void run() {
				Map<String, String> map = appContext.getWeatherDatas();
				if (!StringUtils.isEmpty(city)) {
					// The city has "市" removed before the lookup, so a fix whose city ends in that
					// character matches a map key without it.
					String code = map.get(city.replace("市", ""));
					Weather weather = appContext.getWeather(code, "");
					if (weather != null) {
						Notice notic = new Notice();
						notic.setAction("com.lorvavik.app.action.ACTION_WEATHER");
						notic.setObj(weather.getTemp1());
						UIHelper.sendBroadCast(
								MainActivity.this,
								"com.lorvavik.app.action.APPWIDGET_UPDATE",
								notic);
					}
				}
			}
		};
		thread.start();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("NewApi")
	private void closeThread(){
		// Only a live thread is interrupted and dropped. Interrupting does not stop a blocking
		// call inside getWeather unless that call responds to interruption.
		if(thread!=null && thread.isAlive()){
			thread.interrupt();
			thread=null;
		}
	}
	 @Override
	protected void onPause() {
		super.onPause();
		closeThread();
	}
	 
	 /**
	  * Back is handed to DoubleClickExitHelper, whose return value becomes the result. Other keys
	  * get the default handling.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean flag=true;
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 flag= mDoubleClickExitHelper.onKeyDown(keyCode, event);
		 } else {
			 flag = super.onKeyDown(keyCode, event);
		 }
		 return flag;
	 }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
    	// setIntent makes later getIntent calls, including the one in processExtraData, return the
    	// new intent.
    	setIntent(intent);
        processExtraData();
	}
    
    private void processExtraData() {
		getIntent().putExtras(getIntent());
	}

    public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// An empty city makes the weather thread skip the request. GPS is stopped after the
			// first delivered fix either way.
			weather(location.getCity());
			appContext.stopGps();
		}

	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		closeThread();
		// Stops GPS again here in case no fix arrived before the activity was destroyed.
		appContext.stopGps();
		instance = null;
		rgs=null;
		fragments=null;
		tabAdapter=null;
		mDoubleClickExitHelper=null;
	}

}
