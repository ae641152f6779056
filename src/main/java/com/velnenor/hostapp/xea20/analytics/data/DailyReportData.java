/*
 * Builds the daily analytics report as one list of GaGtmData entries by calling the static
 * ReportData getters one after another and appending each non-null result. The constructor only
 * stores the context, and all the work happens in getDailyReportData. That method reads the
 * default SharedPreferences once and passes that same instance, plus the caller's startFlag, to
 * the getters that take them. Entries keep the order of the calls, and GaGtmController pushes them
 * in that order. The list is an instance field rather than a local, so results from repeated calls
 * on one instance accumulate in it.
 */
package com.velnenor.hostapp.xea20.analytics.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea20.analytics.gagtm.GaGtmData;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to get the daily report data.
 */
public class DailyReportData {

    /** The log tag. */
    private static final Class<DailyReportData> LOG_TAG = DailyReportData.class;

    /** Application context. */
    private Context mContext;

    /** Collected report data list. */
    private List<GaGtmData> mDataList = new ArrayList<GaGtmData>();

    /**
     * Constructor for DailyReportData class.
     * @param context Application context.
     */
    public DailyReportData(final Context context) {
        // The context is stored as given and passed to every ReportData getter. GaGtmController
        // passes in whatever context its own caller supplied, which is not necessarily the
        // application context.
        mContext = context;
    }

    /**
     * Get daily report data.
     * @param startFlag Whether the calling of this method due to app start or not.
     * @return daily report data.
     */
    public List<GaGtmData> getDailyReportData(final boolean startFlag) {
        // Fetched once and shared by every getter that takes preferences, so they all work on one
        // instance. startFlag goes only to the wearing, connection, AnytimeTalk talk-time and
        // count, voice command, charging, tap count and sign-in getters; the setting and
        // distribution getters receive neither it nor, in several cases, the preferences.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Get right gesture settings
        GaGtmData rightSingleTap = ReportData.getRightSingleTapSettingDistribution(mContext);
        // A null from a single-value getter drops that metric from the report, and no placeholder
        // takes its place, so the list length varies between runs. For example, if only the
        // long-tap getter returned null, the first five gesture calls would add four entries
        // instead of five.
        if (rightSingleTap != null) {
            mDataList.add(rightSingleTap);
        }
        GaGtmData rightDoubleTap = ReportData.getRightDoubleTapSettingDistribution(mContext);
        if (rightDoubleTap != null) {
            mDataList.add(rightDoubleTap);
        }
        GaGtmData rightTripleTap = ReportData.getRightTripleTapSettingDistribution(mContext);
        if (rightTripleTap != null) {
            mDataList.add(rightTripleTap);
        }
        GaGtmData rightLongTap = ReportData.getRightLongTapSettingDistribution(mContext);
        if (rightLongTap != null) {
            mDataList.add(rightLongTap);
        }

        // Get left gesture settings
        GaGtmData leftLongTap = ReportData.getLeftLongTapSettingDistribution(mContext);
        if (leftLongTap != null) {
            mDataList.add(leftLongTap);
        }

        // Get daily wearing timing distribution
        List<GaGtmData> dailyWearingTimingDistribution = ReportData.getDailyWearingTimingDistribution(
                mContext, sp, startFlag);
        // List getters can return null or an empty list, and both add nothing. Because addAll of
        // an empty list also leaves mDataList unchanged, the isEmpty test only skips the call.
        if (dailyWearingTimingDistribution != null && !dailyWearingTimingDistribution.isEmpty()) {
            mDataList.addAll(dailyWearingTimingDistribution);
        }

        // Get daily wearing number
        GaGtmData dailyWearingCount = ReportData.getDailyWearingCount(mContext, sp, startFlag);
        if (dailyWearingCount != null) {
            mDataList.add(dailyWearingCount);
        }

        // Get AdaptiveVolumeControl setting
        GaGtmData adaptiveVolumeControlSetting = ReportData.getAdaptiveVolumeControlSetting(mContext, sp);
        if (adaptiveVolumeControlSetting != null) {
            mDataList.add(adaptiveVolumeControlSetting);
        }

        // Get ClearPhaseEffect setting
        GaGtmData clearPhaseSetting = ReportData.getClearPhaseSetting(mContext, sp);
        if (clearPhaseSetting != null) {
            mDataList.add(clearPhaseSetting);
        }

        // Get DeviceCodec setting
        GaGtmData deviceCodecSetting = ReportData.getDeviceCodecSetting(mContext, sp);
        if (deviceCodecSetting != null) {
            mDataList.add(deviceCodecSetting);
        }

        // Get DynamicNormalizer setting
        GaGtmData dynamicNormalizerSetting = ReportData.getDynamicNormalizerSetting(mContext, sp);
        if (dynamicNormalizerSetting != null) {
            mDataList.add(dynamicNormalizerSetting);
        }

        // Get daily Bluetooth connected time
        GaGtmData dailyConnectedTimingDistribution = ReportData.getDailyBluetoothConnectedTime(
                mContext, sp, startFlag);
        if (dailyConnectedTimingDistribution != null) {
            mDataList.add(dailyConnectedTimingDistribution);
        }

        // Get gesture settings
        GaGtmData gestureConfirmSetting = ReportData.getGestureConfirmSettingDistribution(mContext);
        if (gestureConfirmSetting != null) {
            mDataList.add(gestureConfirmSetting);
        }
        GaGtmData gestureRingSetting = ReportData.getGestureRingSettingDistribution(mContext);
        if (gestureRingSetting != null) {
            mDataList.add(gestureRingSetting);
        }
        GaGtmData gestureReadoutCancelSetting = ReportData.getGestureReadoutCancelSettingDistribution(mContext);
        if (gestureReadoutCancelSetting != null) {
            mDataList.add(gestureReadoutCancelSetting);
        }
        GaGtmData gesturePlayControlSetting = ReportData.getGesturePlayControlSettingDistribution(mContext);
        if (gesturePlayControlSetting != null) {
            mDataList.add(gesturePlayControlSetting);
        }

        // Get gesture anytime talk setting
        GaGtmData gestureAnytimeTalkSetting = ReportData.getGestureAnytimeTalkSettingDistribution(mContext);
        if (gestureAnytimeTalkSetting != null) {
            mDataList.add(gestureAnytimeTalkSetting);
        }

        // Get AnytimeTalk data
        GaGtmData.GaGtmTimingData dailyAnytimeTalkMyTalkTimeAverage = ReportData
                .getDailyAnytimeTalkMyTalkTimeAverage(mContext, sp, startFlag);
        // The AnytimeTalk talk-time getters return GaGtmTimingData, which this list accepts
        // because it is a GaGtmData subtype. GaGtmController later routes these entries to
        // pushTiming instead of pushEvent, so their runtime type decides how they are sent.
        if (dailyAnytimeTalkMyTalkTimeAverage != null) {
            mDataList.add(dailyAnytimeTalkMyTalkTimeAverage);
        }
        GaGtmData.GaGtmTimingData weeklyAnytimeTalkMyTalkTimeTotal = ReportData.getWeeklyAnytimeTalkMyTalkTime(
                mContext, sp, startFlag);
        if (weeklyAnytimeTalkMyTalkTimeTotal != null) {
            mDataList.add(weeklyAnytimeTalkMyTalkTimeTotal);
        }
        GaGtmData.GaGtmTimingData weeklyAnytimeTalkMyTalkTimeTotalInRelay = ReportData
                .getWeeklyAnytimeTalkMyTalkTimeInRelay(mContext, sp, startFlag);
        if (weeklyAnytimeTalkMyTalkTimeTotalInRelay != null) {
            mDataList.add(weeklyAnytimeTalkMyTalkTimeTotalInRelay);
        }
        GaGtmData weeklyAnytimeTalkMyTalkNumber = ReportData.getWeeklyAnytimeTalkMyTalkCount(
                mContext, sp, startFlag);
        if (weeklyAnytimeTalkMyTalkNumber != null) {
            mDataList.add(weeklyAnytimeTalkMyTalkNumber);
        }

        // Get voice command start count
        List<GaGtmData> voiceCommandCountList = ReportData.getDailyStartVoiceCommandCount(mContext, sp, startFlag);
        // Unlike the wearing-timing, voice-notification and tap-count lists, this list and the
        // charging and firmware lists are only null-checked. An empty result still adds nothing,
        // so the outcome is the same.
        if (voiceCommandCountList != null) {
            mDataList.addAll(voiceCommandCountList);
        }

        // Get voice notification setting
        List<GaGtmData> voiceNotificationApps = ReportData.getVoiceNotificationApps(mContext);
        // This getter and the profile, setup, SNS, mail, TTS, Spot, installed-app and SafetyNet
        // getters below take only the context. They receive neither the shared preferences nor
        // startFlag.
        if (voiceNotificationApps != null && !voiceNotificationApps.isEmpty()) {
            mDataList.addAll(voiceNotificationApps);
        }

        // Get profile info
        GaGtmData homeAddressFilledDist = ReportData.getHomeAddressFilledDistribution(mContext);
        if (homeAddressFilledDist != null) {
            mDataList.add(homeAddressFilledDist);
        }
        GaGtmData officeAddressFilledDist = ReportData.getOfficeAddressFilledDistribution(mContext);
        if (officeAddressFilledDist != null) {
            mDataList.add(officeAddressFilledDist);
        }
        GaGtmData nicknameFilledDist = ReportData.getNicknameFilledDistribution(mContext);
        if (nicknameFilledDist != null) {
            mDataList.add(nicknameFilledDist);
        }
        GaGtmData birthdayFilledDist = ReportData.getBirthdayFilledDistribution(mContext);
        if (birthdayFilledDist != null) {
            mDataList.add(birthdayFilledDist);
        }

        // Get setup status
        GaGtmData voiceAssistantTutorialDist = ReportData.getVoiceAssistantSetupDistribution(mContext);
        if (voiceAssistantTutorialDist != null) {
            mDataList.add(voiceAssistantTutorialDist);
        }
        GaGtmData anytimeTalkTutorialDist = ReportData.getAnytimeTalkSetupDistribution(mContext);
        if (anytimeTalkTutorialDist != null) {
            mDataList.add(anytimeTalkTutorialDist);
        }

        // Get charging count
        List<GaGtmData> chargingCountList = ReportData.getDailyChargingCount(mContext, sp, startFlag);
        if (chargingCountList != null) {
            mDataList.addAll(chargingCountList);
        }

        // Get A2DP Volume distribution
        GaGtmData a2dpVolumeDist = ReportData.getA2dpVolumeDistribution(mContext, sp);
        if (a2dpVolumeDist != null) {
            mDataList.add(a2dpVolumeDist);
        }

        // Get AnytimeTalk member count distribution
        GaGtmData anytimeTalkMemberCountDist = ReportData.getAnytimeTalkMemberCountDistribution(
                mContext, sp);
        if (anytimeTalkMemberCountDist != null) {
            mDataList.add(anytimeTalkMemberCountDist);
        }

        // Get firmware version
        List<GaGtmData> firmwareVersionList = ReportData.getFirmwareVersion(mContext, sp);
        if (firmwareVersionList != null) {
            mDataList.addAll(firmwareVersionList);
        }

        // Get SNS reply setting
        GaGtmData snsReplySetting = ReportData.getSnsReplySetting(mContext);
        if (snsReplySetting != null) {
            mDataList.add(snsReplySetting);
        }

        // Get mail filter setting
        GaGtmData mailFilterSetting = ReportData.getMailFilterSetting(mContext);
        if (mailFilterSetting != null) {
            mDataList.add(mailFilterSetting);
        }

        // Get TTS infos
        GaGtmData ttsInfo = ReportData.getTtsInfo(mContext);
        if (ttsInfo != null) {
            mDataList.add(ttsInfo);
        }

        // Get Spot setting
        GaGtmData spotSetting = ReportData.getSpotCharacterArchiveBaseName(mContext);
        if (spotSetting != null) {
            mDataList.add(spotSetting);
        }

        // Get existence of XEA10 HostApp installed
        GaGtmData xea10HostAppInstalled = ReportData.getXea10HostAppInstalled(mContext);
        if (xea10HostAppInstalled != null) {
            mDataList.add(xea10HostAppInstalled);
        }

        // Get daily tap count distribution
        List<GaGtmData> dailyTapCountDistList = ReportData.getDailyTapCountDistribution(
                mContext, startFlag);
        // The tap count getter takes startFlag but not the shared preferences, as does the sign-in
        // getter below.
        if (dailyTapCountDistList != null && !dailyTapCountDistList.isEmpty()) {
            mDataList.addAll(dailyTapCountDistList);
        }

        // Get SafetyNet attestation result
        GaGtmData safetyNetAttestationResult = ReportData.getSafetyNetAttestationResult(mContext);
        if (safetyNetAttestationResult != null) {
            mDataList.add(safetyNetAttestationResult);
        }

        // Get Anytime talk latest Sign-in result
        GaGtmData latestSignInResultData = ReportData.getAnytimeTalkSignInLatestResult(mContext,
                startFlag);
        if (latestSignInResultData != null) {
            mDataList.add(latestSignInResultData);
        }

        // Returns the field itself, not a copy. If a first call adds 30 entries and a second call
        // on the same instance adds 30 more, the second call returns all 60, and changes the
        // caller makes to the returned list show up in this object. GaGtmController builds a new
        // instance for each report, so its lists start empty.
        return mDataList;
    }
}
