package android.feghahat.baharsound.ir.feghahat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's year list: row i shows the year of course i.
 */
public class CourseListAdapter extends StringListAdapter {

    public CourseListAdapter(Context context, int listId, int tvId, List<CourseInfo> courses) {
        super(context, listId, tvId, years(courses));
    }

    private static List<String> years(List<CourseInfo> courses) {
        List<String> years = new ArrayList<String>();
        for (CourseInfo course : courses) {
            years.add(course.getYear());
        }
        return years;
    }
}
