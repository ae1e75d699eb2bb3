/*
 * Tests DownloadList for course 2, opened with index 0 after Host.choose(2). It covers listing
 * stored lessons and refreshing them from the course page, and downloading texts and voices one at
 * a time or all missing at once. It also covers resuming a cancelled voice download from its .part
 * file, and opening a downloaded lesson, which writes its visited date. A row's state is read from
 * which icon of its stack is visible. Downloads land in the public Downloads directory under the
 * lesson's link path and are compared byte for byte with what served reads.
 */
package android.feghahat.baharsound.ir.feghahat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The download screen's jobs, against the archive site's stand-in (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {

    // Course 2 of assets/monitoring.xml; its page on the stand-in lists five lessons: 1 and 2 with
    // text and voice, 3 with text only, 4 with voice only, then a voice cell alone (5.b.MP3).
    static final String COURSE = "/Feqh/Razavi/Salat/1402/";
    /**
     * The icons that share a row's voice spot; shownIcon expects exactly one of them visible.
     */
    static final int[] VOICE_ICONS = {R.id.not_exist_voice, R.id.visited_voice, R.id.voice_play_btn,
            R.id.pause_btn, R.id.voice_download_btn};
    /**
     * The icons that share a row's text spot, checked the same way.
     */
    static final int[] TEXT_ICONS = {R.id.not_exists_btn, R.id.visited_text, R.id.play_btn, R.id.download_btn};

    CourseInfo course;
    DownloadList activity;
    File downloads;

    @Before
    public void setUp() {
        Host.phone();
        Host.language("fa");
        course = Host.choose(2);
        // Every downloaded file is looked up as this directory plus a lesson link.
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    private void open() {
        // Index 0 picks the first entry of the chosen courses, which here is course 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadList.class).putExtra("index", 0);
        activity = Robolectric.buildActivity(DownloadList.class, intent).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void tap(int list, int position) {
        ((ListView) activity.findViewById(list)).performItemClick(null, position, position);
        idle();
    }

    private static void idle() {
        // Runs everything queued on the main looper, including results posted back by background
        // tasks, so asserts see the settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int list, int position) {
        ListView view = activity.findViewById(list);
        // Builds a fresh row view from the adapter, so it reflects the current data even for rows
        // not on screen.
        return view.getAdapter().getView(position, null, view);
    }

    /** The icon that shows in a row's spot: the one visible icon of its stack, else 0. */
    private static int shownIcon(View row, int[] stack) {
        // shown stays 0 while no icon is visible, takes the first visible id, and becomes -1 once
        // a second one shows; max turns -1 into 0. If only play_btn is visible the result is
        // play_btn, and if play_btn and download_btn both are, it is 0.
        int shown = 0;
        for (int id : stack) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                shown = shown == 0 ? id : -1;
            }
        }
        return Math.max(shown, 0);
    }

    private static byte[] served(String link) throws Exception {
        // The served copy of a lesson file, for byte-for-byte comparison.
        return Files.readAllBytes(new File("target/stub/voices" + link).toPath());
    }

    private byte[] downloaded(String link) throws Exception {
        return Files.readAllBytes(new File(downloads + link).toPath());
    }

    @Test
    public void opensTheChosenCourseWithItsStoredLessons() {
        // Two stored lessons: "one" with text and voice, "three" with text only. open shows them
        // without any update.
        DB3.do_set_course_data(RuntimeEnvironment.getApplication(), course, Arrays.asList(
                new CourseData("s", "one", COURSE + "1/", COURSE + "voice/1.mp3"),
                new CourseData("s", "three", COURSE + "3/", null)));
        open();

        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertEquals(PersianReshape.reshape(course.getTopic() + "\n" + course.getSubject() + "\n" + course.getTeacher()),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Each stored lesson gets a voice row, and "three" has no voice link, so its row shows
        // not_exist_voice.
        assertEquals(2, ((ListView) activity.findViewById(R.id.audio_list)).getAdapter().getCount());
        assertEquals(R.id.voice_download_btn, shownIcon(row(R.id.audio_list, 0), VOICE_ICONS));
        assertEquals(R.id.not_exist_voice, shownIcon(row(R.id.audio_list, 1), VOICE_ICONS));
        assertEquals(R.id.download_btn, shownIcon(row(R.id.text_list, 1), TEXT_ICONS));
        assertEquals(PersianReshape.reshape("three"),
                ((TextView) row(R.id.text_list, 1).findViewById(R.id.item_text2)).getText().toString());
    }

    @Test
    public void updateStoresAndShowsTheCoursePagesLessons() {
        open();
        // Update reads the course page and stores its five lessons in place of the empty list.
        click(R.id.update);

        assertEquals(5, ((ListView) activity.findViewById(R.id.text_list)).getAdapter().getCount());
        List<CourseData> stored = DB3.do_list_course_data(activity, course);
        CourseData third = stored.get(2);
        assertEquals(COURSE + "3/", third.getTextLink());
        assertNull(third.getVoiceLink());
        CourseData fifth = stored.get(4);
        // The lone voice cell becomes a lesson with no text link and the title "-".
        assertEquals("-", fifth.getTitle());
        assertNull(fifth.getTextLink());
        assertEquals(COURSE + "voice/5.b.MP3", fifth.getVoiceLink());
        // Lesson 3 has no voice and lesson 4 no text, so their rows show the missing icons.
        assertEquals(R.id.not_exist_voice, shownIcon(row(R.id.audio_list, 2), VOICE_ICONS));
        assertEquals(R.id.not_exists_btn, shownIcon(row(R.id.text_list, 3), TEXT_ICONS));
    }

    @Test
    public void updateWithTheSiteUnreachableShowsTheErrorAndKeepsTheList() {
        // Pointing course 2 at port 1 makes the page fetch fail, the case this test covers.
        new DB3(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "UPDATE courses SET url=? WHERE id=2", new Object[] {"https://www.eshia.ir:1" + COURSE});
        DB3.do_set_course_data(RuntimeEnvironment.getApplication(), course,
                Arrays.asList(new CourseData("s", "one", COURSE + "1/", COURSE + "voice/1.mp3")));
        open();
        click(R.id.update);

        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        // The error toast is reshaped, and both the shown list and the stored lesson survive the
        // failed update.
        assertEquals(PersianReshape.reshape(activity.getString(R.string.error_connection)), toast.getText().toString());
        assertEquals(1, ((ListView) activity.findViewById(R.id.audio_list)).getAdapter().getCount());
        assertEquals(1, DB3.do_list_course_data(activity, course).size());
    }

    @Test
    public void textDownloadsOneThenAllMissing() throws Exception {
        open();
        click(R.id.update);
        // Tapping a text row with no file downloads the lesson page as default.xml under its link.
        tap(R.id.text_list, 0);

        String html = new String(downloaded(COURSE + "1/default.xml"), StandardCharsets.UTF_8);
        // The saved page starts with _HTML_Header, carries restyled content and header blocks, and
        // has the backtoleslist link taken out.
        assertTrue(html.startsWith(DownloadList._HTML_Header));
        assertTrue(html.contains("<div id=\"content\"  style=\"text-align:justify;"));
        assertTrue(html.contains("<div class=\"course-header\" style=\"color:#586d7f;"));
        assertFalse(html.contains("backtoleslist"));
        assertEquals(R.id.play_btn, shownIcon(row(R.id.text_list, 0), TEXT_ICONS));
        // Only the tapped lesson is fetched; lesson 2 waits for download-all.
        assertFalse(new File(downloads + COURSE + "2/default.xml").exists());

        click(R.id.imageView_text);
        assertTrue(new File(downloads + COURSE + "2/default.xml").isFile());
        // Download-all fetches each missing text, here lessons 2 and 3.
        assertTrue(new File(downloads + COURSE + "3/default.xml").isFile());
    }

    @Test
    public void readingATextShowsItAndMarksItVisitedWithTheIranianDate() throws Exception {
        open();
        click(R.id.update);
        tap(R.id.text_list, 0);
        // A second tap on a downloaded text opens the Text screen instead of downloading again.
        tap(R.id.text_list, 0);

        Text text = Robolectric.buildActivity(Text.class, Host.started(activity, Text.class)).setup().get();
        WebView web = text.findViewById(R.id.text_web_view);
        assertEquals(new String(downloaded(COURSE + "1/default.xml"), StandardCharsets.UTF_8),
                shadowOf(web).getLastLoadDataWithBaseURL().data);

        // In fa the visited date is the Iranian one. It is written to visited.txt beside
        // default.xml and shown in the row after the visited label.
        String today = new CalendarTool().getIranianDate();
        assertEquals(today, new String(downloaded(COURSE + "1/visited.txt"), StandardCharsets.UTF_8));
        View row = row(R.id.text_list, 0);
        assertEquals(R.id.visited_text, shownIcon(row, TEXT_ICONS));
        assertEquals(PersianReshape.reshape("\u0622\u062e\u0631\u06cc\u0646 \u0628\u0627\u0632\u062f\u06cc\u062f: " + today),
                ((TextView) row.findViewById(R.id.item_visited_date)).getText().toString());
    }

    @Test
    public void voiceDownloadsOneThenAllMissing() throws Exception {
        open();
        click(R.id.update);
        tap(R.id.audio_list, 0);

        // A voice download shows a ProgressDialog, and once it finishes no .part file is left.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertArrayEquals(served(COURSE + "voice/1.mp3"), downloaded(COURSE + "voice/1.mp3"));
        assertFalse(new File(downloads + COURSE + "voice/1.mp3.part").exists());
        assertEquals(R.id.voice_play_btn, shownIcon(row(R.id.audio_list, 0), VOICE_ICONS));

        // Download-all for voices fetches the missing ones, among them lessons 2 and 4.
        click(R.id.imageView_voice);
        assertArrayEquals(served(COURSE + "voice/2.mp3"), downloaded(COURSE + "voice/2.mp3"));
        assertArrayEquals(served(COURSE + "voice/4.mp3"), downloaded(COURSE + "voice/4.mp3"));
    }

    @Test
    public void aCancelledVoiceDownloadResumesWhenTappedAgain() throws Exception {
        open();
        click(R.id.update);
        // A real single-thread executor lets the download run while the test polls, so it can be
        // cancelled partway rather than finishing within one idle.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        tap(R.id.audio_list, 0);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Waits for the first progress so some bytes are already in the part file when the
        // download is cancelled.
        while (dialog.getProgress() == 0) {
            Thread.sleep(5);
            idle();
        }
        // The negative button cancels, and the loop waits until the task has closed the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        while (dialog.isShowing()) {
            Thread.sleep(5);
            idle();
        }
        // A cancelled download leaves only the .part file, never the final name.
        assertTrue(new File(downloads + COURSE + "voice/1.mp3.part").isFile());
        assertFalse(new File(downloads + COURSE + "voice/1.mp3").exists());

        Host.phone();
        // Tapping again resumes from the part file and ends with the whole file and no .part.
        tap(R.id.audio_list, 0);
        assertArrayEquals(served(COURSE + "voice/1.mp3"), downloaded(COURSE + "voice/1.mp3"));
        assertFalse(new File(downloads + COURSE + "voice/1.mp3.part").exists());
    }

    @Test
    public void aPartFileIsCompletedFromWhereItsFooterSays() throws Exception {
        open();
        click(R.id.update);
        // A part file as a cancelled download leaves it: the first 64 KB, then the footer with the
        // server's last-modified time and the count of bytes already downloaded.
        String link = COURSE + "voice/1.mp3";
        byte[] whole = served(link);
        new File(downloads + link).getParentFile().mkdirs();
        try (RandomAccessFile part = new RandomAccessFile(downloads + link + ".part", "rw")) {
            part.write(whole, 0, 65536);
            // The footer sits just past the full length as two longs, 16 bytes. A 200000-byte
            // voice gives a 200016-byte part file with its footer at 200000.
            part.setLength(whole.length + 16);
            part.seek(whole.length);
            // The time is rounded down to whole seconds, the precision of an HTTP date, so it can
            // match the server's last-modified time.
            part.writeLong(new File("target/stub/voices" + link).lastModified() / 1000 * 1000);
            part.writeLong(65536);
        }
        tap(R.id.audio_list, 0);

        // The result matches the served file only if the rest is fetched from byte 65536 and the
        // footer is dropped.
        assertArrayEquals(whole, downloaded(link));
    }

    @Test
    public void playingADownloadedVoiceHandsItToThePlayerAndMarksItVisited() throws Exception {
        // In ar the visited date is the Gregorian one, and the row label is compared without
        // reshaping.
        Host.language("ar");
        open();
        click(R.id.update);
        tap(R.id.audio_list, 0);
        tap(R.id.audio_list, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("audio/*", started.getType());
        assertEquals(Uri.fromFile(new File(downloads + COURSE + "voice/1.mp3")), started.getData());

        String today = new CalendarTool().getJulianDate();
        // The date is written to 1.txt beside 1.mp3.
        assertEquals(today, new String(downloaded(COURSE + "voice/1.txt"), StandardCharsets.UTF_8));
        View row = row(R.id.audio_list, 0);
        assertEquals(R.id.visited_voice, shownIcon(row, VOICE_ICONS));
        assertEquals("\u0627\u0644\u0631\u0648\u06cc\u0629 \u0627\u0644\u0623\u062e\u06cc\u0631\u0629: " + today,
                ((TextView) row.findViewById(R.id.item_visited_date)).getText().toString());

        // A name with an extra dot and a capital extension keeps its audio; the date goes beside it.
        tap(R.id.audio_list, 4);
        tap(R.id.audio_list, 4);
        // Only the last extension is swapped for .txt, so 5.b.MP3 gets 5.b.txt.
        assertArrayEquals(served(COURSE + "voice/5.b.MP3"), downloaded(COURSE + "voice/5.b.MP3"));
        assertEquals(today, new String(downloaded(COURSE + "voice/5.b.txt"), StandardCharsets.UTF_8));
        assertEquals(R.id.visited_voice, shownIcon(row(R.id.audio_list, 4), VOICE_ICONS));
    }
}
