/*
 * Runs a two-step order screen that swaps whole layouts inside one activity. Step one shows the
 * current address from the Baidu location client, which onCreate configures for high-accuracy
 * fixes with addresses every 1000 ms; its button switches to the form layout. Step two opens a
 * bottom area-picker dialog, and its back arrow returns to step one. Every layout switch replaces
 * the view tree, so each init method looks its views up again before binding listeners.
 */
package com.lorvavik.app.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorvavik.app.R;
import com.lorvavik.app.widget.AreaPopupDialog;

/*
 *名称：生成订单表
 *功能：用户申请订单
 */
public class OrderFormActivity extends BaseActivity {
	
	
	//百度SDK
	public LocationClient mLocationClient;
	/**
	 * Values copied into the client options once in onCreate.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	private int span = 1000;
	
	/**Step 绑定***************************************/
	private ImageView mStep1Back;
	//gps Step
	private TextView mGpsAddress;
	//申请
	private Button mStep1;
	//区域选择
	private TextView mAreaChoose;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.order_gps);

		//定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);//设置定位模式
		option.setCoorType(tempcoor);//返回的定位结果坐标系为gcj02
		option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		
		//初始化第一歩
		init_step1();
	}
	
	/****************************************************************************
	 * 方法名：初始化
	 * 功能：根据Step不同将activity切换为不同的step
	 */
	public void init_step1(){
		
		//控件绑定
		mGpsAddress = (TextView)findViewById(R.id.gps_address);
		mStep1 = (Button)findViewById(R.id.order_step_gps);
		

		//绑来个事件
		//歩骤一申请
		mStep1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the whole view tree, so the views bound in step one are detached and
				// step two must bind its own.
				setContentView(R.layout.order_form);
				init_step2();
			}
		});
		
		// Called on each entry to step one, including returns from step two, so each return
		// registers another listener and calls start again.
		init_gps();
	}
	
	/****************************************************************************
	 * 方法名：初始化
	 * 功能：根据Step不同将activity切换为不同的step
	 */
	public void init_step2() {
		//控件绑定
		mStep1Back = (ImageView)findViewById(R.id.order_step1_back);
		mAreaChoose = (TextView)findViewById(R.id.area_choose);
		//绑来个事件
		//区域选择
		mAreaChoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AreaPopupDialog areaWindow = new AreaPopupDialog(OrderFormActivity.this,mAreaChoose);
				
				// 显示窗口,从底部弹出
				Window win = areaWindow.getWindow();
				win.setGravity(Gravity.BOTTOM);//底部对齐
				win.setWindowAnimations(R.style.AreaDialog);
				// Not cancelable, so the back key does not dismiss the picker.
				areaWindow.setCancelable(false);
				areaWindow.show();
			}
		});
		
		mStep1Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads the step-one layout; init_step1 rebinds its views and starts location
				// again.
				setContentView(R.layout.order_gps);
				init_step1();
			}
		});
	}

	/****************************************************************************
	 * 方法名：初始化gps定位
	 */
	public void init_gps(){
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Writes the address into whichever gps_address view mGpsAddress refers to when
				// the fix arrives.
				mGpsAddress.setText(location.getAddrStr());
			}
		});
		mLocationClient.start();
	}
	
}
