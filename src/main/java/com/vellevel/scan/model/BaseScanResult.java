/*
 * Adds a kind label and a file path to hashable scan items.
 */
package com.vellevel.scan.model;

public abstract class BaseScanResult implements Digestible {

    public abstract String getKind();

    public abstract String getPath();
}
