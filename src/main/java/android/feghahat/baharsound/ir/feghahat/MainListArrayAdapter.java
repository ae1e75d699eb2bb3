/*
 * ListAdapter over a list of CourseInfo that draws each course as a row with its details, a
 * teacher image and, in delete mode, a marker. It keeps its own DataSetObserver list instead of
 * extending a base adapter. MainList calls reset to swap the list or switch delete mode, and reset
 * tells each observer to redraw. getTitle builds the row text and is also used by MainList for the
 * removal dialog, and PersianCheck's language picks labels and fonts.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MainListArrayAdapter implements ListAdapter {
        /**
         * Held by reference as given; reset may replace it, and getCount, getItem and getView read
         * whichever list is current at call time.
         */
        List<CourseInfo> _selectedCourses;
        Context _context;
        int _layout;
        int _persianState;
        boolean _deleteMode;
        /**
         * Observers registered by the ListView; registerDataSetObserver keeps each one at most
         * once.
         */
        ArrayList<DataSetObserver> _registeredObservers;


        public MainListArrayAdapter(Context context, int layout, List<CourseInfo> list) {
            _context = context;
            _layout = layout;
            _deleteMode = false;
            _selectedCourses = list;
            _registeredObservers = new ArrayList<DataSetObserver>();
        }


        /**
         * A null list keeps the current rows, so MainList can switch delete mode on its own; each
         * observer's onChanged then makes the list ask again for its count and views.
         */
        public void reset(List<CourseInfo> list, boolean deleteMode) {
            if (list != null) {
                _selectedCourses = list;
            }
            _deleteMode = deleteMode;
            for(int i=0;i<_registeredObservers.size();i++) {
                DataSetObserver o = _registeredObservers.get(i);
                o.onChanged();
            }
        }

        /**
         * Four lines: lesson, subject and teacher, each after its localized label and ": ", then
         * the year on its own line.
         */
        public String getTitle(int position) {
            Resources res = _context.getResources();
            CourseInfo course = _selectedCourses.get(position);
            if (PersianCheck.getLangApp().equals("fa")) {
                return
                        res.getString(R.string.lesson)+": " + course.getTopic() + "\n" +
                                res.getString(R.string.subject)+": " + course.getSubject() + "\n" +
                                res.getString(R.string.teacher)+": " + course.getWikiTeacher() + "\n" +
                                course.getYear();
            } else {
                return
                        res.getString(R.string.lesson_ar)+": " + course.getTopic() + "\n" +
                                res.getString(R.string.subject_ar)+": " + course.getSubject() + "\n" +
                                res.getString(R.string.teacher_ar)+": " + course.getWikiTeacher() + "\n" +
                                course.getYear();

            }

        }

        @Override
        public int getCount() {
            return _selectedCourses.size();
        }

        @Override
        public Object getItem(int position) {
            return _selectedCourses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, and hasStableIds is false, so a row's id changes when rows before
            // it are removed.
            return position;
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
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return _selectedCourses.size() == 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call instead of reusing convertView, so the delete
            // marker only ever has to be made visible, never hidden.
            CourseInfo course = _selectedCourses.get(position);

            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Resources res = _context.getResources();
            View view = inflater.inflate(R.layout.list_item_layout, null);
            String text = getTitle(position);
            TextView tv = (TextView) view.findViewById(R.id.item_text);
            tv.setText(text);
            if (PersianCheck.getLangApp().equals("fa")) {
                PersianReshape.setPersian(this._context, tv, _persianState, "eshiatrad.ttf");
            } else {
                PersianReshape.setPersian(this._context, tv, 2, "tradbdo.ttf");
            }

            // teacher image is looked up by the teacher's English name
            int resId = res.getIdentifier(course.getEnglishTeacher(), "drawable", "android.feghahat.baharsound.ir.feghahat");

            // getIdentifier returns 0 when no drawable has that name, so such courses show the
            // empty image.
            if (resId == 0)
                resId = R.drawable.empty;
            ImageView iv = (ImageView) view.findViewById(R.id.main_list_item_image);
            iv.setImageDrawable(ContextCompat.getDrawable(_context, resId));

            if (_deleteMode) {
                view.findViewById(R.id.delete_mode).setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Removing first stops a repeated registration from adding the observer twice, so
            // reset calls onChanged once per observer.
            unregisterDataSetObserver(observer);
            _registeredObservers.add(observer);
        }


        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            _registeredObservers.remove(observer);
        }

        /**
         * Every row stays clickable, in delete mode too, where MainList turns a tap into a removal
         * prompt.
         */
        public boolean areAllItemsEnabled() {
            return true;
        }
        public boolean isEnabled(int position) {
            return true;
        }


    }
