/*
 * A TextView whose setLinkText shows a text with its web addresses turned into clickable links.
 */
package com.lorvavik.app.widget;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text whose web addresses can be clicked.
 */
public class LinkView extends TextView {

	public LinkView(Context context) {
		super(context);
	}

	public LinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinkText(String text) {
		setText(text);
		// Linkify scans the text already set, so it must run after setText.
		Linkify.addLinks(this, Linkify.WEB_URLS);
	}
}
