package com.welvitro.ready.smartest.resource;

/**
 * Responsible for reading/saving CRC checksum for server.dat file
 */
interface ChecksumProvider {
    /**
     * Returned when no checksum has ever been saved.
     */
    long DEFAULT_CHECKSUM = -1;

    void saveChecksum(long checksum);

    long getChecksum();
}
