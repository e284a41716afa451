// Replacement for the engine library's BrokenConnectException, written for this project.
package com.dec.vt.lib;

public class BrokenConnectException extends VTException {
    public BrokenConnectException() {
    }

    public BrokenConnectException(String message) {
        super(message);
    }
}
