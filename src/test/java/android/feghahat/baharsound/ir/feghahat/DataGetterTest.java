/*
 * Drives the picker's four steps, topic, teacher, subject and year, through their buttons and
 * popups, and checks which later steps and rows show after each pick. pick opens a step's popup,
 * clicks a row and idles the main looper before any assert. Texts shown in Persian are compared
 * after PersianReshape.reshape, and years are compared as plain digits. Each test builds the
 * picker itself, either directly or from the home screen's add button.
 */
package android.feghahat.baharsound.ir.feghahat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The course picker, step by step, as the home screen's add button opens it. */
@RunWith(RobolectricTestRunner.class)
public class DataGetterTest {

    static final String FEQH = "\u062e\u0627\u0631\u062c \u0641\u0642\u0647";
    static final String OSOOL = "\u062e\u0627\u0631\u062c \u0627\u0635\u0648\u0644";

    DataGetter picker;

    @Before
    public void setUp() {
        Host.phone();
        Host.language("fa");
    }

    private void open() {
        picker = Robolectric.buildActivity(DataGetter.class).setup().get();
    }

    private ListView popup() {
        // pop holds the popup of the step last opened, and its content view is that step's
        // ListView of choices.
        return (ListView) picker.pop.getContentView();
    }

    private String popupRow(int position) {
        return ((TextView) popup().getAdapter().getView(position, null, popup())).getText().toString();
    }

    /** Opens a step's popup with its button and picks the row at this position. */
    private void pick(int button, int position) {
        picker.findViewById(button).performClick();
        assertTrue(picker.pop.isShowing());
        popup().performItemClick(null, position, position);
        // Idling runs whatever the picker posts after the click, so labels and visibilities have
        // changed before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return picker.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    @Test
    public void addingACourseStepByStepMakesItAHomeRow() {
        ActivityController<MainList> home = Robolectric.buildActivity(MainList.class).setup();
        home.get().findViewById(R.id.add_btn).performClick();
        // The picker is built with the intent Host.started gives for the home activity, as if the
        // add button had launched it.
        picker = Robolectric.buildActivity(DataGetter.class, Host.started(home.get(), DataGetter.class)).setup().get();
        // Before a topic is picked, the teacher step is INVISIBLE, hidden but still taking its
        // space.
        assertEquals(View.INVISIBLE, visibility(R.id.teacher_set));

        pick(R.id.lesson1_btn, 0);
        assertEquals(PersianReshape.reshape(FEQH), text(R.id.lesson1));
        assertEquals(View.VISIBLE, visibility(R.id.teacher_set));
        pick(R.id.teacher1_btn, 0);
        assertEquals(View.VISIBLE, visibility(R.id.subject_set));
        assertEquals(View.INVISIBLE, visibility(R.id.year_set));
        // The popup is opened without a pick so its rows can be read; the pick below clicks the
        // button again.
        picker.findViewById(R.id.subject1_btn).performClick();
        // The empty subject is the main lesson.
        assertEquals(PersianReshape.reshape("\u062f\u0631\u0633 \u0627\u0635\u0644\u06cc"), popupRow(0));
        pick(R.id.subject1_btn, 1);
        assertEquals(View.VISIBLE, visibility(R.id.year_set));
        // The OK button stays hidden until a year is picked.
        assertEquals(View.INVISIBLE, visibility(R.id.ok_btn));
        pick(R.id.year1_btn, 1);
        assertEquals("1403", text(R.id.year1));
        assertEquals(View.VISIBLE, visibility(R.id.ok_btn));

        picker.findViewById(R.id.ok_btn).performClick();
        assertTrue(picker.isFinishing());
        // The home screen is paused and resumed as on return from the picker, and only then does
        // it show the added course.
        home.pause().resume();
        assertEquals(1, home.get().getListAdapter().getCount());
        assertEquals(3, ((CourseInfo) home.get().getListAdapter().getItem(0)).getId());
    }

    @Test
    public void theArabicTopicsSuffixIsShownInTheListAndStrippedWhenPicked() {
        open();
        picker.findViewById(R.id.lesson1_btn).performClick();
        // Row 2 shows OSOOL with the Arabic suffix, but the label keeps only OSOOL. The teacher
        // popup then lists 2 teachers, so the suffix is not part of the lookup.
        assertEquals(PersianReshape.reshape(OSOOL + " \u0628\u0627\u0644\u0644\u063a\u0629 \u0627\u0644\u0639\u0631\u0628\u06cc\u0629"),
                popupRow(2));
        pick(R.id.lesson1_btn, 2);
        assertEquals(PersianReshape.reshape(OSOOL), text(R.id.lesson1));
        picker.findViewById(R.id.teacher1_btn).performClick();
        assertEquals(2, popup().getAdapter().getCount());
    }

    @Test
    public void anEarlierStepClearsTheLaterOnesAndAnotherTeachersYearsShow() {
        open();
        pick(R.id.lesson1_btn, 0);
        pick(R.id.teacher1_btn, 0);
        pick(R.id.subject1_btn, 1);
        pick(R.id.year1_btn, 0);

        // Picking another teacher resets subject and year to "-". This teacher has no subject step
        // (GONE), so the year step shows at once, with 2 years starting at 1401.
        pick(R.id.teacher1_btn, 1);
        assertEquals("-", text(R.id.subject1));
        assertEquals("-", text(R.id.year1));
        assertEquals(View.GONE, visibility(R.id.subject_set));
        assertEquals(View.VISIBLE, visibility(R.id.year_set));
        assertEquals(View.INVISIBLE, visibility(R.id.ok_btn));
        picker.findViewById(R.id.year1_btn).performClick();
        assertEquals(2, popup().getAdapter().getCount());
        assertEquals("1401", popupRow(0));

        picker.pop.dismiss();
        // Just reopening the topic popup hides the teacher and year steps, before any new topic is
        // picked.
        picker.findViewById(R.id.lesson1_btn).performClick();
        assertEquals(View.INVISIBLE, visibility(R.id.teacher_set));
        assertEquals(View.INVISIBLE, visibility(R.id.year_set));
    }

    @Test
    public void backClosesAnOpenPopupFirst() {
        open();
        picker.findViewById(R.id.lesson1_btn).performClick();
        // The first back only dismisses the open popup, and the second finishes the activity.
        picker.onBackPressed();
        assertFalse(picker.pop.isShowing());
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }
}
