/*
 * Downloads a per-locale service status text from the server and parses it as SIMPLEJSON_1 into a
 * ServiceStatus. checkServiceStatus builds the URL, fetches the text and parses it, and places
 * start and end performance marks around that work. A failed download or a failed parse yields
 * null rather than an exception.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.net.HttpFetcher;
import com.draratro.csx.sagent.client.service.lib.net.SAgentHttpClientException;
import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationParseException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.common.TracePoint;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;
import com.draratro.csx.sagent.util.timing.PerformanceLog;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceStatusChecker {

    private final Logger mLogger = LoggerFactory.getLogger(ServiceStatusChecker.class);

    /**
     * Static, so all instances share one serializer.
     */
    private static final StreamSerializer serializer =
            SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1);

    private final ServerUrlProvider serverConfig;
    private final HttpFetcher httpClient;

    public ServiceStatusChecker(ConnectivityChecker connectivityChecker, ServerUrlProvider serverUrlProvider) {
        this.serverConfig = Preconditions.checkNotNull(serverUrlProvider);
        this.httpClient = new HttpFetcher(connectivityChecker);
    }

    /**
     * Appends the speech locale and ".txt" to the base status URL with no separator. For example,
     * a base of B and the locale ja_JP give Bja_JP.txt.
     */
    private String buildStatusUrl(ClientAppInfo appInfo) {
        return serverConfig.getServiceStatusUrl() + appInfo.getLocaleForAgentSpeech().toString() + ".txt";
    }

    /**
     * Returns null when the text can't be parsed, so callers can't tell a parse failure from a
     * failed download.
     */
    private ServiceStatus parseStatus(String json) {
        ServiceStatus status = null;
        try {
            status = serializer.deserialize(json, ServiceStatus.class);
        } catch (SAgentSerializationParseException e) {
            // NOP
        }
        return status;
    }

    public ServiceStatus checkServiceStatus(ClientAppInfo appInfo) {
        Preconditions.checkNotNull(appInfo);

        PerformanceLog.recordTime(TracePoint.C_SERVICE_STATUS_START);
        String statusUrl = buildStatusUrl(appInfo);
        ServiceStatus result = null;
        try {
            // Either download failure leaves result null; the end mark below is still recorded.
            String statusJson = httpClient.fetchText(statusUrl);
            mLogger.info("ServiceStatusChecker.downloadText {}", statusJson);
            result = parseStatus(statusJson);
        } catch (IOException e) {
            // result stays null when the download fails
        } catch (SAgentHttpClientException e) {
            // result stays null when the download fails
        }
        PerformanceLog.recordTime(TracePoint.C_SERVICE_STATUS_END);
        return result;
    }
}
