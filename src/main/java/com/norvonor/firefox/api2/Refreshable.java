package com.norvonor.firefox.api2;

/**
 * A list that reloads from the server.
 */
public interface Refreshable {
    void refresh();
}
