/*
 * Lets the user edit the settings of one overlay bar, whose key arrives in the intent as barId,
 * and saves each change to the shared settings store right away. onCreate reads barId, then
 * setupViews binds every view and registers this activity as their listener. After that,
 * loadSettings loads the stored BarConfig and pushes its values into the controls, so it has to
 * run after the views exist. Sliders, radio groups, check boxes, color pickers and choice dialogs
 * each write one preference under barId and then call refreshOverlay to ask EnergyBarService to
 * redraw. The same screen also shows a banner ad and up to three native ad cards when AdPolicy
 * allows ads.
 */
package com.prilavex.energybar.AppUI.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.prilavex.energybar.R;
import com.prilavex.energybar.AppUI.widget.CircularTextView;
import com.prilavex.energybar.AppUI.widget.CustomTextview;
import com.prilavex.energybar.service.EnergyBarService;

import io.apptik.widget.MultiSlider;

import java.util.Arrays;

import v4.BaseActivity;

import ads.AdPolicy;

import app.prefs.LineSettingsStore;
import app.prefs.StoreHolder;

import app.model2.BarConfig;
import app.model2.MonitorRegistry;
import app.model2.ValueSource;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

/**
 * One instance serves as the listener for all of its sliders, radio groups, check boxes and cards,
 * and each callback chooses its work by the view id it receives.
 */
public class SettingActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener,
        MultiSlider.OnThumbValueChangeListener {

    /**
     * Snapshot of the stored config for barId. loadSettings and the color and choice dialogs
     * reload it. The slider, radio and check-box handlers write to the store directly and leave
     * this object unchanged.
     */
    private BarConfig barConfig;
    private Handler handler;

    private int refreshCount = 0;
    private final Runnable overlayRefresher = new Runnable() {
        @Override
        public void run() {
            EnergyBarService.requestUpdate(SettingActivity.this);
        }
    };


    /**
     * Store key of the bar being edited, read from the intent extra named configLinePrefix. The
     * bring-to-front action replaces it when the bar moves to another slot.
     */
    private String barId;

    private CardView cardBringToFront;
    private CustomTextview tvActionbarTitle;
    private CustomTextview tvActionbarSubtitle;
    private RadioGroup positionGroup;
    private MultiSlider lineThicknessSlider;
    private CustomTextview tvLineThickness;
    private MultiSlider edgeOffsetSlider;
    private CustomTextview tvEdgeOffset;
    private MultiSlider transparencySlider;
    private CustomTextview tvTransparency;
    private MultiSlider levelSlider;
    private CustomTextview tvLowLevel;
    private CustomTextview tvHighLevel;
    private RadioGroup lookGroup;
    private CardView cardLineColor;
    private CircularTextView lineColorView;
    private CardView cardHighColor;
    private CircularTextView highColorView;
    private CardView cardLowColor;
    private CircularTextView lowColorView;
    private RadioGroup alignmentGroup;
    private RadioGroup widthGroup;
    private CardView cardMaximumValue;
    private CustomTextview tvMaximumValue;
    private CardView cardBillingDay;
    private CustomTextview tvBillingDay;
    private CheckBox fullscreenCheck;
    private CheckBox invertCheck;
    private CardView cardReset;
    private CardView cardNativeAd1;
    private CardView cardNativeAd2;
    private CardView cardNativeAd3;
    private AdView bannerAdView;

    /** tag: 0 = line color, 1 = low color, 2 = high color */
    private void showColorPicker(final int tag, int color) {
        // The wheel opens on the color passed in, which the callers take from barConfig. That is
        // why barConfig is reloaded after a pick: without it, the next opening would show the old
        // color.
        ColorPickerDialogBuilder dialog = ColorPickerDialogBuilder.with(this)
                .setTitle(getString(R.string.cheese_color4))
                .initialColor(color)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(12);

        // The live-selection callback does nothing, so moving the wheel changes neither the store
        // nor the preview until the positive button confirms the choice.
        dialog.setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
            }
        });

        dialog.setPositiveButton( getString(R.string.alert_ok), new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allSelectedColors) {
                // The selected color is stored and shown as the chosen color for the tag.
                switch (tag)
                {
                    case 0:
                        StoreHolder.getStore().putIntPref(barId, LineSettingsStore
                                .lineColorKey, selectedColor);
                        lineColorView.setSolidColor(selectedColor);
                        break;
                    case 1:
                        lowColorView.setSolidColor(selectedColor);
                        StoreHolder.getStore().putIntPref(barId, LineSettingsStore
                                .lineColorLowKey, selectedColor);
                        break;
                    case 2:
                        highColorView.setSolidColor(selectedColor);
                        StoreHolder.getStore().putIntPref(barId, LineSettingsStore
                                .lineColorHighKey, selectedColor);
                        break;
                }
                // Reloading here keeps barConfig in step with the color just written, so the next
                // picker opening and the reset dialog read current values.
                barConfig = StoreHolder.getStore().loadLineConfig(barId);
                refreshOverlay();
            }
        })
                .setNegativeButton(getString(R.string.alert_cancel),new DialogInterface.OnClickListener() {
                    // Cancel closes the dialog and writes nothing, so the stored color and the
                    // swatch stay as they were.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Registers the headline, media, body and call-to-action views from the ad_content layout with
     * the NativeAdView, then copies the ad's texts into them. If any lookup, cast or setText
     * inside the try throws, the exception is dropped and the remaining steps in the block are
     * skipped.
     */
    private void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {

        try {
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_imagevideo));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }catch (Exception e){}

        // Runs outside the try, after the asset views have been assigned, so the ad is attached to
        // the view even when filling the texts failed partway.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds a custom confirmation dialog from dialog_are_you_sure. It spans the full width, has a
     * transparent background and cannot be cancelled, so only its Yes or No text closes it.
     */
    private void showResetDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_are_you_sure,null);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Removes the title bar from the dialog window. This is done on the created dialog before
        // it is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null)
            lp.copyFrom(window.getAttributes());

        // The attributes are first copied from the window, so only width and height change here:
        // full width, with height wrapping the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (window != null)
            window.setAttributes(lp);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(false);
        CustomTextview message = view.findViewById(R.id.dialog_warning_tvMessage);
        // The confirmation message is a format string filled with the current bar's label.
        message.setText(String.format(getString(R.string.msw_reset), barConfig.getLabel(this)));
        CustomTextview yes = view.findViewById(R.id.dialog_warning_tvYes);
        CustomTextview no = view.findViewById(R.id.dialog_warning_tvNo);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Resets the bar's style while keeping its current kind. loadSettings then rereads
                // the store and puts the defaults back into every control. Each radio button or
                // check box whose state changes fires its listener, which writes the same value
                // back and calls refreshOverlay.
                StoreHolder.getStore().resetLineStyle(barId, barConfig.getKind());
                refreshOverlay();
                loadSettings();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Called from setupViews and again after a reset. It first makes sure a store exists, then
     * applies any kind passed in the intent, then copies every setting of the bar into its view.
     */
    private void loadSettings() {
        handler = new Handler();

        // If StoreHolder has no settings store yet, a new LineSettingsStore bound to this activity
        // is created and set before any reads below.
        LineSettingsStore store = StoreHolder.getInstance().getSettings();
        if (store == null)
            StoreHolder.getInstance().setStore(new LineSettingsStore(this));

        String type = getIntent().getStringExtra(LineSettingsStore.lineTypeKey);
        barConfig = StoreHolder.getStore().loadLineConfig(barId);

        if (type == null) {
            barConfig.getKind();
        }
        else
        {
            // A kind passed in the intent replaces the stored one and resets the style; the
            // screen then works from the config as stored for that kind.
            BarConfig.BarItemKind newKind = BarConfig.BarItemKind.valueOf(type);
            StoreHolder.getStore().resetLineStyle(barId, newKind);
            StoreHolder.getStore().putStringPref(barId, LineSettingsStore.
                    lineTypeKey, type);
            barConfig = StoreHolder.getStore().loadLineConfig(barId);
        }


        // The billing-day card is only shown for the MOBILE_DATA kind, and the maximum-value card
        // only for data-based kinds. Both cards are hidden before the values are filled in.
        if (barConfig.getKind() != BarConfig.BarItemKind.MOBILE_DATA)
            cardBillingDay.setVisibility(View.GONE);

        if (!barConfig.getKind().isDataBased())
            cardMaximumValue.setVisibility(View.GONE);

        // Needs barConfig to be loaded already, because it reads the label, kind and data limit
        // from it.
        updateInfoText();

        // Maps the position to a radio child index: LEFT 0, TOP 1, RIGHT 2, BOTTOM 3, and anything
        // else 0. This order has to match the child order that onCheckedChanged reads. For
        // example, TOP checks child 1, and the radio handler then stores "TOP".
        int checkId = barConfig.getPosition() == BarConfig.LinePosition.LEFT ?
                0 :
                barConfig.getPosition() == BarConfig.LinePosition.TOP ?
                        1 :
                        barConfig.getPosition() == BarConfig.LinePosition.RIGHT ?
                                2 :
                                barConfig.getPosition() == BarConfig.LinePosition.BOTTOM ?
                                        3 :
                                        0;
        ((RadioButton) positionGroup.getChildAt(checkId)).setChecked(true);

        // Each slider's thumb and its label are set from the same stored value, so the number
        // shown matches the thumb position.
        lineThicknessSlider.getThumb(0).setValue(barConfig.getThickness());
        tvLineThickness.setText(barConfig.getThickness() + "px");

        edgeOffsetSlider.getThumb(0).setValue(barConfig.getEdgeOffset());
        tvEdgeOffset.setText(barConfig.getEdgeOffset() + "px");

        transparencySlider.getThumb(0).setValue(barConfig.getAlpha());
        tvTransparency.setText(barConfig.getAlpha() + "");

        // The level slider holds both thresholds as two thumbs: index 0 is the low level and index
        // 1 the high level. The values are cast to int, so a stored 20.7 shows as 20%.
        levelSlider.getThumb(0).setValue((int) barConfig.getLowLevel());
        levelSlider.getThumb(1).setValue((int) barConfig.getHighLevel());
        tvLowLevel.setText((int) barConfig.getLowLevel() + "%");
        tvHighLevel.setText((int) barConfig.getHighLevel() + "%");

        // Look index: PLAIN 0, GRADIENT 1, SEGMENTS 2, and any other value 0. This matches the
        // order used by the look case in onCheckedChanged.
        checkId = barConfig.getLook() == BarConfig.LineLook.PLAIN ? 0 :
                barConfig.getLook() == BarConfig.LineLook.GRADIENT ? 1 :
                        barConfig.getLook() == BarConfig.LineLook.SEGMENTS ? 2 : 0;
        ((RadioButton) lookGroup.getChildAt(checkId)).setChecked(true);


        lineColorView.setSolidColor(barConfig.getLineColor());
        highColorView.setSolidColor(barConfig.getHighColor());
        lowColorView.setSolidColor(barConfig.getLowColor());

        // Alignment index: START 0, CENTER 1, END 2, and any other value 0. This matches the order
        // of the strings written in onCheckedChanged.
        checkId = barConfig.getAlignment() == BarConfig.Alignment.START ? 0 :
                barConfig.getAlignment() == BarConfig.Alignment.CENTER ? 1 :
                        barConfig.getAlignment() == BarConfig.Alignment.END ? 2 : 0;
        ((RadioButton) alignmentGroup.getChildAt(checkId)).setChecked(true);

        // The width scale is compared exactly to the floats 1.0, 0.5 and 0.33, which are the
        // values of the strings the width radio handler stores. Any other stored scale checks
        // child 0.
        checkId = barConfig.getWidthScale() == 1.0f ? 0 :
                barConfig.getWidthScale() == 0.5f ? 1 :
                        barConfig.getWidthScale() == 0.33f ? 2 : 0;
        ((RadioButton) widthGroup.getChildAt(checkId)).setChecked(true);

        // The stored data limit is multiplied by 1000 and shown in MB, so 0.1 shows as "100 MB".
        // The cast to int drops any fraction.
        tvMaximumValue.setText(((int) (barConfig.getDataUse() * 1000.0)) + " MB");

        // The billing day is read with no bar key, so all bars share one value.
        String value = StoreHolder.getInstance().getSettings().getBillingDay()+"";
        tvBillingDay.setText(value);

        fullscreenCheck.setChecked(barConfig.isShowInFullscreen());
        invertCheck.setChecked(barConfig.isInvert());
    }


    /**
     * Tag 0 offers the maximum-value choices; any other tag offers billing days. checkedIndex
     * preselects a row. The callers pass the result of indexOf, so a stored value that is not in
     * the list gives -1, and no row is checked.
     */
    private void showChoiceDialog(final int tag,int checkedIndex){
        String dialogTitle;
        Resources resources = getResources();
        final String[] choices;

        if (tag == 0){
            // The labels come from the entries array, while the value stored is taken from a
            // separate values array at the same index. The two arrays must stay in the same order.
            choices = resources.getStringArray(R.array.settings_line_max_value_entries);
            dialogTitle = "Select maximum value";
        }else {
            choices = resources.getStringArray(R.array.settings_billing_days);
            dialogTitle = "Select billing day";
        }

        final AlertDialog.Builder dialog=new AlertDialog.Builder(this)
                .setTitle(dialogTitle)
                .setSingleChoiceItems(choices, checkedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (tag == 0) {
                            String[] values = getResources().getStringArray
                                    (R.array.settings_line_max_value_values);
                            String value = values[which];
                            // Same display rule as in loadSettings: the chosen value times 1000,
                            // in MB. The string itself is what gets stored.
                            tvMaximumValue.setText(((int) (Float.parseFloat(value) * 1000)) + " MB");
                            StoreHolder.getInstance().getSettings().setLineMaxValue(barId, value);
                        }else {
                            // For billing days, the label shown in the list is also the value
                            // stored.
                            tvBillingDay.setText(""+choices[which]);
                            StoreHolder.getInstance().getSettings().setBillingDay(""+choices[which]);
                        }
                        // Reloads the snapshot after the write, then dismisses, because picking a
                        // single-choice row does not close the dialog by itself.
                        barConfig = StoreHolder.getStore().loadLineConfig(barId);
                        refreshOverlay();

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.create().show();

    }


    /**
     * A redraw is only requested when the store says the service is enabled and the app may draw
     * overlays. Otherwise the change is stored without any request to the service.
     */
    private void refreshOverlay() {
        if (StoreHolder.getStore().isServiceEnabled()
                && Settings.canDrawOverlays(this))
            EnergyBarService.requestUpdate(this);
    }


    /**
     * Sets the toolbar title to the bar's label and the subtitle to the current reading from the
     * monitor for the bar's kind. The monitor is reset before it is read.
     */
    private void updateInfoText(){
        tvActionbarTitle.setText(barConfig.getLabel(this));

        MonitorRegistry monitorRegistry = StoreHolder.getInstance().getMonitorRegistry();
        // Stays at -1 when there is no registry or no monitor for the kind. The percentage branch
        // then shows "-100%".
        double value = -1;

        if (monitorRegistry != null) {
            ValueSource item = monitorRegistry.getMonitor(barConfig.getKind());

            if (item != null) {
                item.reset();
                value = item.getValue();
            }
        }

        if (barConfig.getKind().isDataBased()) {
            float multiplier = barConfig.getKind().getMultiplier();
            double max = barConfig.getDataUse();

            String unit = BarConfig.getUnit(getApplicationContext(), barConfig);
            if (StoreHolder.getInstance().getSettings()
                    .isServiceEnabled())
            {
                // Scales the reading by the limit and the kind's multiplier. With a value of 0.5,
                // a limit of 2 and a multiplier of 1000, this shows 1000 followed by the unit and
                // the usage label.
                tvActionbarSubtitle.setText(Math.round(value * (max * multiplier)) + " " + unit +
                        " / "+BarConfig.getUsageLabel(getApplicationContext(),barConfig));
            }
        }
        else
        {
            if (StoreHolder.getInstance().getSettings()
                    .isServiceEnabled())
            {
                // Non-data kinds show the reading as a percent, so 0.42 becomes "42%". With the
                // service disabled, neither branch touches the subtitle.
                tvActionbarSubtitle.setText(Math.round(value * 100) + "%");
            }
        }
    }


    /**
     * Each change is saved as soon as it is reported, not when the drag ends, so the overlay
     * follows the thumb.
     */
    @Override
    public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
        switch (multiSlider.getId()) {
            case R.id.activity_setting_seekbar_line_thickness:
                tvLineThickness.setText(value + "px");
                StoreHolder.getInstance().getSettings().setLineThick(barId, value);
                break;

            case R.id.activity_setting_seekbar_edge_offset:
                tvEdgeOffset.setText(value + "px");
                StoreHolder.getInstance().getSettings().setLineOffset(barId, value);
                break;

            case R.id.activity_setting_seekbar_transparency:
                tvTransparency.setText("" + value);
                StoreHolder.getInstance().getSettings().setLineAlpha(barId, value);
                break;

            case R.id.activity_setting_seekbar_level:
                // Thumb 0 of the level slider is the low threshold and thumb 1 the high one, the
                // same order loadSettings uses when it places them.
                if (thumbIndex == 0) {
                    StoreHolder.getInstance().getSettings().setLineLow(barId, value);
                    tvLowLevel.setText(value + "%");
                } else {
                    StoreHolder.getInstance().getSettings().setLineHigh(barId, value);
                    tvHighLevel.setText(value + "%");
                }
                break;
        }
        // Runs for every slider, including ids not matched above.
        refreshOverlay();
    }


    /**
     * Binds each view and registers this activity as its listener, then calls loadSettings last.
     * Because of that order, loadSettings fills views that already exist, and its changes to radio
     * buttons and check boxes reach the handlers.
     */
    public void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow closes the screen in the same way the back key does.
                SettingActivity.this.finish();
            }
        });

        cardBringToFront = findView(R.id.activity_setting_card_bring_to_front);
        cardBringToFront.setOnClickListener(this);

        tvActionbarTitle = findView(R.id.setting_activity_tv_actionbar_title);
        tvActionbarSubtitle = findView(R.id.setting_activity_tv_actionbar_subtitle);

        positionGroup = findView(R.id.activity_setting_rbg_position);
        positionGroup.setOnCheckedChangeListener(this);

        lineThicknessSlider = findView(R.id.activity_setting_seekbar_line_thickness);
        lineThicknessSlider.setOnThumbValueChangeListener(this);
        tvLineThickness = findView(R.id.activity_setting_tv_line_thickness);

        edgeOffsetSlider = findView(R.id.activity_setting_seekbar_edge_offset);
        edgeOffsetSlider.setOnThumbValueChangeListener(this);
        tvEdgeOffset = findView(R.id.activity_setting_tv_edge_offset);

        transparencySlider = findView(R.id.activity_setting_seekbar_transparency);
        transparencySlider.setOnThumbValueChangeListener(this);
        tvTransparency = findView(R.id.activity_setting_tv_transparency);

        levelSlider = findView(R.id.activity_setting_seekbar_level);
        levelSlider.setOnThumbValueChangeListener(this);
        tvLowLevel = findView(R.id.activity_setting_tv_low_level);
        tvHighLevel = findView(R.id.activity_setting_tv_high_level);

        lookGroup = findView(R.id.activity_setting_rbg_look);
        lookGroup.setOnCheckedChangeListener(this);

        cardLineColor = findView(R.id.activity_setting_card_line_color);
        cardLineColor.setOnClickListener(this);
        lineColorView = findView(R.id.activity_setting_tv_line_color);
        cardHighColor = findView(R.id.activity_setting_card_high_color);
        cardHighColor.setOnClickListener(this);
        highColorView = findView(R.id.activity_setting_tv_line_high_color);
        cardLowColor = findView(R.id.activity_setting_card_low_color);
        cardLowColor.setOnClickListener(this);
        lowColorView = findView(R.id.activity_setting_tv_line_low_color);

        alignmentGroup = findView(R.id.activity_setting_rbg_alignment);
        alignmentGroup.setOnCheckedChangeListener(this);

        widthGroup = findView(R.id.activity_setting_rbg_width);
        widthGroup.setOnCheckedChangeListener(this);

        cardMaximumValue = findView(R.id.activity_setting_card_maximum_value);
        cardMaximumValue.setOnClickListener(this);
        tvMaximumValue = findView(R.id.activity_setting_tv_maximum_value);

        cardBillingDay = findView(R.id.activity_setting_card_billing_day);
        cardBillingDay.setOnClickListener(this);
        tvBillingDay = findView(R.id.activity_setting_tv_billing_day);

        fullscreenCheck = findView(R.id.activity_setting_ck_show_in_fullscreen);
        fullscreenCheck.setOnCheckedChangeListener(this);

        invertCheck = findView(R.id.activity_setting_ck_invert_value);
        invertCheck.setOnCheckedChangeListener(this);


        cardReset = findView(R.id.activity_setting_card_reset);
        cardReset.setOnClickListener(this);

        cardNativeAd1 = findView(R.id.card_nativead1);
        cardNativeAd2 = findView(R.id.card_nativead2);
        cardNativeAd3 = findView(R.id.card_nativead3);

        bannerAdView = findView(R.id.bannerAdView);

        loadSettings();


    }

    /**
     * When AdPolicy allows ads, this inflates a fresh ad_content view and requests one native ad
     * for the given card. Each of the three cards gets its own loader and its own view.
     */
    void loadNativeAd(final CardView card){
        boolean enableNativeAd = AdPolicy.shouldShowAds(getBaseContext(), false, false, false);
        if (enableNativeAd) {

            // Inflated with no parent, so the loaded ad view can later be added to the card.
            LayoutInflater inflater = (LayoutInflater) getBaseContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final NativeAdView adView = (NativeAdView) inflater
                    .inflate(R.layout.ad_content, null);

            AdLoader.Builder builder = new AdLoader.Builder(getBaseContext(),
                    getResources().getString(R.string.nativeadvanceid));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    populateNativeAd(nativeAd, adView);

                    // Clears the card before adding the ad view, so the card holds only this ad,
                    // and then makes it visible.
                    card.removeAllViews();
                    card.addView(adView);
                    card.setVisibility(View.VISIBLE);
                }
            });

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    // On a failed load the card is hidden, so no empty card is left on screen.
                    card.setVisibility(View.GONE);
                    super.onAdFailedToLoad(errorCode);
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly, without any other handling.
        finish();
    }

    /**
     * The fullscreen and invert check boxes each store their new state under barId. refreshOverlay
     * runs for any check box.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.activity_setting_ck_show_in_fullscreen:
                StoreHolder
                        .getStore()
                        .setLineFullscreen(barId, isChecked);
                break;
            case R.id.activity_setting_ck_invert_value:
                StoreHolder
                        .getStore()
                        .setLineInvert(barId, isChecked);
                break;

        }
        refreshOverlay();
    }

    /**
     * Reads which child button is checked instead of using checkedId. The child index is matched
     * to the same order loadSettings uses to check the buttons.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.activity_setting_rbg_position:
                // The strings stored here are the names of the LinePosition constants that
                // loadSettings compares against.
                if (((RadioButton) positionGroup.getChildAt(0)).isChecked())
                    StoreHolder.getInstance().getSettings().setLinePosition(barId, "LEFT");
                else if (((RadioButton) positionGroup.getChildAt(1)).isChecked())
                    StoreHolder.getInstance().getSettings().setLinePosition(barId, "TOP");
                else if (((RadioButton) positionGroup.getChildAt(2)).isChecked())
                    StoreHolder.getInstance().getSettings().setLinePosition(barId, "RIGHT");
                else if (((RadioButton) positionGroup.getChildAt(3)).isChecked())
                    StoreHolder.getInstance().getSettings().setLinePosition(barId, "BOTTOM");
                break;
            case R.id.activity_setting_rbg_look:
                if (((RadioButton) lookGroup.getChildAt(0)).isChecked())
                    StoreHolder.getInstance().getSettings().setLineLook(barId, "PLAIN");
                else if (((RadioButton) lookGroup.getChildAt(1)).isChecked())
                    StoreHolder.getInstance().getSettings().setLineLook(barId, "GRADIENT");
                else if (((RadioButton) lookGroup.getChildAt(2)).isChecked())
                    StoreHolder.getInstance().getSettings().setLineLook(barId, "SEGMENTS");
                break;
            case R.id.activity_setting_rbg_alignment:
                if (((RadioButton) alignmentGroup.getChildAt(0)).isChecked())
                    StoreHolder.getStore().setLineAlignment(barId, "START");
                else if (((RadioButton) alignmentGroup.getChildAt(1)).isChecked())
                    StoreHolder.getStore().setLineAlignment(barId, "CENTER");
                else if (((RadioButton) alignmentGroup.getChildAt(2)).isChecked())
                    StoreHolder.getStore().setLineAlignment(barId, "END");
                break;
            case R.id.activity_setting_rbg_width:
                // These strings are the scales loadSettings compares exactly as 1.0f, 0.5f and
                // 0.33f.
                if (((RadioButton) widthGroup.getChildAt(0)).isChecked())
                    StoreHolder.getInstance().getSettings().setLineMaxWidth(barId, "1.0");
                else if (((RadioButton) widthGroup.getChildAt(1)).isChecked())
                    StoreHolder.getInstance().getSettings().setLineMaxWidth(barId, "0.5");
                else if (((RadioButton) widthGroup.getChildAt(2)).isChecked())
                    StoreHolder.getInstance().getSettings().setLineMaxWidth(barId, "0.33");
                break;
        }
        refreshOverlay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_setting_card_bring_to_front:
                // moveLineUp moves the bar's settings one slot up. The slot is then read from the
                // old key, and barId is replaced by the key one slot lower. For example, a bar at
                // slot 3 is then edited as slot 2. At slot 0, barId stays the same.
                StoreHolder.getStore().moveLineUp(barId);
                // The screen follows its bar into the slot above, as moveLineUp moved it.
                int slot = StoreHolder.getStore().parseLineIndex(barId);
                if (slot > 0)
                    barId = StoreHolder.getStore().configLineKey(slot - 1);
                // This request goes out without the checks in refreshOverlay. The call at the end
                // of onClick runs as well.
                EnergyBarService.requestUpdate(getApplicationContext());
                break;
            case R.id.activity_setting_card_line_color:
                // The tags passed here match the switch in showColorPicker: 0 is the line color, 2
                // the high color and 1 the low color.
                showColorPicker(0,barConfig.getLineColor());
                break;
            case R.id.activity_setting_card_high_color:
                showColorPicker(2,barConfig.getHighColor());
                break;
            case R.id.activity_setting_card_low_color:
                showColorPicker(1,barConfig.getLowColor());
                break;
            case R.id.activity_setting_card_maximum_value:
                // Defaults to "0.1" when nothing is stored. The position of the value in the
                // values array selects the matching row in the dialog.
                String value = StoreHolder.getInstance().getSettings().getStringPref(barId,
                        LineSettingsStore.lineMaxValueKey, "0.1");
                int index = Arrays.asList(getResources().getStringArray
                        (R.array.settings_line_max_value_values)).indexOf(value);
                showChoiceDialog(0,index);
                break;
            case R.id.activity_setting_card_billing_day:
                // The billing day is turned into a string so it can be looked up in the string
                // array. A day that is not listed gives -1.
                String billingDay = StoreHolder.getInstance().getSettings().getBillingDay()+"";
                int billingDayIndex = Arrays.asList(getResources().getStringArray
                        (R.array.settings_billing_days)).indexOf(billingDay);
                showChoiceDialog(1,billingDayIndex);
                break;
            case R.id.activity_setting_card_reset:
                showResetDialog();
                break;
        }
        // Runs after every click, including those that only open a dialog. The dialogs trigger
        // their own refresh when something is saved.
        refreshOverlay();
    }


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // barId has to be set before setupViews, because loadSettings and every handler read and
        // write preferences under it.
        barId = getIntent().getStringExtra(LineSettingsStore.
                configLinePrefix);
        // A recreated screen keeps the kind already applied and the changes made since.
        if (savedInstanceState != null)
            getIntent().removeExtra(LineSettingsStore.lineTypeKey);

        // Runs after the kind extra may have been dropped, since loadSettings reads that extra to
        // decide whether to reset the bar's style.
        setupViews();



        // The banner is shown and loaded only when AdPolicy allows ads; otherwise it is hidden.
        boolean enableBannerAd = AdPolicy.shouldShowAds(this, false, false, false);
        if (enableBannerAd) {
            bannerAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
        } else {
            bannerAdView.setVisibility(View.GONE);
        }

        // Each native ad card loads on its own, so any of them may appear or stay hidden
        // independently.
        loadNativeAd(cardNativeAd1);
        loadNativeAd(cardNativeAd2);
        loadNativeAd(cardNativeAd3);

       
    }


}
