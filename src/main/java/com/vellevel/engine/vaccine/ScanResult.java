/*
 * Marker type for stored scan hits; extending Serializable lets them be serialized.
 */
package com.vellevel.engine.vaccine;

import java.io.Serializable;

public interface ScanResult extends Serializable {
}
