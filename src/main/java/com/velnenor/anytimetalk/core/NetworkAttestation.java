/*
 * Requests a SafetyNet attestation for a caller-supplied nonce and keeps its outcome in private
 * shared preferences. attest reads the API key from a string resource, starts the request and
 * returns one callback object that serves as the task's success and failure listener and as the
 * caller's cancel handle. On success the raw JWS goes to the TokenListener, then its
 * ctsProfileMatch claim is reduced to 1, 0 or -1 and saved with a timestamp, and getLatestResult
 * reads that value back.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkAttestation {

    interface Cancelable {
        void cancel();
    }

    interface TokenListener {
        void onTokenReceived(String jws);
    }

    private static final String LOG_TAG = "bu";

    /**
     * Both keys go into one edit, and apply() persists it in the background, so the callback
     * thread is not blocked.
     */
    private static void saveResult(Context context, int attestationResult) {
        context.getSharedPreferences("com.velnenor.anytimetalk.core_safetynet_attestation", Context.MODE_PRIVATE)
                .edit()
                .putLong("latest_attestation_timestamp", System.currentTimeMillis())
                .putInt("latest_attestation_result", attestationResult)
                .apply();
    }

    /**
     * Returns null, without starting a request, when the key is missing or empty. cancel() on the
     * returned handle only stops the token callback, so a later success is still parsed and saved.
     */
    public static Cancelable attest(final Context context, byte[] nonceData, final TokenListener tokenListener) {
        // The callback outlives this call, so it keeps the application context instead of the
        // caller's.
        final Context appContext = context.getApplicationContext();

        String apiKey = getApiKey(appContext);
        if (TextUtils.isEmpty(apiKey)) {
            Logger.error(LOG_TAG, "No API key found in resource.");
            return null;
        }

        Task<SafetyNetApi.AttestationResponse> task = SafetyNet.getClient(appContext).attest(nonceData, apiKey);
        AttestationCallback callback = new AttestationCallback(appContext, tokenListener);
        task.addOnSuccessListener(callback)
                .addOnFailureListener(callback);

        return callback;
    }

    /**
     * -1 means either that nothing has been saved yet or that the last saved payload could not be
     * parsed.
     */
    public static int getLatestResult(final Context context) {
        return context.getSharedPreferences("com.velnenor.anytimetalk.core_safetynet_attestation", Context.MODE_PRIVATE)
                .getInt("latest_attestation_result", -1);
    }

    private static String getApiKey(Context context) {
        try {
            return context.getString(R.string.google_safetynet_key);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static class AttestationCallback
            implements OnFailureListener, OnSuccessListener<SafetyNetApi.AttestationResponse>, Cancelable {
        private final Context mContext;
        private TokenListener tokenListener;

        private AttestationCallback(final Context context, final TokenListener tokenListener) {
            mContext = context;
            this.tokenListener = tokenListener;
        }

        /**
         * Splits the compact JWS on literal dots, since the brackets stop the regex dot from
         * matching any character, and decodes the middle payload part as URL-safe Base64 JSON.
         * "h.p.s" yields three parts. "h.p" and "h.p." both yield two, because split drops the
         * trailing empty part, and return -1. A payload without a boolean ctsProfileMatch also
         * returns -1.
         */
        private int parseCtsProfileMatch(final String jws) {
            final String delimiter = "[.]";
            String[] jwtParts = jws.split(delimiter);
            if (jwtParts.length == 3) {
                try {
                    byte[] jwsPayloadBytes = Base64.decode(jwtParts[1], Base64.URL_SAFE);
                    String jwsPayloadString = new String(jwsPayloadBytes, "UTF-8");
                    JSONObject jsonObject = new JSONObject(jwsPayloadString);
                    return jsonObject.getBoolean("ctsProfileMatch") ? 1 : 0;
                } catch (JSONException | UnsupportedEncodingException e) {
                    Logger.debug(LOG_TAG, "Illegal JWS payload format.");
                }
            } else {
                Logger.debug(LOG_TAG, "Illegal JWS format.");
            }

            return -1;
        }

        @Override
        public void onSuccess(SafetyNetApi.AttestationResponse response) {
            // An empty response neither reaches the listener nor overwrites the saved result.
            if (response == null || response.getJwsResult() == null) {
                return;
            }

            // Pass the attestation result to the listener.
            String jwsResult = response.getJwsResult();
            // The listener is called under the same lock that cancel() takes, so once cancel()
            // returns, no new onTokenReceived call can start.
            synchronized (this) {
                if (tokenListener != null) {
                    tokenListener.onTokenReceived(jwsResult);
                }
            }

            // Parse SafetyNet's API response as a JSON Web Signature(JWS).
            int attestationResult = parseCtsProfileMatch(jwsResult);

            // Store the latest result of SafetyNet's API.
            saveResult(mContext, attestationResult);
            Logger.debug(LOG_TAG, "Store the latest attestation result: ctsProfileMatch=" + attestationResult);
        }

        @Override
        public void onFailure(final Exception e) {
            // Failures save nothing, so getLatestResult keeps reporting the previous attempt's
            // value.
            if (e instanceof ApiException) {
                // An error with the Google Play Services API contains some additional details.
                ApiException apiException = (ApiException) e;
                Logger.debug(LOG_TAG, "An error with the Google Play Services API."
                        + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()) + ": "
                        + apiException.getStatusMessage());
            } else {
                // A different, unknown type of error occurred.
                Logger.debug(LOG_TAG, "Unknown type of error occurred: " + e.getMessage());
            }
        }

        @Override
        public void cancel() {
            synchronized (this) {
                tokenListener = null;
            }
        }
    }
}
