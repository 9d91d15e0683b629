/*
 * Checks LyricView's LRC reading and its rules for time-to-line and scrolling. load writes the
 * text to a temporary file as UTF-8 and passes the path to the static LyricView.read, so the
 * lyrics belong to the class, not to one view: a view made later sees them, and a later read
 * replaces them. Each view then gets its text size and a starting offset of 220.
 */
package com.obnetia.juer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The LRC reading and the time-to-line rules the lyric screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LyricViewTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private LyricView load(String lrc) throws IOException {
        File f = dir.newFile();
        FileOutputStream out = new FileOutputStream(f);
        out.write(lrc.getBytes("UTF-8"));
        out.close();
        Context context = RuntimeEnvironment.getApplication();
        LyricView view = new LyricView(context, null);
        LyricView.read(f.getPath());
        view.SetTextSize();
        view.setOffsetY(220);
        return view;
    }

    @Test
    public void linesAreFoundByTimeInTagOrder() throws IOException {
        // The ti tag has no time and gives no line. The lines sort by time as 一 at 1000, 二 at 3500
        // (from 03.5), 三 at 5000 and 二 again at 7000.
        LyricView view = load("[ti:标题]\n[00:01.00]一\n[00:03.5][00:07.00]二\n[00:05.00]三\n");
        assertEquals("", view.getStringbyTime(999));
        assertEquals("一", view.getStringbyTime(1000));
        assertEquals("二", view.getStringbyTime(3500));
        assertEquals("三", view.getStringbyTime(6999));
        assertEquals("二", view.getStringbyTime(60000));
    }

    @Test
    public void scrollsOneLineOverEachLinesDuration() throws IOException {
        LyricView view = load("[00:01.00]一\n[00:03.00]二\n");
        assertEquals(0f, view.SpeedLrc(), 0f); // before the first line
        view.SelectIndex(1000);
        // The speed is the line height times 450 over the line's 2000 ms, so this gives back the
        // height.
        float lineHeight = view.SpeedLrc() * 2000 / 450; // one line over its 2000 ms
        assertTrue(lineHeight > 0);
        view.SelectIndex(3000);
        assertEquals(0f, view.SpeedLrc(), 0f); // the last line stays
        view.setFollowMusic(true);
        view.SelectIndex(2000); // a seek to half way through the first line
        // 2000 ms is half of the line that runs from 1000 to 3000, so the offset is 220 less half
        // a line.
        assertEquals(220 - lineHeight / 2, view.getOffsetY(), 0.01f);
        view.SelectIndex(500);
        assertEquals(220f, view.getOffsetY(), 0f);
    }

    @Test
    public void missingFileLeavesNoLyrics() throws IOException {
        load("[00:01.00]一\n");
        // Reading a missing path clears what the earlier read loaded, even for a view made
        // afterwards.
        LyricView.read(new File(dir.getRoot(), "none.txt").getPath());
        assertEquals("", new LyricView(RuntimeEnvironment.getApplication(), null).getStringbyTime(5000));
    }
}
