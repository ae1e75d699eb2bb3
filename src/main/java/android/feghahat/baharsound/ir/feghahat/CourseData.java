/*
 * Turns a lesson's two relative paths, one for its text and one for its voice, into absolute
 * locations under the public Downloads folder. Download state is read off the file system on each
 * call: the voice file, its ".part" companion, or the text's default.xml. The set*Visited methods
 * write the current date to a marker file, using getIranianDate when the language is "fa" and
 * getJulianDate otherwise. The get*Visited methods read that date back into the public date fields
 * and report whether the marker exists.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * One lesson entry holding a subject, a title and the relative links of its text and voice.
 * "Visited" state is kept as small date files beside the downloaded files, not in memory.
 */
public class CourseData {
    private String _subject;
    private String _title;
    private String _textLink;
    private String _voiceLink;
    private boolean visited = false;
    /**
     * Read once when the object is built, so the calendar used for visit dates follows the
     * language at construction time, not at the later set call.
     */
    String lang = PersianCheck.getLangApp();
    /**
     * Null until a get*Visited call reads a marker; a failed read leaves any earlier value in
     * place.
     */
    public String TextVisitedDate;
    public String VoiceVisitedDate;


    public CourseData(String s, String t, String tLink, String vLink) {
        this._subject = s;
        // A null or empty title becomes "-", while the subject and both links are kept as given
        // and may be null; has_text and has_voice guard the link-based checks.
        this._title = (t == null || t.isEmpty()) ? "-" : t;
        this._textLink = tLink;
        this._voiceLink = vLink;
    }
    /**
     * Writes today's date to visited.txt inside the downloaded text's folder, replacing any earlier
     * date. createNewFile throws IOException if that folder does not exist.
     */
    public void setTextVisited() throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + _textLink + "/visited.txt");
        CalendarTool date = new CalendarTool();
        // createNewFile returns false without error when the marker already exists, and the
        // FileOutputStream then truncates it before the new date is written.
        file.createNewFile();
        FileOutputStream fOut = new FileOutputStream(file);
        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
        if (lang.equals("fa"))
            myOutWriter.append(date.getIranianDate().trim());
        else
            myOutWriter.append(date.getJulianDate().trim());

        myOutWriter.flush();

        myOutWriter.close();
    }
    /**
     * The voice marker sits beside the audio file with the extension swapped, whatever its case.
     * For example, ".../a12.mp3" gives ".../a12.txt" and ".../A 1.2.MP3" gives ".../A 1.2.txt".
     */
    public void setVoiceVisited() throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + _voiceLink);
        String[] search = {".wma",".mp3"};
        String fileName = file.getAbsolutePath();
        // ".wma" is tried first. The search strings are already lowercase, so lastIndexOf on the
        // lowered path finds the same position as in the original path, which keeps the substring
        // cut correct for mixed-case names.
        if (fileName.toLowerCase().contains(search[0].toLowerCase())){
            fileName = fileName.substring(0, fileName.toLowerCase().lastIndexOf(search[0])) + ".txt";
        }else if (fileName.toLowerCase().contains(search[1].toLowerCase()))
            fileName = fileName.substring(0, fileName.toLowerCase().lastIndexOf(search[1])) + ".txt";

        file = new File(fileName);
        CalendarTool date = new CalendarTool();
        file.createNewFile();
        FileOutputStream fOut = new FileOutputStream(file);
        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
        if (lang.equals("fa"))
            myOutWriter.append(date.getIranianDate().trim());
        else
            myOutWriter.append(date.getJulianDate().trim());

        myOutWriter.flush();

        myOutWriter.close();
    }
    /**
     * Rebuilds the same marker path as setVoiceVisited, so the two extension rules must stay in
     * step.
     */
    public boolean getVoiceVisited() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + _voiceLink);
        String[] search = {".wma",".mp3"};
        String fileName = file.getAbsolutePath();
        if (fileName.toLowerCase().contains(search[0].toLowerCase())){
            fileName = fileName.substring(0, fileName.toLowerCase().lastIndexOf(search[0])) + ".txt";
        }else if (fileName.toLowerCase().contains(search[1].toLowerCase()))
            fileName = fileName.substring(0, fileName.toLowerCase().lastIndexOf(search[1])) + ".txt";

        file = new File(fileName);
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            // Lines are joined without separators, so a one-line date comes back exactly as
            // written.
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
            VoiceVisitedDate = text.toString();
        }
        catch (IOException e) {
            // no visit date recorded
        }
        // The result depends only on whether the marker exists, so an unreadable marker still
        // counts as visited, with the date field left unchanged.
        file = new File(fileName);
        return file.isFile();
    }

    public boolean getTextVisited() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + _textLink + "/visited.txt");

        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
            TextVisitedDate = text.toString();
        }
        catch (IOException e) {
            // no visit date recorded
        }

        return file.isFile();
    }
    /**
     * Cuts at the first space or dot: "a12.mp3" gives "a12", and "A 1.2.MP3" gives just "A".
     */
    public String getVoiceFileName(String url){
        String delims = "[ .]";
        String[] tokens = url.split(delims);
        String fileName = tokens[0];
        return fileName;
    }

    /**
     * Returns the token after the last slash or space: "/x/y/a12.mp3" gives "a12.mp3" and "/x/A
     * 1.mp3" gives "1.mp3". Trailing empty tokens are dropped, so "/x/y/" gives "y".
     */
    public String getVoiceFileVisited(String url) {
        String delims = "[ /]";
        String[] tokens = url.split(delims);
        String fileName = tokens[tokens.length - 1];
        return fileName;
    }

    public String getSubject() {
        return this._subject;
    }

    public String getTitle() {
        return this._title;
    }

    public String getTextLink() {
        return this._textLink;
    }

    /**
     * The text link is expected to end in "/" since "default.xml" is appended directly. This lives
     * under Downloads, beside the text's visited marker.
     */
    public String getTextFile() {
        Log.e("link text1", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + _textLink + "default.xml");
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + _textLink + "default.xml";
    }

    public boolean has_text() {
        return this._textLink != null && !this._textLink.isEmpty();
    }

    public String getVoiceLink() {
        return this._voiceLink;
    }

    public String getVoiceFile() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + this._voiceLink;
    }

    /**
     * The partial download sits under the full name plus ".part", for example "a12.mp3.part".
     */
    public String getVoicePartFile() {
        return getVoiceFile() + ".part";
    }

    public boolean has_voice() {
        return this._voiceLink != null && !this._voiceLink.isEmpty();
    }

    /**
     * Each is_* check reads the file system afresh, so its result changes as soon as a download
     * finishes, with no refresh call.
     */
    public boolean is_voice_downloaded() {
        if (has_voice()) {
            File file = new File(getVoiceFile());
            return file.isFile();
        }
        return false;
    }

    public boolean is_voice_partly_downloaded() {
        if (has_voice()) {
            File file = new File(getVoicePartFile());
            return file.isFile();
        }
        return false;
    }

    public boolean is_text_downloaded() {
        if (has_text()) {
            File file = new File(getTextFile());
            return file.isFile();
        }
        return false;
    }
}
