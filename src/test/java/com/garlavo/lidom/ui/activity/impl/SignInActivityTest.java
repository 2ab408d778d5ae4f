package com.garlavo.lidom.ui.activity.impl;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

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
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in, forgot password and create account against the stand-in's accounts (demo@example.com).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private SignInActivity activity;

    @Before
    public void setUp() throws Exception {
        launch();
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        idle();
    }

    @Test
    public void signInLinksTheDeviceAndReturns() throws Exception {
        View page = page(activity, SignInFragment.class);
        type(page, R.id.login_username, USER);
        type(page, R.id.login_password, PASSWORD);
        page.findViewById(R.id.sign_in_button).performClick();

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

        assertEquals(MessageLookup.getMessage("nl.core.devicelinking.failedlogin"), awaitMessage());
        assertFalse(ApiManager.getInstance().isDeviceLinked());
    }

    @Test
    public void emptyEmailShowsItsValidationMessage() {
        View page = page(activity, SignInFragment.class);
        page.findViewById(R.id.sign_in_button).performClick();
        assertEquals(MessageLookup.getMessage("nl.validate.emailempty.devicelinking"),
                ((TextInputLayout) page.findViewById(R.id.login_username_panel)).getError().toString());
    }

    @Test
    public void forgotPasswordSendsTheTypedEmail() throws Exception {
        type(page(activity, SignInFragment.class), R.id.login_username, USER);
        page(activity, SignInFragment.class).findViewById(R.id.sign_in_btn_forgot_password).performClick();
        idle();
        View page = page(activity, ForgotPasswordFragment.class);
        assertEquals(USER, ((EditText) page.findViewById(R.id.login_username)).getText().toString());

        page.findViewById(R.id.sign_in_button).performClick();
        assertEquals(MessageLookup.getMessage("nl.core.resetpassword.success"), awaitMessage());
    }

    @Test
    public void createAccountRejectsATakenEmailAndSignsANewAccountIn() throws Exception {
        page(activity, SignInFragment.class).findViewById(R.id.creat_account_button).performClick();
        idle();
        View page = page(activity, RegisterFragment.class);
        final EditText email = type(page, R.id.username, USER);
        email.getOnFocusChangeListener().onFocusChange(email, false);
        final TextInputLayout emailPanel = (TextInputLayout) page.findViewById(R.id.username_panel);
        await(() -> emailPanel.getError() != null);
        assertEquals(MessageLookup.getMessage("nl.core.register.usernameexists"), emailPanel.getError().toString());

        final String newUser = "new" + System.nanoTime() + "@example.com";
        type(page, R.id.login_userfirstname, "New");
        type(page, R.id.login_userlastname, "Fan");
        type(page, R.id.username, newUser);
        type(page, R.id.login_userpwd, "secret12");
        type(page, R.id.login_userconfirmpwd, "secret12");
        type(page, R.id.date_birth_month, "5");
        type(page, R.id.date_birth_day, "10");
        type(page, R.id.date_birth_year, "1990");
        page.findViewById(R.id.creat_account_button).performClick();

        await(() -> ApiManager.getInstance().isDeviceLinked());
        assertEquals(newUser, ApiManager.getInstance().getDeviceLinkResponse().getUsername());
        assertEquals("New", ApiManager.getInstance().getDeviceLinkResponse().getFirstName());
    }

    private static EditText type(View page, int id, String text) {
        EditText field = (EditText) page.findViewById(id);
        field.setText(text);
        return field;
    }

    private static String awaitMessage() throws Exception {
        return messageOf(awaitDialog());
    }
}
