/*
 * Loads every course once when constructed and answers menu-style queries over that in-memory
 * list: distinct unselected topics, the teachers for a topic, the subjects for a topic and
 * teacher, matching course entries, and the selected ones. Teacher matching uses getWikiTeacher
 * throughout. The topic list and the selected list are built lazily and cached. refresh_selection
 * drops both caches but does not reload the courses, so the rebuilt lists come from the same
 * CourseInfo objects.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CourseList {
    private List<CourseInfo> _items;
    private List<String> _notSelectedLessons = null;
    private List<CourseInfo> _selectedYears = null;

    public CourseList(Context context) {
        DB3 db = new DB3(context);

        // The finally block closes the database even when list_courses throws, in which case the
        // exception leaves the constructor.
        try {
            _items = db.list_courses();
        } finally {
            db.close();
        }
    }

    /**
     * Linear equals scan; list entries must be non-null, since equals is called on each one.
     */
    private static boolean _contains(List<String> list, String s) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(s))
                return true;
        }

        return false;
    }

    /**
     * Returns the first course matching all four fields, selected or not, and null when none does.
     */
    public CourseInfo find_course(String topic, String subject, String teacher, String year) {
        for (final CourseInfo course : _items) {
            if (course.getTopic().equals(topic) && course.getSubject().equals(subject)  && course.getWikiTeacher().equals(teacher) && course.getYear().equals(year))
                return course;
        }

        return null;
    }
    /**
     * True when no course with this topic and teacher has a non-empty subject, including when no
     * course matches at all.
     */
    public boolean isSubjectNull(String topic, String teacher) {
        boolean result = true;
        for (final CourseInfo course : _items) {
            if (course.getTopic().equals(topic) && course.getWikiTeacher().equals(teacher)){
                if (!course.getSubject().isEmpty()) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }
    /**
     * Arabic-language topics get a fixed suffix and are collected apart, then appended after the
     * other topics in "fa" and placed before them otherwise. The plain-topic check runs before the
     * language test, so if a plain entry for topic T comes first, a later "ar" entry for T is
     * skipped; in the reverse order both appear. The cached list itself is returned, so callers
     * must not change it.
     */
    public List<String> getNotSelectedTopics() {
        List<String> arabicLessons = new ArrayList<String>();
        if (_notSelectedLessons != null)
            return _notSelectedLessons;

        _notSelectedLessons = new ArrayList<String>();

        for (int i = 0; i < _items.size(); i += 1) {
            CourseInfo course = _items.get(i);

            if (course.isSelected())
                continue;

            if (_contains(_notSelectedLessons, course.getTopic()))
                continue;
            if (_contains(arabicLessons, course.getTopic()+" \u0628\u0627\u0644\u0644\u063a\u0629 \u0627\u0644\u0639\u0631\u0628\u06cc\u0629"))
                continue;
            if (course.getLang().equals("ar"))
                arabicLessons.add(course.getTopic()+" \u0628\u0627\u0644\u0644\u063a\u0629 \u0627\u0644\u0639\u0631\u0628\u06cc\u0629");
            else
                _notSelectedLessons.add(course.getTopic());
        }
        if (PersianCheck.getLangApp().equals("fa"))
            _notSelectedLessons.addAll(arabicLessons);
        else
            _notSelectedLessons.addAll(0, arabicLessons);

        return _notSelectedLessons;
    }
    public List<String> getNotSelectedSubjects(String topic, String teacher) {
        ArrayList<String> res = new ArrayList<String>();

        for (int i = 0; i < _items.size(); i += 1) {
            CourseInfo course = _items.get(i);

            if (course.isSelected())
                continue;

            if (!course.getTopic().equals(topic))
                continue;

            if (!course.getWikiTeacher().equals(teacher))
                continue;
            // Only null subjects are skipped; an empty subject string is still added to the
            // result.
            if (course.getSubject() == null)
                continue;

            if (!_contains(res, course.getSubject()))
                res.add(course.getSubject());
        }

        return res;
    }
    public List<String> getNotSelectedTeachers(String topic) {
        ArrayList<String> res = new ArrayList<String>();

        for (int i = 0; i < _items.size(); i += 1) {
            CourseInfo course = _items.get(i);

            if (course.isSelected())
                continue;

            if (!course.getTopic().equals(topic))
                continue;

            if (!_contains(res, course.getWikiTeacher()))
                res.add(course.getWikiTeacher());
        }

        return res;
    }

    /**
     * A null subject matches every subject, and the result holds whole CourseInfo entries, one per
     * matching row.
     */
    public List<CourseInfo> getNotSelectedYears(String topic, String teacher, String subject) {
        ArrayList<CourseInfo> res = new ArrayList<CourseInfo>();

        for (int i = 0; i < _items.size(); i += 1) {
            CourseInfo course = _items.get(i);

            if (course.isSelected())
                continue;

            if (!course.getTopic().equals(topic))
                continue;

            if (subject != null && !course.getSubject().equals(subject))
                continue;

            if (!course.getWikiTeacher().equals(teacher))
                continue;

            res.add(course);
        }

        return res;
    }

    public List<CourseInfo> getSelectedYears() {
        if (_selectedYears != null)
            return _selectedYears;

        _selectedYears = new ArrayList<CourseInfo>();

        for (int i = 0; i < _items.size(); i += 1) {
            CourseInfo course = _items.get(i);

            if (!course.isSelected())
                continue;

            _selectedYears.add(course);
        }

        return _selectedYears;
    }

    public synchronized void refresh_selection() {
        _notSelectedLessons = null;
        _selectedYears = null;
    }
}
