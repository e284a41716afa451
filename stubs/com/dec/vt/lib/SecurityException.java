// Replacement for the engine library's SecurityException, written for this project.
package com.dec.vt.lib;

public class SecurityException extends VTException {
    public SecurityException() {
    }

    public SecurityException(String message) {
        super(message);
    }
}
