/*
 * Two blocking routines share one main-thread handler. DecodeMusicFile feeds the MP3 to the
 * decoder in 4096-byte chunks, downmixes and resamples each frame and writes a window of 16-bit
 * samples. BeginComposeAudio reads two PCM files in 8192-sample blocks, offsets, weights and clips
 * them, and encodes each block. Each routine posts rising whole percentages, then one success or
 * failure callback when it ends, also after an exception. readFully, sample and newLame help with
 * reading blocks, turning byte pairs into samples and building an encoder.
 */
package com.obnetia.juer.composemusic;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * Decodes an MP3 to raw PCM in the voice's format (VoiceFunction: 44100 Hz, mono, 16 bit little
 * endian) and mixes two such PCM files into an MP3, with the pure-Java LAME port jump3r. Both
 * work on the calling thread; progress and result are posted to the main thread.
 */
public class AudioTool {

    private static final int SAMPLE_RATE = VoiceFunction.SAMPLE_RATE;
    /**
     * Block size for mixing: 8192 samples, or 16384 bytes of 16-bit PCM per read.
     */
    private static final int BUFFER_SAMPLES = 8192;
    /**
     * Bound to the main looper, so callbacks run on the main thread whatever thread calls these
     * methods.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public interface DecodeOperateInterface {
        void updateDecodeProgress(int decodeProgress);

        void decodeSuccess();

        void decodeFail();
    }

    public interface ComposeAudioInterface {
        void updateComposeProgress(int composeProgress);

        void composeSuccess();

        void composeFail();
    }

    /**
     * Decodes musicFileUrl from startSecond to endSecond (or its end, if shorter) into
     * decodeFileUrl. Stereo is averaged to mono and other sample rates are taken to 44100 Hz.
     */
    public static void DecodeMusicFile(String musicFileUrl, String decodeFileUrl, int startSecond, int endSecond,
                                       final DecodeOperateInterface decodeOperateInterface) {
        boolean success = false;
        try {
            File musicFile = new File(musicFileUrl);
            InputStream in = new BufferedInputStream(new FileInputStream(musicFile));
            OutputStream out = new BufferedOutputStream(new FileOutputStream(decodeFileUrl));
            try {
                MPGLib mpg = new MPGLib();
                Interface intf = new Interface();
                Common common = new Common();
                mpg.setModules(intf, common);
                intf.setModules(new VBRTag(), common);
                MPGLib.mpstr_tag hip = mpg.hip_decode_init();
                MP3Data mp3Data = new MP3Data();
                // 1152 is the most samples one MPEG Layer III frame yields per channel.
                short[] left = new short[1152];
                short[] right = new short[1152];
                byte[] data = new byte[4096];
                // Window bounds in output samples at 44100 Hz: startSecond 10 and endSecond 40
                // keep outputs 441000 to 1763999.
                long begin = (long) startSecond * SAMPLE_RATE;
                long end = (long) endSecond * SAMPLE_RATE;
                // At least 1, so an empty file does not divide by zero in the progress.
                long fileLength = Math.max(musicFile.length(), 1);
                long readBytes = 0;
                long source = 0;
                long output = 0;
                int progress = -1;
                boolean eof = false;
                while (output < end) {
                    // A call with no new bytes drains a frame the decoder already holds; 0 means
                    // it needs more input.
                    int count = mpg.hip_decode1_headers(hip, data, 0, left, right, mp3Data);
                    if (count == 0 && !eof) {
                        int length = in.read(data);
                        if (length > 0) {
                            readBytes += length;
                            count = mpg.hip_decode1_headers(hip, data, length, left, right, mp3Data);
                        } else {
                            // After end of file the next pass gives the decoder one more call for
                            // buffered frames; a 0 then, or a negative error at any time, ends the
                            // loop.
                            eof = true;
                        }
                    } else if (count <= 0) {
                        break;
                    }
                    // 每个原始采样对应的输出采样：同采样率时一对一
                    double step = (double) mp3Data.samplerate / SAMPLE_RATE;
                    for (int i = 0; i < count && output < end; i++) {
                        // Summed as int before halving, so two full-scale channels cannot
                        // overflow.
                        int sample = mp3Data.stereo == 2 ? (left[i] + right[i]) / 2 : left[i];
                        source++;
                        // Emits every output whose position output*step lies before the next
                        // source sample: at step 0.5 the first source sample covers outputs 0 and
                        // 1.
                        while (output < end && output * step < source) {
                            if (output >= begin) {
                                // Low byte then high byte, because write keeps only the low 8
                                // bits: little endian.
                                out.write(sample);
                                out.write(sample >> 8);
                                // Success needs at least one sample inside the window, so a start
                                // past the file's end fails.
                                success = true;
                            }
                            output++;
                        }
                    }
                    // The larger of bytes read and window filled, capped at 100, so progress still
                    // moves while skipping to begin; only rising values are posted.
                    final int percent = (int) Math.min(100, Math.max(readBytes * 100 / fileLength,
                            (output - begin) * 100 / Math.max(end - begin, 1)));
                    if (percent > progress) {
                        progress = percent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                decodeOperateInterface.updateDecodeProgress(percent);
                            }
                        });
                    }
                }
                mpg.hip_decode_exit(hip);
            } finally {
                in.close();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from opening the files, reports failure, and the partly
            // written output file stays on disk.
            success = false;
        }
        final boolean decoded = success;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (decoded) {
                    decodeOperateInterface.decodeSuccess();
                } else {
                    decodeOperateInterface.decodeFail();
                }
            }
        });
    }

    /**
     * Mixes the first PCM file with the second, sample by sample, as
     * first * firstAudioWeight + second * secondAudioWeight (clipped to 16 bit), and encodes the
     * mix as an MP3 (44100 Hz mono, 128 kbps) of the first file's length. audioOffset is in bytes
     * of the second file: negative skips that many bytes of its start, positive delays it by as
     * many bytes of silence. deleteSourceFile removes both PCM files once the MP3 is written.
     */
    public static void BeginComposeAudio(String firstAudioFilePath, String secondAudioFilePath, String composeFilePath,
                                         boolean deleteSourceFile, float firstAudioWeight, float secondAudioWeight,
                                         int audioOffset, final ComposeAudioInterface composeAudioInterface) {
        boolean success = false;
        try {
            File firstFile = new File(firstAudioFilePath);
            InputStream first = new BufferedInputStream(new FileInputStream(firstFile));
            InputStream second = new BufferedInputStream(new FileInputStream(secondAudioFilePath));
            OutputStream out = new BufferedOutputStream(new FileOutputStream(composeFilePath));
            try {
                Lame lame = newLame();
                LameGlobalFlags flags = lame.lame_init();
                // Mono at 44100 Hz in and out at a constant 128 kbps; no ID3 tag is written
                // automatically.
                flags.num_channels = 1;
                flags.in_samplerate = SAMPLE_RATE;
                flags.out_samplerate = SAMPLE_RATE;
                flags.mode = MPEGMode.MONO;
                flags.brate = 128;
                flags.write_id3tag_automatic = false;
                // A negative result aborts through the catch as a failure.
                if (lame.lame_init_params(flags) < 0) {
                    throw new IOException("lame_init_params");
                }
                if (audioOffset < 0) {
                    // Example: audioOffset -4410 skips 4410 bytes, which is 2205 samples or 50 ms
                    // at 44100 Hz.
                    readFully(second, new byte[-audioOffset], -audioOffset);
                }
                // Bytes to samples at two bytes each: audioOffset 88200 gives 44100 samples, one
                // second of the first file alone.
                long silence = Math.max(audioOffset, 0) / 2;
                // Progress is measured against the first file only, because it alone sets the
                // output's length; at least 1 avoids dividing by zero.
                long total = Math.max(firstFile.length() / 2, 1);
                long done = 0;
                int progress = -1;
                byte[] firstBytes = new byte[BUFFER_SAMPLES * 2];
                byte[] secondBytes = new byte[BUFFER_SAMPLES * 2];
                int[] mix = new int[BUFFER_SAMPLES];
                // 8192*5/4+7200 = 17440 bytes, LAME's worst-case output for one call of 8192
                // samples.
                byte[] mp3 = new byte[BUFFER_SAMPLES * 5 / 4 + 7200];
                int count;
                // count is in samples, and an odd trailing byte is dropped.
                while ((count = readFully(first, firstBytes, firstBytes.length) / 2) > 0) {
                    // 前 silence 个采样只有第一个音频
                    int skip = (int) Math.min(silence, count);
                    silence -= skip;
                    // Only count-skip samples are taken from the second file, which keeps both
                    // files in step; near its end it may yield fewer, and the rest of the block
                    // mixes with nothing.
                    int secondCount = readFully(second, secondBytes, (count - skip) * 2) / 2;
                    for (int i = 0; i < count; i++) {
                        float value = sample(firstBytes, i) * firstAudioWeight;
                        if (i >= skip && i - skip < secondCount) {
                            value += sample(secondBytes, i - skip) * secondAudioWeight;
                        }
                        // Clipped to the 16-bit range, then shifted into the top half because the
                        // int encoder takes full-scale 32-bit samples. Example: weights 1 and 0.5
                        // with samples 20000 and 30000 give 35000, which clips to 32767.
                        mix[i] = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value)) << 16;
                    }
                    // The same array is passed for both channels, and the mono encoder reads the
                    // left one.
                    out.write(mp3, 0, lame.lame_encode_buffer_int(flags, mix, mix, count, mp3, 0, mp3.length));
                    done += count;
                    final int percent = (int) (done * 100 / total);
                    if (percent > progress) {
                        progress = percent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                composeAudioInterface.updateComposeProgress(percent);
                            }
                        });
                    }
                }
                // Flushing writes the frames the encoder still holds; without it the tail of the
                // mix would be lost.
                out.write(mp3, 0, lame.lame_encode_flush(flags, mp3, 0, mp3.length));
                lame.lame_close(flags);
                // An empty first file yields no samples and counts as failure.
                success = done > 0;
            } finally {
                first.close();
                second.close();
                out.close();
            }
            // Sources are deleted only after the streams are closed and only on success, so a
            // failed mix keeps its inputs.
            if (success && deleteSourceFile) {
                firstFile.delete();
                new File(secondAudioFilePath).delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        final boolean composed = success;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (composed) {
                    composeAudioInterface.composeSuccess();
                } else {
                    composeAudioInterface.composeFail();
                }
            }
        });
    }

    private static int sample(byte[] bytes, int index) {
        // Little endian: the low byte is masked to 0..255 and the high byte is sign-extended by
        // the shift. Bytes 0x34, 0x12 give 4660, and 0xFF, 0xFF give -1.
        return (short) ((bytes[2 * index] & 0xff) | (bytes[2 * index + 1] << 8));
    }

    /**
     * Reads up to length bytes, fewer only at the end of the stream.
     */
    private static int readFully(InputStream in, byte[] buffer, int length) throws IOException {
        int read = 0;
        int n;
        // read returns -1 at the end of the stream, which stops the loop.
        while (read < length && (n = in.read(buffer, read, length - read)) > 0) {
            read += n;
        }
        return read;
    }

    /**
     * The encoder's parts, joined as the library's own encoder joins them.
     */
    private static Lame newLame() {
        // A new set of module objects on each call, so each composition gets its own encoder.
        Lame lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        // BeginComposeAudio calls lame_init on the result only after all of this wiring is done.
        lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        presets.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);
        return lame;
    }
}
