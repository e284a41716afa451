// Replacement for the engine library's VTException, written for this project.
package com.dec.vt.lib;

public class VTException extends Exception {
    public VTException() {
    }

    public VTException(String message) {
        super(message);
    }
}
