package com.midadex.pocketwavepadit_free;

public final class R {
    private R() {}
}
