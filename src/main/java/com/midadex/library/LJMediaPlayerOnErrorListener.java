/*
 * MediaPlayer error listener that passes each error's what and extra codes, with the player, to
 * native code along with the value given at construction.
 */
package com.midadex.library;

import android.media.MediaPlayer;

public class LJMediaPlayerOnErrorListener implements MediaPlayer.OnErrorListener {
    private long pMediaPlayerNotify;
    
    public LJMediaPlayerOnErrorListener(long _pMediaPlayerNotify) {
        pMediaPlayerNotify = _pMediaPlayerNotify;
    }
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The native result is returned to MediaPlayer, where false means the error was not
        // handled and completion is reported afterwards.
        return nativeOnError(pMediaPlayerNotify, mp, what, extra);
    }
    public native boolean nativeOnError(long pMediaPlayerNotify, MediaPlayer mp, int what, int extra);
}
