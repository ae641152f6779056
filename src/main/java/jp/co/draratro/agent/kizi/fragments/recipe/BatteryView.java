/*
 * Builds a timeline widget that shows the phone and accessory battery levels from a battery-check
 * presentation. The constructor does all the work. It clamps each level, inflates the layout into
 * this view, and fills two name/level label pairs. The names are localized through the voice
 * model's current locale. The lifecycle overrides only log, apart from clearing one view reference
 * on detach.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.batterycheck.presentation.p2.BatteryCheckPresentation;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.util.LanguageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Battery用Widget
 */
public class BatteryView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(BatteryView.class);

    private TextView smartPhoneName;
    private TextView smartPhoneBattery;
    private TextView accessoryName;
    private TextView accessoryBattery;

    private VoiceModel mVoiceModel;


    /**
     * Constructor
     *
     * @param context
     * @param batteryCheckPresentation
     */
    public BatteryView(Context context, BatteryCheckPresentation batteryCheckPresentation) {
        super(context, null);

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(batteryCheckPresentation);

        // Levels start at 0 and are replaced only by positive values, so a zero or negative level
        // shows as "0". For example, -1 shows as 0 and 57 stays 57.
        int phoneLevel = 0;
        int accessoryLevel = 0;

        if (batteryCheckPresentation.getSmartPhoneBatteryLevel() > 0){
            phoneLevel = batteryCheckPresentation.getSmartPhoneBatteryLevel();
        }

        if (batteryCheckPresentation.getAccessoryBatteryLevel() > 0) {
            accessoryLevel = batteryCheckPresentation.getAccessoryBatteryLevel();
        }

        mLogger.debug("BatteryView");

        // The context must be a ClientActivity or the cast throws ClassCastException. The voice
        // model supplies the locale used below to pick the name variants.
        mVoiceModel = (VoiceModel) ((ClientActivity) context).getModel(ModelType.VOICE);

        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the findViewById lookups below must come after this call.
        LayoutInflater.from(context).inflate(R.layout.sagent_timeline_battery, this);

        // スマートフォン
        smartPhoneName = (TextView) findViewById(R.id.smart_phone_name);
        smartPhoneName.setText(LanguageUtils.pickVariant(context, mVoiceModel.getCurrentLocale().toString(), context.getResources().getString(R.string.sagent_battery_smartphone)));
        smartPhoneBattery = (TextView) findViewById(R.id.smart_phone);
        // The bare number is shown; no percent sign is added here.
        smartPhoneBattery.setText(String.valueOf(phoneLevel));

        // アクセサリー
        accessoryName = (TextView) findViewById(R.id.accessory_name);
        accessoryName.setText(LanguageUtils.pickVariant(context, mVoiceModel.getCurrentLocale().toString(), context.getResources().getString(R.string.duo_sagent_battery_xperiaear)));
        accessoryBattery = (TextView) findViewById(R.id.accessory_battery);
        accessoryBattery.setText(String.valueOf(accessoryLevel));

    }

    /**
     * Called window is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mLogger.debug("onAttachedToWindow");
    }

    /**
     * Called window is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");

        // Only the phone level view reference is dropped; the other three stay set.
        smartPhoneBattery = null;

        super.onDetachedFromWindow();
    }

    /**
     * Called window is finished inflating.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLogger.debug("onFinishInflate");
    }
}
