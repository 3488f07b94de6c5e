/*
 * Stand-in for Google's messaging instance id (play-services-gcm, which no registry serves), with only the members the
 * push SDK's GCMRegistrationService calls. It answers as a device without Google's messaging: every token request
 * fails with "SERVICE_NOT_AVAILABLE", so the SDK takes its own error path.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
