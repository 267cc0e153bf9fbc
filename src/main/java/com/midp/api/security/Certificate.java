package com.midp.api.security;

/**
 * The certificate of a secured connection, as SecurityInfo reports it.
 */
public interface Certificate {
}
