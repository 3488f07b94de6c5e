package com.dorratra.beaconsdk;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Reads the proximity UUID of a beacon advertisement.
 */
class UuidParser {

    /**
     * The 16 bytes at start+4..start+19, after the 0x02 0x15 prefix at start+2, in the
     * 8-4-4-4-12 hex form: bytes E2 C5 6D B5 DF FB ... give "e2c56db5-dffb-...".
     */
    static String parseUuid(byte[] scanRecord, int start) {
        ByteBuffer bytes = ByteBuffer.wrap(scanRecord, start + 4, 16);
        return new UUID(bytes.getLong(), bytes.getLong()).toString();
    }
}
