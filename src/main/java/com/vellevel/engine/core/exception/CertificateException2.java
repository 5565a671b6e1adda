package com.vellevel.engine.core.exception;

/**
 * Thrown when no licence certificate is held, or when the licence server rejects the request.
 */
public class CertificateException2 extends RuntimeException {

    public CertificateException2() {
        super();
    }

    public CertificateException2(String message) {
        super(message);
    }
}
