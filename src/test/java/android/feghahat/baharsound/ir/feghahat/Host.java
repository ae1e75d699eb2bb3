package android.feghahat.baharsound.ir.feghahat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone that the start and the tests run the app on: storage mounted, Wi-Fi connected, and
 * each AsyncTask's background work run as soon as it is queued.
 */
final class Host {

    static void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's network infos carry no type names, which a phone's have.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** The language and shaping state that PersianCheck saves, as after an earlier start. */
    static void language(String lang) {
        SettingManager settings = new SettingManager(RuntimeEnvironment.getApplication());
        settings.setLang(lang);
        settings.setPersianState(lang.equals("fa") ? 1 : 2);
        PersianCheck.setLangApp(lang);
    }

    /** The intent that started an activity of this class, among all that the activity started. */
    static Intent started(Activity from, Class<?> type) {
        Intent found = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                found = i;
            }
        }
        return found;
    }

    /** Marks the course with this id (its place in assets/monitoring.xml) as chosen. */
    static CourseInfo choose(long id) {
        Context app = RuntimeEnvironment.getApplication();
        for (CourseInfo course : DB3.do_list_courses(app)) {
            if (course.getId() == id) {
                DB3.do_update_course_selection(app, course, true);
                return course;
            }
        }
        throw new IllegalArgumentException("no course " + id);
    }
}
