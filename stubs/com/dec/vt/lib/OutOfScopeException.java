// Replacement for the engine library's OutOfScopeException, written for this project.
package com.dec.vt.lib;

public class OutOfScopeException extends VTException {
    public OutOfScopeException() {
    }

    public OutOfScopeException(String message) {
        super(message);
    }
}
