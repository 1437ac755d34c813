/*
 * Packs values into a 64 KB byte array and later drains them to a caller. Bit fields go LSB-first
 * into the int bitAccumulator, with bitCount counting the pending bits. Whole bytes and shorts are
 * written directly at writePos, and readBytes copies from readPos. Byte writes do not touch the
 * accumulator. Call flushBits before byte-aligned writes that follow bit fields, or the pending
 * bits land after those bytes.
 */
package com.nokia.sessioncache;

class BitBuffer {
    private byte[] buffer;
    int bitCount;
    int writePos;
    int readPos;
    int bitAccumulator;
//-------------------------------------------------------------------------------


    public final void writeShortLe(int value) {
        // Low byte first: 0x1234 is stored as 0x34, 0x12, while writeShortBe stores 0x12, 0x34.
        buffer[writePos++] = (byte) value;
        buffer[writePos++] = (byte) (value >> 8);

    }

//-------------------------------------------------------------------------------


    public final void writeBytes(byte[] src, int off, int len) {
        System.arraycopy(src, off, buffer, writePos, len);
        writePos += len;
    }

//-------------------------------------------------------------------------------


    public final void flushBits() {
        // Pending bits are padded with zero bits. One to eight bits give one byte and nine to
        // fifteen give two.
        if (bitCount > 0) {
            buffer[writePos++] = (byte) bitAccumulator;

            if (bitCount > 8) {
                buffer[writePos++] = (byte) (bitAccumulator >>> 8);
            }
        }
        bitAccumulator = 0;
        bitCount = 0;
    }

//-------------------------------------------------------------------------------


    public final void writeBits(int value, int num) {
        // The value is not masked, so it must fit in num bits or its high bits spill into later
        // fields. Example: with bitCount 12, writeBits(0x1F, 5) makes 17 bits, emits two bytes,
        // and leaves one bit at position 0.
        bitAccumulator |= (value << bitCount);
        bitCount += num;

        if (bitCount >= 16) {
            buffer[writePos++] = (byte) bitAccumulator;
            buffer[writePos++] = (byte) (bitAccumulator >>> 8);
            bitAccumulator = (bitAccumulator >>> 16);
            bitCount -= 16;
        }
    }

    public final void writeShortBe(int value) {
        buffer[writePos++] = (byte) (value >> 8);
        buffer[writePos++] = (byte) value;
    }

//-------------------------------------------------------------------------------


    public final boolean isEmpty() {
        return (writePos == 0);
    }

//-------------------------------------------------------------------------------


    public final int readBytes(byte[] dest, int off, int len) {
        int count = 0;

        // At most one whole byte can be pending here, since writeBits keeps bitCount below 16; it
        // is moved into the buffer so it can be read.
        if (bitCount >= 8) {
            buffer[writePos++] = (byte) bitAccumulator;
            bitAccumulator = bitAccumulator >>> 8;
            bitCount -= 8;
        }
        // Asking for more than remains drains everything and resets both positions. For example,
        // with 6 bytes left, len 7 returns 6 and resets, while len 6 returns 6 without a reset.
        if (len > writePos - readPos) {
            count = writePos - readPos;
            System.arraycopy(buffer, readPos, dest, off, count);

            readPos = 0;
            writePos = 0;
        } else {
            System.arraycopy(buffer, readPos, dest, off, len);
            readPos += len;
            count = len;
        }

        return count;
    }

    public BitBuffer(int size) {
        buffer = new byte[65536];
    }
}
