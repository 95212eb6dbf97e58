/*
 * Stand-in for the size-unit helper enum (com.filesize.util.unit.SizeUnit; not served here):
 * each unit gives the number of bytes it stands for.
 */
package com.filesize.util.unit;

public enum SizeUnit {
    KB(1024L),
    MB(1024L * 1024L),
    GB(1024L * 1024L * 1024L);

    private final long bytes;

    SizeUnit(long bytes) {
        this.bytes = bytes;
    }

    public long bytes() {
        return bytes;
    }
}
