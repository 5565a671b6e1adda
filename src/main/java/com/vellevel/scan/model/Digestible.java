/*
 * Anything that ScanTask can look up by the string hash from getHash.
 */
package com.vellevel.scan.model;

public interface Digestible {

    public String getHash();
}
