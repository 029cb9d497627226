package com.midadex.pocketwavepadjp_free;

public final class R {
    private R() {}
}
