// Replacement for the engine library's IOException, written for this project.
package com.dec.vt.lib;

public class IOException extends VTException {
    public IOException() {
    }

    public IOException(String message) {
        super(message);
    }
}
