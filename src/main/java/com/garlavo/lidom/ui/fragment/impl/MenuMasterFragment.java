/*
 * Places two child fragments, the menu and the user-info panel, in one frame and switches between
 * them from a header that shows the linked user's name. The header text, arrow icon and click
 * action follow ApiManager's device link state. When the device is linked, a tap toggles the two
 * children; when it is not, a tap asks the host to refresh. The bindAccount, openSubscribe,
 * refresh and load callbacks forward to the MenuMasterListener found on attach, and login changes
 * from ApiManager rebuild the header.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidom.drsports.R;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.data.MenuItem2;
import com.garlavo.engine.ui.lookup.ClickBinder;
import com.garlavo.lidom.ui.fragment.LidomBaseFragment;

public class MenuMasterFragment extends LidomBaseFragment implements ApiManager.ApiListener, MenuUserInfoFragment.MenuUserInfoListener {
    private TextView userInfoText;
    private TextView userInfoSubText;
    private ImageView triangleIcon;

    private MenuFragment menuFragment;
    private MenuUserInfoFragment userInfoFragment;

    private MenuMasterListener listener;

    private View userInfoContainer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = findComponent(MenuMasterListener.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_menu_master;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userInfoText = findView(R.id.menu_master_user_info);
        userInfoSubText = findView(R.id.menu_master_user_info_sub);
        triangleIcon = findView(R.id.menu_master_btn_triangle);

        // New child instances are made each time the view is created, and the fields point at
        // these rather than at any restored copies.
        menuFragment = new MenuFragment();
        userInfoFragment = new MenuUserInfoFragment();

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Children restored or kept from an earlier view give way to the new pair.
        for (Fragment fragment : fragmentManager.getFragments()) {
            transaction.remove(fragment);
        }
        transaction.add(R.id.content_frame, userInfoFragment);
        transaction.add(R.id.content_frame, menuFragment);
        // commitAllowingStateLoss lets the swap go ahead even after state has been saved, in which
        // case it is not recorded in that saved state.
        transaction.commitAllowingStateLoss();

        // Queued after the add, so the menu starts visible and user info starts hidden.
        showMenu();

        // The container must be found before updateUserInfo, which binds its click handler.
        userInfoContainer = findView(R.id.menu_master_user_info_container);
        updateUserInfo();

        // Registered after the header has been built so onLoginStateChanged has views to update.
        // It is removed again in onDestroyView.
        ApiManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        ApiManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    private void updateUserInfo() {
        ApiManager apiManager = ApiManager.getInstance();
        if (apiManager.isDeviceLinked()) {
            userInfoText.setText(apiManager.getDeviceLinkResponse().getFirstName());
            if (apiManager.getDeviceLinkResponse().isVIP()) {
                // For example, a VIP username "user1" is shown as "user1*". Non-VIP usernames are
                // shown as they are.
                userInfoSubText.setText(apiManager.getDeviceLinkResponse().getUsername() + "*");
            } else {
                userInfoSubText.setText(apiManager.getDeviceLinkResponse().getUsername());
            }
            triangleIcon.setImageResource(R.drawable.icon_menu_navigation_down);
            // The handler bound here is chosen from the link state at the time of this update.
            // Each call to updateUserInfo binds the container again.
            ClickBinder.bind(userInfoContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If user info is visible, the tap switches back to the menu; otherwise it
                    // shows user info.
                    if (isUserInfoShown()) {
                        showMenu();
                    } else {
                        showUserInfo();
                    }
                }
            });
        } else {
            userInfoText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.menu.userinfodesc"));
            userInfoSubText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.menu.userinfosubdesc"));
            triangleIcon.setImageResource(R.drawable.icon_menu_navigation_right);
            ClickBinder.bind(userInfoContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            }) ;
        }
    }

    private boolean isUserInfoShown() {
        // Reads the hidden flag that the showMenu and showUserInfo transactions set.
        return !userInfoFragment.isHidden();
    }

    public void selectMenuItem(MenuItem2 item) {
        // The host can select an item while user info is showing, so the menu is revealed first.
        // MenuFragment's selectMenuItem also clears its footer highlights.
        showMenu();
        menuFragment.selectMenuItem(item);
    }

    private void showMenu() {
        // The arrow points down when linked, because a tap opens user info, and right when not.
        // showUserInfo switches it to up.
        if (ApiManager.getInstance().isDeviceLinked()) {
            triangleIcon.setImageResource(R.drawable.icon_menu_navigation_down);
        } else {
            triangleIcon.setImageResource(R.drawable.icon_menu_navigation_right);
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(userInfoFragment);
        transaction.show(menuFragment);
        transaction.commitAllowingStateLoss();
    }

    private void showUserInfo() {
        triangleIcon.setImageResource(R.drawable.icon_menu_navigation_up);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(userInfoFragment);
        transaction.hide(menuFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onSubscriptionStatus(int status) {
    }

    @Override
    public void onLoginStateChanged(boolean login) {
        updateUserInfo();
        // On logout the user-info panel is hidden, leaving the menu in view.
        if (!login) {
            showMenu();
        }
    }

    @Override
    public void bindAccount() {
        // The four account callbacks forward to the host and do nothing while detached.
        if (listener != null) {
            listener.bindAccount();
        }
    }

    @Override
    public void openSubscribe() {
        if (listener != null) {
            listener.openSubscribe();
        }
    }

    @Override
    public void refresh() {
        if (listener != null) {
            listener.refresh();
        }
    }

    @Override
    public void load() {
        if (listener != null) {
            listener.load();
        }
    }

    /**
     * The host's contract: the account callbacks plus onItemSelected, whose boolean result
     * MenuFragment's row predicate returns.
     */
    public interface MenuMasterListener extends MenuUserInfoFragment.MenuUserInfoListener {
        boolean onItemSelected(MenuItem2 item);
    }
}
