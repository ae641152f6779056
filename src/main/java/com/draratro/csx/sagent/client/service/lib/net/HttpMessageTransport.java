/*
 * Implements MessageAgent by serializing an SAgentMessage to JSON_1 text and sending it through an
 * HttpTransport. The target is the core server URL with "/algebra" replaced by "/message", and the
 * reply is deserialized with the same serializer. Failures become SAgentException codes. Transport
 * timeouts, certificate errors and other client errors each get their own code, an empty reply is
 * reported as a response timeout, and any other exception becomes an invalid-response error. The
 * log level is volatile so that setLogLevel on another thread is seen by later dispatches.
 */
package com.draratro.csx.sagent.client.service.lib.net;

import com.draratro.csx.sagent.fw.messaging.SAgentMessage;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageException;
import com.draratro.csx.sagent.fw.messaging.MessageAgent;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.TracePoint;
import com.draratro.csx.sagent.util.timing.PerformanceLog;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.draratro.csx.sagent.common.util.common.StringUtils;

/**
 * {@link SAgentMessage}のディスパッチングをHTTP通信を利用して処理する {@link MessageAgent} 実装クラス。
 */
public class HttpMessageTransport implements MessageAgent {

    private volatile int mLogLevel = 0;

    private final HttpTransport httpTransport;
    private final ServerUrlProvider serverUrlProvider;

    /**
     * コンストラクタ。
     * @param logLevel          ログレベル
     * @param hc                HTTPクライアント
     * @param serverUrlProvider サーバURLプロバイダ
     */
    public HttpMessageTransport(int logLevel, HttpTransport hc, ServerUrlProvider serverUrlProvider) {
        mLogLevel = logLevel;
        this.httpTransport = hc;
        this.serverUrlProvider = serverUrlProvider;
    }

    @Override
    public SAgentMessage dispatch(SAgentMessage param) throws SAgentMessageException {
        StreamSerializer serializer = SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.JSON_1);
        String jsonData;
        try {
            jsonData = serializer.serializeWithType(param, SAgentMessage.class);
        } catch(NullPointerException e) {
            if(isTypeVariableIssue(e)) {
                throw new SAgentException(SAgentErrorCode.COMMUNICATION_SERIALIZE_TYPEVARIABLE_EXCEPTION, e);
            } else {
                throw e;
            }
        }
        String url = serverUrlProvider.getCoreServerUrl();

        try {
            String rawJsonResponse = null;
            String apiBaseUrl = url.replace("/algebra", "/message");
            try {
                rawJsonResponse = httpTransport.send(apiBaseUrl, jsonData, mLogLevel);
            } catch (InterruptedException e) {
                // An interrupted transport, including a send cancelled through abortAll, is
                // reported as DISPATCH_FAILED and carries the original message.
                throw new SAgentMessageException(SAgentMessageException.ErrorType.DISPATCH_FAILED, param, e);
            }

            // response to object
            PerformanceLog.recordTime(TracePoint.C_RESPONSE_TO_OBJECT_START);
            if (StringUtils.isEmpty(rawJsonResponse)) {
                // An empty body is treated as a server timeout rather than as a parse failure.
                throw new SAgentException(SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_TIMEOUT_EXCEPTION);
            }
            SAgentMessage ret = serializer.deserialize(rawJsonResponse, SAgentMessage.class);
            PerformanceLog.recordTime(TracePoint.C_RESPONSE_TO_OBJECT_END);
            return ret;
        } catch (SAgentMessageException e) {
            throw e;
        } catch (SAgentException e) {
            throw e;
        } catch (SAgentHttpClientException e) {
            // TIMEOUT and CERTIFICATE_ERROR have dedicated error codes; every other failure kind
            // becomes a send failure.
            if(e.getExceptionType() == SAgentHttpClientException.ExceptionType.TIMEOUT) {
                throw new SAgentException(SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_TIMEOUT_EXCEPTION, e);
            } else if(e.getExceptionType() == SAgentHttpClientException.ExceptionType.CERTIFICATE_ERROR) {
                throw new SAgentException(SAgentErrorCode.COMMUNICATION_CERTIFICATE_ERROR_EXCEPTION, e);
            } else {
                throw new SAgentException(SAgentErrorCode.COMMUNICATION_SEND_SERVER_EXCEPTION, e);
            }
        } catch (Exception e) {
            // Catches whatever is left, such as deserialization errors, and reports it as an
            // invalid server response without attaching the cause.
            throw new SAgentException(SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_INVALID_EXCEPTION);
        }
    }

    /**
    * スタックトレースにTypeVariableImpl.hashCodeを含むNPEかどうかを判定します。
    * @param thriftNPE  NPE
    * @return 該当するNPEならtrue、それ以外はfalse
    */
    protected boolean isTypeVariableIssue(NullPointerException thriftNPE) {
        // Prints the whole trace into a string so the frame name can be found by a plain text
        // search.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        thriftNPE.printStackTrace(pw);
        String stackTrace = sw.toString();
        pw.close();

        return stackTrace.contains("libcore.reflect.TypeVariableImpl.hashCode");
    }

    public void setLogLevel(int loglevel) {
        mLogLevel = loglevel;
    }
}
