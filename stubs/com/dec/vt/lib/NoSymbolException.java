// Replacement for the engine library's NoSymbolException, written for this project.
package com.dec.vt.lib;

public class NoSymbolException extends VTException {
    public NoSymbolException() {
    }

    public NoSymbolException(String message) {
        super(message);
    }
}
