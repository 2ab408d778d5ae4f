/*
 * Shows a titled message dialog with one labelled button for an activity and returns the dialog.
 */
package com.garlavo.iap.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public interface DialogProvider {
	
	public Dialog showDialog(Activity activity, String title, String message, String negative, DialogInterface.OnClickListener listener);
	
}
