/*
 * Stand-in for Chaquopy's com.chaquo.python.PyException: a Python exception raised in the child,
 * with the message "ExcType: text".
 */
package com.chaquo.python;

public class PyException extends RuntimeException {
    public PyException(String message) {
        super(message);
    }
}
