// Replacement for the engine library's BadValueException, written for this project.
package com.dec.vt.lib;

public class BadValueException extends VTException {
    public BadValueException() {
    }

    public BadValueException(String message) {
        super(message);
    }
}
