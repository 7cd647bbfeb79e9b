package com.dorbeza.string;

import android.os.Bundle;

public class ConversationActivity extends ImBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
