/*
 * Static helpers that show a dialog or a long toast, and that hide or show the soft keyboard
 * through the system input method service.
 */
package com.garlavo.app.core.tracking;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garlavo.engine.application.config.AppConfig;

/**
 * Messages and soft keyboard helpers for screens.
 */
public class UiUtils {

    /**
     * Shows the message in a dialog closed with OK.
     */
    public static void showMessage(Context context, String message) {
        // The OK label comes from MessageLookup, which falls back to a string resource or the key
        // itself, so it is never null. The null click listener lets the button just dismiss.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(AppConfig.Localization.MessageLookup.getMessage("nl.ui.ok"), null)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void hideKeyboard(Context context, View view) {
        // A null view is skipped because hiding needs its window token.
        if (view != null) {
            getInputManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        // SHOW_IMPLICIT asks softly, so the system may decline when the user has not asked for the
        // keyboard.
        getInputManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private static InputMethodManager getInputManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
