/*
 * Runs the home screen once under Robolectric and dumps what it shows. start drives MainList
 * through setup and drains the main looper, then prints the window's view tree, the next activity
 * it started and each dialog it showed, and draws the window into a bitmap. print walks the tree
 * depth-first, skips views that are not visible, prints non-empty texts and expands list rows
 * through their adapter.
 */
package android.feghahat.baharsound.ir.feghahat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: builds MainList as Android's launcher would, with Robolectric as the host, lets its
 * background work and looper run, prints what the screen shows and saves a PNG of the window to
 * target/MainList.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Host.phone();
        Activity activity = Robolectric.buildActivity(MainList.class).setup().get();
        // Idling the main looper runs what setup posted, so text filled in afterwards appears in
        // the dump.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== MainList");
        print(activity.getWindow().getDecorView(), "  ");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity gives null when MainList started nothing at launch.
        System.out.println("== Started: " + (started == null ? "nothing" : started.getComponent().getClassName()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("== Dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }

        View window = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on the decor view having
        // been laid out; NATIVE graphics mode lets draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/MainList.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved target/MainList.png");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ListView) {
            // A ListView's children are only the rows it has laid out, so every row is built from
            // the adapter instead, printed as "row 0:", "row 1:" and so on, with its texts
            // indented two spaces deeper.
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                System.out.println(indent + "row " + i + ":");
                print(adapter.getView(i, null, (ViewGroup) view), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Other groups pass the same indent, so nested layouts print flat.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
