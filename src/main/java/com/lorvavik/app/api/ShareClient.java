package com.lorvavik.app.api;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares an article through the system share chooser: the title as subject, the summary and the
 * link as text.
 */
public class ShareClient {

    private Activity activity;
    private String title;
    private String summary;
    private String url;

    public ShareClient(Activity activity, String title, String summary, String url) {
        this.activity = activity;
        this.title = title;
        this.summary = summary;
        this.url = url;
    }

    public void show() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, summary + " " + url);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
