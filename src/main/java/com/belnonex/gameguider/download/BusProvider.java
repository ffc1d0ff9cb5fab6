/*
 * Holds one Otto bus for the whole process; ThreadEnforcer.ANY lets events be posted from any
 * thread without a main-thread check.
 */
package com.belnonex.gameguider.download;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/** The process-wide event bus between the game screens and {@link DownloadService}. */
public class BusProvider {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
