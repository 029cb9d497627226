package com.midadex.library;

/**
 * Thrown from a message handler to end a nested Looper.loop().
 */
class LJModalLoopInterruptException extends RuntimeException {
}
