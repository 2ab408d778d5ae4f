/*
 * Default DialogProvider. It builds an AlertDialog on the given activity with a title, a message
 * and one negative button that carries the passed label and click listener. It shows the dialog at
 * once and returns it.
 */
package com.garlavo.iap.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class DefaultDialogProvider implements DialogProvider {
	
	private final static IapLogger LOG = IapLogger.forClass(DefaultDialogProvider.class);
	
	@Override
	public Dialog showDialog(Activity activity, String title, String message, String negative, DialogInterface.OnClickListener listener) {
		return createAlertDialog(activity, title, message, negative, listener);
	}
	
	/**
	 * 创建并显示提示信息对话框。
	 *
	 * @return 返回创建的AlertDialog，activity为空时返回null
	 */
	public AlertDialog createAlertDialog(Activity activity, String title, String message, String negative, DialogInterface.OnClickListener listener) {
		LOG.infoWithArgs("showMessageDialog: [{}, {}, {}, {}]", activity, title, message, listener);
		AlertDialog result = null;
		// A null activity skips building and showing, and the resulting null makes showErrorDialog
		// return false.
		if (activity != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title).setMessage(message).setNegativeButton(negative, listener);
			result = builder.create();
			result.show();
		}
		return result;
	}
	
}
