/*
 * Handles Agree in the guest face-agreement dialog. It saves IS_AGREE_FACE_AGREEMENT_GUEST as "Y"
 * in the PREF file that AppMyFragment.onResume reads and sets the matching static flag. It then
 * closes the dialog and opens GetPictureActivity as single-top with m_bCustomFlag set to true.
 */
package com.dorbeza.srmApp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.dorbeza.srmApp.GetPictureActivity;

class FaceAgreeGuestClickListener implements View.OnClickListener {
    final AppMyFragment fragment;
    final Dialog dialog;

    FaceAgreeGuestClickListener(AppMyFragment f, Dialog dialog) {
        this.fragment = f;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences pref = fragment.getActivity().getSharedPreferences(AppMyFragment.PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("IS_AGREE_FACE_AGREEMENT_GUEST", "Y");
        // apply writes in the background, so the static flag set next keeps the in-memory answer
        // current meanwhile.
        edit.apply();

        AppMyFragment.is_agree_face_agreement_guest = true;

        dialog.dismiss();
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.setClassName(fragment.getActivity(), GetPictureActivity.class.getName());
        // Set before startActivity so the new activity sees it; the self-registration listener
        // sets it to false instead.
        GetPictureActivity.m_bCustomFlag = true;
        fragment.getActivity().startActivity(i);
    }
}
