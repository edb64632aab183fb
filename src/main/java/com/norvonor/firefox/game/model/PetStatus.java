package com.norvonor.firefox.game.model;

/** A fox's status; the names are the server's status strings. */
public enum PetStatus {
    NORAML, SELLING, MATING, TRADING, LACTATING, DELETED
}
