/*
 * Shows alerts on ResourceUtil's activity and keeps at most one progress dialog. Showing a new one
 * dismisses the old one, and closing when none is open does nothing.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Shows the platform's dialogs and holds its one progress dialog.
 */
public class DialogManager {
	private static ProgressDialog sProgressDialog;

	public static void showProgressDialog(boolean cancelable) {
		showProgressDialog(ResourceUtil.getActivity(), null, cancelable);
	}

	public static synchronized void showProgressDialog(Activity activity, String message, boolean cancelable) {
		closeProgressDialog();
		// Indeterminate and without a title; cancelable decides whether back can dismiss it.
		sProgressDialog = ProgressDialog.show(activity, null, message, true, cancelable);
	}

	public static synchronized void closeProgressDialog() {
		if (sProgressDialog != null) {
			sProgressDialog.dismiss();
			sProgressDialog = null;
		}
	}

	public static void showAlertDialogWithOkButton(String message, DialogInterface.OnClickListener onOk) {
		// A null onOk only dismisses the dialog when OK is pressed.
		new AlertDialog.Builder(ResourceUtil.getActivity()).setMessage(message)
				.setPositiveButton(android.R.string.ok, onOk).show();
	}
}
