/*
 * POST is the only constant; call passes its name to setRequestMethod.
 */
package com.vellevel.sdk.network;

public enum HttpMethod {
    POST
}
