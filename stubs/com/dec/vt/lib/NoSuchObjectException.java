// Replacement for the engine library's NoSuchObjectException, written for this project.
package com.dec.vt.lib;

public class NoSuchObjectException extends VTException {
    public NoSuchObjectException() {
    }

    public NoSuchObjectException(String message) {
        super(message);
    }
}
