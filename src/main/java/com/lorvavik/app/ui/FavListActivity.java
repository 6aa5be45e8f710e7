/*
 * Lists the stored favorites and opens one on a double tap. ready() reads every Favorites row on a
 * worker thread and turns each into a DelViewBean holding a NewsModle. Handler message 1 then
 * gives that list to the adapter and attaches the adapter to the list view. The adapter's delete
 * callback calls removeItem, which deletes the matching rows on another worker thread and posts 2
 * for a toast or -2.
 */
package com.lorvavik.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lorvavik.app.R;
import com.lorvavik.app.adapter.FavDelListAdapter;
import com.lorvavik.app.bean.db.Favorites;
import com.lorvavik.app.common.StringUtils;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.model.NewsModle;
import com.lorvavik.app.view.SlideDelListView;
import com.lorvavik.app.view.base.DelViewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表
 */
public class FavListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private SlideDelListView delLvt;

    private FavDelListAdapter adapter;

    private LinearLayout mBack;

    /**
     * ready() sets pageNo to pageSize after loading, and onDestroy zeroes both; nothing else in
     * this class reads them.
     */
    private int pageSize = 100;

    private int pageNo = 0;

    /**
     * Filled by the ready() worker and handed whole to the adapter when message 1 arrives;
     * positions in onItemClick index into it.
     */
    private List<DelViewBean> data = new ArrayList<DelViewBean>();

    /**
     * The last tapped item's id and the time of that tap, used to tell a double tap from two
     * single taps.
     */
    private Integer lastClickId;
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_activity);
        initView();
        ready();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        delLvt = (SlideDelListView) findViewById(R.id.delListView);
        mBack = (LinearLayout) findViewById(R.id.fav_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showMainHome(FavListActivity.this);
                FavListActivity.this.finish();
            }
        });

        adapter = new FavDelListAdapter(this);
        adapter.setmOnDelItemListener(new FavDelListAdapter.OnDelItemListener() {
            @Override
            public void remove(NewsModle model) {
                removeItem(model);
            }
        });
        delLvt.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DelViewBean bean =  data.get(position);
        NewsModle model = bean.model;
        // 双击打开详情
        if (lastClickId != null && lastClickId.equals(model.getId()) && Math.abs(lastClickTime-System.currentTimeMillis())<1000){
            // Clearing the state makes a third tap start a new pair instead of opening the detail
            // again.
            lastClickId=null;
            lastClickTime=0;
            UIHelper.showNewsDetail(FavListActivity.this,"NewsModle",model,3);
            FavListActivity.this.finish();
        }else{
            // Example: taps at 0 ms and 700 ms on the same id open the detail. A second tap at
            // 1200 ms instead restarts the wait from 1200 ms, and so does a tap on another item.
            lastClickId=model.getId();
            lastClickTime=System.currentTimeMillis();
        }
    }

    /**
     * Deletes every Favorites row whose fid equals the model id, so duplicate rows go too. The
     * data list and the adapter are not changed here.
     */
    public void removeItem(NewsModle model){
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // The id is turned into a string for the fid query argument.
                    List<Favorites> result = Favorites.find(Favorites.class,"fid = ?",""+model.getId());
                    if (result!=null && !result.isEmpty()){
                        for (Favorites m : result){
                            m.delete();
                        }
                    }
                    msg.what = 2;
                } catch (Exception e) {
                    // The handler has no branch for -2, so a failed delete shows nothing.
                    msg.what = -2;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * 读取收藏列表
     */
    public void ready() {
        // The worker fills this list even if the screen is closed meanwhile and the field cleared.
        final List<DelViewBean> data = this.data;
        new Thread() {
            public void run() {
                Message msg = new Message();
                List<Favorites> list = Favorites.listAll(Favorites.class);
                for (Favorites result : list) {
                    DelViewBean item = new DelViewBean();
                    NewsModle model = new NewsModle();
                    model.setId(StringUtils.toInt(result.getFid()));
                    model.setAppDeployUrl(result.getAppDeployUrl());
                    model.setTitle(result.getTitle());
                    model.setSummary(result.getSummary());
                    model.setPublishTime(result.getFavdate());
                    item.model = model;
                    // Items are added to the list captured above, in the order listAll returns the
                    // rows.
                    data.add(item);
                }
                // The load counts as one full page; with pageSize 100, pageNo becomes 100.
                pageNo = pageSize;
                msg.what = 1;    //成功
                handler.sendMessage(msg);
            }
        }.start();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once onDestroy clears the adapter, a late message 1 is ignored.
            if (msg.what == 1 && adapter != null) {
                adapter.setmMessageItems(data);
                delLvt.setAdapter(adapter);
            } else if (msg.what == 2) {
                UIHelper.ToastMessage(FavListActivity.this, getString(R.string.msg_remove_item));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        delLvt = null;
        adapter = null;
        mBack = null;
        data = null;
        pageSize = 0;
        pageNo = 0;
        lastClickId=null;
        lastClickTime = 0;
    }


}
