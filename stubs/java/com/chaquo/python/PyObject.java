/*
 * Stand-in for Chaquopy's com.chaquo.python.PyObject: either a module (by name) or the result of
 * a call, whose toString() is Python's str() of the result.
 */
package com.chaquo.python;

public class PyObject {
    private final String module;
    private final String text;

    PyObject(String module, String text) {
        this.module = module;
        this.text = text;
    }

    /** Calls module.name(*args) in the Python child; args cross as JSON. None gives null. */
    public PyObject callAttr(String name, Object... args) {
        String result = Python.call(module, name, args);
        return result == null ? null : new PyObject(null, result);
    }

    @Override
    public String toString() {
        return text;
    }
}
