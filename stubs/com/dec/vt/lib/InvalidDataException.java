// Replacement for the engine library's InvalidDataException, written for this project.
package com.dec.vt.lib;

public class InvalidDataException extends VTException {
    public InvalidDataException() {
    }

    public InvalidDataException(String message) {
        super(message);
    }
}
