/*
 * Shows the account tab: it inflates the user_info layout once, wires its rows to screens opened
 * through UIHelper, and fills the name and face from the login info held by the AppContext
 * application. The face and row click handlers read the login state from AppContext on every
 * click. The isLogin field only records whether initData has filled the view, so onResume keeps
 * retrying until a login succeeds. The name, face and logout views are static, which lets the
 * static uploadface swap the face image from outside the fragment, using MainActivity.instance as
 * its context.
 */
package com.lorvavik.app.ui.tab;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.R;
import com.lorvavik.app.api.ApiURL;
import com.lorvavik.app.common.BitmapManager;
import com.lorvavik.app.common.ImageUtils;
import com.lorvavik.app.common.StringUtils;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.model.UserModel;
import com.lorvavik.app.ui.MainActivity;
import com.lorvavik.app.view.RoundImageView;

public class MyFrag extends Fragment {


	public static LinearLayout logout = null;
	public static View logoutButtom = null;
	public LinearLayout infoBtn,feedbackBtn,aboutBtn,favBtn,pwdBtn;
	public LinearLayout capBtn = null;
	public RelativeLayout mFacebg = null;
	public static TextView username = null;
	public static RoundImageView mUserFace = null;
	private BitmapManager bitmapManager = new BitmapManager();
	private String default_face =null;
	private String default_path = null;
	
	private boolean isLogin = false;

	private View rootView; 
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first inflate is kept, so a recreated view returns the same rootView and skips
		// initView and clickEvent, which avoids attaching every listener a second time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.user_info, container, false);          
			initView();
			clickEvent();
		}
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);		
		// This is set before initData so the manager already has its default image when showface
		// asks it to load the face.
		bitmapManager.setDefaultBmp(BitmapFactory.decodeResource(getResources(), R.drawable.default_user_face));
		initData();
	}
	
	public void initView(){			
		username = (TextView) rootView.findViewById(R.id.account_username);
		mUserFace = (RoundImageView) rootView.findViewById(R.id.user_face);
		
		logout = (LinearLayout) rootView.findViewById(R.id.logout);
		infoBtn = (LinearLayout)rootView.findViewById(R.id.info_btn);
		feedbackBtn = (LinearLayout)rootView.findViewById(R.id.feedback_btn);
		aboutBtn = (LinearLayout)rootView.findViewById(R.id.about_btn);
		logoutButtom = rootView.findViewById(R.id.logout_bottom);
		favBtn = (LinearLayout)rootView.findViewById(R.id.fav_btn);	
		pwdBtn = (LinearLayout) rootView.findViewById(R.id.pwdlayout);
		capBtn = (LinearLayout) rootView.findViewById(R.id.cap_btn);
		mFacebg = (RelativeLayout) rootView.findViewById(R.id.user_face_bg);
		
		// About and the order form open without a login. Every other code needs a login, and if the
		// user is logged out it is passed to showLoginActivity.
		infoBtn.setOnClickListener(new LineLayoutBtnListener(ApiURL.URL_OBJ_TYPE_INFO));
		feedbackBtn.setOnClickListener(new LineLayoutBtnListener(ApiURL.URL_OBJ_TYPE_FEEDBACK));
		aboutBtn.setOnClickListener(new LineLayoutBtnListener(ApiURL.URL_OBJ_TYPE_ABOUT));
		pwdBtn.setOnClickListener(new LineLayoutBtnListener(ApiURL.URL_OBJ_TYPE_UPDATEPWD));
		capBtn.setOnClickListener(new LineLayoutBtnListener(ApiURL.URL_OBJ_TYPE_CAP));
		
		// UIHelper.logout runs first, then the local views are reset. Clearing isLogin lets a
		// later onResume run initData again once the user has logged back in.
		logout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UIHelper.logout(getActivity());
				logout();
				isLogin = false;
				changeLogout(true);
				mFacebg.setBackgroundResource(R.drawable.persion_head_bg);
			}
		});
	}
	
	/**
	 * When AppContext reports no login this does nothing, and the prompt text and default face
	 * stay. default_path holds the face that showface loads.
	 */
	public void initData(){
		
		if (((AppContext)getActivity().getApplication()).isLogin())
		{
			UserModel user = ((AppContext)getActivity().getApplication()).getLoginInfo();
			default_face = user.getPicturelogo();
			default_path = user.getFace();

			mFacebg.setBackgroundResource(R.drawable.user_face_bg);
			username.setText(user.getAcctid());
			changeLogout(false);
			showface();
			isLogin = true;
		}
		
	}
	
	/**
	 * This only resets the name and the face image. Showing and hiding the logout controls is left
	 * to changeLogout.
	 */
	public void logout(){
		username.setText(getString(R.string.defalut_login_tip));
		mUserFace.setImageResource(R.drawable.default_user_face);
	}
		
	
	public void clickEvent(){
		
		
		mUserFace.setOnClickListener(new View.OnClickListener()
		{
				@Override
				public void onClick(View view) {
					// Tapping the face opens the login screen only when logged out. When logged
					// in, the tap does nothing.
					if (!((AppContext)getActivity().getApplication()).isLogin())
						UIHelper.showLoginActivity(getActivity(),8);
				}
		});
		
		favBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				UIHelper.showFav(getActivity());
			}
		});
		
	}
	
	/**
	 * With true, both logout views are hidden and the login prompt is restored. With false, they
	 * are shown and the text is left as is; for example, initData sets the account id and then
	 * passes false, so the id stays.
	 */
	private void changeLogout(boolean isClose){
		logout.setVisibility(isClose ? View.GONE : View.VISIBLE);
		logoutButtom.setVisibility(isClose ? View.GONE : View.VISIBLE);
		if (isClose){
			username.setText(getString(R.string.defalut_login_tip));
		}
	}
		
	/**
	 * Holds the ApiURL code given at construction and picks the screen from it on each click. The
	 * About and CAP codes return before the login check.
	 */
	public class LineLayoutBtnListener implements View.OnClickListener {
		private int from;

		public LineLayoutBtnListener(int from){
			this.from = from;
		}
		
		@Override
		public void onClick(View view) {
			
			if (from == ApiURL.URL_OBJ_TYPE_ABOUT){
				UIHelper.showAbout(getActivity());
				return;
			} 
			
			if (from == ApiURL.URL_OBJ_TYPE_CAP){
				UIHelper.showCapture(getActivity());
				return;
			}
			
			// When logged out, the row's own code is handed to the login screen; the password row,
			// for example, passes URL_OBJ_TYPE_UPDATEPWD.
			if (!((AppContext)getActivity().getApplication()).isLogin()){
				UIHelper.showLoginActivity(getActivity(),from);
				return;
			}
			
			// Other codes do nothing once logged in.
			switch (from){
			case ApiURL.URL_OBJ_TYPE_INFO://我的资料
				UIHelper.showInfoActivity(getActivity());
				break;
			case ApiURL.URL_OBJ_TYPE_FEEDBACK://信息反馈
				UIHelper.showFeedback(getActivity());
				break;
			case ApiURL.URL_OBJ_TYPE_UPDATEPWD://修改密码
				UIHelper.showInfoActionActivity(getActivity(),3,null);
				break;				
			}
		}
		
	};
	
	/**
	 * Message what 1 refills the view from the login info. What 2 expects a Bitmap in obj and
	 * shows it as the face. Any other value is ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initData();
				break;
			case 2:
				Bitmap mBitmap = (Bitmap) msg.obj;
				mUserFace.setImageBitmap(mBitmap);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	public void showface()
	{
		// The face is loaded only when StringUtils.checkSuffix accepts default_path for jpeg, jpg
		// or png; otherwise the face keeps its current image.
		if(StringUtils.checkSuffix(default_path,new String []{"jpeg", "jpg", "png"} ))
			bitmapManager.loadBitmap(default_path, mUserFace);
	}
	
	/**
	 * This relies on mUserFace having been set by initView. A null bitmap from ImageUtils leaves
	 * the current face unchanged.
	 */
	public static void uploadface(String face)
	{
		Bitmap mBitmap = ImageUtils.getBitmap(MainActivity.instance,face);
		if(mBitmap != null)
		{
			mUserFace.setImageBitmap(mBitmap);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		// A non-null username means initView has run. A false isLogin means the view has not been
		// filled yet, so coming back from the login screen fills it.
		if (username != null && isLogin == false)
			initData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView(){
		// Removing rootView from its old parent lets onCreateView hand the same view to a new
		// container.
		super.onDestroyView();
		
		((ViewGroup)rootView.getParent()).removeView(rootView);
		super.onDestroyView();
	}	
	
	
	@Override
	public void onDestroy() {	
		super.onDestroy();
		
		// The face bitmap and the manager are released, and isLogin is reset, so the next instance
		// starts logged out.
		mUserFace.setImageBitmap(null);
		mUserFace = null;
		bitmapManager = null;
		isLogin = false;
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
	}
}
