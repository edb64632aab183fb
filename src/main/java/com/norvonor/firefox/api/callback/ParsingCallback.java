package com.norvonor.firefox.api.callback;

/** A callback that overrides parse or parseNetworkResponse and takes the result as an Object. */
public abstract class ParsingCallback extends ResponseCallback {
}
