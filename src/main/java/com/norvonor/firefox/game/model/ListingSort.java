package com.norvonor.firefox.game.model;

/** Sale type and sort order sent to the fox lists by name. */
public enum ListingSort {
    SELL_PROPERTY, SELL_MATE, PRICE_DESC, PRICE_ASC, REWARD_DESC, REWARD_ASC, WEIGHT_DESC, WEIGHT_ASC,
    GENERATION_DESC, GENERATION_ASC
}
