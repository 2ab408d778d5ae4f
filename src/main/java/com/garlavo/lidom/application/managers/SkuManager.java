/*
 * Keeps the set of SKUs the app supports, rebuilt from a comma-separated config value on every
 * config load, and formats per-SKU rules from a config template. Entries are stored in lower case,
 * and isSupportedSku lowercases its query, so matching ignores case.
 */
package com.garlavo.lidom.application.managers;

import android.app.Application;
import android.text.TextUtils;

import com.garlavo.engine.application.EngineModule;
import com.garlavo.engine.application.source.ConfigSource;
import com.garlavo.engine.application.config.AppConfig;

import java.util.HashSet;
import java.util.Set;

public class SkuManager extends EngineModule {
    /**
     * Null until the first config load.
     */
    private Set<String> supportedSkus;

    public static SkuManager getInstance() {
        return (SkuManager) EngineModule.ModuleRegistry.get("app.manager.package");
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        AppConfig.getInstance().addConfigListener(new AppConfig.ConfigListener() {
            @Override
            public void onConfigLoaded(AppConfig appConfig, ConfigSource configSource, boolean configChanged) {
                if (supportedSkus == null) {
                    supportedSkus = new HashSet<>();
                }
                // Cleared before it is refilled, so SKUs removed from config stop counting as
                // supported.
                supportedSkus.clear();

                String sSupportedSkus = AppConfig.Localization.getParam("nl.service.purchase.settings", "mobileSupportSKUs");
                if (!TextUtils.isEmpty(sSupportedSkus)) {
                    // For example, "Gold,,SILVER" gives {"gold", "silver"}. Empty pieces are
                    // skipped, but spaces are not trimmed, so " gold" stays a separate entry.
                    String[] skuArray = sSupportedSkus.split(",");
                    for (String sku : skuArray) {
                        if (!TextUtils.isEmpty(sku)) {
                            supportedSkus.add(sku.toLowerCase());
                        }
                    }
                }
            }
        });
    }

    public String getSkuRule(String sku) {
        if (TextUtils.isEmpty(sku)) return null;
        // An empty sku gives null; otherwise the sku fills the skuRule_android template.
        return AppConfig.getInstance().getFormattedParam("nl.service.purchase.settings", "skuRule_android", AppConfig.Localization.Params.of("sku", sku));
    }

    public boolean isSupportedSku(String sku) {
        // Lowercases the query to match the stored lowercase entries.
        return supportedSkus.contains(sku.toLowerCase());
    }
}
