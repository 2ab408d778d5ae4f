/*
 * Fetches home data from the device link service after each config load and keeps the teams,
 * sports, category list and raw response from the latest reply. registerHomeLoader runs once, when
 * the module is initialized, and hooks into config loading. Every load then queues a new request
 * through fetchHome, and its success handler passes the reply to applyHomeResponse.
 */
package com.garlavo.lidom.application.managers;

import android.app.Application;

import com.android.volley.VolleyError;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.common.request.RequestManager;
import com.garlavo.engine.application.EngineModule;
import com.garlavo.engine.application.source.ConfigSource;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.services.request.DeviceLinkServiceRequest;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSSport;
import com.garlavo.services.bean.NLSTeam;
import com.garlavo.services.response.NLSHomeResponse;

import java.util.ArrayList;
import java.util.List;

public class HomeManager extends EngineModule {
    /**
     * These start empty rather than null, so they stay empty lists until a reply supplies them.
     */
    private List<NLSTeam> teams = new ArrayList<>();
    private List<NLSSport> sports = new ArrayList<>();
    private List<NLSCategory> categories = new ArrayList<>();
    private NLSHomeResponse homeResponse;

    public static HomeManager getInstance() {
        return (HomeManager) EngineModule.ModuleRegistry.get("lib.manager.home");
    }

    @Override
    protected void onInitialized(Application application) {
        super.onInitialized(application);
        registerHomeLoader();
    }

    private void registerHomeLoader() {
        AppConfig.getInstance().addConfigListener(new AppConfig.ConfigListener() {
            @Override
            public void onConfigLoaded(AppConfig appConfig, ConfigSource configSource, boolean isInitializing) {
                ServiceCallback<NLSHomeResponse> callback = new ServiceCallback<NLSHomeResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(NLSHomeResponse result) {
                        applyHomeResponse(result);
                    }
                };
                fetchHome(callback);
            }
        });
    }

    public ServiceRequest fetchHome(ServiceCallback<NLSHomeResponse> callback) {
        // The callback serves as both response and error handler, and the queued request is
        // returned to the caller.
        ServiceRequest request = new ServiceRequest(new DeviceLinkServiceRequest(), callback, callback);
        RequestManager.getInstance().add(request);
        return request;
    }

    /**
     * Synchronized, so overlapping replies are applied one at a time. A part that is null in the
     * reply keeps its previous value, so a partial reply never clears stored teams, sports or
     * categories.
     */
    public synchronized void applyHomeResponse(NLSHomeResponse response) {
        if (response != null) {
            homeResponse = response;
            if (response.getTeams() != null) {
                teams = response.getTeams();
            }
            if (response.getSports() != null) {
                sports = response.getSports();
            }
            List<NLSCategory> categoryFilters = response.getCategoryFilters();
            if (categoryFilters != null && categoryFilters.size() > 0) {
                // Only the first category filter counts. Its subcategories become the category
                // list; for example, a first filter with children A and B yields [A, B].
                NLSCategory category = categoryFilters.get(0);
                if (category != null && category.getSubCategories() != null) {
                    categories = category.getSubCategories();
                }
            }
        }
    }

    public List<NLSCategory> getCategories() {
        // Returns a new list, so callers can change it without touching the stored categories. It
        // is empty when none have been applied.
        List<NLSCategory> _categories = new ArrayList<>();
        if (categories != null) {
            _categories.addAll(categories);
        }
        return _categories;
    }

}
