package com.peltedor.ui.player.adapters;

/**
 * Told when the subtitle state is switched; true turns it on.
 */
public interface ClickDetectListner {
    void onSubstitleClicked(boolean clicked);
}
