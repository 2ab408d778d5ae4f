/*
 * Shows the navigation menu as a list built from the MenuManager root's children, followed by a
 * footer of fixed panels: a scores switch, terms of use, privacy policy, FAQ and app info. Taps on
 * list rows go through adapterListener, and taps on panels go straight to the masterListener found
 * on attach. In both cases the selection is recorded in the adapter and footer highlights are
 * reset. While its view exists the fragment listens to MenuManager, and each update matches the
 * selection against the new root and refills the adapter. The selected item is kept across
 * recreation in the saved state, which onCreate reads back after building the adapter.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidom.drsports.R;
import com.garlavo.app.core.application.manager.MenuManager;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.data.MenuItem2;
import com.garlavo.engine.application.data.impl.MenuEntry;
import com.garlavo.engine.application.param.Params;
import com.garlavo.engine.application.param.TextParam;
import com.garlavo.lidom.ui.fragment.LidomBaseFragment;
import com.garlavo.lidom.ui.widget.HeaderRecyclerView;
import com.garlavo.lidom.ui.widget.adapter.MenuAdapter;
import com.garlavo.lidom.util.AppPreferences;

import java.util.List;

public class MenuFragment extends LidomBaseFragment implements MenuManager.MenuUpdateListener {
    private HeaderRecyclerView menuList;
    private MenuAdapter adapter;
    private View footerView;

    private View alertsPanel;
    private View termsOfUsePanel;
    private View privacyPolicyPanel;
    private View faqPanel;
    private View appInfoPanel;
    /**
     * Set only between onAttach and onDetach. adapterListener checks it for null before using it.
     */
    private MenuMasterFragment.MenuMasterListener masterListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        masterListener = findComponent(MenuMasterFragment.MenuMasterListener.class);
    }

    @Override
    public void onDetach() {
        masterListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created in onCreate rather than with the view, so it and its selection
        // survive view recreation. adapterListener becomes its predicate.
        adapter = new MenuAdapter(getContext());
        adapter.setPredicate(adapterListener);

        if (savedInstanceState != null) {
            // At this point no view exists yet, so only the adapter changes. clearPanelSelection
            // finds every panel field still null and skips them.
            selectMenuItem((MenuItem2) savedInstanceState.getSerializable("com.garlavo.lidom.ui.fragment.impl.MenuFragment.intent.extra.MENU_SELECTION"));
        }
    }

    /**
     * Footer click handlers call this first and only then highlight their own panel. Reversing
     * that order would clear the highlight they just set.
     */
    public void selectMenuItem(MenuItem2 item) {
        if (adapter != null) {
            adapter.setSelected(item);
        }

        clearPanelSelection();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection may be null. The same key string is used in onCreate to read it back.
        outState.putSerializable("com.garlavo.lidom.ui.fragment.impl.MenuFragment.intent.extra.MENU_SELECTION", adapter.getSelected());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_menu;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuList = findView(R.id.menu_list);
        // setupMenu runs before the listener is added. onMenuUpdated is then called directly with
        // a null item so the current root is applied at once instead of waiting for the next
        // manager update.
        setupMenu();

        MenuManager manager = MenuManager.getInstance();
        manager.addListener(this);
        onMenuUpdated(manager, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addListener in onViewCreated, so menu updates stop once the view is gone.
        MenuManager.getInstance().removeListener(this);
    }

    private void setupMenu() {
        MenuManager manager = MenuManager.getInstance();
        MenuItem2 rootItem = manager.getMenuRoot();
        // With no root or no children, the list gets no adapter and the footer is not inflated, so
        // every panel field stays null until onMenuUpdated brings children.
        if (rootItem != null) {
            List<MenuItem2> items = rootItem.getChildren();
            if (items != null && !items.isEmpty()) {
                // Reached only when the root has children. onMenuUpdated calls setupMenu again
                // only while the list has no adapter, so the footer is inflated once per view.
                menuList.setLayoutManager(new LinearLayoutManager(getActivity()));
                menuList.setAdapter(adapter);

                // The footer must exist before bindFooter, which looks up every panel inside it.
                footerView = menuList.inflateFooterView(R.layout.comp_menu_footer);
                bindFooter();
            }
        }
    }

    private void bindFooter() {
        if (footerView != null) {
            ((TextView) footerView.findViewById(R.id.more)).setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.more"));
            ((TextView) footerView.findViewById(R.id.scores)).setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.score"));
            ((TextView) footerView.findViewById(R.id.terms_of_use)).setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.tos"));
            ((TextView) footerView.findViewById(R.id.privacy_policy)).setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.privacypolicy"));
            ((TextView) footerView.findViewById(R.id.faq)).setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.faqs"));
            ((TextView) footerView.findViewById(R.id.app_info)).setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.appinfotitle"));

            // Panels are kept in fields so clearPanelSelection can remove their highlight when
            // another item is chosen.
            alertsPanel = footerView.findViewById(R.id.alerts_panel);
            termsOfUsePanel = footerView.findViewById(R.id.terms_of_use_panel);
            privacyPolicyPanel = footerView.findViewById(R.id.privacy_policy_panel);
            faqPanel = footerView.findViewById(R.id.faq_panel);
            appInfoPanel = footerView.findViewById(R.id.app_info_panel);

            // The checked state is set before the listener is attached, so the initial value is
            // not written back to AppPreferences.
            SwitchCompat switchCompat = footerView.findViewById(R.id.scores_switch);
            switchCompat.setChecked(AppPreferences.isShowScores(getActivity()));
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPreferences.setShowScores(getActivity(), isChecked);
                }
            });

            // The terms, privacy and FAQ panels each build a webview item from a localized label
            // and a URL read from AppConfig. Each one tells the master, selects the item (which
            // clears all panel highlights), and then highlights its own panel.
            termsOfUsePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuItem2 item = createWebviewItem(AppConfig.Localization.MessageLookup.getMessage("nl.ui.tos"),
                                AppConfig.getInstance().getString("nl.service.tos"));
                    masterListener.onItemSelected(item);
                    selectMenuItem(item);
                    termsOfUsePanel.setSelected(true);
                }
            });

            privacyPolicyPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuItem2 item = createWebviewItem(AppConfig.Localization.MessageLookup.getMessage("nl.ui.privacypolicy"),
                                AppConfig.getInstance().getString("nl.service.privacy"));
                    masterListener.onItemSelected(item);
                    selectMenuItem(item);
                    privacyPolicyPanel.setSelected(true);
                }
            });

            faqPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuItem2 item = createWebviewItem(AppConfig.Localization.MessageLookup.getMessage("nl.ui.faqs"),
                                AppConfig.getInstance().getString("nl.service.faq"));
                    masterListener.onItemSelected(item);
                    selectMenuItem(item);
                    faqPanel.setSelected(true);
                }
            });

            appInfoPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // App info has no URL, so it is a plain entry of kind kAppInfo with no
                    // options.
                    MenuEntry item = new MenuEntry();
                    item.kind = "kAppInfo";
                    item.label = new TextParam(AppConfig.Localization.MessageLookup.getMessage("nl.ui.appinfotitle"));
                    masterListener.onItemSelected(item);
                    selectMenuItem(item);
                    appInfoPanel.setSelected(true);
                }
            });
        }
    }

    /**
     * Each null check matters because selectMenuItem can run from onCreate or onMenuUpdated before
     * the footer has been inflated.
     */
    private void clearPanelSelection() {
        if (alertsPanel != null) {
            alertsPanel.setSelected(false);
        }
        if (termsOfUsePanel != null) {
            termsOfUsePanel.setSelected(false);
        }
        if (privacyPolicyPanel != null) {
            privacyPolicyPanel.setSelected(false);
        }
        if (faqPanel != null) {
            faqPanel.setSelected(false);
        }
        if (appInfoPanel != null) {
            appInfoPanel.setSelected(false);
        }
    }

    /**
     * For example, the terms panel passes the localized nl.ui.tos label and the config string
     * nl.service.tos. The result is a kWebview entry whose options map "url" to that string.
     */
    private MenuItem2 createWebviewItem(String label, String url) {
        MenuEntry item = new MenuEntry();
        item.kind = "kWebview";
        item.label = new TextParam(label);

        Params params = new Params();
        params.put("url", new TextParam(url));
        item.options = params;
        return item;
    }

    /**
     * Runs for list rows. It clears footer highlights first, then returns false when no master is
     * attached; otherwise it returns whatever the master's onItemSelected returns.
     */
    private MenuAdapter.ItemPredicate adapterListener = new MenuAdapter.ItemPredicate() {
        @Override
        public boolean test(MenuItem2 item) {
            clearPanelSelection();
            return masterListener != null && masterListener.onItemSelected(item);
        }
    };

    @Override
    public void onMenuUpdated(MenuManager manager, MenuItem2 item) {
        MenuItem2 rootItem = manager.getMenuRoot();
        // Keep the current selection if the new menu still contains it, otherwise use the default item.
        if (adapter.getSelected() != null) {
            // Lookup.find returns the matching item from the new tree, so the adapter then holds
            // the new instance. A null result leaves the old selection as it was.
            MenuItem2 selected = MenuItem2.Lookup.find(rootItem, adapter.getSelected());
            if (selected != null) {
                selectMenuItem(selected);
            }
        } else {
            selectMenuItem(rootItem.getDefaultChild());
        }

        if (adapter != null) {
            List<MenuItem2> items = rootItem.getChildren();
            // The adapter receives the root's children on every update, including the direct call
            // from onViewCreated.
            adapter.setItems(items);
        }
        // If the root had no children when the view was created, this is where the list gets its
        // adapter and footer once children arrive.
        if (menuList.getAdapter() == null) {
            setupMenu();
        }
    }
}
