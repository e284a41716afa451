// Replacement for the engine library's ProcessException, written for this project.
package com.dec.vt.lib;

public class ProcessException extends VTException {
    public ProcessException() {
    }

    public ProcessException(String message) {
        super(message);
    }
}
