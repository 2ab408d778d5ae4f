/*
 * Entry screen that locks the orientation and then starts either the splash screen, when the
 * launch stage requires it, or the main screen. It forwards the incoming intent's data to that
 * screen and finishes at once, so it does not stay in the back stack.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.content.Intent;
import android.os.Bundle;

import com.garlavo.app.core.application.manager.DeviceManager;
import com.garlavo.app.core.application.manager.LaunchStageManager;
import com.garlavo.engine.ui.activity.CommonActivity;
import com.garlavo.lidom.util.IntentUtils;

public class LaunchDispatcherActivity extends CommonActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceManager.getInstance().lockOrientation(this);
        launchNextActivity();
        finish();
    }

    private void launchNextActivity() {
        Intent intent;
        if (LaunchStageManager.getInstance().isSplashRequired()) {
            intent = SplashActivity.createIntent(this);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // Runs before startActivity so the started intent already carries the launching intent's
        // data.
        IntentUtils.copyData(getIntent(), intent);
        startActivity(intent);
    }
}
