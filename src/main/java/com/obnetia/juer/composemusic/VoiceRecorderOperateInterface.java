package com.obnetia.juer.composemusic;

/**
 * Callbacks of VoiceFunction's voice recording, all on the main thread.
 */
public interface VoiceRecorderOperateInterface {
    void recordVoiceBegin();

    /**
     * @param volume         peak of the last block, 0..100
     * @param recordDuration recorded length in ms
     */
    void recordVoiceStateChanged(int volume, long recordDuration);

    void prepareGiveUpRecordVoice();

    void recoverRecordVoice();

    void giveUpRecordVoice();

    void recordVoiceFail();

    void recordVoiceFinish();
}
