package com.nokia.sessioncache;

/**
 * An interface which holds various constants and tables for
 * the zlib compression engine.
 */
interface CompressionTables {

    /**
     * The maximum length of a stored block.
     */
    int MAX_STORED_BLOCK = Math.min(65535, 65531);
    /**
     * Per-level tuning tables for the match search.
     */
    int[] GOOD_LENGTH = {0, 4, 4, 4, 4, 8, 8, 8, 32, 32};
    /**
     * Like GOOD_LENGTH, these arrays are indexed by compression level 0 to 9 and must each keep
     * ten entries.
     */
    int[] MAX_LAZY = {0, 4, 5, 6, 4, 16, 16, 32, 128, 258};
    int[] NICE_LENGTH = {0, 8, 16, 32, 16, 32, 128, 128, 258, 258};
    int[] MAX_CHAIN = {0, 4, 8, 32, 16, 32, 128, 256, 1024, 4096};

    /**
     * Per-level selector of the deflate function.
     */
    int[] CONFIG_FUNCTION = {0, 1, 1, 1, 1, 2, 2, 2, 2, 2};
}
