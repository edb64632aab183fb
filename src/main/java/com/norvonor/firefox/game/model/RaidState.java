package com.norvonor.firefox.game.model;

/** Phase of a hide round; the names are the server's status strings. */
public enum RaidState {
    ROBBING, BEGAN, HIDING, FINISHED
}
