/*
 * Mutable bag of service information that RecipeService returns for a RecipeServiceInfoRequest. It
 * holds client app config, client update data, current time, two weather strings, language
 * support, recognizer selection and a service notice. Each field starts null and is set
 * independently through its own setter, with no validation or cross-field rule. A consumer must
 * therefore expect null for any part that was not filled.
 */
package com.draratro.csx.sagent.recipe.service;

import com.draratro.csx.sagent.fw.common.ReflectiveObject;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.RecognizerSelectSetting;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.ServiceNotice;

public class RecipeServiceInfo extends ReflectiveObject implements SAgentSerializable {

    /**
     * Every field below stays null until its setter is called; nothing here supplies defaults.
     */
    private ClientAppConfig mClientAppConfig;
    private SAgentClientUpdate mClientUpdate;
    private CurrentTime mCurrentTime;
    /**
     * Both weather entries are kept as plain strings, not parsed objects, so any structure they
     * carry is interpreted by the reader.
     */
    private String mKyodoWeatherJapan;
    private String mKyodoWeatherWorld;
    private LanguageSupport mLanguageSupport;
    /**
     * The field and its accessor pair share this spelling, so renaming any one of them alone
     * breaks the match between them.
     */
    private RecognizerSelectSetting mRecoginizerSelect;
    private ServiceNotice mServiceNotice;

    public ClientAppConfig getClientAppConfig() {
        return mClientAppConfig;
    }

    public SAgentClientUpdate getClientUpdate() {
        return mClientUpdate;
    }

    public CurrentTime getCurrentTime() {
        return mCurrentTime;
    }

    public String getKyodoWeatherJapan() {
        return mKyodoWeatherJapan;
    }

    public String getKyodoWeatherWorld() {
        return mKyodoWeatherWorld;
    }

    public LanguageSupport getLanguageSupport() {
        return mLanguageSupport;
    }

    public RecognizerSelectSetting getRecoginizerSelect() {
        return mRecoginizerSelect;
    }

    public ServiceNotice getServiceNotice() {
        return mServiceNotice;
    }

    /**
     * Setters store the reference passed in, so later changes to that object are visible through
     * the getter.
     */
    public void setClientAppConfig(ClientAppConfig clientAppConfig) {
        mClientAppConfig = clientAppConfig;
    }

    public void setClientUpdate(SAgentClientUpdate clientUpdate) {
        mClientUpdate = clientUpdate;
    }

    public void setCurrentTime(CurrentTime currentTime) {
        mCurrentTime = currentTime;
    }

    public void setKyodoWeatherJapan(String kyodoWeatherJapan) {
        mKyodoWeatherJapan = kyodoWeatherJapan;
    }

    public void setKyodoWeatherWorld(String kyodoWeatherWorld) {
        mKyodoWeatherWorld = kyodoWeatherWorld;
    }

    public void setLanguageSupport(LanguageSupport languageSupport) {
        mLanguageSupport = languageSupport;
    }

    public void setRecoginizerSelect(RecognizerSelectSetting recoginizerSelect) {
        mRecoginizerSelect = recoginizerSelect;
    }

    public void setServiceNotice(ServiceNotice serviceNotice) {
        mServiceNotice = serviceNotice;
    }


}
