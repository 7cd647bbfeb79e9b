/*
 * Shows one channel's child menu items as a sub-page of the home screen, reusing the parent's
 * drawing but hiding its message area and separator. onCreate reads the channel from the
 * "FRAGMENT_CHANNEL" argument, and onResume needs it for the title and items.
 */
package com.dorbeza.srmApp.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;

import com.dorbeza.srmApp.utility.define.IndexMenuItem;
import com.dorbeza.srmApp.utility.define.PushMessageItem;

import java.util.List;

public class AppHomeSubFragment extends AppHomeFragment
{
	private IndexMenuItem channel;
	private ActionBar actionBar;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		channel = (IndexMenuItem) getArguments().getSerializable("FRAGMENT_CHANNEL");
		actionBar = getActivity().getActionBar();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		actionBar.setTitle(channel.getName());
		separated.setVisibility(View.GONE);
		// The first child is skipped: with children [a, b, c] only b and c are drawn, and no
		// messages are passed.
		drawLayoutMain(null, channel.getChilds().subList(1, channel.getChilds().size()));
	}
	
	@Override
    public void drawLayoutMain(List<PushMessageItem> messages, List<IndexMenuItem> items)
    {
		frameMainMessage.setVisibility(View.GONE);
		mainMessageText.setVisibility(View.GONE);
		super.drawLayoutMain(messages, items);
	}
}
