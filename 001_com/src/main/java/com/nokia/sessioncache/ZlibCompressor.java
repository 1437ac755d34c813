package com.nokia.sessioncache;

/**
 * This class provides methods, data members and functionality necessary for
 * zlib compression.
 */
final class ZlibCompressor {

    /**
     * Compression level.
     */
    private int level;
    /**
     * No-wrap flag: when set, no zlib header or checksum is written.
     */
    private boolean noWrap;
    /**
     * Flags store.
     */
    private int flags;
    /**
     * Total bytes written to the output.
     */
    private int totalOut;
    // compression engine impl.
    /**
     * Pending buffer.
     */
    private BitBuffer pending = new BitBuffer(65536);
    /**
     * DeflateEngine reference.
     */
    private DeflateEngine engine = new DeflateEngine(pending);

    /**
     * Constructor that builds a compressor object with the specified compression level and nowrap mode.
     * @param level the compression level, -1 for the default level.
     * @param noWrap not used; the no-wrap flag is always off.
     */
    private ZlibCompressor(int level, boolean noWrap) {
        // The no-wrap flag is always false, so the zlib header and Adler-32 trailer are always
        // written.
        noWrap = false;
        engine.setStrategy(0);
        setLevel(level);
        // Bit 16 marks the header as written, so deflate writes the header on its first call.
        flags = noWrap ? 16 : 0;
        totalOut = 0;
        pending.bitCount = 0;
        pending.bitAccumulator = 0;
        pending.readPos = 0;
        engine.reset();
    }

    /**
     * Constructs a compressor object.
     */
    public ZlibCompressor() {
        this(-1, false);
    }

    /**
     * Sets level.
     * @param lvl  the given level.
     */
    private void setLevel(int lvl) {
        // -1 maps to the default level 6. Any other value outside 0 to 9 is rejected.
        if (lvl == -1) {
            lvl = 6;
        } else if (lvl < 0 || lvl > 9) {
            throw new IllegalArgumentException();
        }
        if (level != lvl) {
            level = lvl;
            engine.setLevel(lvl);
        }
    }

    /**
     * Requests a flush of the pending output.
     */
    final void requestFlush() {
        // Bit 4 asks deflate to flush pending output to a byte boundary.
        flags |= 4;
    }

    /**
     * Requests that the compression be finished.
     */
    public final void finish() {
        // 0xc sets both the flush bit (4) and the finish bit (8).
        flags |= 0xc;
    }

    /**
     * Checks if the compression is finished or not.
     * @return true if the compression has finished, false otherwise.
     * */
    public final boolean isFinished() {
        // 30 means header written (16), flush (4), finish (8) and trailer written (2). The stream
        // is done only once the buffer is also drained.
        return flags == 30 && pending.isEmpty();
    }

    /**
     * Checks if the compressor engine is in needsInput mode or not.
     * @return true if the engine needs input(it is in needsInput mode)false otherwise.
     */
    public final boolean needsInput() {
        return engine.needsInput();
    }

    /**
     * Sets the input data to compress.
     * @param b the input buffer.
     * @param off start position in the buffer.
     * @param len number of bytes to use.
     */
    public final void setInput(byte[] b, int off, int len) {
        // Once finish is requested, further input is refused.
        if ((flags & 8) != 0) {
            throw new IllegalStateException("finish()/end() already called");
        }
        engine.setInput(b, off, len);
    }

    /**
     * Compresses the input data to the output buffer.
     * @param output  the output buffer.
     * @param pos start position in the buffer.
     * @param len length of the buffer.
     * @return  the number of compressed bytes.
     */
    public final int deflate(byte[] output, int pos, int len) {
        int count = len;

        if (flags == 127) {
            throw new IllegalStateException("Deflater closed");
        }
        //write the zlib header
        if (flags < 16) {
            // This maps the level to the two-bit header level field: 6 gives 2, 1 gives 0. Level 0
            // gives -1 and level 9 gives 4, and both are clamped to 3.
            int levelFlags = (level - 1) >> 1;
            if (levelFlags < 0 || levelFlags > 3) {
                levelFlags = 3;
            }
            int header = (0x78 << 8) | (levelFlags << 6);
            // Bit 1 marks a preset dictionary. Its header flag and the dictionary checksum are
            // written only then.
            if ((flags & 1) != 0) {
                header |= 0x20;
            }
            // The check bits make the 16-bit header a multiple of 31. For level 6, 0x7880 is
            // 30848, which leaves remainder 3, so 28 is added to give 0x789C.
            header += 31 - (header % 31);
            pending.writeShortBe(header);
            if ((flags & 1) != 0) {
                int chksum = engine.getChecksum();
                engine.resetChecksum();
                pending.writeShortBe(chksum >> 16);
                pending.writeShortBe(chksum & 0xffff);
            }
            // This marks the header as written while keeping any flush or finish request.
            flags = (16 | (flags & 0xc));
        }
        for (;;) {
            int read = pending.readBytes(output, pos, len);
            pos += read;
            totalOut += read;
            // Return when the output buffer is full or the trailer has been written and drained.
            if ((len -= read) == 0 || flags == 30) {
                return count - len;
            }
            if (!engine.deflateStep((flags & 4) != 0, (flags & 8) != 0)) {
                // With no flush or finish requested, the engine simply needs more input.
                if (flags == 16) {
                    return count - len;
                }
                if (flags == 20) {
                    if (level != 0) {
                        /*
                         * We have to supply some lookahead. 8 bit lookahead
                         * is needed by the zlib inflater, and we must fill
                         * the next byte, so that all bits are flushed.
                         */
                        int neededbits = 8 + ((-pending.bitCount) & 7);
                        while (neededbits > 0) {
                            /*
                             * write an empty literal
                             */
                            pending.writeBits(2, 10);
                            neededbits -= 10;
                        }
                    }
                    // The flush is complete, so only the header-written bit remains.
                    flags = 16;
                } else if (flags == 28) {
                    // When finishing, the bits are aligned to a byte, then the Adler-32 checksum
                    // is written big-endian as the trailer.
                    pending.flushBits();
                    if (!noWrap) {
                        int adler = engine.getChecksum();
                        pending.writeShortBe(adler >> 16);
                        pending.writeShortBe(adler & 0xffff);
                    }
                    flags = 30;
                }
            }
        }
    }
}
