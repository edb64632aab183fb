package com.norvonor.firefox.game.model;

/** Status of an exchange order; the names are the server's status strings. */
public enum OrderStatus {
    TRADING, TRADED, CANCELED
}
