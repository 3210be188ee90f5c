/*
 * Single-method callback that hands any Exception to its implementer.
 */
package com.example.droidfx.miwallet;

public interface ExceptionHandler {
void handleException(Exception e);
    }
