package com.garlavo.lidom.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.garlavo.engine.application.config.AppConfig;

/**
 * Provides utilities for dialogs.
 */
public class DialogUtils
{

    /**
     * Shows a simple alert dialog with the given parameters.
     *
     * @param context  Context to use
     * @param title    The title of the dialog
     * @param message  The message to show
     */
    public static void showAlertDialog(Context context, String title, String message, String negative)
    {
        // Same dialog with no listener, so the button only dismisses it.
        showAlertDialog(context, title, message, negative, null);
    }

    /**
     * Has only a negative button. Its click calls the listener with a null View before dismissing,
     * so the listener must not use its argument. Cancelling with back or an outside tap dismisses
     * without calling the listener.
     */
    public static void showAlertDialog(Context context, String title, String message, String negative,
                                       final View.OnClickListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                if (listener != null)
                {
                    listener.onClick(null);
                }
                dialogInterface.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Not cancelable, so back and outside taps do nothing and the user must choose OK or Cancel.
     * Either listener may be null, and the button still closes the dialog. The returned dialog is
     * already showing.
     */
    public static AlertDialog showSessionTimeoutDialog(Context context,
                                                       final DialogInterface.OnClickListener okClickListener, final DialogInterface.OnClickListener cancelClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(AppConfig.Localization.MessageLookup.getString("nl.message.sessiontimeout"))
                .setCancelable(false)
                .setPositiveButton(AppConfig.Localization.MessageLookup.getString("nl.ui.ok"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if (okClickListener != null)
                        {
                            okClickListener.onClick(dialog, id);
                        }
                    }
                })
                .setNegativeButton(AppConfig.Localization.MessageLookup.getString("nl.ui.cancel"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if (cancelClickListener != null)
                        {
                            cancelClickListener.onClick(dialog, id);
                        }
                    }
                });
        return builder.show();
    }

    /**
     * Shows a progress dialog with the given parameters.
     *
     * @param context    Context to use
     * @param message    The message to show
     * @param cancelable True if the dialog should be cancelable
     */
    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable)
    {
        // -1 means the dialog has no title.
        return showProgressDialog(context, -1, message, cancelable);
    }

    /**
     * Shows a progress dialog with the given parameters.
     *
     * @param context    Context to use
     * @param titleId    The title of the dialog when not <code>-1</code>
     * @param message    The message to show
     * @param cancelable True if the dialog should be cancelable
     */
    public static ProgressDialog showProgressDialog(Context context, int titleId, String message, boolean cancelable)
    {
        return showProgressDialog(context, titleId, message, cancelable, null, null);
    }

    /**
     * Shows a progress dialog with the given parameters and standard buttons depending on attributes.
     *
     * @param context          Context to use
     * @param titleId          The title of the dialog when not <code>-1</code>
     * @param message          The message to show
     * @param cancelable       True if the dialog should be cancelable
     * @param buttonTitleIds   Id of the resources of the button titles - can be <code>null</code> to show no buttons
     * @param buttonOnCallback Callback for the button clicks
     */
    public static ProgressDialog showProgressDialog(Context context, int titleId, String message, boolean cancelable, int[] buttonTitleIds, DialogInterface.OnClickListener buttonOnCallback)
    {
        // The dialog is shown before it is returned, and the caller is responsible for dismissing
        // it.
        ProgressDialog progressDialog = createProgressDialog(context, titleId, message, cancelable, buttonTitleIds, buttonOnCallback);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Creates a progress dialog with the given parameters and standard buttons depending on attributes.
     *
     * @param context          Context to use
     * @param titleId          The title of the dialog when not <code>-1</code>
     * @param message          The message to show
     * @param cancelable       True if the dialog should be cancelable
     * @param buttonTitleIds   Id of the resources of the button titles - can be <code>null</code> to show no buttons
     * @param buttonOnCallback Callback for the button clicks
     */
    public static ProgressDialog createProgressDialog(Context context, int titleId, String message, boolean cancelable, int[] buttonTitleIds, DialogInterface.OnClickListener buttonOnCallback)
    {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(null);

        progressDialog.setCancelable(cancelable);
        // -1 is the no-title value. Any other value must be a valid string resource id.
        if (titleId != -1)
        {
            progressDialog.setTitle(titleId);
        }

        // A null or empty message leaves the dialog without a message.
        if (!TextUtils.isEmpty(message))
        {
            progressDialog.setMessage(message);
        }

        // Ids map by position to the positive, negative and neutral buttons, and entries after the
        // third are ignored. All buttons share one callback, which tells them apart by its which
        // argument.
        if (buttonTitleIds != null)
        {
            if (buttonTitleIds.length > 0)
            {
                progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(buttonTitleIds[0]), buttonOnCallback);
            }

            if (buttonTitleIds.length > 1)
            {
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(buttonTitleIds[1]), buttonOnCallback);
            }

            if (buttonTitleIds.length > 2)
            {
                progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getText(buttonTitleIds[2]), buttonOnCallback);
            }
        }
        return progressDialog;
    }

    public static void showMessageDialog(Context context, String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty title is left out. The message is set even when it is null.
        if (!TextUtils.isEmpty(title))
        {
            builder.setTitle(title);
        }
        builder.setMessage(message);

        builder.setPositiveButton(AppConfig.Localization.MessageLookup.getString("nl.ui.ok"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
