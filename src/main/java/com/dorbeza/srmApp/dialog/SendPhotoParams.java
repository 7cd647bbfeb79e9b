/*
 * Holds the inputs and outputs of the contact-loading task as plain public fields. ContactDialog
 * fills in the context, account, widgets, spinner data and strings before it creates
 * AsyncLoadContactInfo. It later reads n_prProgressDialog back through the task's sendParams. The
 * class has no logic or validation, and fields the caller leaves unset stay null.
 */
package com.dorbeza.srmApp.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class SendPhotoParams {

	public Context n_Context;
	public String n_strContactAccount;
	public ProgressDialog n_prProgressDialog = null;
	public ImageView n_imgv_photo = null;
	/**
	 * Boxed, so it stays null until it is set; ContactDialog sets it to true.
	 */
	public Boolean n_ContactFlag;

	public String n_strEngName;
	public String n_strChineseName;
	public String n_strVOIP;
	public String n_strTelephoneNumber;
	public String n_strDeptName;
	public String n_strDeptEngName;
	public String n_strExtNumber;
	public String n_strPhoto;

	public TextView n_tv_english_name = null;
	public TextView n_tv_chinese_name = null;
	public TextView n_tv_department = null;
	public TextView n_tv_ext_number = null;
	public Spinner n_sp_telephone_number = null;
    public String[] n_strArrayTelephoneNumber = null;
	public ArrayAdapter<String> n_ArrayAdapterTelephoneNumber = null;

	public String n_strCreateDate;
	public String n_strCreateTime;
	public String n_strCommand;

	public ImageView n_imgv_top;
	public ImageView n_imgv_reloadPic;
	public RelativeLayout linearPhotoView;
	public boolean reloadPicFlag;
	
}
