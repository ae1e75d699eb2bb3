/*
 * Renders CourseData entries as rows with a title, icons for the state of the voice track, and an
 * optional last-visited date. The Persian state is read once, in the constructor, but the language
 * is read from PersianCheck's static field on every getView call. A later language change
 * therefore reaches rows built afterwards, while the state keeps its old value. Rows without voice
 * get view type 1 and are disabled; rows with voice get type 0 and can be clicked.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlayerArrayAdapter implements ListAdapter
{
    Context _context;
    int _layout;
    List<CourseData> _items;
    private static String TAG = "PlayerArrayAdapter";
    ArrayList<DataSetObserver> _observers = new ArrayList<DataSetObserver>();
    /**
     * Taken once at construction and passed to PersianReshape for every Persian text this adapter
     * sets.
     */
    int _persianState ;

    public PlayerArrayAdapter(Context context, int layout, List<CourseData> items)
    {
        _context = context;
        _layout = layout;
        _items = items;
        SettingManager manager = new SettingManager(context);
        _persianState = manager.getPersianState();
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer)
    {
        // Removing before adding keeps each observer in the list at most once, so registering the
        // same observer twice leaves one entry.
        unregisterDataSetObserver(observer);
        _observers.add(observer);
    }

    @Override
    public synchronized void unregisterDataSetObserver(DataSetObserver observer)
    {
        _observers.remove(observer);
    }

    @Override
    public int getCount()
    {
        return _items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the row index, so ids shift when items are inserted or removed, which is why
        // hasStableIds reports false.
        return position;
    }

    @Override
    public boolean hasStableIds()
    {

        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call and convertView is not reused, so every visibility
        // change below starts from the layout's defaults.
        View view =  ( (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item2,null);
        CourseData course = _items.get(position);
        ImageView voiceplay = (ImageView) view.findViewById(R.id.voice_play_btn);
        ImageView visitedvoice = (ImageView)view.findViewById(R.id.visited_voice);
        ImageView notexistvoice = (ImageView) view.findViewById(R.id.not_exist_voice);
        ImageView pause = (ImageView) view.findViewById(R.id.pause_btn);
        ImageView voicedownload = (ImageView) view.findViewById(R.id.voice_download_btn);
        ImageView visitedText = view.findViewById(R.id.visited_text);
        ImageView notExists = view.findViewById(R.id.not_exists_btn);
        ImageView down = view.findViewById(R.id.download_btn);
        ImageView play = view.findViewById(R.id.play_btn);
        // These icons and the pause button are hidden for every course; only the voice icons
        // depend on the checks below.
        visitedText.setVisibility(View.INVISIBLE);
        notExists.setVisibility(View.INVISIBLE);
        play.setVisibility(View.INVISIBLE);
        down.setVisibility(View.INVISIBLE);
        pause.setVisibility(View.INVISIBLE);
        // Net result: without voice, only notexistvoice stays visible. With voice downloaded and
        // visited, only visitedvoice stays. Downloaded and not yet visited leaves voiceplay. With
        // voice not downloaded, only voicedownload stays. Pause is always hidden.
        if (course.has_voice()){
            if (course.is_voice_downloaded()) {
                if (course.getVoiceVisited()) {
                    voicedownload.setVisibility(View.INVISIBLE);
                    notexistvoice.setVisibility(View.INVISIBLE);
                    voiceplay.setVisibility(View.INVISIBLE);
                    pause.setVisibility(View.INVISIBLE);
                } else {
                    voicedownload.setVisibility(View.INVISIBLE);
                    pause.setVisibility(View.INVISIBLE);
                    notexistvoice.setVisibility(View.INVISIBLE);
                    visitedvoice.setVisibility(View.INVISIBLE);
                }
            } else {
                notexistvoice.setVisibility(View.INVISIBLE);
                visitedvoice.setVisibility(View.INVISIBLE);
                voiceplay.setVisibility(View.INVISIBLE);
            }
        }else {
            voicedownload.setVisibility(View.INVISIBLE);
            pause.setVisibility(View.INVISIBLE);
            voiceplay.setVisibility(View.INVISIBLE);
            visitedvoice.setVisibility(View.INVISIBLE);
        }

        // Any value other than "fa", such as "ar", takes the tradbdo font directly. "fa" goes
        // through PersianReshape with the stored state and the eshiatrad font.
        String lang = PersianCheck.getLangApp();

        TextView tv = (TextView) view.findViewById(R.id.item_text2);
        tv.setText(course.getTitle());
        if (!lang.equals("fa")) {
            Typeface typeface = Typeface.createFromAsset(_context.getAssets() , "font/tradbdo.ttf");
            tv.setTypeface(typeface);
        }else{
            PersianReshape.setPersian (_context , tv , _persianState , "eshiatrad.ttf");
        }

            // The date is filled in only when it is non-null and the course has voice. Otherwise
            // item_visited_date keeps the text the layout gives it.
            if (course.VoiceVisitedDate != null && course.has_voice()) {

                TextView visitedDate = (TextView) view.findViewById(R.id.item_visited_date);
                if (lang.equals("fa")) {

                    visitedDate.setText("آخرین بازدید: " + course.VoiceVisitedDate);
                    PersianReshape.setPersian(_context, visitedDate, _persianState, "eshiatrad.ttf");
                } else {

                    visitedDate.setText("الرویة الأخیرة: " + course.VoiceVisitedDate);
                    Typeface tf = Typeface.createFromAsset(_context.getAssets(), "font/trado.ttf");
                    visitedDate.setTypeface(tf);
                    // The Arabic date also gets the trado font and an ar-IQ text locale, which the
                    // Persian branch leaves to PersianReshape.
                    visitedDate.setTextLocale(new Locale("ar", "IQ"));
                }
            }

            return view;
        }

    @Override
    public int getItemViewType(int position) {

        // Returns 1 for rows without voice and 0 otherwise, which stays within the two types
        // reported by getViewTypeCount.
        if( ! _items.get(position).has_voice())
            return 1 ;
        return 0;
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
    public boolean isEnabled(int position)
    {
        // Only rows with voice respond to clicks. Because some rows can be disabled,
        // areAllItemsEnabled answers false.
        return _items.get(position).has_voice() ;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

}
