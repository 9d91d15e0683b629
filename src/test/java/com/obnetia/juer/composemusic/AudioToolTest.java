/*
 * Tests AudioTool's mixing and decoding on generated 16-bit mono PCM. pcm() writes a tone after
 * optional silence, and read() and peak() measure what comes back. Results come back through the
 * two callback interfaces, which append to one events string, and are checked after the main
 * looper is idled; the string shows the order of outcomes.
 */
package com.obnetia.juer.composemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/** The decode and mix rules the sing-along take rests on, on known PCM. */
@RunWith(RobolectricTestRunner.class)
public class AudioToolTest {
    /**
     * Samples per second; at two bytes per sample one second is 88200 bytes, the offset used
     * below.
     */
    private static final int RATE = 44100;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Records callbacks in order; progress is recorded only at 100, so the text does not depend on
     * how many steps are reported.
     */
    private final StringBuilder events = new StringBuilder();

    private final AudioTool.DecodeOperateInterface decode = new AudioTool.DecodeOperateInterface() {
        public void updateDecodeProgress(int p) {
            if (p == 100) events.append("d100 ");
        }

        public void decodeSuccess() {
            events.append("decoded ");
        }

        public void decodeFail() {
            events.append("decodeFail ");
        }
    };

    private final AudioTool.ComposeAudioInterface compose = new AudioTool.ComposeAudioInterface() {
        public void updateComposeProgress(int p) {
            if (p == 100) events.append("c100 ");
        }

        public void composeSuccess() {
            events.append("composed ");
        }

        public void composeFail() {
            events.append("composeFail ");
        }
    };

    /** Writes 16-bit mono PCM: silence for silentSeconds, then a 440 Hz sine of the amplitude. */
    private String pcm(String name, double silentSeconds, double seconds, int amplitude) throws IOException {
        File f = dir.newFile(name);
        // Sample counts; the byte array below is twice their sum.
        int silent = (int) (silentSeconds * RATE);
        int n = (int) (seconds * RATE);
        byte[] b = new byte[(silent + n) * 2];
        for (int i = 0; i < n; i++) {
            int v = (int) (amplitude * Math.sin(2 * Math.PI * 440 * i / RATE));
            // Stored little-endian: the low byte first, then the high byte.
            b[2 * (silent + i)] = (byte) v;
            b[2 * (silent + i) + 1] = (byte) (v >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return f.getPath();
    }

    private short[] read(String path) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            byte[] b = new byte[(int) f.length()];
            f.readFully(b);
            short[] s = new short[b.length / 2];
            // The low byte is masked to unsigned, and the shifted high byte keeps the sign.
            for (int i = 0; i < s.length; i++) s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
            return s;
        }
    }

    private static int peak(short[] s, double from, double to) {
        int p = 0;
        // The largest absolute sample between from and to seconds.
        for (int i = (int) (from * RATE); i < to * RATE; i++) p = Math.max(p, Math.abs(s[i]));
        return p;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mixesVoiceAndMusicAtTheCallersWeightsWithTheMusicAdvancedByTheOffset() throws Exception {
        String voice = pcm("voice.pcm", 0, 2, 5000);
        // music: 1 s silence, then the same tone; the -88200 byte offset (1 s) skips the silence
        String music = pcm("music.pcm", 1, 3, 10000);
        String mp3 = dir.getRoot() + "/mix.mp3";
        // Voice weighted 1.8 and music 0.2; the false flag leaves both source files in place, as
        // checked at the end.
        AudioTool.BeginComposeAudio(voice, music, mp3, false, 1.8f, 0.2f, -88200, compose);
        idle();
        assertEquals("c100 composed ", events.toString());
        // Decodes seconds 0 to 10 of the mix back to PCM.
        AudioTool.DecodeMusicFile(mp3, dir.getRoot() + "/back.pcm", 0, 10, decode);
        idle();
        assertEquals("c100 composed d100 decoded ", events.toString());
        short[] back = read(dir.getRoot() + "/back.pcm");
        // 1.8 * 5000 + 0.2 * 10000 = 11000 over the whole take; voice length, plus the codec's delay
        assertEquals(11000, peak(back, 0.1, 0.9), 600);
        assertEquals(11000, peak(back, 1.1, 1.9), 600);
        // The take runs 2 s, the voice's length rather than the music's 4 s, with under 0.1 s of
        // codec delay allowed.
        assertTrue(back.length + " samples", back.length >= 2 * RATE && back.length < 2.1 * RATE);
        assertTrue(new File(voice).exists() && new File(music).exists());
    }

    @Test
    public void clipsLoudMixesAndDecodesOnlyTheAskedSeconds() throws Exception {
        String loud = pcm("loud.pcm", 0, 3, 30000);
        String mp3 = dir.getRoot() + "/loud.mp3";
        // 1.8 × 30000 + 0.2 × 30000 = 60000, beyond the 16-bit range; the true flag removes the
        // source once the mix is made.
        AudioTool.BeginComposeAudio(loud, loud, mp3, true, 1.8f, 0.2f, 0, compose);
        idle();
        assertTrue(!new File(loud).exists());
        AudioTool.DecodeMusicFile(mp3, dir.getRoot() + "/part.pcm", 1, 2, decode);
        idle();
        short[] part = read(dir.getRoot() + "/part.pcm");
        // Asking for seconds 1 to 2 gives exactly one second of samples.
        assertEquals(RATE, part.length);
        // The loud mix must still peak above 30000.
        assertTrue(peak(part, 0, 1) > 30000);
    }

    @Test
    public void failuresAreReported() throws Exception {
        File notMp3 = dir.newFile("text.mp3");
        try (FileOutputStream out = new FileOutputStream(notMp3)) {
            out.write("not an mp3".getBytes());
        }
        AudioTool.DecodeMusicFile(notMp3.getPath(), dir.getRoot() + "/x.pcm", 0, 5, decode);
        // Both calls run before one idle; the missing voice file makes the mix fail, and the
        // decode failure is expected to be reported first.
        AudioTool.BeginComposeAudio(dir.getRoot() + "/missing.pcm", notMp3.getPath(), dir.getRoot() + "/x.mp3",
                false, 1.8f, 0.2f, -88200, compose);
        idle();
        assertTrue(events.toString(), events.toString().endsWith("decodeFail composeFail "));
    }
}
