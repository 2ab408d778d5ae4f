/*
 * Shows one purchasable bundle, with its name, description, HTML-rendered price and localized
 * title and button labels. A tap on the select button is reported to an OnPackageSelectedListener.
 * ButterKnife fills the view fields and wires the click handler in the constructor. The handler
 * sends the item stored by the last bind.
 */
package com.garlavo.lidom.ui.widget.viewholder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidom.drsports.R;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.nlservices.bean.LidomBundlePurchaseModels;

public class PackagesViewHolder extends BaseViewHolder<LidomBundlePurchaseModels>
{
    @BindView(R.id.item_subscribe_title)
    TextView mTitleTex;
    @BindView(R.id.item_subscribe_package_name)
    TextView mPackageNameText;
    @BindView(R.id.item_subscribe_package_description)
    TextView mPackageDescription;
    @BindView(R.id.item_subscribe_package_price)
    TextView mPriceText;
    @BindView(R.id.subscribe_select_button)
    Button mSelectButton;

    private OnPackageSelectedListener listener;


    public PackagesViewHolder(View itemView, Context context)

    {
        super(itemView);
        // Must run after super, so ButterKnife fills the @BindView fields from itemView and routes
        // select-button clicks to onSelected.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final LidomBundlePurchaseModels item, int position)
    {
        super.bind(item, position);
        mTitleTex.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.subscribe.drsports"));
        mPackageNameText.setText(item.getName());
        mPackageDescription.setText(item.getDesc());
        // The price display string is parsed as HTML so entities and markup render as text.
        mPriceText.setText(Html.fromHtml(item.getPrice().getDisplay()));
        mSelectButton.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.subscribe.select"));
    }

    public void setListener(OnPackageSelectedListener listener)
    {
        this.listener = listener;
    }

    @OnClick({R.id.subscribe_select_button})
    public void onSelected()
    {
        if (listener != null) {
            listener.onPackageSelected(item);
        }
    }

    public interface OnPackageSelectedListener
    {
        void onPackageSelected(LidomBundlePurchaseModels item);
    }
}
