/*
 * Reads bit fields of 1 to 32 bits from a byte array, most significant bit first, with a cursor
 * made of a byte index and a bit offset inside that byte.
 */
package unnamed;

public final class BitReader {
    /**
     * Bits already taken from data[bytePos], 0 to 7; reset to 0 when a byte is used up.
     */
    public int bitPos;
    public int bytePos;
    public final byte[] data;

    public BitReader(byte[] data) {
        this.data = data;
    }

    /**
     * Example: 3 bytes, bytePos 1, bitPos 3 gives (3 - 1) * 8 - 3 = 13.
     */
    public final int bitsAvailable() {
        return (this.data.length - this.bytePos) * 8 - this.bitPos;
    }

    public final int readBits(int bitCount) {
        // Bad requests go to failArgument, which throws; the cursor does not move.
        if (bitCount < 1 || bitCount > 32 || bitCount > bitsAvailable()) {
            Checks.failArgument(String.valueOf(bitCount));
            return 0;
        }
        int remaining = bitCount;
        int result = 0;
        // Finish the partly consumed current byte first
        if (this.bitPos > 0) {
            int bitsLeftInByte = 8 - this.bitPos;
            int min = Math.min(remaining, bitsLeftInByte);
            int shift = bitsLeftInByte - min;
            // With byte 0xB4 and bitPos 3, reading 5 masks 0x1F & 0xB4 = 0x14 = 20 and finishes
            // the byte.
            result = (((255 >> (8 - min)) << shift) & this.data[this.bytePos]) >> shift;
            remaining -= min;
            int newBitPos = this.bitPos + min;
            this.bitPos = newBitPos;
            if (newBitPos == 8) {
                this.bitPos = 0;
                this.bytePos++;
            }
        }
        if (remaining > 0) {
            while (remaining >= 8) {
                // & 255 strips the sign extension of the signed byte.
                result = (result << 8) | (this.data[this.bytePos] & 255);
                this.bytePos++;
                remaining -= 8;
            }
            if (remaining > 0) {
                int lowShift = 8 - remaining;
                // From a fresh 0xB4, readBits(3) takes the top bits 0b101 = 5 and leaves bitPos at
                // 3.
                result = (result << remaining) | ((((255 >> lowShift) << lowShift) & this.data[this.bytePos]) >> lowShift);
                this.bitPos += remaining;
            }
        }
        // A 32-bit read whose first bit is 1 comes back negative.
        return result;
    }
}
