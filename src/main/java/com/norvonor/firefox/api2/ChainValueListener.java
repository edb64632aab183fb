/*
 * Declares a listener with the same single Creature method as ChainValueCallback.
 */
package com.norvonor.firefox.api2;

import com.norvonor.firefox.game.model.Creature;

public interface ChainValueListener {

    void onValue(Creature creature);
}
