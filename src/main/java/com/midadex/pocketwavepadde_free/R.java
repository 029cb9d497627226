package com.midadex.pocketwavepadde_free;

public final class R {
    private R() {}
}
