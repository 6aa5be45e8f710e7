/*
 * Renders comment threads: each CommentListView gives a subject comment plus optional reply and
 * reference lists, and getView binds the subject into a recycled holder and inflates one child
 * view per reply or reference. Tapping a comment body opens a four-entry QuickAction popup; the
 * tapped comment is parked in the shared comment field so the popup callback knows its target, and
 * is cleared after any action. Praise taps raise the shown count once per bind and report type 1
 * to the OnClickListener, while share and report send types 3 and 2. Both tap handlers first
 * require a logged-in AppContext and otherwise open the login screen.
 */
package com.lorvavik.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.R;
import com.lorvavik.app.api.ApiURL;
import com.lorvavik.app.common.BitmapManager;
import com.lorvavik.app.common.StringUtils;
import com.lorvavik.app.common.SystemUtils;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.model.CommentListView;
import com.lorvavik.app.model.CommentModel;
import com.lorvavik.app.ui.NewsDetailActivity;
import com.lorvavik.app.view.RoundImageView;
import com.lorvavik.app.widget.LinkView;
import com.lorvavik.app.widget.QuickAction;
import com.lorvavik.app.widget.window.ActionItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ListViewCommentAdapter extends BaseAdapter {
    /**
     * Action ids given to the popup items and matched in onItemClick; any id other than reply,
     * share or copy falls through to the report branch.
     */
    private static final int ID_REPLY = 1;
    private static final int ID_SHARE = 2;
    private static final int ID_COPY = 3;
    private static final int ID_REPORT = 4;

    public interface OnClickListener {
        public void onClick(CommentModel comment, int type);
    }

    private Context context;// 运行上下文
    private List<CommentListView> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源
    private BitmapManager bmpManager;
    private Animation animation;

    private QuickAction quickAction = null;
    /**
     * Comment chosen by the last content tap, set in contentClickListener and read by the popup
     * callback; null again after each action.
     */
    private CommentModel comment = null;
    public OnClickListener clickListener;
    private DisplayImageOptions options;

    public OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    static class ListItemView { // 自定义控件集合
        public RoundImageView face;
        public ImageView praise;
        public TextView name;
        public TextView count;
        public TextView date;
        public LinkView content;
        public LinearLayout relies;
        public LinearLayout refers;
        public LinearLayout type;
        public LinearLayout type_tag;
    }

    /**
     * 实例化Adapter
     */
    public ListViewCommentAdapter(Context context, List<CommentListView> data,
                                  int resource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.itemViewResource = resource;
        this.listItems = data;
        this.bmpManager = new BitmapManager();

        // Avatar loading options: the default icon stands in while loading, on failure and for an
        // empty URI, and RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
        DisplayImageOptions.Builder buidler = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_list_default_icon)//  加载图片期间开始显示  
                .showImageOnFail(R.drawable.base_list_default_icon)   //  加载较长中发生错误显示  
                .showImageForEmptyUri(R.drawable.base_list_default_icon)    //设置图片Uri为空或是错误的时候显示  
                .cacheInMemory(true)                     //设置下载的图片是缓存在内存中  
                .cacheOnDisk(true)                       //设置下载的图片是缓存在SD卡中  
                .bitmapConfig(Bitmap.Config.RGB_565);

        options = buidler.build();

        // 动画
        animation = AnimationUtils.loadAnimation(context, R.anim.praise);

        ActionItem replayItem = new ActionItem(ID_REPLY, "回复", context
                .getResources().getDrawable(R.drawable.comment_tool_reply));
        ActionItem shareItem = new ActionItem(ID_SHARE, "分享", context
                .getResources().getDrawable(R.drawable.comment_tool_share));
        ActionItem copyItem = new ActionItem(ID_COPY, "复制", context
                .getResources().getDrawable(R.drawable.comment_tool_copy));
        ActionItem reportItem = new ActionItem(ID_REPORT, "举报", context
                .getResources().getDrawable(R.drawable.comment_tool_report));

        quickAction = new QuickAction(context, LinearLayout.HORIZONTAL);
        quickAction.addActionItem(replayItem);
        quickAction.addActionItem(shareItem);
        quickAction.addActionItem(copyItem);
        quickAction.addActionItem(reportItem);
        quickAction
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos,
                                            int actionId) {
                        // 回复评论
                        if (actionId == ID_REPLY) {
                            // The cast requires the adapter's context to be a NewsDetailActivity;
                            // reply opens its comment editor for the chosen comment.
                            NewsDetailActivity d = (NewsDetailActivity) context;
                            d.jumpCommentEdit(comment);
                        } else if (actionId == ID_SHARE) {
                            clickListener.onClick(comment, 3);
                        }
                        // 复制
                        else if (actionId == ID_COPY) {
                            String msg = "复制成功";
                            // A failing copy is caught so the user gets the failure toast instead
                            // of a crash; a toast is shown in both cases.
                            try {
                                SystemUtils.copy(context,
                                        comment.getContent());
                            } catch (Exception e) {
                                msg = "复制失败";
                            }

                            UIHelper.ToastMessage(context, msg);
                        }
                        // 举报
                        else {
                            clickListener.onClick(comment, 2);
                        }
                        // Clearing after every action means the next popup can only act on a
                        // comment set by a fresh content tap.
                        ListViewCommentAdapter.this.comment = null;
                    }
                });
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 自定义视图
        ListItemView listItemView = null;
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(itemViewResource, null);

            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.face = (RoundImageView) convertView
                    .findViewById(R.id.comment_listitem_userface);
            listItemView.praise = (ImageView) convertView
                    .findViewById(R.id.comment_praise_icon);
            listItemView.name = (TextView) convertView
                    .findViewById(R.id.comment_listitem_username);
            listItemView.date = (TextView) convertView
                    .findViewById(R.id.comment_listitem_date);
            listItemView.count = (TextView) convertView
                    .findViewById(R.id.comment_praise_count);
            listItemView.content = (LinkView) convertView
                    .findViewById(R.id.comment_listitem_content);
            listItemView.relies = (LinearLayout) convertView
                    .findViewById(R.id.comment_listitem_relies);
            listItemView.refers = (LinearLayout) convertView
                    .findViewById(R.id.comment_listitem_refers);
            listItemView.type = (LinearLayout) convertView
                    .findViewById(R.id.comment_listitem_type);
            listItemView.type_tag = (LinearLayout) convertView
                    .findViewById(R.id.comment_listitem_type_tag);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // 设置文字和图片
        CommentListView listView = listItems.get(position);
        // This local shadows the comment field; the field is only set from content taps, not from
        // binding.
        CommentModel comment = listView.getSubject();
        List<CommentModel> replys = listView.getReplyList();
        List<CommentModel> refers = listView.getReferList();

        String faceURL = comment.getPictureLogo();
        // An empty avatar URL shows the built-in default face and skips the image loader.
        if (StringUtils.isEmpty(faceURL)) {
            listItemView.face.setImageResource(R.drawable.widget_dface);
        } else {
            bmpManager.imageLoadBitmap(faceURL,listItemView.face,options);
        }

        listItemView.face.setTag(comment);

        listItemView.name.setText(comment.getUserName());
        // A praise count of 0 shows as blank rather than "0"; longValue is called directly, so
        // getAgreeNum must return a value.
        listItemView.count
                .setText(comment.getAgreeNum().longValue() > 0L ? comment
                        .getAgreeNum() + "" : "");
        // false marks this bound row as not yet praised; PraiseClickListener reads it to allow one
        // increment, and rebinding the row resets it.
        listItemView.count.setTag(false);
        listItemView.date.setText(new StringBuilder().append(comment.getClient()).append("   ")
                .append(StringUtils.friendly_time(comment.getCreateTime())).toString());
        listItemView.content.setLinkText(comment.getContent());

        listItemView.content.setOnClickListener(contentClickListener);
        listItemView.content.setTag(comment);

        // A new listener per bind ties the praise icon to this row's count view, while the comment
        // itself travels on the icon's tag.
        PraiseClickListener praiseClickListener = new PraiseClickListener(
                listItemView.count);
        listItemView.praise.setOnClickListener(praiseClickListener);
        listItemView.praise.setTag(comment);

        // Reply children are removed before re-adding because a recycled row still holds the
        // previous item's replies.
        listItemView.relies.setVisibility(View.GONE);
        listItemView.relies.removeAllViews();
        
        // Only the first row shows the type header, with 150 px top padding instead of 30 to make
        // room for it.
        if (position == 0) {
	        listItemView.type_tag.setVisibility(View.VISIBLE);
	        listItemView.type.setPadding(12, 150, 12, 30);
        } else {
        	listItemView.type_tag.setVisibility(View.GONE);
	        listItemView.type.setPadding(12, 30, 12, 30);
        }
        if (replys != null && !replys.isEmpty()) {
            for (CommentModel reply : replys) {
                Long praiseCount = reply.getAgreeNum();
                View view = listContainer.inflate(R.layout.comment_reply,
                        null);
                TextView title = (TextView) view
                        .findViewById(R.id.comment_refer_title);
                TextView body = (TextView) view
                        .findViewById(R.id.comment_refer_body);
                TextView praise = (TextView) view
                        .findViewById(R.id.comment_refer_praise);

                // The title reads as user name then client in brackets, e.g. name "A" and client
                // "B" give "A[B]".
                title.setText(new StringBuilder().append(reply.getUserName()).append("[").append(reply.getClient())
                        .append("]").toString());
                body.setText(reply.getContent());
                // As with the subject, a zero count shows blank and getAgreeNum must return a
                // value.
                praise.setText(praiseCount.longValue() > 0 ? new StringBuilder().append(praiseCount).toString() : "");

                listItemView.relies.addView(view);
            }

            listItemView.relies.setVisibility(View.VISIBLE);
        }

        // Cleared for the same recycling reason as replies; each reference adds one comment_refer
        // view, inflated as-is.
        listItemView.refers.setVisibility(View.GONE);
        listItemView.refers.removeAllViews();
        if (refers != null && !refers.isEmpty() && refers.size() > 0) {

            for (CommentModel refer : refers) {
                View view = listContainer.inflate(R.layout.comment_refer,
                        null);
                listItemView.refers.addView(view);
            }
            listItemView.refers.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @SuppressLint("ResourceAsColor")
    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast requires the application context to be AppContext.
            if (!((AppContext) context.getApplicationContext())
                    .isLogin()) {
                UIHelper.showLoginActivity(context, ApiURL.URL_OBJ_TYPE_DETAIL);
                return;
            }
            // The comment comes from the tag set in getView and is stored for the popup callback
            // before the popup is shown above the tapped text.
            comment = (CommentModel) v.getTag();
            quickAction.showAbove(v);
            quickAction.setAnimStyle(4);
        }
    };

    /**
     * 赞
     */
    private class PraiseClickListener implements View.OnClickListener {
        TextView mTextView;

        public PraiseClickListener(TextView textView) {
            mTextView = textView;
        }

        @Override
        public void onClick(View v) {
            if (!((AppContext) context.getApplicationContext())
                    .isLogin()) {
                UIHelper.showLoginActivity(context, ApiURL.URL_OBJ_TYPE_DETAIL);
                return;
            }
            // The animation starts before the praised check, so it plays on every tap, even after
            // the praise was counted.
            v.startAnimation(animation);

            CommentModel comment = (CommentModel) v.getTag();

            // The tag is read through toString, so the Boolean set in getView becomes "false" or
            // "true"; a blank count parses to the default 0 and becomes "1", "5" becomes "6", and
            // the true tag then blocks further increments until the row is rebound.
            if (!Boolean.valueOf(mTextView.getTag().toString())) {
                int praiseCount = StringUtils.toInt(
                        mTextView.getText().toString(), 0);
                mTextView.setText(new StringBuilder().append((praiseCount + 1)).toString());

                mTextView.setTag(true);
                clickListener.onClick(comment, 1);
            }
        }
    }
}
