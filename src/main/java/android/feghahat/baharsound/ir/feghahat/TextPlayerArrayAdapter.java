/*
 * Turns a list of CourseData into rows, each showing a course title, status icons for the course
 * text and, when one is recorded, the date the text was last visited. getView hides every voice
 * icon and picks which text icon stays visible from has_text, is_text_downloaded and
 * getTextVisited. Rows without text get their own view type and are reported disabled. Fonts and
 * Persian reshaping depend on the language from PersianCheck and on the Persian setting read once
 * in the constructor, and saveVisited and loadVisited store one int per key in the default shared
 * preferences.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextPlayerArrayAdapter implements ListAdapter {

	static String TAG = "TextPlayerArrayAdapter";
	ArrayList<DataSetObserver> _observers = new ArrayList<DataSetObserver>();
	Context _context;
	int _layout;
	List<CourseData> _items;
	SharedPreferences sharedPreferences;
	int _persianState;
	int timeVisited;
	
	public TextPlayerArrayAdapter(Context context, int layout, List<CourseData> items){
		_context = context;
		_layout = layout;
		_items = items;
		SettingManager sm = new SettingManager(context);		
		_persianState = sm.getPersianState();

	}
	@Override
	public synchronized void registerDataSetObserver(DataSetObserver observer) {
		// Removing first means that registering the same observer twice leaves one copy in the
		// list.
		unregisterDataSetObserver(observer);
		_observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		_observers.remove(observer);
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each row is inflated anew from list_item2, and the branches below only hide icons, so an
		// icon shows only if the layout leaves it visible and no branch hides it.
		View item = inflater.inflate(R.layout.list_item2, null);
		CourseData course = _items.get(position);
		ImageView btnPlay = (ImageView)item.findViewById(R.id.play_btn);
		ImageView visitedTextBtn = (ImageView)item.findViewById(R.id.visited_text);
		ImageView notExistsBtn = (ImageView)item.findViewById(R.id.not_exists_btn);
		ImageView btnPause = (ImageView)item.findViewById(R.id.pause_btn);
		ImageView btnDownload = (ImageView)item.findViewById(R.id.download_btn);
		
		ImageView notexistvoice = (ImageView)item.findViewById(R.id.not_exist_voice);
		ImageView visitedvoice = (ImageView)item.findViewById(R.id.visited_voice);
		ImageView voicedownload = (ImageView)item.findViewById(R.id.voice_download_btn);
		ImageView voiceplay = (ImageView)item.findViewById(R.id.voice_play_btn);
		
		voicedownload.setVisibility(View.INVISIBLE);
		voiceplay.setVisibility(View.INVISIBLE);
		
		visitedvoice.setVisibility(View.INVISIBLE);
		notexistvoice.setVisibility(View.INVISIBLE);
		
		btnPause.setVisibility(View.INVISIBLE);
		// Of the text icons, a visited downloaded text keeps only visited_text, an unvisited
		// downloaded one keeps only play_btn, a text not yet downloaded keeps only download_btn,
		// and a course with no text keeps only not_exists_btn.
		if(course.has_text() == true){
			if(course.is_text_downloaded() == true){
				
				if(course.getTextVisited() == true){
					btnDownload.setVisibility(View.INVISIBLE);
					btnPause.setVisibility(View.INVISIBLE);
					notExistsBtn.setVisibility(View.INVISIBLE);
					btnPlay.setVisibility(View.INVISIBLE);
				
				}
				else{
					btnDownload.setVisibility(View.INVISIBLE);
					btnPause.setVisibility(View.INVISIBLE);
					notExistsBtn.setVisibility(View.INVISIBLE);
					visitedTextBtn.setVisibility(View.INVISIBLE);
				}
			
				
			}		
			else {
				notExistsBtn.setVisibility(View.INVISIBLE);
				visitedTextBtn.setVisibility(View.INVISIBLE);
				btnPlay.setVisibility(View.INVISIBLE);
			}
			
		}
		else {
			btnDownload.setVisibility(View.INVISIBLE);
			btnPause.setVisibility(View.INVISIBLE);
			btnPlay.setVisibility(View.INVISIBLE);
			visitedTextBtn.setVisibility(View.INVISIBLE);
		}
		
		String lang = PersianCheck.getLangApp();
		TextView textView = (TextView)item.findViewById(R.id.item_text2);
		textView.setText(course.getTitle());
		// Any language other than "fa" gets the tradbdo font, loaded from assets on every call;
		// "fa" goes through PersianReshape with eshiatrad instead.
		if (!lang.equals("fa")){
			Typeface tf = Typeface.createFromAsset(_context.getAssets(), "font/tradbdo.ttf");
			textView.setTypeface(tf);
		}
		else
			PersianReshape.setPersian(_context, textView, _persianState, "eshiatrad.ttf");

		
		
		// The date line is filled only when the course has text and a visit date; otherwise
		// item_visited_date is not touched here.
		if (course.TextVisitedDate != null && course.has_text() == true) {
			TextView dateTextView = (TextView)item.findViewById(R.id.item_visited_date);
			if (lang.equals("fa")){
				dateTextView.setText("\u0622\u062e\u0631\u06cc\u0646 \u0628\u0627\u0632\u062f\u06cc\u062f: "+course.TextVisitedDate);
				PersianReshape.setPersian(_context, dateTextView, _persianState, "eshiatrad.ttf");
				}
				else{
					// For languages other than "fa" the date uses the trado font and an ar-IQ text
					// locale, while the title above uses tradbdo.
					dateTextView.setText("\u0627\u0644\u0631\u0648\u06cc\u0629 \u0627\u0644\u0623\u062e\u06cc\u0631\u0629: "+course.TextVisitedDate);
					Typeface tf = Typeface.createFromAsset(_context.getAssets(), "font/trado.ttf");
		            dateTextView.setTypeface(tf);
					dateTextView.setTextLocale(new Locale("ar","IQ"));
				}
		}
		
		return item;
	}
	
	
	/**
	 * Stores clickstate under the given key in the app's default preferences; commit writes to
	 * storage before returning.
	 */
	public void saveVisited(String KEY_visited, int clickstate){                                              
	    
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putInt(KEY_visited, clickstate);
	    editor.commit();
	}
	 
	/**
	 * Returns 1 for a key that was never saved, and keeps the value read in timeVisited as well.
	 */
	public int loadVisited(String KEY_visited){                                              
	    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
	    timeVisited = sharedPreferences.getInt(KEY_visited, 1);
	    return timeVisited;

	}

	
	@Override
	public int getItemViewType(int position) {
		// Rows with text are type 0 and rows without text are type 1, matching the count of 2
		// below.
		return _items.get(position).has_text() ? 0 : 1;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public boolean isEmpty() {
		return _items.isEmpty();
	}
	@Override
	public boolean areAllItemsEnabled() {
		// False because isEnabled turns off every row whose course has no text, which the list
		// then treats as not selectable.
		return false;
	}
	@Override
	public boolean isEnabled(int i) {
		return _items.get(i).has_text();
	}
	

}
