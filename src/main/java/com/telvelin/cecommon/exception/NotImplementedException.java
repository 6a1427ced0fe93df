/*
 * Unchecked exception carrying only a message, so throwing it needs no throws clause.
 */
package com.telvelin.cecommon.exception;

public class NotImplementedException extends RuntimeException {
    public NotImplementedException(String msg) {
        super(msg);
    }
}
