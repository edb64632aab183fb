package com.norvonor.firefox.api.http;

/**
 * First parameter of the failure hooks of {@link com.norvonor.firefox.api.callback.ResponseCallback}.
 * No hook reads it; the client passes null. The failure itself is the Exception beside it.
 */
public class HttpResponse {
}
