/*
 * Builds the account sign-up form, labels every field and hint from localized messages, checks the
 * input and hands a RegisterRequest to a RegistrationPresenter. The presenter is created in
 * onCreate, bound to this fragment in initViews once the views are found, and destroyed in
 * onDestroy. It reports back through the ViewStateCallback methods at the end of the class.
 * Submitting by the create button or by the keyboard's done action runs collectRegistration and
 * passes its result, which is null when a rule fails, straight to register. The three birth date
 * fields are filled only by a date picker, and the email is checked with the presenter when it
 * loses focus.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidom.drsports.R;
import com.garlavo.toolkit.util.DateUtils;
import com.garlavo.app.core.tracking.UiUtils;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.presenter.RegistrationPresenter;
import com.garlavo.lidom.ui.callback.ViewStateCallback;
import com.garlavo.lidom.ui.fragment.LidomBaseFragment;
import com.garlavo.services.request.RegisterRequest;

import java.util.Calendar;

/**
 * Register page fragment
 */

public class RegisterFragment extends LidomBaseFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, ViewStateCallback {

    private EditText firstNameField;
    private TextInputLayout firstNamePanel;
    private EditText lastNameField;
    private TextInputLayout lastNamePanel;
    private EditText passwordField;
    private TextInputLayout passwordPanel;
    private EditText confirmPasswordField;
    private TextInputLayout confirmPasswordPanel;
    private EditText emailField;
    private TextInputLayout emailPanel;
    private EditText birthMonthField;
    private TextInputLayout birthMonthPanel;
    private EditText birthDayField;
    private TextInputLayout birthDayPanel;
    private EditText birthYearField;
    private TextInputLayout birthYearPanel;
    private CheckBox agreeCheckBox;
    private CheckBox newsCheckBox;

    private TextView createAccountButton;
    private RelativeLayout termsLayout;
    private RegistrationPresenter presenter;
    /**
     * Set by onLinking and cleared by hideProgress, so null means no loading dialog is showing.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One presenter per fragment instance; onDestroy releases it.
        presenter = new RegistrationPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_register;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews relies on getView, which by this lifecycle step returns the view built in
        // onCreateView.
        initViews();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    private void initViews() {
        View view = getView();

        firstNameField = view.findViewById(R.id.login_userfirstname);
        // Each text field sends its IME actions to onEditorAction, which moves focus through the
        // form in order.
        firstNameField.setOnEditorActionListener(this);
        firstNamePanel = view.findViewById(R.id.login_userfirstname_panel);
        firstNamePanel.setHint(AppConfig.Localization.MessageLookup.
                getMessage("nl.ui.firstname"));

        lastNameField = view.findViewById(R.id.login_userlastname);
        lastNameField.setOnEditorActionListener(this);
        lastNamePanel = view.findViewById(R.id.login_userlastname_panel);
        lastNamePanel.setHint(AppConfig.Localization.MessageLookup.
                getMessage("nl.ui.lastname"));

        emailField = view.findViewById(R.id.username);
        emailField.setOnEditorActionListener(this);
        // Only the email field gets the focus listener, so leaving it checks the address and, if
        // the address is well formed, passes it to presenter.checkUsername.
        emailField.setOnFocusChangeListener(focusListener);
        emailPanel = view.findViewById(R.id.username_panel);
        emailPanel.setHint(AppConfig.Localization.MessageLookup.
                getMessage("nl.ui.emailaddress"));

        passwordField = view.findViewById(R.id.login_userpwd);
        passwordField.setOnEditorActionListener(this);
        passwordPanel = view.findViewById(R.id.login_userpwd_panel);
        passwordPanel.setHint(AppConfig.Localization.MessageLookup.
                getMessage("nl.ui.password"));

        confirmPasswordField = view.findViewById(R.id.login_userconfirmpwd);
        confirmPasswordField.setOnEditorActionListener(this);
        confirmPasswordPanel = view.findViewById(R.id.login_userconfirmpwd_panel);
        confirmPasswordPanel.setHint(AppConfig.Localization.MessageLookup.
                getMessage("nl.p.account.confirmpassword"));

        TextView birthView = view.findViewById(R.id.date_birth);
        birthView.setText(AppConfig.Localization.MessageLookup.
                getMessage("nl.validate.reg.dateofbirth"));
        birthMonthField = view.findViewById(R.id.date_birth_month);
        birthMonthPanel = view.findViewById(R.id.date_birth_month_panel);
        birthMonthPanel.setHint(AppConfig.Localization.MessageLookup.
                getMessage("nl.validate.reg.month"));
        birthMonthField.setOnClickListener(this);
        // The date fields open the picker on click and can't take focus by touch, so tapping them
        // shows the picker instead of a keyboard; their text only ever comes from dateSetListener.
        birthMonthField.setFocusableInTouchMode(false);

        birthDayField = view.findViewById(R.id.date_birth_day);
        birthDayField.setOnClickListener(this);
        birthDayField.setFocusableInTouchMode(false);
        birthDayPanel = view.findViewById(R.id.date_birth_day_panel);
        birthDayPanel.setHint(AppConfig.Localization.MessageLookup.
                getMessage("nl.validate.reg.day"));

        birthYearField = view.findViewById(R.id.date_birth_year);
        birthYearField.setOnClickListener(this);
        birthYearField.setFocusableInTouchMode(false);
        birthYearPanel = view.findViewById(R.id.date_birth_year_panel);
        birthYearPanel.setHint(AppConfig.Localization.MessageLookup.
                getMessage("nl.validate.reg.year"));

        agreeCheckBox = view.findViewById(R.id.agree_terms_of_use_checkbox);
        newsCheckBox = view.findViewById(R.id.keep_up_date_checkbox);
        ((TextView) view.findViewById(R.id.keep_up_date_textview)).setText(
                AppConfig.Localization.MessageLookup.getMessage(
                        "nl.p.authentication.keepmeuptodate"));
        ((TextView) view.findViewById(R.id.agree_terms_of_use_textview)).setText(
                AppConfig.Localization.MessageLookup.getMessage(
                        "nl.p.authentication.readandaggreetotou"));

        createAccountButton = view.findViewById(R.id.creat_account_button);
        createAccountButton.setText(AppConfig.Localization.MessageLookup.
                getMessage("nl.ui.register"));
        createAccountButton.setOnClickListener(this);
        TextView termsOfUse = view.findViewById(R.id.terms_of_use_textview);
        termsOfUse.setOnClickListener(this);
        termsLayout = view.findViewById(R.id.agree_terms_of_use_line);

        String termsString = AppConfig.Localization.MessageLookup.getMessage("nl.ui.tos");
        if (termsString != null) {
            SpannableString spannedString = new SpannableString(termsString);
            // If the terms message is missing, the link keeps its layout text; otherwise one span
            // underlines the whole string, e.g. 0 to 16 for a 16-character text.
            spannedString.setSpan(new UnderlineSpan(), 0, termsString.length(), 0);
            termsOfUse.setText(spannedString);
        }

        // Bound last, so any callback from the presenter finds every view field already set.
        presenter.setView(this);
    }

    /**
     * Hides the keyboard, clears old errors and checks the fields in form order, stopping at the
     * first rule that fails, so at most one error shows at a time. Returns the filled request, or
     * null if any rule failed; both the create button and the done action call it.
     */
    public RegisterRequest collectRegistration() {
        RegisterRequest request = null;
        UiUtils.hideKeyboard(firstNameField.getContext(), firstNameField);

        clearErrors();

        String first = firstNameField.getText().toString();
        String last = lastNameField.getText().toString();
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        String day = birthDayField.getText().toString();
        String month = birthMonthField.getText().toString();
        String year = birthYearField.getText().toString();
        boolean hasError = false;
        if (TextUtils.isEmpty(first)) {
            firstNamePanel.setError(AppConfig.Localization.MessageLookup.
                    getMessage("nl.validate.firstnameempty"));
            hasError = true;
        } else if (TextUtils.isEmpty(last)) {
            lastNamePanel.setError(AppConfig.Localization.MessageLookup.
                    getMessage("nl.validate.lastnameempty"));
            hasError = true;
        } else if (TextUtils.isEmpty(email)) {
            emailPanel.setError(AppConfig.Localization.MessageLookup.
                    getMessage("nl.validate.emailempty.devicelinking"));
            hasError = true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailPanel.setError(AppConfig.Localization.MessageLookup.
                    getMessage("nl.validate.emailinvalid.devicelinking"));
            hasError = true;
        } else if (TextUtils.isEmpty(password)) {
            passwordPanel.setError(AppConfig.Localization.MessageLookup.
                    getMessage("nl.validate.passwordempty"));
            hasError = true;
        } else if (password.length() < 6 || password.contains(" ")) {
            passwordPanel.setError(AppConfig.Localization.MessageLookup.
                    getMessage("nl.validate.reg.password"));
            hasError = true;
        } else if (!TextUtils.equals(password, confirmPassword)) {
            confirmPasswordPanel.setError(AppConfig.Localization.MessageLookup.
                    getMessage("nl.validate.reg.passwordnotmatch"));
            hasError = true;
        } else if (!isAgeValid(DateUtils.parseInt(year), DateUtils.parseInt(month), DateUtils
                .parseInt(day))) {
            // The age error goes on the month panel, the first of the date fields, and its error
            // display is switched back on after clearErrors turned it off.
            birthMonthPanel.setErrorEnabled(true);
            birthMonthPanel.setError(AppConfig.Localization.MessageLookup.
                    getMessage("nl.core.register.failedage"));
            hasError = true;
        } else if (!agreeCheckBox.isChecked()) {
            // CheckBox inherits TextView.setError, so the message shows through TextView's error
            // indicator on the checkbox.
            agreeCheckBox.setError(AppConfig.Localization.MessageLookup.
                    getMessage("nl.p.authentication.readandaggreetotou"));
            hasError = true;
        }

        if (!hasError) {
            request = new RegisterRequest();
            // Only the email is trimmed; names and password go in as typed, and the date strings
            // are parsed again here.
            request.setUsername(email.trim());
            request.setFirstname(first);
            request.setLastname(last);
            request.setDobdate(DateUtils.parseInt(day));
            request.setDobmonth(DateUtils.parseInt(month));
            request.setDobyear(DateUtils.parseInt(year));
            request.setPassword(password);
            // The opt-in is sent as the string "true" only when checked; otherwise it stays unset
            // on the request.
            if (newsCheckBox.isChecked()) {
                request.setOptinnews(Boolean.TRUE.toString());
            }
        }
        return request;
    }

    /**
     * Takes the month as the field holds it, from 1. Rejects a month below 1 before any date
     * arithmetic. The age must be at least 18 and the year after 1899.
     */
    private boolean isAgeValid(int year, int month, int dayOfMonth) {
        if (month < 1) {
            return false;
        }

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        // Only year, month and day are set, so cal1 keeps the current time of day; month - 1 turns
        // the 1-based field value into Calendar's 0-based month.
        cal1.set(year, month - 1, dayOfMonth);
        int age = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);

        // Today 10 April 2024 and born 20 June 2006: the years differ by 18, but 10 April comes
        // earlier in the year than 20 June, so age drops to 17 and the check fails; born 1 March
        // 2006, the age stays 18 and passes.
        if (cal2.get(Calendar.DAY_OF_YEAR) < cal1.get(Calendar.DAY_OF_YEAR)) {

            age--; // subtraction 1 year if not comes full year since birth day
        }

        // age > 17 means at least 18; the year bound rejects 1899 and anything earlier.
        return age > 17 && year > 1899;
    }


    /**
     * The picker gives a 0-based month, so 1 is added: choosing March stores "3", the 1-based
     * value isAgeValid expects.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    birthMonthField.setText(Integer.toString(month + 1));
                    birthYearField.setText(Integer.toString(year));
                    birthDayField.setText(Integer.toString(dayOfMonth));
                }
            };

    /**
     * Acts only when focus leaves a view, and only for the email field; its empty and format
     * checks match those in collectRegistration.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focus) {
            if (!focus) {
                switch (view.getId()) {
                    case R.id.username: {
                        String username = emailField.getText().toString();
                        if (TextUtils.isEmpty(username)) {
                            emailPanel.setError(AppConfig.Localization.MessageLookup.
                                    getMessage("nl.validate.emailempty.devicelinking"));
                        } else if (!Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
                            emailPanel.setError(AppConfig.Localization.MessageLookup.
                                    getMessage("nl.validate.emailinvalid.devicelinking"));
                        } else {
                            presenter.checkUsername(username);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Turns off and clears the error on every panel and on the checkbox, so each submit starts
     * with no visible errors.
     */
    private void clearErrors() {
        firstNamePanel.setErrorEnabled(false);
        firstNamePanel.setError(null);
        lastNamePanel.setErrorEnabled(false);
        lastNamePanel.setError(null);
        passwordPanel.setErrorEnabled(false);
        passwordPanel.setError(null);
        emailPanel.setErrorEnabled(false);
        emailPanel.setError(null);
        confirmPasswordPanel.setErrorEnabled(false);
        confirmPasswordPanel.setError(null);
        birthDayPanel.setErrorEnabled(false);
        birthDayPanel.setError(null);
        birthYearPanel.setErrorEnabled(false);
        birthYearPanel.setError(null);
        birthMonthPanel.setErrorEnabled(false);
        birthMonthPanel.setError(null);
        agreeCheckBox.setError(null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The terms text opens the terms; every other click than the create button opens the
        // birth date picker, preset to today.
        if (id == R.id.creat_account_button) {
            // The request is null when validation failed; it is passed on as it is.
            presenter.register(collectRegistration());
        } else if (id == R.id.terms_of_use_textview) {
            openBrowser(AppConfig.getInstance().getString("nl.service.tos"),
                    AppConfig.Localization.MessageLookup.getMessage("nl.ui.tos"));
        } else {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    firstNameField.getContext(),
                    dateSetListener, year, month, day);
            // The picker's maximum is the current moment, so no future birth date can be chosen.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        }
    }

    /**
     * The next action moves focus down the form in a fixed order, from first name to the create
     * button, and is consumed even for an id not listed. Done submits as the create button does.
     * Any other action returns false, so the default handling runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        if (EditorInfo.IME_ACTION_NEXT == actionId) {
            int id = v.getId();
            switch (id) {
                case R.id.login_userfirstname:
                    lastNameField.requestFocus();
                    break;
                case R.id.login_userlastname:
                    emailField.requestFocus();
                    break;
                case R.id.username:
                    passwordField.requestFocus();
                    break;
                case R.id.login_userpwd:
                    confirmPasswordField.requestFocus();
                    break;
                case R.id.login_userconfirmpwd:
                    birthMonthField.requestFocus();
                    break;
                case R.id.date_birth_month:
                    birthDayField.requestFocus();
                    break;
                case R.id.date_birth_day:
                    birthYearField.requestFocus();
                    break;
                case R.id.date_birth_year:
                    createAccountButton.requestFocus();
                    break;

            }
            result = true;
        } else if (EditorInfo.IME_ACTION_DONE == actionId) {
            RegisterRequest request = collectRegistration();
            presenter.register(request);
            result = true;
        }
        return result;
    }

    @Override
    public void onUsernameAccepted() {

    }

    @Override
    public void onUsernameCheckFailed() {

    }

    /**
     * The new account is linked: ends as a sign-in does.
     */
    @Override
    public void onLinked() {
        hideProgress();
        // Every SignInFragment held by the same fragment manager gets onLinked.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof SignInFragment) {
                ((SignInFragment) fragment).onLinked();
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // A failure only closes the loading dialog; no error text is shown here.
        hideProgress();
    }

    /**
     * The new account is being linked.
     */
    @Override
    public void onLinking() {
        // Kept in the field so hideProgress can dismiss it on the linked, error or message
        // callbacks.
        progressDialog = createLoadingDialog(AppConfig.Localization.MessageLookup.getString("nl.p.account.signingin"),
                false);
    }

    @Override
    public void onShowMessage(String message) {
        UiUtils.showToast(getActivity(), message);
    }

    @Override
    public void onUsernameRejected(String username, String message) {
        // The server's message is shown as an error on the email field.
        emailPanel.setError(message);
    }

    @Override
    public void onMessage(String message) {
        // A message closes the loading dialog without showing its text; onShowMessage is the one
        // that shows a toast.
        hideProgress();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field makes a second call do nothing.
            progressDialog = null;
        }
    }
}
