/*
 * Gives network-backed knowledge services a shared way to download text. fetch performs a blocking
 * GET on the URL in a RequestParams and returns the body as one string. When both id and password
 * are non-blank, it installs a default Authenticator for the request and removes it in its finally
 * block. RequestParams carries the URL and the optional credentials.
 */
package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.wikipedia;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class KnowledgeTargetBase {
    private final Logger mLogger = LoggerFactory.getLogger(KnowledgeTargetBase.class);
    private final ConnectivityChecker mNetworkHelper;

    public KnowledgeTargetBase(ConnectivityChecker networkHelper) {
        mNetworkHelper = networkHelper;
    }

    /**
     * Both values must be non-blank; an id of "" alone is enough to skip authentication.
     */
    private static boolean hasCredentials(final RequestParams params) {
        return !(StringUtils.isBlank(params.getId())) && !(StringUtils.isBlank(params.getPassword()));
    }

    /**
     * Sets a process-wide default Authenticator, which fetch clears again once its request is done.
     * A blank id or password leaves the current one in place.
     */
    private void applyCredentials(final RequestParams params) {
        if (hasCredentials(params)) {
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(params.getId(), params.getPassword().toCharArray());
                }
            });
        }
    }

    /**
     * Returns "" when not connected; on a failure it returns whatever lines were read before it,
     * possibly "", and logs only at debug level.
     */
    protected String fetch(RequestParams params) {
        if (!mNetworkHelper.isConnected()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            // Credentials are applied before the connection is opened so the authenticator is
            // present when the server asks for them.
            applyCredentials(params);
            URL url = new URL(params.getUrl());
            HttpURLConnection hc = (HttpURLConnection) url.openConnection();
            hc.setRequestProperty("User-Agent", "Agent");
            hc.setRequestMethod("GET");
            // Redirects are not followed, so a redirect response's own body is what gets read.
            hc.setInstanceFollowRedirects(false);

            // getInputStream throws an IOException for error statuses such as 404, which ends up
            // in the catch blocks below.
            InputStream is = new BufferedInputStream(hc.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // readLine drops line terminators and lines are joined with no separator, so
                // "a\nb" becomes "ab"; JSON bodies still parse.
                sb.append(line);
            }
            reader.close();
        } catch (MalformedURLException e) {
            mLogger.debug(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            mLogger.debug(e.getMessage());
        } catch (ProtocolException e) {
            mLogger.debug(e.getMessage());
        } catch (IOException e) {
            mLogger.debug(e.getMessage());
        } finally {
            // Re-checking the same params means only a fetch that installed an authenticator
            // clears it.
            if (hasCredentials(params)) {
                Authenticator.setDefault(null);
            }
        }

        return sb.toString();
    }

    /**
     * Values are fixed at construction because there are no setters.
     */
    protected static class RequestParams {
        private String mUrl;
        private String mId;
        private String mPassword;

        public RequestParams(String url, String id, String password) {
            mUrl = url;
            mId = id;
            mPassword = password;
        }

        public String getPassword() {
            return mPassword;
        }

        public String getId() {
            return mId;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
