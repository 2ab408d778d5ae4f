/*
 * Lets the user ask the server for a password reset by e-mail. onViewCreated sets the localized
 * texts and wires the submit button to resetPassword, which validates the input, shows a loading
 * dialog and keeps the pending call in request. Either callback goes through showResult, which
 * clears request, closes the dialog and shows the message. onDestroy cancels a call still pending,
 * and onHiddenChanged refills the field each time the page is shown again.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lidom.drsports.R;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.app.core.tracking.UiUtils;
import com.garlavo.engine.application.config.AppConfig.Localization.MessageLookup;
import com.garlavo.lidom.ui.fragment.LidomBaseFragment;
import com.garlavo.lidom.util.AnalyticsTracker;
import com.garlavo.services.response.NLSResetPasswordResponse;

/**
 * Asks the server to reset the password of an e-mail. The e-mail starts as the user name that
 * SignInActivity writes into the arguments each time it shows this page.
 */
public class ForgotPasswordFragment extends LidomBaseFragment {

    private EditText usernameField;
    private TextInputLayout usernameLayout;
    private ProgressDialog progressDialog;
    /**
     * Only set while a reset call is pending; showResult clears it, so onDestroy cancels only an
     * unfinished call.
     */
    private Request<?> request;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_forgot_password;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) findView(R.id.sign_in_desc)).setText(MessageLookup.getString("nl.p.account.forgotdesc"));
        usernameField = findView(R.id.login_username);
        usernameLayout = findView(R.id.login_username_panel);
        usernameLayout.setHint(MessageLookup.getString("nl.p.account.email"));
        TextView submit = findView(R.id.sign_in_button);
        submit.setText(MessageLookup.getString("nl.ui.submit"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
        // The arguments must already be set here, since showUserName reads them without a null
        // check.
        showUserName();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page is shown again, the user name in the arguments overwrites whatever was
        // typed before.
        if (!hidden) {
            showUserName();
        } else {
            AnalyticsTracker.stopForgotPasswordPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled Volley request delivers neither callback, so showResult never runs on a
        // destroyed fragment.
        if (request != null) {
            request.cancel();
        }
    }

    private void showUserName() {
        usernameField.setText(getArguments().getString("com.garlavo.lidom.intent.extra.EXTRA_USER_NAME"));
    }

    /**
     * The e-mail gets the same checks as on sign-in; the server's answer is shown as a message.
     */
    private void resetPassword() {
        UiUtils.hideKeyboard(getContext(), rootView);
        String email = usernameField.getText().toString().trim();
        // The old error is cleared first, so it does not stay once the input passes.
        usernameLayout.setError(null);
        // Input is trimmed first: "  " counts as empty, while "abc" fails only the address
        // pattern.
        if (TextUtils.isEmpty(email)) {
            usernameLayout.setError(MessageLookup.getString("nl.validate.emailempty.devicelinking"));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            usernameLayout.setError(MessageLookup.getString("nl.validate.emailinvalid.devicelinking"));
        } else {
            // The dialog must exist before the call starts, because showResult dismisses it in
            // either callback.
            progressDialog = showDefaultLoadingDialog();
            request = ApiManager.getInstance().resetPassword(email, new ServiceCallback<NLSResetPasswordResponse>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley failure, such as a timeout or no network, shows the same generic
                    // message.
                    showResult(MessageLookup.getString("nl.message.serverisnotavailable"));
                }

                @Override
                public void onResponse(NLSResetPasswordResponse response) {
                    // The server's message is shown as it comes, without checking whether the
                    // reset succeeded.
                    showResult(response.getResultMsg());
                }
            });
        }
    }

    private void showResult(String message) {
        request = null;
        progressDialog.dismiss();
        UiUtils.showMessage(getActivity(), message);
    }
}
