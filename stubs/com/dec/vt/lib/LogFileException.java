// Replacement for the engine library's LogFileException, written for this project.
package com.dec.vt.lib;

public class LogFileException extends VTException {
    public LogFileException() {
    }

    public LogFileException(String message) {
        super(message);
    }
}
