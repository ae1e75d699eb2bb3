/*
 * Home screen that lists the user's selected courses, each row showing course details and a
 * teacher image; tapping a row opens the download screen for that course. On start it asks for
 * storage permission, stores appVersion in preferences, runs a background update check, and
 * applies the saved language, or opens the language chooser if none is saved. Language code "fa"
 * selects Persian images and strings, and any other code selects the "_ar" ones. The _deleteMode
 * flag is shared with the adapter through reset. While it is on, a tap asks to deselect a course
 * instead of opening it. The delete button toggles the flag, and it turns off on back, on a
 * release outside the list, on opening another screen, on a confirmed removal and on every resume.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainList extends ListActivity {

    static final String TAG = "MainList";
    private MainListArrayAdapter _mainListAdapter;

    /**
     * Compared as a number with the update host's answer in updateApp, and written to preferences
     * by updateVersion; it has to stay a plain integer string, or the comparison throws and no
     * alert can show.
     */
    private String appVersion = "14001001";

    /**
     * Reshaping mode read from SettingManager in checkPersian and passed to every
     * PersianReshape.setPersian call that uses it; it is 0 until checkPersian runs.
     */
    private int _persianState = 0;

    /**
     * True while list taps prompt for removal; each change is pushed to the adapter through reset
     * so rows show or drop their delete marker.
     */
    private boolean _deleteMode = false;
    /**
     * onListItemClick indexes getSelectedYears() with list positions, so this must be the
     * CourseList whose list the adapter is showing.
     */
    private CourseList _courses = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Starting");

        setContentView(R.layout.mainlist_lay);
        // The return value is not used; on API 23 and above a missing grant starts the system
        // request, and the answer arrives in onRequestPermissionsResult.
        isStoragePermissionGranted();
         updateVersion(appVersion);
         // Runs the version check off the UI thread; any alert is posted back to the UI thread by
         // showUpdateAlert.
         new updateApp().execute("");

	// onResume follows onCreate and builds the list and adapter again, so this first pair is
	// replaced right away.
	_courses = new CourseList(this);
        setListAdapter(_mainListAdapter = new MainListArrayAdapter(this, android.R.layout.simple_list_item_1, _courses.
                        getSelectedYears()));

        // Runs before the language test below so that a saved language is already set in
        // PersianCheck when the images are chosen.
        checkPersian();

        ImageView add = (ImageView) findViewById(R.id.add_btn);
        ImageView delete = (ImageView) findViewById(R.id.delete_btn);
        ImageView aboutUs = (ImageView) findViewById(R.id.about_us_btn);
        ImageView header = (ImageView) findViewById(R.id.header_main);
        TextView version_app = (TextView) findViewById(R.id.textView_version);
        // Only "fa" gets the Persian header, buttons and version text; every other language code
        // gets the "_ar" resources.
        if (PersianCheck.getLangApp().equals("fa")) {
            version_app.setText(R.string.version);
            header.setImageDrawable(getResources().getDrawable(R.drawable.header));
            add.setImageDrawable(getResources().getDrawable(R.drawable.add_teacher_no_action));
            delete.setImageDrawable(getResources().getDrawable(R.drawable.delete_teacher_no_action));
            aboutUs.setImageDrawable(getResources().getDrawable(R.drawable.about));
            
        } else {
            version_app.setText(R.string.version_ar);
            header.setImageDrawable(getResources().getDrawable(R.drawable.header_ar));
            add.setImageDrawable(getResources().getDrawable(R.drawable.add_teacher_no_action_ar));
            delete.setImageDrawable(getResources().getDrawable(R.drawable.delete_teacher_no_action_ar));
            aboutUs.setImageDrawable(getResources().getDrawable(R.drawable.about_ar));
        }

        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening another screen leaves delete mode; onResume also clears it on return.
                _deleteMode = false;
		Intent i = new Intent(MainList.this, DataGetter.class);
		startActivity(i);
            }
        });

        aboutUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _deleteMode = false;
                Intent a = new Intent(MainList.this, AboutUs.class);
                startActivity(a);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Passing null to reset keeps the current rows and only redraws them with or
                // without delete markers.
                if (_deleteMode) {
                    _deleteMode = false;
                } else {
                    _deleteMode = true;
                }
                _mainListAdapter.reset(null, _deleteMode);
            }
        });
    }

    /**
     * Returns true when writing to external storage is already allowed or the device is below API
     * 23, where grants come at install; otherwise it asks the user with request code 22 and
     * returns false.
     */
    public  boolean isStoragePermissionGranted() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Walks permissions and grantResults together by index; only denied entries lead to an
        // alert.
        for (int i = 0, len = permissions.length; i < len; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                boolean showRationale = shouldShowRequestPermissionRationale(permission);
                // No rationale after a denial means the system will not ask again, so the alert
                // shows for whichever permission was denied; when a rationale is still allowed,
                // the alert shows only for the storage permission.
                if (!showRationale) {
                    // user also CHECKED "never ask again"
                    String lang = PersianCheck.getLangApp();
                    if (lang.equals("fa")) {
                        AlertDialogCreator.showAlert(MainList.this, getResources().getString(R.string.need_write_permission));
                    } else {
                        AlertDialogCreator.showAlert(MainList.this, getResources().getString(R.string.need_write_permission_ar));
                    }

                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        String lang = PersianCheck.getLangApp();
                    if (lang.equals("fa")) {
                        AlertDialogCreator.showAlert(MainList.this, getResources().getString(R.string.need_write_permission));
                    } else {
                        AlertDialogCreator.showAlert(MainList.this, getResources().getString(R.string.need_write_permission_ar));
                    }
                }
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is handled here; every event still reaches the superclass, and its result
        // is returned.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                ListView lv = this.getListView();
                // The rectangle is the list's position inside its parent, and the release point is
                // tested against it; a release outside it ends delete mode and redraws the rows
                // without markers.
                Rect outRect = new Rect(lv.getLeft(), lv.getTop(), lv.getRight(),
                        lv.getBottom());
                if (!outRect.contains((int) event.getX(), (int) event.getY())) {
                    if (_deleteMode) {
                        _deleteMode = false;
                        _mainListAdapter.reset(null, false);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    void checkPersian() {
        // An empty language string means none has been chosen; the Persian state is read either
        // way and kept for later reshaping.
        String lang = new SettingManager(MainList.this).getLangState();
        _persianState = new SettingManager(MainList.this).getPersianState();

        if (lang.equals("")) {
            // Starts the language chooser on top of this screen; no language is set in
            // PersianCheck from here in that case.
            Intent i = new Intent(this, PersianCheck.class);
            startActivity(i);
        } else {
            PersianCheck.setLangApp(lang);
        }
    }

    /**
     * Looks only at networks whose type name is WIFI or MOBILE, ignoring case; one connected
     * network of either kind is enough for true, and other types never count.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean connected = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                }
        }

        if (haveConnectedWifi == true || haveConnectedMobile == true) {
            connected = true;
        }

        return connected;
    }

    /**
     * An AsyncTask, so connectivity and HTTP work stay off the UI thread. It always returns null.
     * The update host answers with the newest version code; a greater one than appVersion shows
     * the update alert, and a failed request or unreadable answer shows nothing.
     */
    public class updateApp extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            if (haveNetworkConnection()) {

                DefaultHttpClient httpclient = new DefaultHttpClient();

                HttpGet httpget = new HttpGet("https://mobileupdate.archive.example/");
                try {
                    // The trimmed body must parse as a long, so a non-numeric answer throws
                    // NumberFormatException and is logged like a network error. For example, an
                    // answer of 14001002 is greater than 14001001 and triggers the alert, while
                    // 14001001 does not.
                    String newest = EntityUtils.toString(httpclient.execute(httpget).getEntity()).trim();
                    if (Long.parseLong(newest) > Long.parseLong(appVersion))
                        showUpdateAlert();
                } catch (Exception e) {
                    Log.e(TAG, "update check: " + e);
                }
            }
            return null;
        }
    }

    /**
     * commit writes synchronously under the key "version", so the value is stored before onCreate
     * continues.
     */
    private void updateVersion(String versionNumber) {
        String MY_PREFS_NAME = "VersionOfApp";
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString("version", versionNumber);
        editor.commit();
    }

    private void showUpdateAlert() {
        // This is reached from doInBackground on a worker thread; the dialog is built inside
        // runOnUiThread because views and dialogs must be created on the UI thread.
        Thread t = new Thread() {
            public void run() {
                MainList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Title and message text depend on the language, but both then go through
                        // PersianReshape with _persianState and the Persian font in either case.
                        TextView title = new TextView(getApplicationContext());
                        TextView msg = new TextView(getApplicationContext());
                        String lang = PersianCheck.getLangApp();
                        if (lang.equals("fa")) {
                            title.setText("\u0628\u0631\u0648\u0632 \u0631\u0633\u0627\u0646\u06cc \u0628\u0631\u0646\u0627\u0645\u0647");
                            msg.setText(R.string.updateVersion);
                        } else {
                            title.setText("\u062a\u062d\u062f\u064a\u062b \u0627\u0644\u0628\u0631\u0646\u0627\u0645\u062c");
                            msg.setText(R.string.updateVersion_ar);
                        }
                        title.setGravity(Gravity.CENTER);
                        title.setTextSize(35);

                        PersianReshape.setPersian(getApplicationContext(), title, _persianState, getString(R.string.PersianFont));

                        msg.setGravity(Gravity.CENTER);

                        msg.setTextSize(25);
                        PersianReshape.setPersian(getApplicationContext(), msg, _persianState, getString(R.string.PersianFont));

                        if (lang.equals("fa")) {
                            // The positive button opens a web address with ACTION_VIEW, and if no
                            // activity can handle it the exception is only logged; the negative
                            // button just lets the dialog close.
                            new AlertDialog.Builder(MainList.this).setCustomTitle(title).setView(msg).
                                    setPositiveButton(PersianReshape.reshape("\u062d\u0627\u0644\u0627"), new OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Uri uri = Uri
                                                        .parse("https://www.archive.example/download/#Archive");
                                                Intent intent = new Intent(
                                                        Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                Log.i("w", "error link site");
                                            }
                                        }
                                    }).setNegativeButton(PersianReshape.reshape("\u0628\u0639\u062f\u0627"), new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                        } else {
                            // The same dialog for other languages, with its own button labels and
                            // a different address.
                            new AlertDialog.Builder(MainList.this).setCustomTitle(title).setView(msg).
                                    setPositiveButton(PersianReshape.reshape("\u0627\u0644\u0622\u0646"), new OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Uri uri = Uri
                                                        .parse("https://archive.example/download/OffLine/Mobile/Android/FeqahatSchoolArchive.apk");
                                                Intent intent = new Intent(
                                                        Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                Log.i("w", "error link site");
                                            }
                                        }
                                    }).setNegativeButton(PersianReshape.reshape("\u0644\u0627\u062d\u0642\u0627"), new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                        }

                    }
                });
            }
        };
        t.start();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int pos, long id) {
        // In normal mode only the row position travels as the "index" extra, not the course
        // itself; the log line shows which course that position names.
        if (!_deleteMode) {
            Intent i = new Intent(this, DownloadList.class);
            CourseInfo y = _courses.getSelectedYears().get(pos);
            Log.i(TAG, "Selected year: " + y.getURL() + " at " + y.getYear());
            i.putExtra("index", pos);
            startActivity(i);
        } else {
            // Copied to a final local so the dialog listener can capture it and use it after this
            // method returns.
            final int position = pos;
            TextView title = new TextView(this);
            title.setText(_mainListAdapter.getTitle(position));
            title.setTextSize(15);
            title.setGravity(Gravity.RIGHT);
            title.setPadding(3, 3, 6, 3);
            TextView msg = new TextView(this);
            String lang = PersianCheck.getLangApp();
            if (lang.equals("fa")) {
                PersianReshape.setPersian(this, title, _persianState, getString(R.string.PersianFont));
                msg.setText(getResources().getString(R.string.delete_msg));
            } else {
                // Non-"fa" titles use reshape mode 2 with the Arabic font, while the message below
                // always uses _persianState and the Persian font.
                PersianReshape.setPersian(this, title, 2, getString(R.string.ArabicFont));
                msg.setText(getResources().getString(R.string.delete_msg_ar));
            }
            msg.setTextSize(20);
            msg.setGravity(Gravity.RIGHT);
            msg.setPadding(2, 2, 2, 2);
            PersianReshape.setPersian(this, msg, _persianState, getString(R.string.PersianFont));

            OnClickListener positive = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deselects the course in DB3, reloads the selection, then hands the fresh
                    // list to the adapter with delete mode off, so the removed row disappears at
                    // once.
                    CourseInfo course = _courses.getSelectedYears().get(position);
                    DB3.do_update_course_selection(MainList.this, course, false);
                    _courses.refresh_selection();
                    _deleteMode = false;
                    _mainListAdapter.reset(_courses.getSelectedYears(), _deleteMode);
                }
            };
            OnClickListener negative = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };

            if (lang.equals("fa")) {
                // The "fa" buttons take string resources as they are; the other branch reshapes
                // the Arabic yes/no strings first.
                new AlertDialog.Builder(this).setCustomTitle(title).setView(msg).setNegativeButton(R.string.no, negative).
                        setPositiveButton(R.string.yes, positive).show();
            } else {
                new AlertDialog.Builder(this).setCustomTitle(title).setView(msg).setNegativeButton(PersianReshape.reshape(getResources().getString(R.string.no_ar)), negative).
                        setPositiveButton(PersianReshape.reshape(getResources().getString(R.string.yes_ar)), positive).show();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Course list and adapter are rebuilt on every resume. Selections changed in other screens
     * show up on return, and the screen and its new adapter start outside delete mode.
     */
    @Override
    protected void onResume() {
        _deleteMode = false;
	_courses = new CourseList(this);
        setListAdapter(_mainListAdapter = new MainListArrayAdapter(this, android.R.layout.simple_list_item_1, _courses.
                        getSelectedYears()));
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // In delete mode back only leaves the mode; otherwise the screen asks for confirmation
        // before it closes.
        if (_deleteMode) {
            _deleteMode = false;
            _mainListAdapter.reset(null, false);
        } else {
            TextView title = new TextView(this);
            String lang = PersianCheck.getLangApp();
            if (lang.equals("fa")) {
                title.setText(R.string.exit);
            } else {
                title.setText(R.string.exit_ar);
            }
            title.setGravity(Gravity.CENTER);
            title.setTextSize(35);
            TextView msg = new TextView(this);
            if (lang.equals("fa")) {
                msg.setText(R.string.exit_msg);
            } else {
                msg.setText(R.string.exit_msg_ar);
            }
            msg.setGravity(Gravity.CENTER);
            msg.setTextSize(25);
            if (lang.equals("fa")) {
                new AlertDialog.Builder(this).setCustomTitle(title).setView(msg).
                        setNegativeButton(getResources().getString(R.string.no), new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton(getResources().getString(R.string.yes), new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The qualified call reaches Activity.onBackPressed, which finishes the
                        // screen; a plain super here would refer to the listener's superclass.
                        MainList.super.onBackPressed();
                    }
                }).show();
            } else {
                new AlertDialog.Builder(this).setCustomTitle(title).setView(msg).
                        setNegativeButton(getResources().getString(R.string.no_ar), new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton(getResources().getString(R.string.yes_ar), new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainList.super.onBackPressed();
                    }
                }).show();
            }

        }
    }


}
