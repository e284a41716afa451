// Replacement for the engine library's FileNotFoundException, written for this project.
package com.dec.vt.lib;

public class FileNotFoundException extends VTException {
    public FileNotFoundException() {
    }

    public FileNotFoundException(String message) {
        super(message);
    }
}
