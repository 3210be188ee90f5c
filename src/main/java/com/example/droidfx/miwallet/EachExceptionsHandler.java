/*
 * Callback contract with one handler method per I/O failure kind, so implementers can treat URL,
 * protocol and encoding errors separately.
 */
package com.example.droidfx.miwallet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

public interface EachExceptionsHandler {
    void handleMalformedURLException(MalformedURLException exception);
    void handleProtocolException(ProtocolException exception);
    void handleUnsupportedEncodingException(UnsupportedEncodingException exception);
    /**
     * The three exception types above are also subclasses of IOException.
     */
    void handleIOException(IOException exception);
}
