/*
 * Receives activity results and permission request results, each together with the activity they
 * were delivered to.
 */
package com.garlavo.iap.core;

import android.app.Activity;
import android.content.Intent;

public interface ActivityCallbacks {
	
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent resultData);
	
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] result);
	
}
