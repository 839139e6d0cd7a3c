/*
 * Declares two constants, STREAM and DOWNLOAD_AND_PLAY, with no behaviour of their own.
 */
package com.torvavel.templeprayers;

enum StreamMode {
    STREAM,
    DOWNLOAD_AND_PLAY;
}
