/*
 * StartRecordVoice first stops any earlier recording, then opens and starts the microphone on the
 * caller's thread and hands it to a worker thread. The worker opens the file, posts
 * recordVoiceBegin, and loops: it reads blocks of shorts, writes them as little-endian bytes, and
 * posts a volume/duration report at intervals. When the loop ends it closes the file, releases the
 * recorder and posts recordVoiceFinish or recordVoiceFail. StopRecordVoice clears the shared
 * volatile flag and joins the worker. All callbacks go through one main-looper handler.
 */
package com.obnetia.juer.composemusic;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Records the microphone as raw little-endian PCM (44100 Hz, mono, 16 bit) into a file on a
 * background thread. One recording at a time; every callback arrives on the main thread.
 */
public class VoiceFunction {

    public static final int SAMPLE_RATE = 44100;
    private static final PCMFormat pcmFormat = PCMFormat.PCM_16BIT;
    /**
     * About five state reports a second.
     */
    private static final int STATE_INTERVAL = SAMPLE_RATE / 5;

    /**
     * Every callback is posted through this handler, so listeners only run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by the stopping thread and read by the worker's loop; volatile makes the worker see
     * the change.
     */
    private static volatile boolean recording;
    private static Thread recordThread;

    public static void StartRecordVoice(final String recordFilePath, final VoiceRecorderOperateInterface operateInterface) {
        // Joins any running worker first, so its file is closed and its finish callback is queued
        // before the new recording starts.
        StopRecordVoice();
        // If this returns a negative error code, the Math.max with 4096 below still yields a
        // 4096-byte block.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, pcmFormat.getAudioFormat());
        final AudioRecord audioRecord;
        try {
            // The internal buffer holds two read blocks; for example, a minimum of 3584 gives
            // max(3584, 4096) * 2 = 8192 bytes.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    pcmFormat.getAudioFormat(), Math.max(bufferSize, 4096) * 2);
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            post(operateInterface, false);
            return;
        }
        // Set before the thread starts, so its loop does not exit at once.
        recording = true;
        recordThread = new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                // With the 4096-byte floor this is 2048 samples per read.
                short[] buffer = new short[Math.max(bufferSize, 4096) / pcmFormat.getBytesPerFrame()];
                byte[] bytes = new byte[buffer.length * pcmFormat.getBytesPerFrame()];
                long samples = 0;
                long lastState = 0;
                try {
                    // A file that cannot be opened falls to the outer catch and reports failure.
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(recordFilePath));
                    try {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                operateInterface.recordVoiceBegin();
                            }
                        });
                        while (recording) {
                            // Blocks until samples arrive; returns the number of shorts read or a
                            // negative error code.
                            int read = audioRecord.read(buffer, 0, buffer.length);
                            if (read < 0) {
                                ok = false;
                                break;
                            }
                            int peak = 0;
                            for (int i = 0; i < read; i++) {
                                // Low byte first: sample 0x1234 becomes 0x34, 0x12, and -2 becomes
                                // 0xFE, 0xFF.
                                bytes[2 * i] = (byte) buffer[i];
                                bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                                // The short is widened to int first, so -32768 gives 32768 and the
                                // peak stays in 0..32768.
                                peak = Math.max(peak, Math.abs(buffer[i]));
                            }
                            out.write(bytes, 0, read * 2);
                            samples += read;
                            // With 2048-sample reads the first report comes after five reads:
                            // 10240 ≥ 8820, giving a duration of 10240 * 1000 / 44100 = 232 ms.
                            if (samples - lastState >= STATE_INTERVAL) {
                                lastState = samples;
                                // A peak of 16384 gives 50; the full 32768 gives 100.
                                final int volume = peak * 100 / 32768;
                                final long duration = samples * 1000 / SAMPLE_RATE;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        operateInterface.recordVoiceStateChanged(volume, duration);
                                    }
                                });
                            }
                        }
                    } finally {
                        // Closing flushes the buffered stream, so the file is complete even when a
                        // write throws.
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                }
                // The recorder is released only after the file is closed, so StopRecordVoice's
                // join returns with both done.
                audioRecord.stop();
                audioRecord.release();
                recording = false;
                post(operateInterface, ok);
            }
        };
        recordThread.start();
    }

    /**
     * Stops the running recording and waits until its file is closed; recordVoiceFinish follows on
     * the main thread. Does nothing when nothing records.
     */
    public static void StopRecordVoice() {
        // Reading and clearing the field first makes a second call a no-op.
        Thread thread = recordThread;
        recordThread = null;
        if (thread != null) {
            recording = false;
            try {
                // Blocks the caller until the current read returns and the file closes; an
                // interrupt ends the wait early.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A true value posts recordVoiceFinish and a false value posts recordVoiceFail.
     */
    private static void post(final VoiceRecorderOperateInterface operateInterface, final boolean finish) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (finish) {
                    operateInterface.recordVoiceFinish();
                } else {
                    operateInterface.recordVoiceFail();
                }
            }
        });
    }
}
