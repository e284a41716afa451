// Replacement for the engine library's NotSuppException, written for this project.
package com.dec.vt.lib;

public class NotSuppException extends VTException {
    public NotSuppException() {
    }

    public NotSuppException(String message) {
        super(message);
    }
}
