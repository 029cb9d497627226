/*
 * MediaPlayer completion listener that passes each completion, with the player, to native code
 * along with the value given at construction.
 */
package com.midadex.library;

import android.media.MediaPlayer;

public class LJMediaPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
    private long pMediaPlayerNotify;
    
    public LJMediaPlayerOnCompletionListener(long _pMediaPlayerNotify) {
        pMediaPlayerNotify = _pMediaPlayerNotify;
    }
    public void onCompletion(MediaPlayer mp) {
        // The stored value goes with each call, so one listener instance serves one native
        // receiver.
        nativeOnCompletion(pMediaPlayerNotify, mp);
    }
    public native void nativeOnCompletion(long pMediaPlayerNotify, MediaPlayer pMediaPlayer);
}
