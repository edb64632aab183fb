/*
 * Declares a callback that receives a single Creature through onValue.
 */
package com.norvonor.firefox.api2;

import com.norvonor.firefox.game.model.Creature;

public interface ChainValueCallback {

    void onValue(Creature creature);
}
