/*
 * Shows the about page and localises it in one pass: the app language is read once at creation and
 * picks either the Persian resources or, for any other value, the _ar set. The same captured value
 * later decides which link each click opens. Four click listeners each build an ACTION_VIEW intent
 * and start it: two open a web page and two are aimed at specific messenger app packages. When
 * starting fails, a red custom toast built by showToast reports the error in the same language.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class AboutUs extends Activity {

    ScrollView aboutUsPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null and the
        // casts and setters that follow fail.
        setContentView(R.layout.about_us);

        LayoutInflater li = getLayoutInflater();
        aboutUsPage = (ScrollView) findViewById(R.id.about_us_page);
        li.inflate(R.layout.comment_send, null);

        ImageView header = (ImageView) findViewById(R.id.header_about);
        TextView textDescription = (TextView) findViewById(R.id.about_us_text);
        final  TextView titleAddress = (TextView) findViewById(R.id.title_address);
        final TextView address = (TextView) findViewById(R.id.address);
        final TextView titlePhone = (TextView) findViewById(R.id.title_phone);
        final TextView phone = (TextView) findViewById(R.id.phone);
        final ImageView btnLinkSite = (ImageView) findViewById(R.id.site);
        final TextView titleLinkSite = (TextView) findViewById(R.id.title_link_site);
        final TextView titleLink = (TextView) findViewById(R.id.title_link_whatsApp);
        final ImageView btnWhatsApp = (ImageView)findViewById(R.id.whatsApp_icon);

        // Captured as final so the anonymous listeners can read it; a language change after this
        // point does not reach this screen until onCreate runs again.
        final String lang = PersianCheck.getLangApp();

        // Only the exact value "fa" selects the Persian texts and images; every other value,
        // including an unexpected code, falls to the _ar resources, and lang must be non-null
        // since equals is called on it.
        if(lang.equals("fa")){
            header.setImageDrawable(getResources().getDrawable(R.drawable.header));
            textDescription.setText(R.string.text_about_us);
            titlePhone.setText(R.string.title_phone);
            phone.setText(R.string.phone);
            address.setText(R.string.address);
            titleAddress.setText(R.string.title_address);
            titleLink.setText(R.string.title_page_comment);
            titleLinkSite.setText(R.string.title_link_site);
            btnLinkSite.setImageDrawable(getResources().getDrawable(R.drawable.programguide));

        }else{
            header.setImageDrawable(getResources().getDrawable(R.drawable.header_ar));
            textDescription.setText(R.string.text_about_us_ar);
            titlePhone.setText(R.string.title_phone_ar);
            phone.setText(R.string.phone_ar);
            address.setText(R.string.address_ar);
            titleAddress.setText(R.string.title_address_ar);
            titleLink.setText(R.string.title_page_comment_ar);
            titleLinkSite.setText(R.string.title_link_site_ar);
            btnLinkSite.setImageDrawable(getResources().getDrawable(R.drawable.programguide_ar));
        }

        // The site title and the image listener below open the same language-specific web address,
        // so a change to one URL has to be made in both listeners.
        titleLinkSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lang.equals("fa")) {

                    // startActivity throws ActivityNotFoundException when no installed app can
                    // view the URI; the catch turns that, or any other failure, into a log line
                    // and a toast instead of a crash.
                    try {
                        Uri uri = Uri.parse("https://archive.example/Product/Archive/Android/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        startActivity(intent);

                    } catch (Exception e) {

                        Log.i("w", "error link site");
                        // Inside the "fa" branch this repeated check is always true, so the
                        // Persian error text is shown.
                        if (lang.equals("fa")) {
                            showToast(R.string.error_link_site).show();
                        } else
                            showToast(R.string.error_link_site_ar).show();
                    }
                } else {
                    try {
                        Uri uri = Uri.parse("https://archive.example/Ar/Product/Archive/Android");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.i("w", "error link site");
                        // Inside the non-"fa" branch this check is always false, so the _ar error
                        // text is shown.
                        if (lang.equals("fa")) {
                            showToast(R.string.error_link_site).show();
                        } else
                            showToast(R.string.error_link_site_ar).show();
                    }
                }

            }
        });

        // Same targets and error handling as the site title listener above.
        btnLinkSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lang.equals("fa")) {

                    try {
                        Uri uri = Uri.parse("https://archive.example/Product/Archive/Android/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        startActivity(intent);

                    } catch (Exception e) {

                        Log.i("w", "error link site");
                        if (lang.equals("fa")) {
                            showToast(R.string.error_link_site).show();
                        } else
                            showToast(R.string.error_link_site_ar).show();
                    }
                } else {
                    try {
                        Uri uri = Uri.parse("https://archive.example/Ar/Product/Archive/Android");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.i("w", "error link site");
                        if (lang.equals("fa")) {
                            showToast(R.string.error_link_site).show();
                        } else
                            showToast(R.string.error_link_site_ar).show();
                    }
                }

            }
        });

        // setPackage pins the intent to one app, so if that app is not installed startActivity
        // throws and the error toast appears instead of a browser opening the link.
        titleLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lang.equals("fa")) {

                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        String url = "https://chat.whatsapp.com/ExampleInviteFa";
                        sendIntent.setData(Uri.parse(url));
                        sendIntent.setPackage("com.whatsapp");
                        startActivity(sendIntent);
                    } catch (Exception e) {
                        Log.i("w", "error whats app");
                        if (lang.equals("fa")) {
                            showToast(R.string.error_valid_input_app).show();
                        } else
                            showToast(R.string.error_valid_input_app_ar).show();
                    }
                } else {

                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        String url = "https://chat.whatsapp.com/ExampleInviteAr";
                        sendIntent.setData(Uri.parse(url));
                        sendIntent.setPackage("com.whatsapp");
                        startActivity(sendIntent);
                    } catch (Exception e) {
                        Log.i("w", "error whats app");
                        if (lang.equals("fa"))
                            showToast(R.string.error_valid_input_app).show();
                        else
                            showToast(R.string.error_valid_input_app_ar).show();
                    }
                }

            }
        });

        // Unlike the title listener, in "fa" this icon opens a channel link pinned to a different
        // app package, while the other language uses the same group link and package as the title.
        btnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lang.equals("fa")) {

                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        String url = "https://eitaa.com/examplechannel";
                        sendIntent.setData(Uri.parse(url));
                        sendIntent.setPackage("ir.eitaa.messenger");
                        startActivity(sendIntent);
                    } catch (Exception e) {
                        Log.i("w", "error whats app");
                        if(lang.equals("fa"))
                            showToast(R.string.error_valid_input_app).show();
                        else
                            showToast(R.string.error_valid_input_app_ar).show();
                    }
                }
                else{

                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        String url = "https://chat.whatsapp.com/ExampleInviteAr";
                        sendIntent.setData(Uri.parse(url));
                        sendIntent.setPackage("com.whatsapp");
                        startActivity(sendIntent);
                    } catch (Exception e) {
                        Log.i("w", "error whats app");
                        if(lang.equals("fa"))
                            showToast(R.string.error_valid_input_app).show();
                        else
                            showToast(R.string.error_valid_input_app_ar).show();
                    }
                }
            }
        });

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Returns the Toast without showing it, so each caller must call show(). The message comes
     * from a string resource id and is drawn by a plain TextView at 30 scaled pixels in opaque red
     * (alpha 255, red 255, green and blue 0).
     */
    private Toast showToast(int txtId ){
        final TextView tv = new TextView(AboutUs.this);
        tv.setText(txtId);
        tv.setTextSize(30);
        tv.setTextColor(Color.argb(255,255,0,0));
        // setView swaps the default toast look for the TextView built above; LENGTH_SHORT keeps it
        // on screen briefly.
        final Toast t = new Toast(AboutUs.this);
        t.setView(tv);
        t.setDuration(Toast.LENGTH_SHORT);
        return t;
    }
}
