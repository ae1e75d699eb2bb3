/*
 * Tests DB3 and CourseList against the bundled course list: parsing on first use, stored selection
 * and lesson rows, and the filters the picker uses to offer topics, teachers, subjects and years
 * not yet chosen. Every test starts with the app language set to fa. Some tests call Host.choose
 * with a course id first, which changes what the filters leave out. The string constants are
 * compared only for equality with stored values.
 */
package android.feghahat.baharsound.ir.feghahat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules that the home screen and the picker rest on: CourseList over DB3's course list. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

    static final String FEQH = "\u062e\u0627\u0631\u062c \u0641\u0642\u0647";
    static final String OSOOL = "\u062e\u0627\u0631\u062c \u0627\u0635\u0648\u0644";
    static final String TAFSIR = "\u062a\u0641\u0633\u06cc\u0631";
    static final String IN_ARABIC = " \u0628\u0627\u0644\u0644\u063a\u0629 \u0627\u0644\u0639\u0631\u0628\u06cc\u0629";
    static final String RAZAVI = "\u0631\u0636\u0648\u06cc\u060c \u0645\u062d\u0645\u062f";
    static final String MOUSAVI = "\u0645\u0648\u0633\u0648\u06cc\u060c \u0639\u0644\u06cc";
    static final String SALAT = "\u0635\u0644\u0627\u0629";

    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PersianCheck.setLangApp("fa");
    }

    private static List<Long> ids(List<CourseInfo> courses) {
        List<Long> ids = new ArrayList<Long>();
        for (CourseInfo course : courses) {
            ids.add(course.getId());
        }
        return ids;
    }

    @Test
    public void theCourseListIsParsedOnceAndTheSelectionIsStored() {
        // A course list that can't be read is read again on the next call.
        Context unreadable = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                // An AssetManager built by reflection has no asset paths, so the course list
                // cannot be opened, and do_list_courses returns an empty list rather than
                // throwing.
                return ReflectionHelpers.callConstructor(AssetManager.class);
            }
        };
        assertEquals(0, DB3.do_list_courses(unreadable).size());

        List<CourseInfo> parsed = DB3.do_list_courses(context);
        // The hidden list is left out; each URL is the folder after the first 23 characters of the
        // merged path, and the teacher's image name is its third-last folder.
        assertEquals(9, parsed.size());
        CourseInfo second = parsed.get(1);
        assertEquals(2, second.getId());
        assertEquals("https://www.eshia.ir/Feqh/Razavi/Salat/1402/", second.getURL());
        assertEquals("razavi", second.getEnglishTeacher());

        // Course 2 is selected, then row 9 is deleted straight in the database. Reading back 8
        // rows shows the list now comes from the database; a fresh parse would give 9 again.
        DB3.do_update_course_selection(context, second, true);
        new DB3(context).getWritableDatabase().execSQL("DELETE FROM courses WHERE id=9");
        List<CourseInfo> stored = DB3.do_list_courses(context);
        assertEquals(8, stored.size());
        assertTrue(stored.get(1).isSelected());
        // A new CourseList reads the stored selection, so only course 2 is returned.
        assertEquals(Arrays.asList(2L), ids(new CourseList(context).getSelectedYears()));
    }

    @Test
    public void storedLessonsOfACourseAreReplacedAsAWhole() {
        CourseInfo course = DB3.do_list_courses(context).get(1);
        CourseInfo other = DB3.do_list_courses(context).get(2);
        DB3.do_set_course_data(context, other, Arrays.asList(new CourseData("s", "x", "/x/", null)));
        DB3.do_set_course_data(context, course, Arrays.asList(new CourseData("s", "a", "/a/", "/a.mp3"),
                new CourseData("s", "b", "/b/", null)));
        // The second save for course replaces both of its rows with one, while other's row is
        // untouched; the empty title reads back as "-".
        DB3.do_set_course_data(context, course, Arrays.asList(new CourseData("s", "", "/c/", null)));

        List<CourseData> lessons = DB3.do_list_course_data(context, course);
        assertEquals(1, lessons.size());
        assertEquals("/c/", lessons.get(0).getTextLink());
        assertEquals("-", lessons.get(0).getTitle());
        assertEquals(1, DB3.do_list_course_data(context, other).size());
    }

    @Test
    public void notChosenTopicsCarryTheArabicSuffixOrderedByLanguage() {
        // The order depends on the language: in fa the suffixed OSOOL entry comes last, in ar
        // first, and it carries IN_ARABIC in both.
        assertEquals(Arrays.asList(FEQH, TAFSIR, OSOOL + IN_ARABIC), new CourseList(context).getNotSelectedTopics());
        PersianCheck.setLangApp("ar");
        assertEquals(Arrays.asList(OSOOL + IN_ARABIC, FEQH, TAFSIR), new CourseList(context).getNotSelectedTopics());

        // After course 9 is chosen, TAFSIR no longer appears among the unchosen topics.
        Host.choose(9);
        assertEquals(Arrays.asList(OSOOL + IN_ARABIC, FEQH), new CourseList(context).getNotSelectedTopics());
    }

    @Test
    public void teachersSubjectsAndYearsLeaveOutChosenCourses() {
        // Course 3 is chosen first, so it is missing from every year list below.
        Host.choose(3);
        CourseList courses = new CourseList(context);
        assertEquals(Arrays.asList(RAZAVI, MOUSAVI), courses.getNotSelectedTeachers(FEQH));
        assertEquals(Arrays.asList(SALAT, ""), courses.getNotSelectedSubjects(FEQH, RAZAVI));
        assertEquals(Arrays.asList(2L), ids(courses.getNotSelectedYears(FEQH, RAZAVI, SALAT)));
        // The empty string is a subject of its own, while null matches every subject. Course 2
        // from SALAT plus course 4 from the empty subject give [2, 4].
        assertEquals(Arrays.asList(4L), ids(courses.getNotSelectedYears(FEQH, RAZAVI, "")));
        assertEquals(Arrays.asList(2L, 4L), ids(courses.getNotSelectedYears(FEQH, RAZAVI, null)));
        // isSubjectNull differs per teacher: it is false for RAZAVI, whose subjects include SALAT.
        assertFalse(courses.isSubjectNull(FEQH, RAZAVI));
        assertTrue(courses.isSubjectNull(FEQH, MOUSAVI));
    }

    @Test
    public void theSelectionCacheChangesOnlyAfterRefresh() {
        CourseList courses = new CourseList(context);
        List<CourseInfo> before = courses.getSelectedYears();
        CourseInfo course = courses.getNotSelectedYears(FEQH, MOUSAVI, null).get(0);
        DB3.do_update_course_selection(context, course, true);
        // The selection is written to the database, but getSelectedYears keeps returning the same
        // list object, still empty, until refresh_selection rereads it.
        assertSame(before, courses.getSelectedYears());
        assertTrue(before.isEmpty());

        courses.refresh_selection();
        // After the refresh, course 5 moves from MOUSAVI's unchosen years into the selection,
        // leaving only course 6 there.
        assertEquals(Arrays.asList(5L), ids(courses.getSelectedYears()));
        assertEquals(Arrays.asList(6L), ids(courses.getNotSelectedYears(FEQH, MOUSAVI, null)));
    }
}
