/*
 * Declares an empty type with no fields or methods.
 */
package com.vellevel.securitytoday.memorybooster.model;

public class MemoryModel {
}
