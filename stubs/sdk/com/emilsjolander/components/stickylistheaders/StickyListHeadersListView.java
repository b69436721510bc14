// Stands in for the StickyListHeaders library's
// com.emilsjolander.components.stickylistheaders.StickyListHeadersListView, whose old package no
// registry serves: a plain ListView, since the code calls nothing beyond ListView's members.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Draws no sticky headers, unlike the library's view.
 */
public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
