/*
 * Sign-in form that checks the email and password locally, then asks DeviceLinkPresenter to link
 * the device and reacts to its answer. The presenter is made in onCreate, gets this fragment as
 * its view at the end of initViews and is destroyed in onDestroy. Its answers arrive through the
 * SelectionCallback methods, and each of them first dismisses the progress dialog that
 * attemptSignIn opened. On success the host activity finishes with RESULT_OK; forgot-password and
 * create-account taps go to listeners that the host sets.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidom.drsports.R;
import com.garlavo.app.core.tracking.UiUtils;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.config.AppConfig.Localization.MessageLookup;
import com.garlavo.lidom.application.managers.IapManager;
import com.garlavo.lidom.presenter.DeviceLinkPresenter;
import com.garlavo.lidom.ui.callback.SelectionCallback;
import com.garlavo.lidom.ui.fragment.LidomBaseFragment;
import com.garlavo.lidom.util.AnalyticsTracker;
import com.garlavo.lidom.util.TypefaceCache;

public class SignInFragment extends LidomBaseFragment implements SelectionCallback
{
    private DeviceLinkPresenter presenter;
    private EditText usernameField;
    private EditText passwordField;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    /**
     * Non-null only while a link request is in flight; each presenter callback dismisses it and
     * sets it back to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by the host through its setter; forgot-password taps do nothing while this is null.
     */
    private ForgotPasswordListener forgotPasswordListener;
    private CreateAccountListener createAccountListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        presenter = new DeviceLinkPresenter();

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_account_signin;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Views are wired here, after the layout exists, and the presenter is bound to this
        // fragment as the last step.
        initViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each resume moves focus to the username field, so typing can start at once.
        usernameField.requestFocus();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        presenter.destroy();
    }

    private void initViews()
    {
        TextView desc = findView(R.id.sign_in_desc);
        desc.setText(MessageLookup.getString("nl.p.account.signindesc"));

        AppConfig.Localization.getParam("nl.app.settings", "showNotes");
        usernameField = findView(R.id.login_username);
        usernameLayout = findView(R.id.login_username_panel);
        // Both input layouts use the typeface loaded through TypefaceCache under the name in
        // R.string.m_reg.
        usernameLayout.setTypeface(TypefaceCache.loadTypeface(getActivity(),
                getString(R.string.m_reg)));
        usernameLayout.setHint(MessageLookup.getString("nl.p.account.email"));
        TextView usernameHint = findView(R.id.username_hint);
        usernameHint.setText(MessageLookup.getString("nl.p.account.email"));
        passwordField = findView(R.id.login_password);
        passwordLayout = findView(R.id.login_password_panel);
        passwordLayout.setTypeface(TypefaceCache.loadTypeface(getActivity(),
                getString(R.string.m_reg)));
        passwordLayout.setHint(MessageLookup.getString("nl.p.account.password"));
        TextView passwordHint = findView(R.id.password_hint);
        passwordHint.setText(MessageLookup.getString("nl.p.account.password"));
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
            {
                // A null event means a soft-keyboard action, handled only for Done; a non-null
                // event with IME_NULL comes from a hardware key, handled only for Enter. Returning
                // true consumes the action, while false lets the default handling run.
                if (keyEvent == null)
                {
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        attemptSignIn();
                        return true;
                    }
                }
                else if (actionId == EditorInfo.IME_NULL)
                {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    {
                        attemptSignIn();
                        return true;
                    }
                }

                return false;
            }
        });

        TextView forgotPassword = findView(R.id.sign_in_btn_forgot_password);
        View panel = findView(R.id.sign_in_btn_forgot_password_panel);
        forgotPassword.setText(MessageLookup.getString("nl.p.account.forgottitle"));
        TextView signIn = findView(R.id.sign_in_button);
        String signInStr = MessageLookup.getString("nl.ui.login");
        // A missing login string becomes empty before upper-casing, so toUpperCase is never called
        // on null.
        signIn.setText((signInStr == null ? "" : signInStr).toUpperCase());
        signIn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                attemptSignIn();
            }
        });

        TextView createAccount = findView(R.id.creat_account_button);
        String createStr = MessageLookup.getString("nl.p.createaccount.create");
        // Same guard as the sign-in label; TextUtils.isEmpty also covers null.
        createAccount.setText((TextUtils.isEmpty(createStr) ? "" : createStr).toUpperCase());
        createAccount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                createAccountListener.onCreateAccount();
            }
        });

        // The panel and the text label do the same thing: hide the keyboard and pass the typed
        // email, or an empty string when there is no text.
        panel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UiUtils.hideKeyboard(getContext(), rootView);

                if (forgotPasswordListener != null)
                {
                    Editable email = usernameField.getText();

                    if (email != null)
                    {
                        forgotPasswordListener.onForgotPassword(email.toString());
                    }
                    else
                    {
                        forgotPasswordListener.onForgotPassword("");
                    }
                }
            }
        });
        forgotPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UiUtils.hideKeyboard(getContext(), rootView);

                if (forgotPasswordListener != null)
                {
                    Editable email = usernameField.getText();

                    if (email != null)
                    {
                        forgotPasswordListener.onForgotPassword(email.toString());
                    }
                    else
                    {
                        forgotPasswordListener.onForgotPassword("");
                    }
                }
            }
        });

        presenter.setView(this);
    }

    private void attemptSignIn()
    {
        // The email is trimmed but the password is not, so a password with a leading or trailing
        // space fails the space rule in validatePassword. The password is checked only after the
        // email passes.
        UiUtils.hideKeyboard(getContext(), rootView);
        String email = usernameField.getText().toString().trim();

        if (validateEmail(email))
        {
            String password = passwordField.getText().toString();

            if (validatePassword(password))
            {
                // The dialog is kept in the field so that whichever presenter callback arrives can
                // dismiss it.
                progressDialog = createLoadingDialog(MessageLookup.getString("nl.p.account.signingin"),
                        false);
                presenter.linkDevice(email, password);
            }
        }
    }

    private boolean validateEmail(String email)
    {
        // Any earlier error is cleared first, so a valid entry removes the old message.
        usernameLayout.setErrorEnabled(false);
        usernameLayout.setError(null);

        if (TextUtils.isEmpty(email))
        {
            usernameLayout.setError(MessageLookup.getString("nl.validate.emailempty.devicelinking"));

            return false;
        }

        // The email format check uses Android's Patterns.EMAIL_ADDRESS; a value with no "@", for
        // example, gets the invalid-email message.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            usernameLayout.setError(MessageLookup.getString("nl.validate.emailinvalid.devicelinking"));

            return false;
        }

        return true;
    }

    private boolean validatePassword(String password)
    {
        passwordLayout.setErrorEnabled(false);
        passwordLayout.setError(null);

        if (TextUtils.isEmpty(password))
        {
            passwordLayout.setError(MessageLookup.getString("nl.validate.passwordempty"));

            return false;
        }

        // Passwords need at least six characters and no spaces: "abc12" fails on length, "abc 123"
        // fails on the space, and "abc123" passes.
        if (password.length() < 6 || password.contains(" "))
        {
            passwordLayout.setError(MessageLookup.getString("nl.validate.passwordinvalid"));

            return false;
        }

        return true;
    }

    @Override
    public void onError(Exception exception)
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A fixed server-unavailable text is shown here, while the exception's own message goes
        // only to analytics.
        UiUtils.showMessage(getActivity(), MessageLookup.getString("nl.message.serverisnotavailable"));
        AnalyticsTracker.trackLoginError(exception.getMessage());
    }

    @Override
    public void onMessage(String message)
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The presenter's text is shown as it stands, with no fallback when it is empty.
        UiUtils.showMessage(getActivity(), message);
        AnalyticsTracker.trackLoginError(message);
    }

    @Override
    public void onLinked()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        Toast toast = Toast.makeText(getActivity(),
                MessageLookup.getString("nl.core.devicelinking.loginsuccess"),
                Toast.LENGTH_LONG);
        toast.show();

        // RESULT_OK lets the activity that started sign-in tell a completed link from a cancel.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();

        // finish() only asks for the activity to close, so the restore and tracking that follow
        // still run.
        IapManager.getInstance().restoreSubscriptions();

        AnalyticsTracker.trackLoginSuccess();
    }

    @Override
    public void onLinkFailed(String message, String code)
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The message is shown as the error; empty or null falls back to the
        // server-unavailable message.
        showError(message);
        AnalyticsTracker.trackLoginError(message);
    }

    private void showError(String error)
    {
        if (TextUtils.isEmpty(error))
        {
            error = MessageLookup.getString("nl.message.serverisnotavailable");
        }

        UiUtils.showMessage(getActivity(), error);
    }

    public void setForgotPasswordListener(ForgotPasswordListener forgotPasswordListener)
    {
        this.forgotPasswordListener = forgotPasswordListener;
    }

    public void setCreateAccountListener(CreateAccountListener createAccountListener)
    {
        this.createAccountListener = createAccountListener;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // Showing the fragment again refocuses the username field and opens the keyboard; hiding
        // it ends sign-in page tracking.
        if (!hidden)
        {
            usernameField.requestFocus();
            UiUtils.showKeyboard(getActivity(), usernameField);
        }
        else
        {
            AnalyticsTracker.stopSignInPage();
        }
    }

    /**
     * Receives the text typed in the username field at the time of the tap, which may be empty.
     */
    public interface ForgotPasswordListener
    {
        void onForgotPassword(String email);
    }

    public interface CreateAccountListener
    {
        void onCreateAccount();
    }
}
