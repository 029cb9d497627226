package com.midadex.pocketwavepadfr_free;

public final class R {
    private R() {}
}
