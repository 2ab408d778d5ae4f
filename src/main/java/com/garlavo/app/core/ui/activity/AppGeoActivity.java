/*
 * Shows the localized "failedgeo" message followed by the user's resolved location, with a map
 * image of that location beneath it. createIntent stores an NLSFailedgeoInfo as an intent extra.
 * onActivityCreate locks orientation, inflates the layout and sets up the toolbar, then calls
 * showGeoMessage. showGeoMessage reads the extra back under the same key, builds the text, and
 * fills a configured URL template whose image loadMap fetches through Fresco.
 */
package com.garlavo.app.core.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garlavo.app.core.R;
import com.garlavo.app.core.application.manager.DeviceManager;
import com.garlavo.app.core.ui.widget.NLImageView;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.ui.activity.BaseActionBarActivity;
import com.garlavo.services.bean.NLSFailedgeoInfo;

import java.net.URLEncoder;

public class AppGeoActivity extends BaseActionBarActivity {

    /**
     * The extra key must match the one read in showGeoMessage; otherwise the screen shows only the
     * generic message and no map.
     */
    public static Intent createIntent(Context context, NLSFailedgeoInfo info) {
        Intent intent = new Intent(context, AppGeoActivity.class);
        intent.putExtra("com.garlavo.app.core.ui.activity.EXTRAS_APP_GEO_INFO", info);
        return intent;
    }
    private TextView messageView;

    private NLImageView mapView;

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        DeviceManager.getInstance().lockOrientation(this);
        setContentView(R.layout.activity_appgeo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_geo_toolbar);
        // View.setElevation exists only from API 21, so older devices get the toolbar without a
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(getResources().getDimension(R.dimen.app_bars_elevation));
        }
        setSupportActionBar(toolbar);
        // Must run after setContentView, because it looks up views in the inflated layout.
        showGeoMessage();
    }

    private void showGeoMessage() {
        messageView = (TextView) findViewById(R.id.geo_message);
        mapView = (NLImageView) findViewById(R.id.geo_map);
        StringBuilder message = new StringBuilder(AppConfig.Localization.MessageLookup.getString("nl" +
                ".message.failedgeo"));
        NLSFailedgeoInfo info = (NLSFailedgeoInfo) getIntent().getSerializableExtra
                ("com.garlavo.app.core.ui.activity.EXTRAS_APP_GEO_INFO");

        // Without info, only the base message is shown and no map is loaded.
        if (info != null) {
            message.append("\n");
            message.append(info.getCity());
            message.append(", ");
            message.append(info.getState());
            message.append(", ");
            message.append(info.getCountry());

            // Each location part is URL-encoded before it is substituted into the template, so
            // "San Jose" becomes "San+Jose". The URL uses getCountryName, while the visible text
            // uses getCountry.
            String urlTemplate = AppConfig.Localization.getServiceUrl("nl.service.app.blackout", AppConfig.Localization.Params.of
                            ("city", URLEncoder.encode(info.getCity())).put("state", URLEncoder.encode(info
                            .getState())).put("countryName", URLEncoder.encode(info.getCountryName()))
            );

            loadMap(urlTemplate);
        }

        messageView.setText(message.toString());
        message.setLength(0);
    }

    private void loadMap(String url) {
        // A null URL leaves the map view empty.
        if (url == null) {
            return;
        }
        // Progressive rendering lets a progressive JPEG appear in stages while it downloads.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true).build();

        // Passing the view's current controller lets Fresco reuse it rather than build a new one.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request).setOldController(mapView.getController()).build();

        mapView.setController(controller);
    }
}
