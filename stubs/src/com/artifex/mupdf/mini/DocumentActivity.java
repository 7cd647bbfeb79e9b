// Stand-in for the MuPDF viewer's DocumentActivity: shows the name of the document (the intent's Uri) it was started with.
package com.artifex.mupdf.mini;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class DocumentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		TextView view = new TextView(this);
		view.setText(uri == null ? "" : uri.getLastPathSegment());
		setContentView(view);
	}
}
