/*
 * Shows the comment list for one article under its title and date, inside the base fragment's
 * content area. A background thread gets comments through AppContext and keeps the whole list in
 * allComments. It then posts pages of it to mHandler on the main thread, which merges them into
 * data (the list the adapter draws) and sets the footer's load-more state. A tap on the footer
 * asks for the next page. Approval and report taps run their own threads and post result codes to
 * the same handler. pageIndex and allComments carry over between loads, so each load continues
 * from the page the last one reached.
 */
package com.lorvavik.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.AppException;
import com.lorvavik.app.R;
import com.lorvavik.app.adapter.ListViewCommentAdapter;
import com.lorvavik.app.bean.Result;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.model.Comment;
import com.lorvavik.app.model.CommentListView;
import com.lorvavik.app.model.CommentModel;
import com.lorvavik.app.ui.NewsDetailActivity;
import com.lorvavik.app.view.ListNoScrollView;
import com.lorvavik.app.view.base.FooterLoadingLayout;
import com.lorvavik.app.view.base.ILoadingLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CommentFrag extends BaseFragment {

	/**
	 * Article id passed to the loader for every page.
	 */
	private int id = 0;
	private ListViewCommentAdapter mAdapter;
	private ListNoScrollView commentList;
	private FooterLoadingLayout mLv_footer;
	private TextView mTitle;
	private TextView mDate;

	private String title;/* 文章标题 */
	private String date;/* 时间 */

	/**
	 * Running count of comments received: set by the first load, then increased by each later
	 * page.
	 */
	private int lvSumData = 0;

	/**
	 * Most recent list loader; closeThread interrupts it on pause and stop.
	 */
	Thread thread;

	private View rootView;

	/* 多个数据 */
	private List<CommentListView> data = new ArrayList<CommentListView>();
	/**
	 * Holds the full list from the first request. Later pages are subList views over it, so they
	 * share its storage.
	 */
	private List<CommentListView> allComments = new ArrayList<CommentListView>();
	
	/**
	 * Number of the next page to hand out; 0 sends the next load to AppContext.
	 */
	private int pageIndex = 0;

	public CommentFrag(String title, String date, int id) {
		this.title = title;
		this.date = date;
		this.id = id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is built once and kept when the view is created again. The returned base layout
		// is a fresh one, and onActivityCreated puts rootView into it with setContentView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.comment_detail, null);
			rootView.setOnClickListener(null);
			initView();
		}
		return inflater.inflate(R.layout.fragment_base, container, false);
	}

	private void initView() {
		mLv_footer = new FooterLoadingLayout(getActivity());
		mLv_footer.setShowLoadMoreItem(true);
		mTitle = (TextView)rootView.findViewById(R.id.comment_head_title);
		commentList = (ListNoScrollView)rootView.findViewById(R.id.comment_list);
		commentList.addFooterView(mLv_footer);
		mDate = (TextView)rootView.findViewById(R.id.comment_head_form);
		mTitle.setText(title);
		mDate.setText("示例资讯   "+date);
		mAdapter = new ListViewCommentAdapter(getActivity(), data,
				R.layout.comment_listitem);
		commentList.setAdapter(mAdapter);

		mLv_footer.setOnClickMoreDate(new FooterLoadingLayout.OnClickMoreDate() {

			@Override
			public void click() {
				mLv_footer.setState(ILoadingLayout.State.REFRESHING);
				mLv_footer.setShowLoadMoreItem(false);
				// Action 3 marks a later page, so the handler appends to data instead of replacing
				// it.
				loadCommentData(id, mHandler, 3);
			}
		});

		mAdapter.setClickListener(new ListViewCommentAdapter.OnClickListener() {
			@Override
			public void onClick(CommentModel model, int from) {
				// Code 1 approves the comment, code 3 opens the activity's share, and any other
				// code reports the comment with informer id 0.
				if (from == 1) {
					sendApproval(model.getJrnNo(), "0");
				} else if (from == 3) {
					((NewsDetailActivity) getActivity()).share("", "", "");
				} else {
					sendCommnetReport(0L, model.getJrnNo());
				}
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(rootView);
		// Action 2 is the first load, and the handler replaces data with its result. It starts again
		// from the first page when the view is built again.
		pageIndex = 0;
		loadCommentData(id, mHandler, 2);
	}

	/* 加载评论列表数据，每页 20 条，首页请求后其余页从已取数据中截取 */
	private void loadCommentData(final int articleId, final Handler handler,
			final int action) {
		thread = new Thread() {
			public void run() {
				boolean isRefresh = true;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				Message msg = new Message();
				try {
					// Only the first call hits AppContext and caches the whole list in allComments.
					// Later calls slice it in pages of 20. For example, with 45 cached items, page 1
					// gives 20..40 (what=20) and page 2 gives 40..45 (what=5).
					if(pageIndex == 0){
						Comment comment = ((AppContext) getActivity()
								.getApplication()).getCommentList(articleId,
								pageIndex, isRefresh);
						if(comment != null){
							allComments = comment.getData();
							int endIndex = 20;
							if(allComments.size() <= endIndex){
								endIndex = allComments.size();	
							}
							// what carries the page size reported by the server, not the number of
							// items sliced; the handler's footer check compares it with 20.
							msg.what = comment.getPageSize();
							msg.obj = allComments.subList(0, endIndex);
						}else{
							// what 0 tells the handler there is nothing to show.
							msg.what = 0;
							msg.obj = null;
						}
					}else{
						if(allComments != null && !allComments.isEmpty()){
							int fromIndex = 20* pageIndex;
							int endIndex = fromIndex + 20;
							int size = allComments.size();
							// A size equal to fromIndex goes to the last branch and gives what 0;
							// for example, 40 items on page 2 has fromIndex 40.
							if(size > fromIndex && size < endIndex ){
								endIndex = allComments.size();
								msg.what = (size - fromIndex);
								msg.obj = allComments.subList(fromIndex, endIndex);
							}else if(size >= endIndex){
								msg.what = (endIndex - fromIndex);
								msg.obj = allComments.subList(fromIndex, endIndex);
							}else{
								msg.what = 0;
								msg.obj = null;
							}
						}
					}
					// Reached for empty pages too. It is skipped only when AppException is thrown,
					// so a failed page is asked for again on the next tap.
					pageIndex++;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// arg1 tells the handler which action the list result belongs to.
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the activity is gone or finishing are dropped.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			setContentShown(true);

			if (msg.what > 0) {// 有评论
				List<CommentListView> comments = (List<CommentListView>) msg.obj;
				if (msg.arg1 == 2) {
					lvSumData = msg.what;
					data.clear();// 先清除原有数据
					data.addAll(comments);
				} else {
					lvSumData += msg.what;

					if (data.size() == 0 && comments != null) {
						boolean exists = false;
						for (CommentListView n1 : comments) {
							exists = false;
							for (CommentListView n2 : data) {
								if (n1.getSubject().getJrnNo() == n2
										.getSubject().getJrnNo()) {
									exists = true;
									break;
								}
							}
							if (!exists) {
								data.add(n1);
							}
						}
					} else {
						data.addAll(comments);
					}
				}
				mAdapter.notifyDataSetChanged();

			} else if (msg.what == 0) {// 无数据

			} else if (msg.what == -1) {// 有问题
				mLv_footer.setState(ILoadingLayout.State.NO_LOADING_ERROR_DATA);
				if (msg.obj != null) {
					((AppException) msg.obj).makeToast(getActivity());
				}
			} else if (msg.what == -3) {// 有问题
				// For approvals, only a thrown AppException is shown. A success or a refusal shows
				// nothing.
				if (msg.arg1 == -1) {
					if (msg.obj != null) {
						((AppException) msg.obj).makeToast(getActivity());
					}
				}
			} else if(msg.what == -5){// 举报操作
				if (msg.arg1 == 1) {
					UIHelper.ToastMessage(getActivity(), "我们会尽快处理!");
				} else if (msg.arg1 == 0) {
					// arg1 0 means the server answered with a code other than "0000", and its
					// error message is shown.
					UIHelper.ToastMessage(getActivity(),
							((Result) msg.obj).getErrmsg());
				} else if (msg.arg1 == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(getActivity());
				}
			}

			// Every list code under 20 hides load-more and sets NO_DATA; the approval and report
			// results leave the footer as it is.
			if (msg.what >= 20) {
				// A full page of 20 means more may exist, so load-more stays shown.
				mLv_footer.setShowLoadMoreItem(true);
			} else if (msg.what > -3) {
				mLv_footer.setShowLoadMoreItem(false);
				mLv_footer.setState(ILoadingLayout.State.NO_DATA);
			}
		}
	};

	// 评论点赞
	public void sendApproval(final Long jrnno,
			final String approval) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ((AppContext) getActivity().getApplication())
							.sendCommentApproval(jrnno, approval);
					msg.what = -3;
					// "0000" is the success code both approval and report check for.
					if (res.getResult().equals("0000")) {
						msg.arg1 = 1; // 成功
					} else {
						msg.arg1 = 0;// 失败
					}
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -3;
					msg.arg1 = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	// 举报评论数据
	public void sendCommnetReport(final Long informerid,
			final Long cmtcontentid) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ((AppContext) getActivity().getApplication())
							.sendCommnetReport(informerid,cmtcontentid);
					// what -5 routes the result to the report branch of the handler.
					msg.what = -5;
					if (res.getResult().equals("0000")) {
						msg.arg1 = 1; // 成功
					} else {
						msg.arg1 = 0;// 失败
					}
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -5;
					msg.arg1 = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		closeThread();
	}

	@Override
	public void onStop() {
		super.onStop();
		closeThread();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	protected void invIsible() {

	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	protected void onErrorClick() {

	}

	/**
	 * Only a live thread is interrupted and cleared. Interrupt only sets the thread's flag, and
	 * mHandler still drops a result that arrives after the activity is finishing.
	 */
	private void closeThread() {
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * Takes the comment the activity holds, puts it at the top of data and clears it from the
	 * activity, so the same comment is inserted once. The adapter is told 5 ms later through
	 * mHandler on the main thread.
	 */
	public void insertUpdate() {
		
		NewsDetailActivity acticity = (NewsDetailActivity) getActivity();
		CommentListView c = acticity.getCommentListView();
		
		if(c == null){
			return;
		}
		if (mHandler != null) {
			acticity.clearCommentListView();
			List<CommentListView> tmp = new ArrayList<CommentListView>();
			tmp.add(c);
			tmp.addAll(data);
			data.clear();
			data.addAll(tmp);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			}, 5);
			// data already holds the items, so clearing tmp leaves the list intact.
			tmp.clear();
		}
	}
}
