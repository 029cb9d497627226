package com.midadex.pocketwavepadko_free;

public final class R {
    private R() {}
}
