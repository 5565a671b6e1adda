/*
 * Mutable result of one clean, read and written directly through public fields; reset zeroes every
 * field.
 */
package com.vellevel.securitytoday.memorybooster.process.model;

public class MemoryStats {

    public long previousAvailMem;
    public long availMem;
    public int killedCount;
    public long freedMem;
    public double usedPercent;

    public void reset() {
        this.previousAvailMem = 0;
        this.availMem = 0;
        this.killedCount = 0;
        this.freedMem = 0;
        this.usedPercent = 0;
    }
}
