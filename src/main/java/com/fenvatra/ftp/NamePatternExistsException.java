/*
 * Checked exception with a no-argument form and a form that passes its message to Exception.
 */
package com.fenvatra.ftp;

public class NamePatternExistsException extends Exception {
    private static final long serialVersionUID = -8771219165355159288L;

    public NamePatternExistsException() {
        super();
    }
    
    public NamePatternExistsException(String message) {
        super(message);
    }
}
