/*
 * Shows an HTML file from device storage in a WebView, taking its path from the "text" intent
 * extra. The whole file is read into a byte array sized by the file length and turned into a
 * String, which is loaded with zoom, JavaScript and DOM storage on. If reading throws an
 * IOException, the trace is printed and nothing is loaded.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Text extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_lay);
		String filepath = getIntent().getStringExtra("text");
		File file = new File(filepath);
		int size;
		try {
			InputStream is = new FileInputStream(file);
			size = (int) file.length();
		  	byte[] buffer = new byte[size];
		  	int offset = 0;
		  	int numRead = 0;
		  	// A read may return fewer bytes than asked, so the loop runs until the buffer is full
		  	// or read returns -1; a 1000-byte file read in chunks of 600 and 400 moves offset 0 to
		  	// 600 to 1000, then stops.
		  	while ( offset < buffer.length 
		  			&& ( numRead = is.read(buffer, offset, buffer.length - offset) ) >= 0 ) {
		  		offset += numRead;
		  	}
		  	is.close();

		  	WebView webView = (WebView)findViewById(R.id.text_web_view);
		  	WebSettings settings = webView.getSettings();
		  	settings.setDefaultFontSize(22);
		  	settings.setAllowFileAccess(true);
		  	settings.setFixedFontFamily("font/eshiatrad.ttf");
		  	settings.setSupportZoom(true);
		  	settings.setJavaScriptEnabled(true);
		  	settings.setDomStorageEnabled(true);
		  	webView.setVerticalScrollBarEnabled(true);
		  	
		  	String data = new String(buffer);
		  	
		  	webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		    
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	    
		
	}
		

}
