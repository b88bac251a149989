// Stand-in for the Bluetrum device manager SDK (no registry serves it): turns the payload of a device
// frame into a value; subclasses are registered by class and built with the payload.
package com.bluetrum.devicemanager.cmd;

import java.util.concurrent.Callable;

public abstract class PayloadHandler<T> implements Callable<T> {
    protected final byte[] payload;

    protected PayloadHandler(byte[] payload) {
        this.payload = payload;
    }
}
