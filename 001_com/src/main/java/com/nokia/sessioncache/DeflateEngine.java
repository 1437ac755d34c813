package com.nokia.sessioncache;

import java.util.zip.Deflater;

/**
 * The deflate step of ZlibCompressor. java.util.zip's Deflater makes the raw deflate data, which
 * goes bit by bit into the compressor's pending buffer; the Adler-32 sum of the input (NacUtils)
 * is kept for the zlib trailer.
 */
final class DeflateEngine {
    private BitBuffer pending;
    private Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    private NacUtils adler = new NacUtils();
    private byte[] out = new byte[512];

//-------------------------------------------------------------------------------


    DeflateEngine(BitBuffer pending) {
        this.pending = pending;
    }

    final void setStrategy(int strategy) {
        deflater.setStrategy(strategy);
    }

    final void setLevel(int level) {
        deflater.setLevel(level);
    }

    final void reset() {
        deflater.reset();
        adler.reset();
    }

    final boolean needsInput() {
        return deflater.needsInput();
    }

    final void setInput(byte[] b, int off, int len) {
        deflater.setInput(b, off, len);
        adler.update(b, off, len);
    }

    final int getChecksum() {
        return (int) adler.getValue();
    }

    final void resetChecksum() {
        adler.reset();
    }

    /**
     * Deflates what input there is, flushing or finishing when asked; false when no output came.
     */
    final boolean deflateStep(boolean flush, boolean finish) {
        if (finish) {
            deflater.finish();
        }
        int count;
        do {
            count = deflater.deflate(out, 0, out.length, flush && !finish ? Deflater.SYNC_FLUSH : Deflater.NO_FLUSH);
            // A call can give nothing while the deflater takes a new level; it is done only when
            // finished, or when it wants input and no finish is asked.
        } while (count == 0 && !deflater.finished() && !(deflater.needsInput() && !finish));
        if (count > 0 && (pending.bitCount & 7) != 0) {
            // The empty block written after a flush leaves the bits off the byte boundary that
            // the deflater's stored blocks count on; an empty stored block brings them back.
            pending.writeBits(0, 3);
            pending.flushBits();
            pending.writeShortLe(0);
            pending.writeShortLe(0xffff);
        }
        for (int i = 0; i < count; i++) {
            pending.writeBits(out[i] & 0xff, 8);
        }
        return count > 0;
    }

}
