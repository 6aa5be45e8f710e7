/*
 * Shows the about screen. After the layout is set, initView binds the back link, the version label
 * and the update button, and fills the label from the installed package's version name. Back opens
 * the main home screen and closes this one. The update button passes this screen and the flags
 * true and false to UpdateManager.checkAppUpdate. onDestroy drops two of the view references.
 */
package com.lorvavik.app.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.app.R;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.common.UpdateManager;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {

    private LinearLayout back;

    private TextView version;

    private Button updateVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        initView();
    }

    public void initView() {
        back = (LinearLayout) findViewById(R.id.about_back);
        version = (TextView) findViewById(R.id.about_version);
        updateVersion = (Button) findViewById(R.id.about_check_version);
        // The label is "版本号 " plus the installed versionName, or plus "1.1.0" when the lookup in
        // getCurrentVersion throws.
        version.setText("版本号 " + getCurrentVersion());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UIHelper.showMainHome(AboutActivity.this);
                AboutActivity.this.finish();
            }
        });

        updateVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UpdateManager.getUpdateManager().checkAppUpdate(AboutActivity.this, true, false);
            }
        });
    }

    /**
     * 获取当前客户端版本信息
     */
    private String getCurrentVersion() {
        // Fallback kept only when the package lookup throws NameNotFoundException; otherwise the
        // installed versionName replaces it.
        String curVersionName = "1.1.0";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            curVersionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        return curVersionName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        back = null;
        version = null;
    }
}
