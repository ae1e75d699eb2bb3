/*
 * Drives MainList under Robolectric through its home-screen behaviour, each test starting from
 * Host.phone() so storage is mounted, Wi-Fi is reported and AsyncTask work runs inline. Tests
 * first seed saved state, with the language through Host.language or PersianCheck.setLangApp and
 * chosen courses through Host.choose, and only then call start(). start() builds a fresh activity
 * and drains the main looper, so posted work and dialogs exist before the assertions. Dialog
 * buttons are pressed on the latest AlertDialog, and launched activities are read back with
 * Host.started. The update test controls the announced version by writing a file with publish.
 */
package android.feghahat.baharsound.ir.feghahat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen's jobs: language on first start, the list, delete, exit, permission, update. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    /**
     * The activity from the latest start(); row and tapRow read its list, so a test that starts
     * twice works on the second instance.
     */
    MainList activity;

    @Before
    public void setUp() {
        // Runs before each build, so the activity's first onCreate already sees mounted storage
        // and the inline executor.
        Host.phone();
    }

    @After
    public void unpublish() throws Exception {
        // Puts back the code for which the update test expects no alert, so a newer code published
        // by one test does not reach the next.
        publish("14001001");
    }

    /** The newest version code that the update host's stand-in answers with. */
    private static void publish(String code) throws Exception {
        // The path is relative to the JVM's working directory, and Files.write throws if the
        // parent directory is missing.
        Files.write(Paths.get("target/stub/update/version.txt"), code.getBytes());
    }

    private MainList start() {
        // setup() takes the activity through create, start and resume, so the work those callbacks
        // do has already run.
        activity = Robolectric.buildActivity(MainList.class).setup().get();
        // Runs any messages still queued on the main looper, such as dialogs posted during
        // startup.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shownImage(View view, int id) {
        // getCreatedFromResId gives the R.drawable id the image was loaded from, which the tests
        // compare directly.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private View row(int position) {
        // Inflates a new row from the adapter instead of reading an on-screen child, so it shows
        // the adapter's state at the moment of the call.
        return activity.getListAdapter().getView(position, null, activity.getListView());
    }

    private void tapRow(int position) {
        // No row view is passed, only the position and an id equal to it.
        activity.getListView().performItemClick(null, position, position);
        idle();
    }

    private static void press(int button) {
        // Always acts on the newest dialog, so it must follow right after the action that opened
        // the dialog to press.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void theFirstStartAsksForTheLanguageAndLaterStartsUseIt() {
        PersianCheck.setLangApp("fa");
        start();
        // The first start launches PersianCheck, and the captured intent is used to build that
        // screen.
        Intent asked = Host.started(activity, PersianCheck.class);

        PersianCheck check = Robolectric.buildActivity(PersianCheck.class, asked).setup().get();
        // Back is consumed, so the chooser stays open until a choice is made.
        assertTrue(check.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Choosing no_reshape saves ar with Persian state 2, the same values Host.language("ar")
        // writes.
        check.findViewById(R.id.no_reshape).performClick();
        assertEquals("ar", new SettingManager(check).getLangState());
        assertEquals(2, new SettingManager(check).getPersianState());
        Intent back = Host.started(check, MainList.class);
        // CLEAR_TOP returns to the existing MainList instead of stacking a second one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        PersianCheck.setLangApp("fa");
        start();
        // The saved language now wins over the "fa" set above, so the second start asks nothing
        // and shows the Arabic header and version text.
        assertNull(Host.started(activity, PersianCheck.class));
        assertEquals(R.drawable.header_ar, shownImage(activity.getWindow().getDecorView(), R.id.header_main));
        assertEquals(activity.getString(R.string.version_ar),
                ((TextView) activity.findViewById(R.id.textView_version)).getText().toString());
    }

    @Test
    public void theHomeListShowsEachChosenCourse() {
        Host.language("fa");
        start();
        assertEquals(0, activity.getListAdapter().getCount());

        // Choices are written to the database, and a new activity is built to load them.
        Host.choose(2);
        Host.choose(7);
        start();
        assertEquals(2, activity.getListAdapter().getCount());
        View row = row(0);
        // Row 0 holds course 2, and its text is four lines joined by newlines.
        assertEquals("\u062f\u0631\u0633: \u062e\u0627\u0631\u062c \u0641\u0642\u0647\n"
                        + "\u0645\u0648\u0636\u0648\u0639: \u0635\u0644\u0627\u0629\n"
                        + "\u0627\u0633\u062a\u0627\u062f: \u0631\u0636\u0648\u06cc\u060c \u0645\u062d\u0645\u062f\n1402",
                ((TextView) row.findViewById(R.id.item_text)).getText().toString());
        assertEquals(R.drawable.empty, shownImage(row, R.id.main_list_item_image));

        Host.language("ar");
        start();
        // Switching to Arabic changes the row font to the asset face named here.
        assertEquals("font/tradbdo.ttf", font(row(0)));
    }

    private static String font(View row) {
        // Reads the family name that Robolectric's shadow records for a Typeface made from an
        // asset path.
        return shadowOf(((TextView) row.findViewById(R.id.item_text)).getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void deleteModeRemovesATappedCourseOnlyWhenConfirmed() {
        Host.language("fa");
        Host.choose(2);
        Host.choose(7);
        start();
        // delete_btn puts the rows into delete mode, which shows each row's delete_mode view.
        activity.findViewById(R.id.delete_btn).performClick();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.delete_mode).getVisibility());

        tapRow(0);
        // Cancelling keeps both courses.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, activity.getListAdapter().getCount());

        tapRow(0);
        press(DialogInterface.BUTTON_POSITIVE);
        ListAdapter list = activity.getListAdapter();
        assertEquals(1, list.getCount());
        assertEquals(7, ((CourseInfo) list.getItem(0)).getId());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.delete_mode).getVisibility());
        // Course 2 is gone and delete mode has ended, and CourseList now reports one selected
        // year, so the deletion reached the stored selection too.
        assertEquals(1, new CourseList(activity).getSelectedYears().size());
    }

    @Test
    public void aTouchOutsideTheListOrBackLeavesDeleteMode() {
        Host.language("fa");
        Host.choose(2);
        start();
        activity.findViewById(R.id.delete_btn).performClick();
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at (1,1) sent to the activity itself, not to the list, counts as a touch
        // outside the list.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.delete_mode).getVisibility());

        activity.findViewById(R.id.delete_btn).performClick();
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.delete_mode).getVisibility());
        // In delete mode, back only leaves the mode: no exit dialog opens and the activity keeps
        // running.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        Host.language("fa");
        start();
        activity.onBackPressed();
        // The exit dialog sets a custom title view, so the title text is read from that view.
        TextView title = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView();
        assertEquals(activity.getString(R.string.exit), title.getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStoragePermissionIsAskedAndADenialShowsTheAlert() {
        Host.language("ar");
        start();
        // The request is made during start with Arabic saved, so the denial alert uses the _ar
        // strings.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, request.requestedPermissions);

        // The request code is echoed back so the activity can match the result to its own request.
        activity.onRequestPermissionsResult(request.requestCode, storage, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.need_write_permission_ar), shadowOf(alert).getMessage().toString());
        assertEquals(activity.getString(R.string.ok_ar), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void openingAChosenRowGoesToItsDownloads() {
        Host.language("fa");
        Host.choose(2);
        Host.choose(7);
        start();
        tapRow(1);
        // Tapping row 1 passes its position as the index extra; -1 would mean the extra was
        // absent.
        assertEquals(1, Host.started(activity, DownloadList.class).getIntExtra("index", -1));
    }

    @Test
    public void aNewerPublishedVersionIsAnnouncedAndTheSameOneIsNot() throws Exception {
        Host.language("fa");
        publish("14001001");
        start();
        // The wait and idle give a background check time to post its answer, so a missing dialog
        // afterwards means none was posted.
        Thread.sleep(300);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        publish("14051001");
        start();
        // Polls for up to about five seconds, idling each time so a dialog posted from the
        // background is shown.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        TextView title = (TextView) shadowOf(alert).getCustomTitleView();
        // The message is the dialog's custom view, and both texts are shaped with PersianReshape
        // before display.
        TextView message = (TextView) shadowOf(alert).getView();
        assertEquals(PersianReshape.reshape("\u0628\u0631\u0648\u0632 \u0631\u0633\u0627\u0646\u06cc \u0628\u0631\u0646\u0627\u0645\u0647"),
                title.getText().toString());
        assertEquals(PersianReshape.reshape(activity.getString(R.string.updateVersion)), message.getText().toString());
    }
}
