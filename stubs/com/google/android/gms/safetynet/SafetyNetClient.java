package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * Stands in for Google Play services' {@code SafetyNetClient}. Attestation is Google's check
 * that the device can be trusted; it stays in force and this build has no attestation service,
 * so every attestation fails with {@link CommonStatusCodes#API_NOT_CONNECTED}.
 */
public class SafetyNetClient {

    SafetyNetClient() {
    }

    /**
     * Asks for an attestation of this device.
     *
     * @param nonce the nonce to sign
     * @param apiKey the app's API key
     * @return a task that fails
     */
    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        Task<SafetyNetApi.AttestationResponse> task = new Task<>();
        task.setException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
        return task;
    }
}
