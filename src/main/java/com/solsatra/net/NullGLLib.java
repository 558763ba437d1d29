/*
 * A GLLib built with null arguments whose update does nothing.
 */
package com.solsatra.net;

import com.solsatra.gllib.GLLib;

final class NullGLLib extends GLLib {
    NullGLLib(Object ad, Object cField) {
        super(null, null);
    }

    /**
     * Do nothing here
     */
    @Override
    public final void update() {
    }
}
