/*
 * Hosts the navigation drawer and the main content area. A MenuMasterFragment in the left drawer
 * reports selections to onItemSelected. That method picks a browser page, the app-info page or a
 * navigator-resolved page, shows it through FragmentNavigator and records it in currentItem. A
 * fresh start first tries a deep link from the intent and otherwise opens the default menu item,
 * while a restored start lets the navigator rebuild its own state. Later intents go through the
 * same deep-link handling, and back presses reach the navigator before the activity finishes.
 * setupDrawer runs during creation because it creates the navigator and menu fragment that the
 * other methods use.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lidom.drsports.R;
import com.garlavo.app.core.application.manager.MenuManager;
import com.garlavo.engine.application.data.MenuItem2;
import com.garlavo.lidom.ui.navigator.FragmentNavigator;
import com.garlavo.lidom.ui.activity.LidomBaseActivity;
import com.garlavo.lidom.ui.fragment.impl.AppInfoFragment;
import com.garlavo.lidom.ui.fragment.impl.BrowserFragment;
import com.garlavo.lidom.ui.fragment.impl.MenuMasterFragment;
import com.garlavo.lidom.util.IntentUtils;

public class MainActivity extends LidomBaseActivity implements FragmentNavigator.NavigatorListener, MenuMasterFragment.MenuMasterListener {

    private DrawerLayout drawerLayout;
    private AppBarLayout appBarLayout;
    private ActionBarDrawerToggle drawerToggle;
    private MenuMasterFragment menuFragment;
    /**
     * Created in setupDrawer; it shows content fragments, handles back presses and is released on
     * destroy.
     */
    private FragmentNavigator contentNavigator;
    /**
     * Item whose page was last shown; onItemSelected compares new selections against it.
     */
    private MenuItem2 currentItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setupDrawer();
    }

    @Override
    public void onActivityPostCreate(Bundle savedInstanceState) {
        super.onActivityPostCreate(savedInstanceState);
        // Only a fresh start opens content here; after recreation the navigator restores its own
        // saved state instead.
        if (savedInstanceState == null) {
            if (!handleDeepLink(getIntent())) {
                openDefaultItem();
            }
        } else {
            contentNavigator.restoreState(savedInstanceState);
        }
    }

    /**
     * Prefers the MenuManager selection and falls back to currentItem, then opens that
     * item's default child. If neither exists, nothing opens.
     */
    private void openDefaultItem() {
        MenuItem2 item = MenuManager.getInstance().getSelectedItem();
        if (item == null) {
            item = currentItem;
        }
        // Only the default child is opened, never the parent item itself.
        item = item == null ? null : item.getDefaultChild();
        openItem(item);
    }

    private void openItem(MenuItem2 item) {
        if (item != null) {
            // Going through onItemSelected means the drawer closes and the same-page check
            // applies.
            onItemSelected(item);
        }
    }

    private void showItem(MenuItem2 item, Bundle args) {
        if (item != null) {
            // Unlike onItemSelected, this path skips the same-page check, so a deep link always
            // shows its item with the link's arguments and updates the menu selection.
            currentItem = item;
            menuFragment.selectMenuItem(item);
            attachItemFragment(item, args);
        }
    }

    @Override
    public void onBackPressed() {
        // The navigator gets the first chance; the activity finishes only when the navigator did
        // not consume the press.
        if (!contentNavigator.handleBackPressed()) {
            finish();
        }
    }

    @Override
    public void onActivityDestroy() {
        // The navigator is released before the base teardown runs.
        contentNavigator.release();
        super.onActivityDestroy();
    }

    private void setupDrawer() {
        contentNavigator = new FragmentNavigator(this, getSupportFragmentManager(), this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        // The end-side drawer is locked closed so it cannot be swiped open; only the start drawer
        // is used.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                // The options menu is rebuilt whenever the drawer settles closed or open.
                supportInvalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
                // Opening the drawer also hides the soft keyboard from the whole window.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        menuFragment = new MenuMasterFragment();
        // The menu lives in the left drawer, separate from the content area that the navigator
        // manages.
        ft.replace(R.id.left_drawer, menuFragment);
        ft.commit();
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.icon_toolbar_menu_selector;
    }

    @Override
    protected boolean handleHomeUp() {
        return super.handleHomeUp();
    }

    private void setDrawerOpen(boolean open) {
        if (open) {
            drawerLayout.openDrawer(Gravity.START);
        } else {
            drawerLayout.closeDrawers();
        }
    }

    private void showPage(MenuItem2 item) {
        // resolveFragment may return null for an item it cannot map; then nothing is shown and the
        // toolbar title is left unchanged.
        final Fragment fragment = contentNavigator.resolveFragment(item);
        if (fragment != null) {
            showFragment(fragment, item.getTitle());
        }
    }

    private void showFragment(Fragment fragment, String title) {
        // The toolbar title is set before the fragment is handed to the navigator.
        setToolbarTitle(title);
        contentNavigator.showFragment(fragment, title);
    }

    private boolean attachItemFragment(MenuItem2 item, Bundle args) {
        // A null navigator counts as no fragment, so nothing is shown in that case.
        Fragment fragment = (contentNavigator == null ? null : contentNavigator.resolveFragment(item, args));
        if (fragment != null) {
            showFragment(fragment, item.getTitle());
            return false;
        }
        return false;
    }

    @Override
    public void onMenuReset() {
        // do nothing.
    }


    @Override
    public boolean onItemSelected(MenuItem2 item) {
        // The drawer closes on every selection, even when nothing new opens.
        setDrawerOpen(false);
        // A page opens when nothing is shown yet, when the type differs, or when both items are
        // kWebview with different url params. For example, current kWebview with URL A and
        // selected kWebview with URL B opens a new browser page, while selecting another item of
        // the current kSchedule type returns false and keeps the page.
        if (currentItem == null || !currentItem.getType().equals(item.getType())
                || (TextUtils.equals(item.getType(), "kWebview") && !TextUtils.equals(currentItem.getParam("url"), item.getParam("url")))) {
            final String title = item.getTitle();
            // A null or empty title becomes an empty string for the browser and app-info pages.
            String toolbarTitle = TextUtils.isEmpty(title) ? "" : title;
            if (TextUtils.equals(item.getType(), "kWebview")) {
                showFragment(createBrowserFragment(item.getParam("url")), toolbarTitle);
            } else if (TextUtils.equals(item.getType(), "kAppInfo")) {
                showFragment(AppInfoFragment.newInstance(), toolbarTitle);
            } else {
                // Other types are resolved by the navigator; showPage uses the item's title
                // directly, without the empty-string fallback.
                showPage(item);
            }
            // currentItem changes even when showPage could not resolve a fragment.
            currentItem = item;
            return true;
        } else {
            return false;
        }

    }

    private Fragment createBrowserFragment(String url) {
        return BrowserFragment.newInstance(url, false);
    }

    @Override
    public void bindAccount() {
        startActivity(new Intent(this, OrderInfoActivity.class));
    }

    @Override
    public void openSubscribe() {
        startActivity(new Intent(this, SubscriptionActivity.class));
    }

    @Override
    public void refresh() {
        // Closes the drawer and opens the sign-in screen.
        setDrawerOpen(false);
        startActivity(new Intent(this, SignInActivity.class));
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public void setToolbarTitleVisible(boolean visible) {
        // GONE removes the title from the layout instead of only hiding it.
        if (toolbarTitle != null) {
            if (visible) {
                toolbarTitle.setVisibility(View.VISIBLE);
            } else {
                toolbarTitle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The result is ignored, so a link that is not handled leaves the current content as it
        // is.
        handleDeepLink(intent);
    }

    /**
     * Maps schedule, games and game to kSchedule, and videos and video to kOndemand. launch,
     * unknown authorities, or a menu type missing from MenuManager return false, which lets
     * a fresh start fall back to the default item.
     */
    private boolean handleDeepLink(Intent intent) {
        boolean isHandled = false;
        if (IntentUtils.isNllidomIntent(intent)) {
            final Uri uri = IntentUtils.getIntentUri(intent);
            final String authority = IntentUtils.getAuthority(uri);
            if (authority != null) {
                String menuType = null;
                switch (authority) {
                    case "schedule":
                    case "games":
                    case "game":
                        menuType = "kSchedule";
                        break;
                    case "videos":
                    case "video":
                        menuType = "kOndemand";
                        break;
                    case "launch":
                        return isHandled;
                }
                // A menu type that MenuManager cannot find leaves the link unhandled.
                MenuItem2 item = menuType == null ? null : MenuManager.getInstance().getItem(menuType);
                if (item != null) {
                    Bundle bundle = buildDeepLinkArgs(uri, authority);
                    showItem(item, bundle);
                    isHandled = true;
                }
            }
        }
        return isHandled;
    }

    /**
     * Puts the first path segment, when non-empty, under the program seoname key for both the
     * video and game authorities. The full URI is stored under the arguments key for every
     * authority, so, for example, a games link carries only the URI.
     */
    private Bundle buildDeepLinkArgs(Uri uri, String authority) {
        Bundle args = new Bundle();
        String firstPathSegment = IntentUtils.getFirstPathSegment(uri);
        switch (authority) {
            case "video":
                if (!TextUtils.isEmpty(firstPathSegment)) {
                    args.putString("com.garlavo.intent.NL_DEEPLINK_ARGUMENTS_PROGRAM_SEONAME", firstPathSegment);
                }
                break;
            case "game":
                if (!TextUtils.isEmpty(firstPathSegment)) {
                    args.putString("com.garlavo.intent.NL_DEEPLINK_ARGUMENTS_PROGRAM_SEONAME", firstPathSegment);
                }
                break;
        }
        args.putParcelable("com.garlavo.intent.NL_DEEPLINK_ARGUMENTS_KEY", uri);
        return args;
    }
}
