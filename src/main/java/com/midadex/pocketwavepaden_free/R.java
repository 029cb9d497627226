package com.midadex.pocketwavepaden_free;

public final class R {
    private R() {}
}
