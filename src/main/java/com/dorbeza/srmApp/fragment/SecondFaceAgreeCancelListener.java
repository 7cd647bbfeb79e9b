/*
 * Handles Cancel in the second face-agreement dialog: it closes the dialog without saving an
 * answer and shows the face_agreement_about toast.
 */
package com.dorbeza.srmApp.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.dorbeza.srmApp.R;

class SecondFaceAgreeCancelListener implements View.OnClickListener {
    final AppMyFragment fragment;
    final Dialog dialog;

    SecondFaceAgreeCancelListener(AppMyFragment f, Dialog dialog) {
        this.fragment = f;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.face_agreement_about), Toast.LENGTH_LONG).show();
    }
}
