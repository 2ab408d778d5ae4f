/*
 * Keeps one service config per user in a singleton and, after every change, merges all configs
 * into one session config for ApiManager. The ids, pids and dids lists are each unioned across
 * users through sets, so duplicates collapse and list order is not kept.
 */
package com.garlavo.app.core.support;

import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.services.config.ServiceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ServiceRegistry {

    private Map<String, ServiceConfig> services = new HashMap<>();

    private static class SingletonHolder {
        public static final ServiceRegistry INSTANCE = new ServiceRegistry();
    }

    public static ServiceRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Replaces any config already held for the same user, then republishes.
     */
    public void register(String user, ServiceConfig config) {
        services.put(user, config);
        publish();
    }

    /**
     * Publishes only when a config was actually removed.
     */
    public void unregister(String user) {
        if (services.remove(user) != null) {
            publish();
        }
    }

    private void publish() {
        Set<String> ids = new HashSet<>();
        Set<String> pids = new HashSet<>();
        Set<String> dids = new HashSet<>();

        // Null lists are skipped, so a config without one of the lists simply adds nothing to that
        // union.
        for (ServiceConfig config : services.values()) {
            if (config.getIds() != null) ids.addAll(config.getIds());
            if (config.getPids() != null) pids.addAll(config.getPids());
            if (config.getDids() != null) dids.addAll(config.getDids());
        }

        ServiceConfig config = new ServiceConfig();
        config.setIds(new ArrayList<>(ids));
        config.setPids(new ArrayList<>(pids));
        config.setDids(new ArrayList<>(dids));
        ApiManager.getInstance().setSessionParams(config);
    }
}
