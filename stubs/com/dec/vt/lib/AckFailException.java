// Replacement for the engine library's AckFailException, written for this project.
package com.dec.vt.lib;

public class AckFailException extends VTException {
    public AckFailException() {
    }

    public AckFailException(String message) {
        super(message);
    }
}
