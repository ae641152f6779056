/*
 * Builds server URLs from SAgentProperties, with values stored in DebugPreference taking
 * precedence when they are not blank.
 */
package com.draratro.csx.sagent.client.service.lib.net;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.util.SAgentProperties;

public class ServerUrlProvider {

    private final DebugPreference mDebugPref;
    private final SAgentProperties mConfig;
    private boolean useDebugServer;

    public ServerUrlProvider(DebugPreference debugPref, SAgentProperties config) {
        mDebugPref = debugPref;
        mConfig = config;
    }

    /**
     * ステータスURLを取得する。
     *
     * @return URL
     */
    public String getServiceStatusUrl() {
        String url = mConfig.get("INFO_SERVER_STATUS_URI");
        String override = mDebugPref.getStringValue("service_status_url_key");
        // A blank override falls back to the INFO_SERVER_STATUS_URI setting.
        if(StringUtils.isNotBlank(override)) {
            url = override;
        }
        return url;
    }

    /**
     * コアサーバのURLを取得する。 デバッグ設定が未設定の場合は設定値のURLが使われる
     *
     * @return URL
     */
    public String getCoreServerUrl() {
        String url = mDebugPref.getStringValue("core_server_url_key");
        String port = mDebugPref.getStringValue("core_server_port_key");
        String apiKey = mConfig.get("API_KEY.SPOT");
        StringBuilder buf = new StringBuilder();

        // A non-blank debug URL is turned into one of two forms below; otherwise the configured
        // CORE_SERVER_URI is used with the API key appended as the ak query parameter.
        if(StringUtils.isNotBlank(url)) {
            useDebugServer = true;
            String[] splits = url.split("/");

            if (url.contains("sagent-core-server")) {
                buf.append("http://");
                buf.append(splits[0]);
                buf.append(":");
                buf.append(port);
                for(int i = 1 ; i < splits.length; i++) {
                    buf.append("/");
                    buf.append(splits[i]);
                }
            }else{
                buf.append("https://");
                buf.append(url).append("?ak=").append(apiKey);
            }
        }else{
            url = mConfig.get("CORE_SERVER_URI");
            buf.append(url).append("?ak=").append(apiKey);
        }
        return buf.toString();
    }

}
