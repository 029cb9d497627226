package com.midadex.pocketwavepadcn_free;

public final class R {
    private R() {}
}
