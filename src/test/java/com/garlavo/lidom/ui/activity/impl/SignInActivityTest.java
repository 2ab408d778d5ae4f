/*
 * Tests SignInActivity's sign-in, forgot password and register pages against StandInBackend, with
 * a new backend and activity from setUp for each test. Tests fill fields with type(), tap buttons,
 * then wait for a dialog, for the screen to finish or for a field error, and check ApiManager's
 * link state. account() reads the backend's users map by reflection, so a registration is checked
 * on the backend as well as on screen.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.engine.application.config.AppConfig.Localization.MessageLookup;
import com.garlavo.lidom.ui.fragment.impl.ForgotPasswordFragment;
import com.garlavo.lidom.ui.fragment.impl.RegisterFragment;
import com.garlavo.lidom.ui.fragment.impl.SignInFragment;
import com.lidom.drsports.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;

import backend.StandInBackend;

import static com.garlavo.lidom.ui.LaunchedApp.PASSWORD;
import static com.garlavo.lidom.ui.LaunchedApp.USER;
import static com.garlavo.lidom.ui.LaunchedApp.await;
import static com.garlavo.lidom.ui.LaunchedApp.awaitDialog;
import static com.garlavo.lidom.ui.LaunchedApp.idle;
import static com.garlavo.lidom.ui.LaunchedApp.launch;
import static com.garlavo.lidom.ui.LaunchedApp.messageOf;
import static com.garlavo.lidom.ui.LaunchedApp.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in, forgot password and create account against the stand-in's accounts (demo@example.com).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private StandInBackend backend;
    private SignInActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = launch();
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        idle();
    }

    @Test
    public void signInLinksTheDeviceAndReturns() throws Exception {
        View page = page(activity, SignInFragment.class);
        type(page, R.id.login_username, USER);
        type(page, R.id.login_password, PASSWORD);
        page.findViewById(R.id.sign_in_button).performClick();

        // A successful sign-in finishes the screen with RESULT_OK and leaves the link response
        // holding the typed username.
        await(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(USER, ApiManager.getInstance().getDeviceLinkResponse().getUsername());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        View page = page(activity, SignInFragment.class);
        type(page, R.id.login_username, USER);
        type(page, R.id.login_password, "wrong-password");
        page.findViewById(R.id.sign_in_button).performClick();

        // The dialog must show the localized failed-login message, and the device must stay
        // unlinked.
        assertEquals(MessageLookup.getMessage("nl.core.devicelinking.failedlogin"), awaitMessage());
        assertFalse(ApiManager.getInstance().isDeviceLinked());
    }

    @Test
    public void emptyEmailShowsItsValidationMessage() {
        View page = page(activity, SignInFragment.class);
        // With nothing typed, the tap must put the empty-email message on the username field's
        // TextInputLayout.
        page.findViewById(R.id.sign_in_button).performClick();
        assertEquals(MessageLookup.getMessage("nl.validate.emailempty.devicelinking"),
                ((TextInputLayout) page.findViewById(R.id.login_username_panel)).getError().toString());
    }

    @Test
    public void forgotPasswordSendsTheTypedEmail() throws Exception {
        type(page(activity, SignInFragment.class), R.id.login_username, USER);
        // The email typed on the sign-in page must carry over to the forgot password page.
        page(activity, SignInFragment.class).findViewById(R.id.sign_in_btn_forgot_password).performClick();
        idle();
        View page = page(activity, ForgotPasswordFragment.class);
        assertEquals(USER, ((EditText) page.findViewById(R.id.login_username)).getText().toString());

        page.findViewById(R.id.sign_in_button).performClick();
        assertEquals(MessageLookup.getMessage("nl.core.resetpassword.success"), awaitMessage());
    }

    @Test
    public void createAccountChecksTheEmailAndTheAgeThenSignsTheNewAccountIn() throws Exception {
        page(activity, SignInFragment.class).findViewById(R.id.creat_account_button).performClick();
        idle();
        View page = page(activity, RegisterFragment.class);
        // The terms link must open BrowserActivity on the backend's "/pages/tos" page.
        page.findViewById(R.id.terms_of_use_textview).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(backend.getBaseUrl() + "/pages/tos", terms.getStringExtra("com.garlavo.lidom.intent.extra.EXTRA_BROWSER_URL"));
        final EditText email = type(page, R.id.username, USER);
        // Calling the focus listener with false acts like the field losing focus, which starts the
        // check on USER, an existing account; its error arrives asynchronously, hence the await.
        email.getOnFocusChangeListener().onFocusChange(email, false);
        final TextInputLayout emailPanel = (TextInputLayout) page.findViewById(R.id.username_panel);
        await(() -> emailPanel.getError() != null);
        assertEquals(MessageLookup.getMessage("nl.core.register.usernameexists"), emailPanel.getError().toString());

        // nanoTime makes the address unique, so account() shows whether this run created it.
        final String newUser = "new" + System.nanoTime() + "@example.com";
        type(page, R.id.login_userfirstname, "New");
        type(page, R.id.login_userlastname, "Fan");
        type(page, R.id.username, newUser);
        type(page, R.id.login_userpwd, "secret12");
        type(page, R.id.login_userconfirmpwd, "secret12");
        Calendar underAge = Calendar.getInstance();
        // 17 * 12 + 11 = 215 months back is one month short of 18 years; the form must refuse it
        // with the age error and create no account.
        underAge.add(Calendar.MONTH, -(17 * 12 + 11));
        pickBirthDate(page, underAge);
        page.findViewById(R.id.creat_account_button).performClick();
        idle();
        assertEquals(MessageLookup.getMessage("nl.core.register.failedage"),
                ((TextInputLayout) page.findViewById(R.id.date_birth_month_panel)).getError().toString());
        assertFalse(ApiManager.getInstance().isDeviceLinked());
        assertNull(account(newUser));

        Calendar adult = Calendar.getInstance();
        // 18 * 12 + 1 = 217 months back is one month past 18 years; the date passes, but with the
        // terms box not yet ticked no account is made.
        adult.add(Calendar.MONTH, -(18 * 12 + 1));
        pickBirthDate(page, adult);
        page.findViewById(R.id.creat_account_button).performClick();
        idle();
        assertNull(account(newUser));
        // Ticking the terms box is the last step; the next tap must register and sign in.
        page.findViewById(R.id.agree_terms_of_use_checkbox).performClick();
        page.findViewById(R.id.creat_account_button).performClick();

        await(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The birth date must be stored as year-month-day, unpadded, with a one-based month: 5
        // March 2000 (Calendar.MONTH 2) is expected as "2000-3-5".
        assertEquals(adult.get(Calendar.YEAR) + "-" + (adult.get(Calendar.MONTH) + 1) + "-"
                + adult.get(Calendar.DAY_OF_MONTH), ReflectionHelpers.getField(account(newUser), "birthDate"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // A new main screen must show the new first name "New" in the account panel.
        assertEquals("New", ((TextView) main.findViewById(R.id.menu_master_user_info)).getText().toString());
    }

    @Test
    public void recreatedScreenKeepsOneSetOfPagesThatSwitch() {
        // A recreated screen must hold three fragments, not a second set, and the forgot password
        // link must still switch pages.
        activity = Robolectric.buildActivity(SignInActivity.class).setup().recreate().get();
        idle();
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        page(activity, SignInFragment.class).findViewById(R.id.sign_in_btn_forgot_password).performClick();
        idle();
        page(activity, ForgotPasswordFragment.class);
    }

    /** Picks the date in the birth date dialog that a tap on the month field opens. */
    private static void pickBirthDate(View page, Calendar date) {
        page.findViewById(R.id.date_birth_month).performClick();
        // The tap on the month field opens the date dialog, so the latest shown dialog is taken as
        // that picker.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog.updateDate takes a zero-based month, like Calendar.MONTH, so the fields
        // pass straight through.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The stand-in's record of the account, or null. */
    private Object account(String username) {
        // Reads the backend's private state and its users map, keyed by username; an absent key
        // gives null.
        Object state = ReflectionHelpers.getField(backend, "state");
        return ReflectionHelpers.<Map<String, Object>>getField(state, "users").get(username);
    }

    private static EditText type(View page, int id, String text) {
        EditText field = (EditText) page.findViewById(id);
        // setText does not move focus, so checks tied to focus need a separate call, as in the
        // register test.
        field.setText(text);
        return field;
    }

    private static String awaitMessage() throws Exception {
        return messageOf(awaitDialog());
    }
}
