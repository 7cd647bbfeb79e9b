/*
 * A focusable popup whose content is a plain ListView with one text row per string; both taps and
 * every dismissal are forwarded to the same onMenuListener.
 */
package com.dorbeza.srmApp.card;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A drop-down list of strings; a tap on a row goes to onMenuListener.onClick with its position.
 */
public class Menu_popwindows extends PopupWindow {

	public interface onMenuListener {
		void onClick(View v, int position);

		void PopupDismiss();
	}

	/**
	 * icons is never read. listener must not be null, because both handlers call it without a
	 * check.
	 */
	public Menu_popwindows(Context context, int width, int height, List<String> list, int[] icons, final onMenuListener listener) {
		// The final true makes the window focusable, so it takes focus while shown.
		super(new ListView(context), width, height, true);
		ListView listView = (ListView) getContentView();
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onClick(view, position);
			}
		});
		// PopupDismiss runs on every dismissal, whatever closed the window.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				listener.PopupDismiss();
			}
		});
	}
}
