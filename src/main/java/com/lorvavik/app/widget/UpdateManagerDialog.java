/*
 * Centered update prompt built from the update_dialog layout. The constructor inflates the view
 * and sets window gravity and dimming, then calls initView. initView binds the buttons and text
 * and routes clicks to an optional listener. The caller supplies the actual update work through
 * the sure callback, which receives the layouts and progress text so it can switch the dialog into
 * its updating display.
 */
package com.lorvavik.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.app.R;

public class UpdateManagerDialog extends Dialog {

	private Context mContext;
	private LayoutInflater inflater;
	private View view;
	private WindowManager.LayoutParams params;
	
	public UpdateManagerDialog.OnClickListener onClickListener;

	private Button cancel, sure;
	private TextView content, progress;
	private LinearLayout tip, update;
	

	

	public UpdateManagerDialog.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(
			UpdateManagerDialog.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public UpdateManagerDialog(Context context, String updateMsg,
			boolean require) {
		super(context, R.style.LogingDialog);

		this.mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.update_dialog, null);
		setContentView(view);

		params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;

		// A dim amount of 0 leaves the screen behind the dialog undarkened.
		params.dimAmount = 0f;
		getWindow().setAttributes(params);

		initView(updateMsg, require);
	}

	public interface OnClickListener {
		/**
		 * Gets the tip layout, the updating layout and the progress text so the handler can swap
		 * the visible section and report progress inside this dialog.
		 */
		public void sure(LinearLayout tip, LinearLayout update,
						 TextView progress);
		public void cancel();
	}

	public void initView(String updateMsg, boolean require) {
		sure = (Button) view.findViewById(R.id.update_sure);
		cancel = (Button) view.findViewById(R.id.update_cancel);
		content = (TextView) view.findViewById(R.id.update_content);
		progress = (TextView) view.findViewById(R.id.update_progress);
		tip = (LinearLayout) view.findViewById(R.id.update_tip_layout);
		update = (LinearLayout) view.findViewById(R.id.updateing_layout);

		// A required update labels the negative button "exit" instead of "cancel"; both choices
		// still only call the listener's cancel.
		cancel.setText(require ? "退出" : "取消");

		// Appends the message to the layout's existing content text, so each call to initView adds
		// it again.
		content.setText(content.getText() + updateMsg);

		sure.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.sure(tip, update, progress);
				}

			}
		});

		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.cancel();
				}
			}
		});
	}

}
