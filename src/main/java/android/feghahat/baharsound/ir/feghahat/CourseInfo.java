/*
 * Holds one course row with its topic, subject, language, teacher names, year, URL and selection
 * flag; the constructor sets each field and getters read them.
 */
package android.feghahat.baharsound.ir.feghahat;

public class CourseInfo {
    private long _id;
    private String _topic, _subject,_lang ,_teacher, _wikiTeacher,_teacher_eng,_year, _url;
    boolean _selected;

    public long getId() { return _id; }
    public String getTopic() { return _topic; }
    public String getSubject() { return _subject; }
    public String getLang(){ return _lang;}
    public String getTeacher() { return _teacher; }
    public String getWikiTeacher() { return _wikiTeacher; }
    public String getEnglishTeacher() { return _teacher_eng; }
    public String getYear() { return _year; }
    public String getURL() { return _url; }
    public boolean isSelected() { return _selected; }

    /**
     * Arguments arrive in a different order from the fields: subject and lang come last, after
     * selected.
     */
    public CourseInfo(long id, String topic, String teacher, String wikiTeacher ,String teacherEng, String year, String url, boolean selected,String subject,String lang){
        _id = id;
        _topic = topic;
        _subject = subject;
        _lang = lang;
        _teacher = teacher;
        _wikiTeacher = wikiTeacher;
        _teacher_eng = teacherEng;
        _year = year;
        _url = url;
        _selected = selected;
    }
}
