package com.connection;

/**
 * Connection that hands out both input and output streams.
 */
public interface GenericConnection extends InputConnection, OutputConnection {
}
