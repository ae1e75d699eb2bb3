/*
 * Checks the about screen as it is reached from the home screen's about button: its texts and
 * image, the intents its links start, and the toast shown in the app's language when no app can
 * open a link. Each test first calls open with a language. open sets that language, builds
 * MainList, clicks its about button and builds AboutUs with the intent Host.started gives for it.
 * The about screen therefore starts the way the home screen launches it.
 */
package android.feghahat.baharsound.ir.feghahat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    AboutUs about;

    @Before
    public void setUp() {
        Host.phone();
    }

    private void open(String lang) {
        // The language is set before any activity is built, so both screens start in it.
        Host.language(lang);
        MainList home = Robolectric.buildActivity(MainList.class).setup().get();
        home.findViewById(R.id.about_us_btn).performClick();
        about = Robolectric.buildActivity(AboutUs.class, Host.started(home, AboutUs.class)).setup().get();
    }

    private String text(int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    private Intent tap(int id) {
        about.findViewById(id).performClick();
        // Returns the next intent the activity started after the click, or null if it started
        // none.
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void showsTheAboutPageAndItsLinksOpenTheSiteAndTheMessenger() {
        open("fa");
        assertEquals(about.getString(R.string.text_about_us), text(R.id.about_us_text));
        assertEquals(about.getString(R.string.address), text(R.id.address));
        assertEquals(about.getString(R.string.title_phone), text(R.id.title_phone));
        assertEquals(R.drawable.programguide,
                shadowOf(((ImageView) about.findViewById(R.id.site)).getDrawable()).getCreatedFromResId());

        // The site image and the messenger icon each start an ACTION_VIEW intent, and the
        // messenger one is also bound to that app's package.
        Intent site = tap(R.id.site);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://archive.example/Product/Archive/Android/", site.getDataString());
        Intent channel = tap(R.id.whatsApp_icon);
        assertEquals("ir.eitaa.messenger", channel.getPackage());
        assertEquals("https://eitaa.com/examplechannel", channel.getDataString());
    }

    @Test
    public void withNoAppToOpenALinkTheErrorIsShownInTheAppsLanguage() {
        open("ar");
        // With checkActivities(true), Robolectric makes startActivity throw when no activity
        // resolves the intent, which is the case the two toasts below cover.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        tap(R.id.title_link_whatsApp);
        // The toasts use the _ar strings because open set the language to ar; the title links give
        // the same errors as the icons.
        assertEquals(about.getString(R.string.error_valid_input_app_ar),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        tap(R.id.title_link_site);
        assertEquals(about.getString(R.string.error_link_site_ar),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
