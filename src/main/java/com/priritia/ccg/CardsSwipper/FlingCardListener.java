package com.priritia.ccg.CardsSwipper;

/**
 * Only a name: CardSwipListener, the app's vertical copy of the served
 * com.lorentzos.flingswipe.FlingCardListener, logs under this class's simple name.
 */
final class FlingCardListener {

    private FlingCardListener() {
    }
}
