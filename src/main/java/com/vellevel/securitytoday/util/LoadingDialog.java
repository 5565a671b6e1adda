/*
 * Builds a dialog styled by R.style.SCDialog whose content is a wrap-sized spinning ProgressBar.
 * The two shorter factories funnel into createDialogWithListener and fill in a null cancel
 * listener. createDialog passes its cancel argument on as the title.
 */
package com.vellevel.securitytoday.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.vellevel.securitytoday.R;

public class LoadingDialog extends Dialog {
	public static LoadingDialog createDialog(Context context, CharSequence cancel, boolean canBack, CharSequence message) {
		return createTitledDialog(context, cancel, message, canBack);
	}

	public static LoadingDialog createTitledDialog(Context context, CharSequence title, CharSequence message, boolean canBack) {
		return createDialogWithListener(context, title, message, canBack, null);
	}

	public static LoadingDialog createDialogWithListener(Context context, CharSequence title, CharSequence message,
			boolean canBack, DialogInterface.OnCancelListener listener) {
		
		LoadingDialog loadingDialog = new LoadingDialog(context);
		loadingDialog.setTitle(title);
		// canBack decides whether Back cancels the dialog; a cancel then reaches the listener,
		// which may be null.
		loadingDialog.setCancelable(canBack);
		loadingDialog.setOnCancelListener(listener);		
		loadingDialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return loadingDialog;
		
	}

	public LoadingDialog(Context context) {
		super(context, R.style.SCDialog);
	}
}
