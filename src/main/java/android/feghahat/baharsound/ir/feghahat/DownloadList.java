/*
 * Activity that shows the lessons of one selected course as two parallel lists, one for audio and
 * one for text, and lets the user refresh them or download the files behind them. onCreate must
 * resolve _selectedCourse from the intent before _load_from_db reads the stored lesson rows for it
 * through DB3. UpdateTask scrapes the course page again, rebuilds the shared _courses list and
 * saves it back to DB3. DownloadFileAsync downloads one or more lesson files in the background,
 * using VoiceFileDownloader (a resumable download with a footer kept in a ".part" file) or
 * TextFileDownloader (fetches a page and restyles its HTML). Both tasks end by rebinding both
 * ListViews to _courses, and the most recent download task is kept in _asyncDownload so the
 * dialog's cancel button can reach it.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.SSLCertificateSocketFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DownloadList extends Activity {

    /**
     * Log tag shared by every Log call in this activity and its inner classes.
     */
    static final String TAG = "DownloadList";

    // SimpleDateFormat for the http Last-Modified header.
    static SimpleDateFormat _lastModifiedDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
    static {
        // HTTP dates are always written in GMT.
        _lastModifiedDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    // Header and footer of HTML content. Header includes font settings, and
    // footer closes the body and html tags.
    static String _HTML_Header = "<!DOCTYPE html><html><head>  <style type=\"text/css\">@font-face " + "{font-family: eshiatrad; src: url(\"file:///android_asset/font/eshiatrad.ttf\")} " + "body { font-family: eshiatrad;  " + "font-weight:600;  font-size: medium;   direction:rtl;  text-align: justify; line-height:150%; }" + "</style> </head><body>\n";
    static String _HTML_Footer = "\n</body></html>";

    /**
     * Lesson rows backing both lists; a row position in either ListView indexes the same
     * CourseData here. UpdateTask replaces this list from its background thread, and every rebind
     * builds new adapters over whatever list is current.
     */
    List<CourseData> _courses;
    /**
     * Set in onCreate from the "index" extra; _load_from_db and both tasks read it, so it must be
     * set before any of them runs.
     */
    CourseInfo _selectedCourse = null;
    /**
     * Most recently started download task; each new download click overwrites it, and
     * DownloadFileAsync.onPostExecute clears it to null.
     */
    AsyncTask<DownloadInfo, String, String> _asyncDownload;
    /**
     * Read once in onCreate and passed to every PersianReshape.setPersian call that styles a view
     * here.
     */
    int _persianState = 0;

    // Accepts the session if its certificate is valid for www.eshia.ir
    private HostnameVerifier getHostnameVerifier() {
        // The hostname argument is never consulted: the platform default verifier is asked about
        // the fixed host for every session, whatever host the connection was opened to.
        return new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify("www.eshia.ir", session);
            }
        };
    }

    /**
     * Loads the stored lessons of _selectedCourse and binds two new adapters over the same list.
     * It runs from onCreate and again from onResume, so the lists are rebuilt from the database
     * each time the activity comes back to the foreground.
     */
    private void _load_from_db() {
        _courses = DB3.do_list_course_data(this, _selectedCourse);

        // audio
        final ListView audioListView = (ListView) findViewById(R.id.audio_list);
        PlayerArrayAdapter audioAdapter = new PlayerArrayAdapter(this, R.layout.list_item2, _courses);

        audioListView.setAdapter(audioAdapter);

        // text
        final ListView textListView = (ListView) findViewById(R.id.text_list);
        TextPlayerArrayAdapter textAdapter = new TextPlayerArrayAdapter(this, R.layout.list_item2, _courses);
        textListView.setAdapter(textAdapter);
    }

    /**
     * Returns the application context, not this activity.
     */
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Starting");

        setContentView(R.layout.player_layout);

        // The Persian display state is read before any view is styled, because the title below
        // uses it.
        _persianState = new SettingManager(this).getPersianState();

        Intent myIntent = getIntent(); // gets the previously created intent

        // The caller must pass a valid "index" extra; with the default of -1, the get call below
        // throws IndexOutOfBoundsException.
        int course_index = myIntent.getIntExtra("index", -1);
        List<CourseInfo> course_info_array = new CourseList(this).getSelectedYears();
        _selectedCourse = course_info_array.get(course_index);
        // Runs only after _selectedCourse is set, since DB3 looks up rows for that course.
        _load_from_db();

        final TextView title = (TextView) findViewById(R.id.title);
        // Title shows topic, subject and teacher on three lines.
        title.setText(_selectedCourse.getTopic() + "\n" + _selectedCourse.getSubject() + "\n" + _selectedCourse.getTeacher());
        PersianReshape.setPersian(this, title, _persianState, getString(R.string.PersianFont));
        ImageView update = (ImageView) findViewById(R.id.update);
        // "fa" selects the Persian drawables; any other language value selects the _ar variants.
        String lang = PersianCheck.getLangApp();
        if (lang.equals("fa")) {
            update.setImageDrawable(getResources().getDrawable(R.drawable.download_btn_selector));
            title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_top));
        } else {
            update.setImageDrawable(getResources().getDrawable(R.drawable.download_btn_selector_ar));
            title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_top_ar));
        }
        update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "" argument is not read by UpdateTask.doInBackground.
                new UpdateTask().execute("");
            }
        });

        ImageView allTexts = (ImageView) findViewById(R.id.imageView_text);
        if (lang.equals("fa")) {
            allTexts.setImageDrawable(getResources().getDrawable(R.drawable.title_text));
        } else {
            allTexts.setImageDrawable(getResources().getDrawable(R.drawable.title_text_ar));
        }
        if (allTexts != null) {
            allTexts.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Collects every lesson that has text but no downloaded text file and starts
                    // one batch task for all of them.
                    ArrayList<DownloadInfo> downloads = new ArrayList<DownloadInfo>(_courses.size());

                    for (int z = 0; z < _courses.size(); z++) {
                        final CourseData course = _courses.get(z);

                        if (course.has_text() && !course.is_text_downloaded())
                            downloads.add(new DownloadInfo(course, course.getTextLink(), course.getTextFile()));
                    }

                    // An empty batch starts no task, so no progress dialog appears when everything
                    // is already downloaded.
                    if (downloads.size() != 0) {
                        _asyncDownload = new DownloadFileAsync().execute(downloads.toArray(new DownloadInfo[downloads.size()]));
                    }

                }
            });

            ImageView allVoices = (ImageView) findViewById(R.id.imageView_voice);
            if (lang.equals("fa")) {
                allVoices.setImageDrawable(getResources().getDrawable(R.drawable.title_voice));
            } else {
                allVoices.setImageDrawable(getResources().getDrawable(R.drawable.title_voice_ar));
            }
            allVoices.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Same batching as the text button, for lessons that have audio not yet
                    // downloaded.
                    ArrayList<DownloadInfo> downloads = new ArrayList<DownloadInfo>(_courses.size());

                    for (int z = 0; z < _courses.size(); z++) {
                        final CourseData course = _courses.get(z);

                        if (course.has_voice() && !course.is_voice_downloaded())
                            downloads.add(new DownloadInfo(course, course.getVoiceLink(), course.getVoiceFile()));
                    }

                    if (downloads.size() != 0) {
                        _asyncDownload = new DownloadFileAsync().execute(downloads.toArray(new DownloadInfo[downloads.size()]));
                    }

                }
            });
        }

        ListView audioListView = (ListView) findViewById(R.id.audio_list);
        // Tapping an audio row either plays the downloaded file or starts a one-item download;
        // playback after a download needs a second tap.
        audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get selected course
                final CourseData course = _courses.get(position);

                // Rows without a voice link ignore taps.
                if (!course.has_voice())
                    return;

                if (course.is_voice_downloaded()) {
                    // Play it
                    File file = new File(course.getVoiceFile());

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "audio/*");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);

                    try {
                        course.setVoiceVisited();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Download it
                    Log.e("FILE link", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + course.getVoiceFile());
                    // The single-item download reuses the batch task; when it ends, onPostExecute
                    // rebuilds both lists.
                    _asyncDownload = new DownloadFileAsync().execute(new DownloadInfo(course, course.getVoiceLink(), course.getVoiceFile()));
                }
            }
        });

        ListView textListView = (ListView) findViewById(R.id.text_list);

        // Tapping a text row opens the Text activity with the local file path in the "text" extra
        // if the file exists; otherwise it downloads it first.
        textListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                CourseData course = _courses.get(pos);

                if (!course.has_text())
                    return;

                if (course.is_text_downloaded()) {
                    Intent intent = new Intent(DownloadList.this, Text.class);
                    intent.putExtra("text", course.getTextFile());
                    startActivity(intent);

                    try {
                        // Marked visited after the Text activity is started; an IOException here
                        // is only printed.
                        course.setTextVisited();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("text link", course.getTextFile() + "/default.xml");
                    // The download path and target come from the same CourseData as the row that
                    // was tapped.
                    _asyncDownload = new DownloadFileAsync().execute(new DownloadInfo(course, course.getTextLink(), course.getTextFile()));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Reloads before super.onResume, so the adapters are fresh when the activity becomes
        // visible again.
        _load_from_db();
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports every touch that reaches the activity itself as unhandled.
        return false;
    }

    /**
     * Refreshes the lesson list from the course web page: a non-cancelable spinner is shown, the
     * page is scraped in the background, the rows are saved to DB3, and both lists are rebound on
     * the UI thread.
     */
    private class UpdateTask extends AsyncTask<String, String, String> {

        /**
         * Created when the task object is constructed, which happens on the UI thread inside the
         * update button's click handler.
         */
        ProgressDialog _dialog = new ProgressDialog(DownloadList.this);

        @Override
        protected void onPreExecute() {
            TextView title = new TextView(DownloadList.this);
            String lang = PersianCheck.getLangApp();
            if (lang.equals("fa")) {
                title.setText(R.string.wait_msg);
            } else {
                title.setText(R.string.wait_msg_ar);
            }
            title.setTextSize(20);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 7, 10, 0);
            // The title is reshaped with the same Persian state used for the rest of the screen.
            PersianReshape.setPersian(DownloadList.this, title, _persianState, getString(R.string.PersianFont));
            _dialog.setCustomTitle(title);
            _dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _dialog.setCancelable(false);
            _dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Document doc = null;

            try {
                String url = _selectedCourse.getURL();
                Log.i(TAG, "Updating list from " + url);
                // Up to three attempts to fetch the course page
                int z = 0;
                // Up to three tries, stopping at the first non-null document. Trace: tries 0 and 1
                // throw and are swallowed, try 2 throws and is rethrown to the outer catch, which
                // shows a toast and returns.
                while (z < 3 && doc == null) {
                    try {
                        // The literal string "User-Agent" is sent as the user agent value.
                        doc = SSLHelper.getConnection(url).userAgent("User-Agent").get();
                    } catch (IOException e) {
                        // only the last failed attempt is reported
                        if (z == 2) throw e;
                    }
                    z++;
                }
            } catch (IOException e) {
                // Toasts are built and shown on the UI thread because showToast creates views.
                runOnUiThread(new Runnable() {

                    public void run() {
                        showToast(R.string.error_connection).show();
                    }
                });
                Log.e(TAG, "Jsoup.connect: " + e.toString());
                return null;
            }

            if (doc != null) {
                // Three parallel column selections; row z is assembled from the z-th cell of each,
                // and the voice column count decides how many rows are built.
                Elements voices = doc.select("td.course-voice-download");
                Elements texts = doc.select("td.course-text");
                Elements subjects = doc.select("td.course-subject");

                // On a failed fetch this line is never reached, so _courses keeps its previous
                // rows and onPostExecute rebinds those.
                _courses = new ArrayList<CourseData>();

                if (voices.size() != texts.size())
                    Log.w(TAG, "How size of texts is different from size of voices?");

                for (int z = 0; z < voices.size(); z++) {
                    Element audio = voices.get(z);
                    // A row without its text or subject cell is read as an empty one.
                    Element text = z < texts.size() ? texts.get(z) : new Element("td");
                    // Example: 10 voice cells and 9 text cells give a 10th row with an empty topic
                    // and a null text link.
                    Element subject = z < subjects.size() ? subjects.get(z) : new Element("td");

                    String topicName = text.text();
                    String textLink = null;
                    Elements links1 = text.getElementsByTag("a");
                    if (links1.size() != 0) {
                        // Only the first anchor of a cell is used; a cell with no anchor leaves
                        // the link null, which the CourseData built below receives as is.
                        textLink = links1.get(0).attr("href");
                    }

                    String voiceLink = null;
                    Elements links = audio.getElementsByTag("a");
                    if (links.size() != 0) {
                        voiceLink = links.get(0).attr("href");
                    }

                    // Argument order is subject, topic, text link, voice link.
                    CourseData el = new CourseData(subject.text(), topicName, textLink, voiceLink);

                    _courses.add(el);
                }

                // Saving here is what lets later _load_from_db calls see the refreshed rows.
                DB3.do_set_course_data(DownloadList.this, _selectedCourse, _courses);
            } else {
                runOnUiThread(new Runnable() {

                    public void run() {
                        showToast(R.string.error_connection).show();
                    }
                });
                Log.e(TAG, "doc==null");
            }

            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(String result) {
            // Runs on both the success and the failure paths, so the spinner is always dismissed
            // and the lists rebound.
            _dialog.dismiss();
            // audio
            final ListView audioListView = (ListView) findViewById(R.id.audio_list);

            PlayerArrayAdapter adapter = new PlayerArrayAdapter(DownloadList.this, R.layout.list_item2, _courses);
            audioListView.setAdapter(adapter);

            // text
            final ListView textListView = (ListView) findViewById(R.id.text_list);

            TextPlayerArrayAdapter adapter1 = new TextPlayerArrayAdapter(DownloadList.this, R.layout.list_item2, _courses);
            textListView.setAdapter(adapter1);

            super.onPostExecute(result);
        }
    }

    // Interface class for Download progress callbacks
    private interface IDownloadCallbacks
    {
        /**
         * Receives the expected total bytes and the bytes written so far; DownloadFileAsync turns
         * them into a percentage.
         */
        void OnProgress(long totalSize, long progress);

        /**
         * Checks if the operation should cancel
         * @return true if it is canceled
         */
        boolean isCancelled();
    }

    /**
     * Interface for downloader operation
     */
    private interface IFileDownloader
    {
        void DownloadFile(String toDownload, String targetPath, IDownloadCallbacks downloader);
        /**
         * Pause and Resume only flip a flag; VoiceFileDownloader's read loop polls it, while
         * TextFileDownloader never checks it.
         */
        void Pause();
        void Resume();
        boolean isPaused();
    }

    /**
     * Base class for downloaders
     */
    private abstract class FileDownloader implements IFileDownloader
    {
        /**
         * Written by Pause/Resume and read by isPaused; it is a plain boolean with no
         * synchronization.
         */
        private boolean _pauseFlag = false;

        @Override
        public boolean isPaused() {return _pauseFlag;}

        @Override
        public void Pause() {_pauseFlag = true;}

        @Override
        public void Resume() {_pauseFlag = false;}

        //  Abstract method
        @Override
        public abstract void DownloadFile(String toDownload, String targetPath, IDownloadCallbacks downloader);
    }

    /**
     * Downloads voice file that supports range and pause/resume functions
     */
    private class VoiceFileDownloader extends FileDownloader
    {
        @Override
        public void DownloadFile(String toDownload, String targetPath, IDownloadCallbacks callbacks) {
            // Data is written to "<target>.part" and renamed only when complete. Layout: content
            // bytes, then an 8-byte last-modified time, then an 8-byte downloaded count. Example:
            // 1,000,000 bytes of content gives a 1,000,016-byte file with its footer starting at
            // offset 1,000,000.
            String downloadPath = targetPath + ".part";

            File testFile = new File(downloadPath);
            long lastModified = 0, alreadyDownloaded = 0;
            RandomAccessFile targetFile = null;
            // An existing part file supplies the resume state from its last 16 bytes; if reading
            // fails, both values stay 0 and the download restarts from the beginning.
            if (testFile.isFile()) {
                try {
                    targetFile = new RandomAccessFile(downloadPath, "rw");
                    // The footer contains lastModified time and already downloaded size.
                    targetFile.seek(targetFile.length() - 16);
                    lastModified = targetFile.readLong();
                    alreadyDownloaded = targetFile.readLong();
                } catch (FileNotFoundException fnfe) {
                    /* Ignore */
                } catch (IOException ioe) {
                    /* Ignore */
                }
            } else {
                // A fresh download needs its parent directories before RandomAccessFile can create
                // the file.
                testFile.getParentFile().mkdirs();
            }

            try {
                URL url = new URL(getString(R.string.eshia_root) + toDownload);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                try {
                    // getDefault(0, null) sets no handshake timeout and no session cache.
                    conn.setSSLSocketFactory(SSLCertificateSocketFactory.getDefault(0, null));
                    conn.setHostnameVerifier(getHostnameVerifier());

                    // Only the connect timeout is set; reads have no timeout here.
                    conn.setConnectTimeout(3000);
                    // Adding range header is needed when downloading partially (resume)
                    if (alreadyDownloaded != 0) {
                        // Example: a saved count of 65536 sends "bytes=65536-". With If-Range, a
                        // server whose file changed since the saved date answers 200 with the full
                        // body instead of 206, which takes the restart branch below.
                        conn.setRequestProperty("Range", "bytes=" + alreadyDownloaded + "-");
                        if (lastModified != 0) conn.setRequestProperty("If-Range", _lastModifiedDateFormat.format(new Date(lastModified)));
                    }

                    conn.connect();

                    // A missing Content-Length header makes Long.valueOf throw
                    // NumberFormatException, which the generic catch logs.
                    long contentLength = Long.valueOf(conn.getHeaderField("Content-Length"));

                    // Example: 65536 already on disk plus a 206 Content-Length of 934464 gives a
                    // total of 1,000,000, and writing continues at offset 65536.
                    if (conn.getResponseCode() == HttpsURLConnection.HTTP_PARTIAL) {
                        // OK, continue downloading. Content-Length counts only the remaining bytes.
                        contentLength += alreadyDownloaded;
                        targetFile.seek(alreadyDownloaded);
                    } else {
                        // Restart branch: record the server's Last-Modified (or 0), size the file
                        // to content plus footer, store the time at offset contentLength, then
                        // seek back to 0.
                        String lastModifiedDate = conn.getHeaderField("Last-Modified");
                        if (lastModifiedDate != null) lastModified = _lastModifiedDateFormat.parse(lastModifiedDate).getTime();
                        else lastModified = 0;
                        if (targetFile == null) targetFile = new RandomAccessFile(downloadPath, "rw");
                        // Init footer of target file: two long integers: last modified time
                        // and already downloaded bytes count.
                        // Making it 16 bytes
                        targetFile.setLength(contentLength + 16);
                        targetFile.seek(contentLength);
                        targetFile.writeLong(lastModified);
                        targetFile.seek(0);
                        // We are downloading the file from its beginning
                        alreadyDownloaded = 0;
                    }
                    // The loop stops at end of stream, on cancel or on pause; each chunk is
                    // written at the current position and progress is reported after it.
                    InputStream source = new BufferedInputStream(conn.getInputStream(), 8192);
                    byte[] buffer = new byte[8192];
                    int amount;
                    while (!callbacks.isCancelled() && !isPaused() && (amount = source.read(buffer)) != -1) {
                        targetFile.write(buffer, 0, amount);
                        alreadyDownloaded += amount;
                        callbacks.OnProgress(contentLength, alreadyDownloaded);
                        // The footer count is rewritten only when the total crosses a 64 KiB
                        // boundary. Example: going from 61440 to 69632 changes the value shifted
                        // right by 16 from 0 to 1, so the footer gets 69632; the seek afterwards
                        // returns to the data end.
                        if ((alreadyDownloaded >> 16) != ((alreadyDownloaded - amount) >> 16)) {
                            // Each time another 64KB is downloaded, we update its footer with the
                            // number of already downloaded bytes.
                            targetFile.seek(contentLength + 8);
                            targetFile.writeLong(alreadyDownloaded);
                            targetFile.seek(alreadyDownloaded);
                        }
                    }
                    // If the loop stopped early, the part file keeps its footer, and the next call
                    // resumes from the last saved count, fetching again any bytes written after
                    // it.
                    source.close();
                    // The completed file must have size equal to received size from server.
                    if (alreadyDownloaded == contentLength) {
                        // Removing file's footer: last modified time and downloaded size.
                        targetFile.setLength(contentLength);
                        // Closed before the rename; the finally block closes it a second time.
                        targetFile.close();
                        File newName = new File(targetPath);
                        // The renameTo result is not checked.
                        testFile.renameTo(newName);
                    }
                } finally {
                    if (targetFile != null) targetFile.close();
                    conn.disconnect();
                }
            } catch (MalformedURLException e) {
                // Every failure is logged and swallowed, so the part file stays on disk and the
                // caller continues with its next item.
                Log.e(TAG, "MalformedURLException: " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e.getMessage());
            } catch (ParseException e) {
                Log.e(TAG, "ParseException: " + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Download text file
     */
    private class TextFileDownloader extends FileDownloader
    {
        /**
         * Fetches the lesson page, keeps the first div with id "content", wraps it in the shared
         * header and footer, replaces known class markup with inline styles, and writes the result
         * to targetPath. Pause and cancel are never checked.
         */
        @Override
        public void DownloadFile(final String toDownload, final String targetPath, final IDownloadCallbacks callbacks) {
            // IOExceptions from the fetch or the write are dropped by the empty catch below;
            // runtime exceptions such as get(0) on an empty selection escape to DownloadFileAsync.
            try {

                String fileURL = getString(R.string.eshia_root) + toDownload;
                Log.i(TAG, "Downloading " + fileURL + " as text");
                Document doc = SSLHelper.getConnection(fileURL).userAgent("User-Agent").get();
                if (doc == null) Log.e(TAG, "No document!");

                // get(0) throws IndexOutOfBoundsException when the page has no such div, before
                // the null check runs.
                Element div_content = doc.select("div[id=content]").get(0);
                if (div_content == null) Log.e(TAG, "No content!");

                String _Html_content = _HTML_Header + div_content.outerHtml() + _HTML_Footer;
                if (_Html_content == null) Log.e(TAG, "No content HTML!");

                // Remove the "back to lessons list" spans
                _Html_content = _Html_content.replaceAll("<\\s*span[^>]*class=\"backtoleslist\"[^>]*>([\\s\\S]*?)<\\s*\\/\\s*span\\s*>", "");

                // Change them in the original
                _Html_content = _Html_content.replaceAll("<div id=\"content\">", "<div id=\"content\"  " + "style=\"text-align:justify; font-family: eshiatrad;  " + "font-weight:600;  font-size: medium;\">");
                // replaceAll treats these as regular expressions, but the patterns have no special
                // characters. The content div was rewritten first and no longer reads as a bare
                // "<div>", so it is not matched again here.
                _Html_content = _Html_content.replaceAll("<div>", "<div dir=\"rtl\" " + "style=\"text-align:justify; font-family: eshiatrad;  " + "font-weight:600;  font-size: medium;\">");

                // Change style of headline (حجت الاسلام والمسلمین) etc.
                _Html_content = _Html_content.replaceAll("<div class=\"course-header\">", "<div class=\"course-header\" " + "style=\"color:#586d7f; font-family: eshiatrad;  " + "font-weight:600;  font-size: medium;   direction:rtl; text-align:center\">");
                // Titr
                _Html_content = _Html_content.replaceAll("<span class=\"Titr\">", "<span class=\"Titr\" " + "style=\"color:#0066ff; font-family: eshiatrad;  " + "font-weight:600;  font-size: medium;   direction:rtl; text-align:justify\">");
                //    Mabna
                _Html_content = _Html_content.replaceAll("<span class=\"Mabna\">", "<span class=\"Mabna\"  " + " style=\"color:#0066ff; font-family: eshiatrad;  " + "font-weight:600;  font-size: medium;   direction:rtl; text-align:justify\">"
                );
                // The lesson heading's opening tag becomes a centred, bold span.
                _Html_content = _Html_content.replaceAll("<h1 class=\"LessonTitle\">", "<span  dir=\"rtl\" " + "style=\"color:#000000;" + "text-align:center;font-weight:bold;\">");
                _Html_content = _Html_content.replaceAll("<span class=\"Ravayat\">", "<span  dir=\"rtl\" " + "style=\"color:#008000;" + "  font-size: medium;   direction:rtl; text-align:justify\">");
                _Html_content = _Html_content.replaceAll("<span class=\"Imam\">", "<span  dir=\"rtl\" " + "style=\"color:#985b49;" + "   font-size: medium;   direction:rtl; text-align:justify\">");
                _Html_content = _Html_content.replaceAll("<span class=\"Reserve\">", "<span  dir=\"rtl\" " + "style=\"color:#00ff00;" + "  font-size: medium;   direction:rtl; text-align:justify\">");
                // The "Ostad" class gets a yellow background and centred text; the other class
                // rewrites only set colour and alignment.
                _Html_content = _Html_content.replaceAll("<span class=\"Ostad\">", "<span  dir=\"rtl\" " + "style=\"color:#000;Background-color:Yellow; " + "font-family: eshiatrad;  " + "font-weight:600;  font-size: medium;   direction:rtl; text-align:center\">");
                _Html_content = _Html_content.replaceAll("<span class=\"Sayer\">", "<span  dir=\"rtl\" " + "style=\"color:#000080;" + "text-align:center\">");
                _Html_content = _Html_content.replaceAll("<span style=\"background-color:yellow\">", "<span  dir=\"rtl\" " + "style=\"color:#000;" + "background-color:Yellow;text-align:center\">");

                Log.i(TAG, "Content updated, writing it to file");
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                byte[] bytesIn = _Html_content.getBytes();
                int totalSize = bytesIn.length;
                // The in-memory bytes go through an 8 KiB buffer only to report progress. Example:
                // 20,000 bytes report 8192, 16384 and 20000, shown as 40%, 81% and 100%.
                InputStream source = new ByteArrayInputStream(bytesIn);
                // Creates missing directories, if any.
                new File(targetPath).getParentFile().mkdirs();
                // FileOutputStream truncates any existing file at the target path.
                FileOutputStream targetFile = new FileOutputStream(targetPath);
                byte[] buffer = new byte[8192];
                int amount, totalAmount = 0;
                try {
                    while ((amount = source.read(buffer)) != -1) {
                        targetFile.write(buffer, 0, amount);
                        totalAmount += amount;
                        callbacks.OnProgress(totalSize, totalAmount);
                    }
                    targetFile.flush();
                } finally {
                    targetFile.close();
                }
            } catch (IOException ex) { }
        }
    }

    /**
     * A structure to hold download information. Used to pass download requests
     * to the downloader.
     */
    private class DownloadInfo
    {
        public CourseData Course;
        public String TargetPath;
        public String ToDownload;

        /**
         * The constructor takes the link before the path, in a different order from the field
         * declarations.
         */
        public DownloadInfo(CourseData course, String toDownload, String targetPath) {
            this.Course = course;
            this.ToDownload = toDownload;
            this.TargetPath = targetPath;
        }
    }

    /**
     * Downloads a batch of DownloadInfo items one after another on the background thread and acts
     * as their callbacks. AsyncTask's own isCancelled satisfies the interface method, so
     * cancel(false) on this task is what VoiceFileDownloader's loop sees.
     */
    private class DownloadFileAsync extends AsyncTask<DownloadInfo, String, String> implements IDownloadCallbacks {

		/**
		 * Horizontal progress dialog, with its percentage driven by onProgressUpdate.
		 */
		ProgressDialog _dialog;
        TextView _title;
        /**
         * Created from the first item and reused for the rest of the batch; the click handlers
         * only ever build batches that are all text or all voice.
         */
        IFileDownloader _downloader;

        /**
         * Language is captured when the task object is constructed and used for the dialog's
         * labels and fonts.
         */
        String lang = PersianCheck.getLangApp();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Resources res = getResources();

			_dialog = new ProgressDialog(DownloadList.this);
            _title = new TextView(DownloadList.this);
			_title.setText("");
			_title.setTextSize(20);
			_title.setGravity(Gravity.RIGHT);
			_title.setPadding(0, 7, 10, 0);
            _dialog.setCustomTitle(_title);
			_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_dialog.setCancelable(false);
            if (lang.equals("fa")) {
                // Cancels whatever task _asyncDownload holds at click time. cancel(false) does not
                // interrupt the thread; it only makes isCancelled return true.
                _dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, PersianReshape.reshape(res.getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,

                            int which) {
                        if (_asyncDownload != null) {
                            if (_asyncDownload.getStatus().equals(AsyncTask.Status.RUNNING)) {
                                _asyncDownload.cancel(false);
                            }
                        }
                    }
                });
            } else {
                _dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, res.getString(R.string.cancel_ar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,

                            int which) {
                        if (_asyncDownload != null) {
                            if (_asyncDownload.getStatus().equals(AsyncTask.Status.RUNNING)) {
                                _asyncDownload.cancel(false);
                            }
                        }
                    }
                });

            }
            _dialog.show();
        }

        @Override
        protected String doInBackground(final DownloadInfo... values) {
            String count;

            // Without mounted external storage, nothing is downloaded; returning null still leads
            // to onPostExecute, which dismisses the dialog.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        showToast(R.string.no_sdcard).show();
                    }
                });
                Log.e(TAG, "no SD-card");

                return null;
            }

            final int size = 0;
            if (values.length != 0) {
                int len = values.length;

                try {
                    Resources res = getResources();
                    int z = 0;
                    // Items run strictly one after another. The loop itself never checks
                    // cancellation, so after a cancel it still calls DownloadFile for each
                    // remaining item.
                    while (z < len) {
                        DownloadInfo value = values[z];

                        String s = "";

                        if (lang.equals("fa")) {
                            // Dialog title: download message and lesson title, then the topic,
                            // subject, teacher and year of the course, one per line.
                            s = res.getString(R.string.download_msg) + " " + value.Course.getTitle() + "\n" + _selectedCourse.getTopic() + "\n" + _selectedCourse.getSubject() + "\n" + _selectedCourse.getTeacher() + "\n" + _selectedCourse.getYear() + "\n";
                        } else {
                            s = res.getString(R.string.download_msg_ar) + " " + value.Course.getTitle() + "\n" + _selectedCourse.getTopic() + "\n" + _selectedCourse.getSubject() + "\n" + _selectedCourse.getTeacher() + "\n" + _selectedCourse.getYear() + "\n";
                        }
                        final String ss = s;

                        // The title view belongs to the UI thread, so it is updated through
                        // runOnUiThread before each item's download starts.
                        runOnUiThread(new Runnable() {

                            public void run() {
                                _title.setText(ss);
                                // Non-"fa" languages use the bundled font/tradbdo.ttf; "fa" goes
                                // through PersianReshape.
                                if (!lang.equals("fa")) {
                                    Typeface font = Typeface.createFromAsset(getAssets(), "font/tradbdo.ttf");
                                    _title.setTypeface(font);
                                } else {
                                    PersianReshape.setPersian(DownloadList.this, _title, _persianState, getString(R.string.PersianFont));
                                }
                                _dialog.setCustomTitle(_title);
                            }
                        });

                        Log.i(TAG, "Downloading " + value.ToDownload);

                        if (_downloader == null) {
                            // Create downloader protocol object
                            if (value.TargetPath.contains("/voice/"))
                                _downloader = new VoiceFileDownloader();
                            else
                                _downloader = new TextFileDownloader();
                        }

                        // Blocks until the item finishes or fails; progress comes back through
                        // this task's OnProgress.
                        _downloader.DownloadFile(value.ToDownload, value.TargetPath, this);
                        z++;
                    }
                } catch (Exception ex) {
                    // Any exception that escapes a downloader ends the batch and puts its message
                    // in the dialog title; onPostExecute then dismisses the dialog.
                    runOnUiThread(new Runnable() {

                        public void run() {
                            _title.setText(ex.getMessage());
                        }
                    });
                }
            }

            count = "" + size;
            return count;
        }

        @Override
        public void OnProgress(long totalSize, long totalRead) {
            // Example: 65536 of 1,000,000 bytes gives 6.5536, cast to 6. A totalSize of 0 with 0
            // read gives NaN, which casts to 0. The value travels as a string from the background
            // thread to onProgressUpdate on the UI thread.
            publishProgress("" + (int) (totalRead * 100.0 / totalSize));
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Parses back the integer string built in OnProgress.
            _dialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onCancelled() {
            // AsyncTask skips onPostExecute after a cancel, so it is called here to dismiss the
            // dialog and rebuild the lists as on a normal finish.
            onPostExecute(null);
        }

        @Override
        protected void onPostExecute(String unused) {
            _dialog.dismiss();

            final ListView audioListView = (ListView) findViewById(R.id.audio_list);
            // The first visible position is saved and restored around the new adapter, so the list
            // does not jump to the top.
            int p = audioListView.getFirstVisiblePosition();
            PlayerArrayAdapter adapter = new PlayerArrayAdapter(DownloadList.this, R.layout.list_item2, _courses);
            audioListView.setAdapter(adapter);
            audioListView.setSelection(p);

            final ListView textListView = (ListView) findViewById(R.id.text_list);
            int q = textListView.getFirstVisiblePosition();
            TextPlayerArrayAdapter adapter1 = new TextPlayerArrayAdapter(DownloadList.this, R.layout.list_item2, _courses);
            textListView.setAdapter(adapter1);
            textListView.setSelection(q);
            // Cleared so the cancel button and later clicks no longer see a finished task.
            _asyncDownload = null;
        }
    }

    /**
     * Builds, but does not show, a short toast whose custom view is 30sp text reshaped for
     * Persian; callers must call show() and must run on the UI thread, because views are created
     * here.
     */
    private Toast showToast(int stringId) {
        TextView tv = new TextView(this);
        tv.setText(stringId);
        tv.setTextSize(30);
        PersianReshape.setPersian(this, tv, _persianState, getString(R.string.PersianFont));
        Toast t = new Toast(this);
        t.setView(tv);
        t.setDuration(Toast.LENGTH_SHORT);
        return t;
    }
}
