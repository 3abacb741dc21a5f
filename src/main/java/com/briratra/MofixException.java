/*
 * Checked exception that carries only a message; updateOnResume declares it.
 */
package com.briratra;

public class MofixException extends Exception {

    public MofixException(String message) {
        super(message);
    }
}
