package com.vellevel.securitytoday.base.view;

/**
 * Base view callback interface using presenter
 */
public interface ViewCallback {
}
