/*
 * Shows a contact card with the name, department, telephone and mobile of the first stored
 * contact, one per line. The header back button pops the fragment back stack and is lent to
 * MainActivity while the view exists; onDestroyView takes it back.
 */
package com.dorbeza.srmApp.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.utility.define.GlobalValue;

import org.json.JSONObject;

/**
 * 聯絡人名片：顯示 GlobalValue 中最新一筆聯絡人資料
 */
public class ContactInfoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dorbeza_app_contact_info, container, false);
		ImageButton ibtnBack = (ImageButton) v.findViewById(R.id.customHeader_ibtn_back);
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getFragmentManager().popBackStack();
			}
		});
		((MainActivity) getActivity()).m_btn_back_fragment = ibtnBack;
		JSONObject jo = new JSONObject();
		// Any failure, such as an empty list or bad JSON, leaves an empty object, so each
		// optString gives "" and the card shows blank lines.
		try { jo = new JSONObject(GlobalValue.getArrayContactItem().get(0)); } catch (Exception e) {}
		((TextView) v.findViewById(R.id.textViewContent)).setText(jo.optString("userName") + "\n" + jo.optString("deptName")
				+ "\n" + jo.optString("telephone") + "\n" + jo.optString("mobilePhone"));
		return v;
	}

	@Override
	public void onDestroyView() {
		((MainActivity) getActivity()).m_btn_back_fragment = null;
		super.onDestroyView();
	}
}
