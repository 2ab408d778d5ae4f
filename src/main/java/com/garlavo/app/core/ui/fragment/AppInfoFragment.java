/*
 * Dialog fragment that lists device and app information rows, followed by a footer with a logo and
 * a send-email button. setupContent runs once the view exists: it reads the fragment arguments,
 * builds a DeviceInfo from them, gives its item list to InfoAdapter and chooses logoUrl. The
 * adapter renders one row per item plus a single trailing footer. The footer reads logoUrl and the
 * email flag only when its view holder is created, and the email button collects the same
 * DeviceInfo items into the message body.
 */
package com.garlavo.app.core.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garlavo.app.core.R;
import com.garlavo.app.core.support.DeviceInfo;
import com.garlavo.app.core.support.DeviceInfo.InfoItem;
import com.garlavo.app.core.ui.widget.NLImageView;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.ui.fragment.BaseDialogFragment;
import com.garlavo.engine.ui.lookup.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class AppInfoFragment extends BaseDialogFragment {

    private RecyclerView infoList;
    private DeviceInfo infoSource;

    /**
     * Default logo. setupContent always overwrites it, and the footer loads whatever value is set
     * when its view holder is built.
     */
    private String logoUrl = "https://static.example/images/logo/powered-by-light.png";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_appinfo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because it needs the created view from getView()
        // and the host activity.
        setupContent(getView());
    }

    private void setupContent(View view) {
        // getDialog() is null when the fragment is embedded instead of shown as a dialog; in that
        // case no title is set.
        if (getDialog() != null) {
            getDialog().setTitle(AppConfig.Localization.MessageLookup.getString("nl.ui" +
                    ".appinfotitle"));
        }
        // An arguments bundle is required, since getArguments() is dereferenced directly. Missing
        // keys yield null strings and false for the dark flag.
        String resolvedLocationArgument = getArguments().getString("appinfo_resolved_location");
        String channelIdArgument = getArguments().getString("appinfo_channel_id");
        String garlavoLogoArgument = getArguments().getString("appinfo_garlavo_logo");
        boolean isDarkBackground = getArguments().getBoolean("appinfo_background_dark");
        infoSource = new DeviceInfo(getActivity(), resolvedLocationArgument, channelIdArgument);
        infoList = (RecyclerView) view.findViewById(R.id.list_view);
        infoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        infoList.setAdapter(new InfoAdapter(infoSource.getInfos()));

        // An explicit logo argument wins; otherwise the dark or light variant is chosen by the
        // background flag.
        if (!TextUtils.isEmpty(garlavoLogoArgument)) {
            logoUrl = garlavoLogoArgument;
        } else {
            logoUrl = isDarkBackground ? "https://static.example/images/logo/powered-by-dark.png" :
                    "https://static.example/images/logo/powered-by-light.png";
        }
    }

    private void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no installed app can open the URL, the exception is only logged and the tap does
        // nothing.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A shared base type lets the adapter hold data rows and the footer under one holder type and
     * call bind on either.
     */
    private abstract class InfoViewHolder extends RecyclerView.ViewHolder {

        public InfoViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(InfoItem bean);
    }

    private class ItemViewHolder extends InfoViewHolder {

        private TextView nameView;
        private TextView valueView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
        }

        @Override
        public void bind(InfoItem item) {
            nameView.setText(item.getName());
            valueView.setText(item.getValue());
        }
    }

    /**
     * The footer shows no per-position data, so all its wiring happens in the constructor and bind
     * does nothing.
     */
    private class FooterViewHolder extends InfoViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);

            NLImageView garlavoLogo = (NLImageView) itemView.findViewById(R.id
                    .app_info_garlavo_logo);

            garlavoLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target URL is read from configuration at tap time, not when the footer
                    // is built.
                    openUrl(getActivity(), AppConfig.Localization.getParameter("nl.app.info",
                            "nlurl"));
                }
            });

            garlavoLogo.loadImage(logoUrl);

            Button sendMails = (Button) itemView.findViewById(R.id.app_info_send_btn);

            // Read once when the footer is built. The button acts only on "true" in any case and
            // is hidden only for "false"; null or any other value leaves it visible but inert.
            final String emailEnabled = AppConfig.Localization
                    .getParameter("nl.app.info", "email.enable");

            ViewUtil.setText(sendMails, AppConfig.Localization.MessageLookup.getString("nl.ui.sentusemail"));

            sendMails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(emailEnabled != null && emailEnabled.equalsIgnoreCase("true")){
                        String emailAddress = AppConfig.Localization.getParameter
                                ("nl.app.info", "email.to");
                        String subject = AppConfig.Localization.getParameter("nl.app.info",
                                "email.subject");
                        String[] to = {emailAddress};
                        StringBuilder message = new StringBuilder();
                        // The body is rebuilt on each tap from a fresh getInfos() call, with one
                        // "name: value" line per item, each ending in CRLF.
                        for (InfoItem item : infoSource.getInfos()) {
                            message.append(item.getName());
                            message.append(": ");
                            message.append(item.getValue());
                            message.append("\r\n");
                        }
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/html");
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                        // The chooser lets the user pick the mail app; its title is a fixed,
                        // unlocalized string.
                        startActivity(Intent.createChooser(emailIntent, "Send Email"));

                    }
                }
            });

            if("false".equalsIgnoreCase(emailEnabled)){
                ViewUtil.setVisibility(sendMails, View.GONE);
            }
        }

        @Override
        public void bind(InfoItem bean) {
            // no-op
        }
    }

    private class InfoAdapter extends RecyclerView.Adapter<InfoViewHolder> {

        /**
         * The initial empty list is replaced by the constructor argument.
         */
        private List<InfoItem> items = new ArrayList<>();

        public InfoAdapter(List<InfoItem> items) {
            this.items = items;
        }

        @Override
        public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is a data row; any other type gets the footer layout.
            return viewType == 0 ? new ItemViewHolder(getActivity().getLayoutInflater().inflate
                    (R.layout.item_appinfo, parent, false)) : new FooterViewHolder(getActivity()
                    .getLayoutInflater().inflate(R.layout.comp_appinfo_list_footer, parent, false));
        }

        @Override
        public void onBindViewHolder(InfoViewHolder holder, int position) {
            // The footer position has no backing item, so binding is skipped to avoid indexing
            // past the list.
            if (getItemViewType(position) == 0) {
                holder.bind(items.get(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 items, positions 0–2 are rows (type 0) and position 3 is the footer (type 1).
            return position < items.size() ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // The extra slot is the footer, so an empty item list still shows the footer alone.
            return items.size() + 1;
        }
    }
}
