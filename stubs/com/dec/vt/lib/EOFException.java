// Replacement for the engine library's EOFException, written for this project.
package com.dec.vt.lib;

public class EOFException extends VTException {
    public EOFException() {
    }

    public EOFException(String message) {
        super(message);
    }
}
