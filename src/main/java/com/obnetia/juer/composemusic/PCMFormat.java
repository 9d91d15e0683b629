/*
 * Pairs each recording sample format with its byte width, so buffer sizes and the AudioRecord
 * encoding come from one constant.
 */
package com.obnetia.juer.composemusic;

import android.media.AudioFormat;

/**
 * Sample formats of the recorded voice.
 */
public enum PCMFormat {
    PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

    /**
     * Bytes in one mono sample; VoiceFunction divides and multiplies its buffer sizes by it.
     */
    private final int bytesPerFrame;
    private final int audioFormat;

    PCMFormat(int bytesPerFrame, int audioFormat) {
        this.bytesPerFrame = bytesPerFrame;
        this.audioFormat = audioFormat;
    }

    public int getBytesPerFrame() {
        return bytesPerFrame;
    }

    public int getAudioFormat() {
        return audioFormat;
    }
}
