/*
 * Turns a list of strings into rows for an Android list view, inflating the row layout given by id
 * and filling the text view found in it. getView styles each row's text: a fixed suffix is cut out
 * of the string and drawn again at its end, smaller and in red; an empty string is replaced by a
 * fixed label picked by app language; any other string is shown as is. The Persian display setting
 * is read once in the constructor and applied to every row through PersianReshape.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter implements ListAdapter {
	
	List<DataSetObserver> _observers = new ArrayList<DataSetObserver>();
	List<String> _items;
	Context _context;
	int _listId;
	int _tvId;
	/**
	 * Set only in the constructor from SettingManager, so a later change to the setting reaches
	 * rows only through a new adapter.
	 */
	int _persianState;

    
		
	public StringListAdapter(Context context, int listId, int tvId, List<String> items) {
		_items = items;
		_context = context;
		_listId = listId;
		_tvId = tvId;
		
		SettingManager sm = new SettingManager(context);		
		_persianState = sm.getPersianState();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public synchronized void registerDataSetObserver(DataSetObserver observer) {
		_observers.add(observer);
	}

	@Override
	public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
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
		// The id is the position, so it moves when items shift, which is why hasStableIds reports
		// false.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String item = _items.get(position);

		LayoutInflater mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is built on each call from the layout id given at construction, and the text
		// view is found by the id given there too.
		View v = mInflater.inflate(_listId, null);
		TextView textView = (TextView)v.findViewById(_tvId);
		
		
		// Only the first occurrence is removed, wherever it sits, and the styled suffix is always
		// appended at the end, so "A" + suffix + "B" shows as "AB" followed by the red suffix.
		if (item.contains(" \u0628\u0627\u0644\u0644\u063a\u0629 \u0627\u0644\u0639\u0631\u0628\u06cc\u0629")) {
			
			item = item.replaceFirst(" \u0628\u0627\u0644\u0644\u063a\u0629 \u0627\u0644\u0639\u0631\u0628\u06cc\u0629", "");
			
			// Show the "in Arabic" suffix smaller and in red
			SpannableString ss1 = new SpannableString(item);
		    SpannableString ss2 = new SpannableString(" \u0628\u0627\u0644\u0644\u063a\u0629 \u0627\u0644\u0639\u0631\u0628\u06cc\u0629");
		    ss2.setSpan(new ForegroundColorSpan(Color.RED), 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    ss2.setSpan(new RelativeSizeSpan(0.75f), 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    
		    SpannableStringBuilder ssb = new SpannableStringBuilder();
		    ssb.append(ss1);
		    ssb.append(ss2);
		    textView.setText(ssb);

		}
		else if (item.equals("")) {
			if (PersianCheck.getLangApp().equals("fa"))
				textView.setText("\u062f\u0631\u0633 \u0627\u0635\u0644\u06cc");
			else
				textView.setText("\u0627\u0644\u062f\u0631\u0633 \u0627\u0644\u0631\u0626\u064a\u0633\u064a");
		}
		else 
			textView.setText(item);

		
		// Runs after setText in all three branches, so the reshaping and the PersianFont resource
		// apply to whatever text was set.
		PersianReshape.setPersian(_context, textView, _persianState, _context.getString(R.string.PersianFont));
		
		return v; 
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		if (_items.isEmpty())
			return true;
		
		return false;
	}
	
}
