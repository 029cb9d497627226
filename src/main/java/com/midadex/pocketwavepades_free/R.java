package com.midadex.pocketwavepades_free;

public final class R {
    private R() {}
}
