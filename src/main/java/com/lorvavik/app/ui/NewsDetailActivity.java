/*
 * Shows one news article in a two-page pager, with the article page at index 0 and its comment
 * list at index 1, plus a bottom bar for writing a comment or a reply. onCreate reads the
 * serialized article from the intent, builds the views and starts a background count of comments.
 * Posting a comment, counting comments and saving a favorite each run on their own thread and post
 * a Message to mHandler. mHandler tells the results apart by `what` (2 favorite, 3 comment post, 5
 * comment count) and `arg1`. The reply fields parentid, type, replyContent, replyUsername and
 * replyPriase are shared state: the two reply entry points set them, and sendReply reads them.
 */
package com.lorvavik.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.AppException;
import com.lorvavik.app.AppManager;
import com.lorvavik.app.R;
import com.lorvavik.app.adapter.SimpleFragmentPagerAdapter;
import com.lorvavik.app.api.ApiURL;
import com.lorvavik.app.api.ShareClient;
import com.lorvavik.app.bean.Result;
import com.lorvavik.app.bean.db.Favorites;
import com.lorvavik.app.common.DateUtil;
import com.lorvavik.app.common.StringUtils;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.model.CommentListView;
import com.lorvavik.app.model.CommentModel;
import com.lorvavik.app.model.NewsModle;
import com.lorvavik.app.model.UserModel;
import com.lorvavik.app.ui.fragment.CommentFrag;
import com.lorvavik.app.ui.fragment.DetailFrag;
import com.lorvavik.app.widget.CustomViewPager;
import com.lorvavik.app.widget.KeyboardLayout;
import com.lorvavik.app.widget.PopWinShare;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class NewsDetailActivity extends FragmentActivity {

	private NewsModle newsModle;// 定义实体类对象
	private int from = 1;// news列表进入
	private PopWinShare popWinShare = null;
	private boolean isLoaded = false;
	private int currentItem = 0, totalCount = 0;
	private List<Fragment> mFragmentList = null;
	private CustomViewPager mViewPager;
	private TextView mTitle, mTotalCount;
	private LinearLayout mBack, mSwitch;
	private ImageView more, mTotalIcon;// 头部标题定义
	private static ShareClient share;
	private CommentFrag commentFrag;
	private InputMethodManager imm;
	private ViewSwitcher mFootViewSwitcher;
	private ImageView mFootEditebox;
	private EditText mFootEditer;
	private Button mFootPubcomment;
	private KeyboardLayout mReplyView;
	private LinearLayout outside;
	private int articleid = 0;
	private long parentid = 0L;
	private String type = "0", replyContent = null, replyUsername = null;
	private long replyPriase = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras the layout is never inflated, and the activity just sends the user to the
		// main screen.
		if (getIntent().getExtras() == null) {
			UIHelper.showMainHome(NewsDetailActivity.this);
			finish();
		} else {
			setContentView(R.layout.news_detail);
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			AppManager.getAppManager().addActivity(this);
			newsModle = (NewsModle) getIntent().getExtras().getSerializable(
					"NewsModle");
			from = getIntent().getIntExtra("from", 1);
			initView();
			clickEvent();
			articleid = newsModle.getId();
			// isRefresh is true, so the first comment count is requested fresh; the result comes
			// back as a what=5 message.
			getReplyCount(articleid + "", true);
		}

	}

	
	/**
	 * Returns true as soon as any char falls outside the ranges accepted by isEmojiCharacter. A
	 * char is a single UTF-16 unit and can never reach 0x10000, so each half of a surrogate pair
	 * (0xD800–0xDFFF) makes this true. Control chars such as 0x1–0x8 also make it true. For
	 * example, "ab" gives false, while a string holding a surrogate pair gives true.
	 */
	public static boolean containsEmoji(String source) {
		int len = source.length();
		boolean isEmoji = false;
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) {
				isEmoji = true;
				break;
			}
		}
		return isEmoji;
	}

	private static boolean isEmojiCharacter(char codePoint) {
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	private void initView() {
		mFootEditer = (EditText) findViewById(R.id.news_detail_foot_editer);
		mFootPubcomment = (Button) findViewById(R.id.news_detail_foot_pubcomment);
		mBack = (LinearLayout) findViewById(R.id.detail_back);
		mReplyView = (KeyboardLayout) findViewById(R.id.reply_dalog);
		outside = (LinearLayout) findViewById(R.id.pop_outside_layout);
		more = (ImageView) findViewById(R.id.news_detail_more);
		mTitle = (TextView) findViewById(R.id.news_detail_head_title);
		mTotalCount = (TextView) findViewById(R.id.comment_total_count);
		mTotalIcon = (ImageView) findViewById(R.id.comment_total_icon);
		mSwitch = (LinearLayout) findViewById(R.id.comment_total);
		mTitle.setText(newsModle != null ? newsModle.getColumnName() : "");
		mViewPager = (CustomViewPager) findViewById(R.id.detail_viewpager);
		mFragmentList = new ArrayList<Fragment>();
		// Pager page 0 is the article and page 1 is the comments; currentItem and switchRightText
		// both rely on this order.
		mFragmentList.add(new DetailFrag(newsModle.getAppDeployUrl(), newsModle
				.getId()));
		commentFrag = new CommentFrag(newsModle.getTitle(),
				newsModle.getPublishTime(), newsModle.getId());
		mFragmentList.add(commentFrag);
		mViewPager.setAdapter(new SimpleFragmentPagerAdapter(
				getSupportFragmentManager(), mFragmentList));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		mFootViewSwitcher = (ViewSwitcher) findViewById(R.id.news_detail_foot_viewswitcher);
		mFootEditebox = (ImageView) findViewById(R.id.news_detail_footbar_editebox);
		mFootEditebox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Replying is blocked until loadFinish has set isLoaded.
				if (!isLoaded) {
					return;
				}
				// A reply to the article itself: type "0" with the article id as the parent, and
				// any quoted-comment data from an earlier jumpCommentEdit is cleared.
				parentid = articleid;
				type = "0";
				replyContent = null;
				replyUsername = null;
				replyPriase = 0;
				showReply();
			}
		});
		mFootEditer.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					imm.showSoftInput(v, 0);
				else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					hideEditor(v);
				}

			}
		});

		mFootEditer.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Consuming the back key here only hides the keyboard, so the first back press
				// does not reach the activity's back handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideEditor(v);
					flag = true;
				}
				return flag;
			}

		});

		mFootPubcomment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mFootEditer.getText().toString();
				if (StringUtils.isEmpty(content)) {
					UIHelper.ToastMessage(NewsDetailActivity.this,
							"亲 ,请输入要评论的内容!");
					return;
				}
				// Runs after the empty check, so containsEmoji never sees an empty string.
				if (containsEmoji(content)){   
					UIHelper.ToastMessage(NewsDetailActivity.this,
							"不支持表情输入");
					return;
				}
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The keyboard is hidden before the login check, so it also closes when the user
				// is sent to log in.
				hideEditor(v);
				AppContext ac = (AppContext) getApplicationContext();
				if (!ac.isLogin()) {
					UIHelper.showLoginActivity(NewsDetailActivity.this, ApiURL.URL_OBJ_TYPE_DETAIL);
					return;
				}
				// parentid and type come from whichever reply entry point ran last; both are later
				// parsed back with Long.parseLong.
				sendReply(articleid + "", parentid + "", content, type);
			}
		});
		outside.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideEditor(arg0);
			}
		});
		mSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between the two pages and updates the counter label; onPageSelected does
				// the same for swipes, so both paths keep currentItem in sync.
				if (currentItem == 0) {
					currentItem = 1;
					mViewPager.setCurrentItem(currentItem);
					switchRightText(false);
				} else {
					currentItem = 0;
					mViewPager.setCurrentItem(currentItem);
					switchRightText(true);
				}
			}
		});
		mReplyView
				.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

					@Override
					public void onKeyBoardStateChange(int state) {
						// Only a hidden keyboard closes the reply panel; every other state is ignored.
						if (KeyboardLayout.KEYBOARD_STATE_HIDE == state) {
							hideReply();
						}
					}
				});

	}

	@SuppressWarnings("deprecation")
	public void switchRightText(boolean flag) {
		// On the article page the label shows the comment count with its icon; on the comment page
		// it shows the text for returning to the article, and the icon is hidden.
		mTotalCount.setText(flag ? totalCount + "" : "原文");
		mTotalIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	private void showReply() {
		mReplyView.setVisibility(View.VISIBLE);
		mFootEditer.setVisibility(View.VISIBLE);
		mFootEditer.requestFocus();
	}

	private void hideReply() {
		mReplyView.setVisibility(View.GONE);
		mFootEditer.clearFocus();
		mFootEditer.setVisibility(View.GONE);
		// Closing the panel also sets the window's soft input mode to hidden, undoing the
		// ALWAYS_VISIBLE set by jumpCommentEdit.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Entry point for replying to an existing comment: type "1" with the comment's journal number
	 * as parent. The quoted author, text and agree count are kept so that sendReply can attach
	 * them to the local copy of the new reply.
	 */
	public void jumpCommentEdit(CommentModel comment) {
		parentid = comment.getJrnNo();
		type = "1";
		replyContent = comment.getContent();
		replyUsername = comment.getUserName();
		replyPriase = comment.getAgreeNum();
		showReply();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void hideEditor(View v) {
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageSelected(int pos) {
			currentItem = pos;
			switchRightText(currentItem == 0);
		}
	}

	public void loadFinish() {
		isLoaded = true;
	}

	private void clickEvent() {
		// 处理列表页面返回按钮事件
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back from the comment page returns to the article page. Back from the article
				// page stops the favorite thread and opens the screen chosen by `from` (1 home, 2
				// level list, 3 favorites), then finishes. Any other value just finishes.
				if (currentItem == 0) {
					closeThread();
					if (from == 1) {
						UIHelper.showMainHome(NewsDetailActivity.this);
					} else if (from == 2) {
						UIHelper.showNewTLevel(NewsDetailActivity.this, null, 0);
					} else if (from == 3) {
						UIHelper.showFav(NewsDetailActivity.this);
					}
					finish();
				} else {
					mViewPager.setCurrentItem(0);
				}
			}
		});
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isLoaded)
					return;
				// The popup is built once and reused; its focus listener dismisses it whenever it
				// loses focus.
				if (popWinShare == null) {
					// 自定义assetPopupWindwo窗口，按钮响应函数
					OnClickLintener itemsOnClick = new OnClickLintener();
					popWinShare = new PopWinShare(NewsDetailActivity.this,
							itemsOnClick, ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// 监听窗口的焦点事件，失去焦点则取消显示
					popWinShare.getContentView().setOnFocusChangeListener(
							new View.OnFocusChangeListener() {
								public void onFocusChange(View v, boolean hasFocus) {
									if (!hasFocus) {
										popWinShare.dismiss();
									}
								}
							});
				}
				// 设置popWindow可以获得焦点，默认是不能获得焦点的。
				popWinShare.setFocusable(true);
				// 设置窗口居于按钮v下面
				popWinShare.showAsDropDown(v, 0, 20);
				// 更新状态
				popWinShare.update();
			}
		});
	}

	// 弹出菜单的按钮响应：收藏、分享
	public class OnClickLintener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The popup is dismissed before the chosen action runs, so the share dialog or
			// favorite toast is not hidden behind it.
			if (popWinShare.isShowing()) {
				popWinShare.dismiss();
			}
			switch (v.getId()) {
			case R.id.layout_fav:
				favorites();
				break;
			case R.id.layout_share:
				if (newsModle != null) {
					share(newsModle.getTitle(), newsModle.getSummary(),
							newsModle.getAppDeployUrl());
				}
				break;
			}
		}
	}

	public void share(String tilte, String sumary, String url) {
		// share is static, so it holds this activity until onDestroy clears it.
		share = new ShareClient(this, tilte, sumary, url);
		share.show();
	}

	public CommentListView getCommentListView() {
		return mTmpDataView;
	}

	public void clearCommentListView() {
		mTmpDataView = null;
	}

	/**
	 * Local copy of the last comment posted successfully, built in sendReply. It is handed out
	 * through getCommentListView until clearCommentListView resets it.
	 */
	private CommentListView mTmpDataView;

	/**
	 * 发表评论
	 * 
	 * @param articleid
	 * @param parentid
	 * @param content
	 * @param types
	 */
	public void sendReply(final String articleid, final String parentid,
			final String content, final String types) {
		new Thread() {
			public void run() {
				Message msg = new Message();// 消息
				try {
					AppContext ac = (AppContext) getApplication();
					UserModel user = ac.getLoginInfo();
					String userName = "";
					// Without a display name, the account id is masked: the first part is
					// substring(0, 3), then "****", then everything from index 7. For example,
					// "ABCDEFGHIJK" becomes "ABC****HIJK". This needs at least seven characters; a
					// shorter id throws StringIndexOutOfBoundsException, which the AppException
					// catch does not handle.
					if (StringUtils.isEmpty(user.getName())) {
						userName = user.getAcctid();
						userName = userName.substring(0,
								(userName.length() - userName.substring(3)
										.length()))
								+ "****"
								+ userName.substring(7);
					} else {
						userName = user.getName();
					}
					CommentModel mCommentModel = new CommentModel();
					mCommentModel.setUserName(userName);
					mCommentModel.setContent(content);
					mCommentModel.setCreateTime(DateUtil.dateToString(
							"yyyy-MM-dd HH:mm:ss", new Date()));
					mCommentModel.setPictureLogo(user.getFace());
					mCommentModel.setTypes(Long.parseLong(types));
					mCommentModel.setAgreeNum(0);
					mCommentModel.setClient("样例应用手机网友");
					mCommentModel.setParentId(Long.parseLong(parentid));
					mCommentModel.setUserId(user.getUsrno());
					Result result = ac.sendCommentReply(articleid,
							mCommentModel);
					msg.what = 3;
					// Only the code "0000" counts as success; the new comment then takes the
					// journal number returned by the server.
					if (result.getResult().equals("0000")) {
						msg.arg1 = 1;
						mCommentModel.setJrnNo(result.getJrnno());
						mTmpDataView = new CommentListView();
						mTmpDataView.setSubject(mCommentModel);
						
						// For a reply to a comment, the quoted comment is rebuilt from the fields
						// saved by jumpCommentEdit and attached as a one-item reply list.
						if(types.equals("1")){
							List<CommentModel> reply=new ArrayList<CommentModel>();
							CommentModel r=new CommentModel();
							r.setClient("样例应用手机网友");
							r.setUserName(replyUsername);
							r.setContent(replyContent);
							r.setAgreeNum(replyPriase);
							reply.add(r);
							mTmpDataView.setReplyList(reply);
						}
							
					} else {
						msg.arg1 = 0;
					}
					msg.obj = result;
				} catch (AppException e) {
					e.printStackTrace();
					// arg1 -1 tells mHandler that msg.obj is the AppException, not a Result.
					msg.arg1 = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 发现评论数
	 * 
	 * @param articleid
	 * @param isRefresh
	 */
	public void getReplyCount(final String articleid, final boolean isRefresh) {
		new Thread() {
			public void run() {
				Message msg = new Message();// 消息
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.getCommentReplyCountById(articleid, isRefresh);
					msg.what = 5;
					// A non-"0000" result still reports success, with a count of "0", so the label
					// shows zero rather than an old value.
					if (result.getResult().equals("0000")) {
						msg.obj = result.getResultCount();
					} else {
						msg.obj = "0";
					}
					msg.arg1 = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.arg1 = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private Thread favThread;

	// 收藏
	public void favorites() {
		favThread = new Thread() {
			public void run() {
				if (newsModle == null)
					return;
				Message msg = new Message();
				msg.what = 2;
				try {
					@SuppressWarnings("unchecked")
					List<Favorites> result = Favorites.find(Favorites.class,
							"fid = ?", newsModle.getId() + "");
					// An existing row with the same fid means the article is already saved; arg1 2
					// reports this without adding a second row.
					if (result != null && !result.isEmpty()) {
						msg.arg1 = 2;
					} else {
						Favorites favorite = new Favorites(newsModle.getId()
								+ "", newsModle.getTitle(),
								newsModle.getAppDeployUrl(),
								newsModle.getSummary(), DateUtil.dateToString(
										"yyyy-MM-dd", new Date()),
								newsModle.getAppDeployUrl());
						favorite.save();
						msg.arg1 = 1;
					}
				} catch (Exception e) {
					// Any exception, not just AppException, is reported as a failed save with arg1
					// 0.
					msg.arg1 = 0;
				}
				mHandler.sendMessage(msg);
			}
		};
		favThread.start();
	}

	@SuppressLint("NewApi")
	private void closeThread() {
		// Called from onPause and the back button; it only interrupts a favorite thread that is
		// still running.
		if (favThread != null && favThread.isAlive()) {
			favThread.interrupt();
		}
	}

	private final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2E80-\u9FFF]){3,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";

	private Pattern pattern = Pattern
			.compile("^([a-z]|[A-Z]|[0-9]|[\u2E80-\u9FFF]){3,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$");
	private boolean resetText = false;

	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Results that arrive after finish() are dropped so that no toast or view update
			// touches a closing activity.
			if (isFinishing()) {
				return;
			}
			if (msg.what == 2) {
				if (msg.arg1 == 2) {
					UIHelper.ToastMessage(NewsDetailActivity.this, "已收藏");
				} else {
					String message = "";
					if (msg.arg1 == 1) {
						message = "成功";
					} else {
						message = "失败";
					}
					UIHelper.ToastMessage(NewsDetailActivity.this, "收藏"
							+ message);
				}
			} else if (msg.what == 3) {
				mFootEditer.setText("");
				if (msg.arg1 >= 1) {
					if (commentFrag != null) {
						commentFrag.insertUpdate();
					}
					mFootEditer.setText("");
					// On page 0 the label holds the current count, so it is parsed and
					// incremented: "12" becomes 13 and is shown. On page 1 the label shows other
					// text, so only the field is incremented, and switchRightText shows it when
					// the user returns.
					if (currentItem == 0) {
						totalCount = Integer.parseInt(mTotalCount.getText().toString()) + 1;
						mTotalCount.setText(totalCount + "");
					} else {
						totalCount = totalCount + 1;
					}
					UIHelper.ToastMessage(NewsDetailActivity.this, "发表成功");
				} else if (msg.arg1 == 0) {
					Result r = (Result) msg.obj;
					String message = "";
					if (r != null)
						message = r.getErrmsg();
					else
						message = "发表失败";
					UIHelper.ToastMessage(NewsDetailActivity.this, message);
				} else if (msg.arg1 == -1) {
					if (msg.obj != null) {
						((AppException) msg.obj)
								.makeToast(NewsDetailActivity.this);
					}
				}
			} else if (msg.what == 5) {
				if (msg.arg1 == 1) {
					// msg.obj is cast to String here, so getResultCount must yield a numeric
					// string. After an exception (arg1 -1), the label is simply redrawn with the
					// existing totalCount.
					totalCount = Integer.parseInt((String) msg.obj);
					switchRightText(currentItem == 0);
				} else if (msg.arg1 == -1) {
					switchRightText(currentItem == 0);
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		closeThread();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTitle = null;
		more = null;
		mBack = null;
		newsModle = null;
		popWinShare = null;
		// share is static and refers to this activity, so clearing it stops a finished activity
		// being kept through the class.
		share = null;
		commentFrag = null;
		mSwitch = null;
		mTotalCount = null;
		imm = null;
		mFootViewSwitcher = null;
		mFootEditebox = null;
		mFootEditer = null;
		mFootPubcomment = null;
		currentItem = 0;
		mTotalCount = null;
		totalCount = 0;
		mTotalIcon = null;
	}

}
