/*
 * An Activity that has the user pick a course in four chained steps: topic, teacher, an optional
 * subject, then year. Each step's button clears the later choices and hides their rows, fetches
 * candidates from CourseList filtered by the earlier choices, and shows them in one shared popup
 * list. Picking an item stores the choice, shows it in the row's text, and reveals the next step's
 * row, so the steps can only advance in order. The OK button saves the chosen course through DB3
 * and closes the screen. The app language picks between the two sets of button and header images.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.Collator;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DataGetter extends Activity{
	static final String TAG = "DataGetter";
	/**
	 * Candidates from the latest year step; the year pick indexes into it by list position.
	 */
	List<CourseInfo> _courses ;
	/**
	 * Sorted in place by getTeacherAdapter before display, so the pick's position lines up with
	 * the sorted order.
	 */
	List<String> _teachers ;
	List<String> _subjects ;
	String _selectedTopic ;
	String _selectedTeacher ;
	String _selectedSubject ;
	/**
	 * Set only by a year pick and cleared by the topic step; the OK handler passes it to DB3.
	 */
	CourseInfo _selectedCourse ;
	CourseList _courseList ;
	/**
	 * Read once when the Activity is constructed, so a later language change takes effect only on
	 * a new instance.
	 */
	String lang = PersianCheck.getLangApp();
    /**
     * A single popup shared by all four steps; each step swaps in its own item listener and
     * adapter on the same ListView before showing it.
     */
    PopupWindow pop;
    Collator collator = Collator.getInstance(new Locale("fa","IR"));
    
	/**
	 * Topics are not sorted, and the pick handler calls getNotSelectedTopics again and indexes it
	 * by position, so that call must return the same order each time.
	 */
	private ListAdapter getLessonAdapter() {
		return new StringListAdapter(this, R.layout.data_getter_list_item, R.id.data_getter_list_item_txt, _courseList.getNotSelectedTopics());
	}

	private ListAdapter getTeacherAdapter() {
		// PRIMARY strength makes the Persian-locale sort compare base letters only, ignoring
		// secondary differences such as accents and case.
		collator.setStrength(Collator.PRIMARY);
		Collections.sort(_teachers, collator);
		return new StringListAdapter(this, R.layout.data_getter_list_item, R.id.data_getter_list_item_txt, _teachers);
	}

	private ListAdapter getSubjectAdapter() {
		collator.setStrength(Collator.PRIMARY);
		Collections.sort(_subjects, collator);
		return new StringListAdapter(this, R.layout.data_getter_list_item, R.id.data_getter_list_item_txt, _subjects);
	}

	private ListAdapter getYearAdapter() {
	    return new CourseListAdapter(this, R.layout.data_getter_list_item, R.id.data_getter_list_item_txt, _courses);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG, "Starting");
		setContentView(R.layout.data_getter_layout);
		
		// Source of every candidate list below; each step's query is narrowed by the choices made
		// so far.
		_courseList = new CourseList(this);
		
		SettingManager setting = new SettingManager(DataGetter.this);
		// Read once and passed to every Persian reshaping call for the selection texts.
		final int persianState = setting.getPersianState();	
		
		ImageView header = (ImageView) findViewById(R.id.header_lay_1);
		ImageView lesson = (ImageView) findViewById(R.id.lesson1_btn);
		ImageView teacher = (ImageView) findViewById(R.id.teacher1_btn);
		ImageView year = (ImageView) findViewById(R.id.year1_btn);
		// Any language other than "fa" gets the _ar image set.
		if (lang.equals("fa")){
			header.setImageDrawable(getResources().getDrawable(R.drawable.header));
			lesson.setImageDrawable(getResources().getDrawable(R.drawable.dars));
			teacher.setImageDrawable(getResources().getDrawable(R.drawable.ostad));
			year.setImageDrawable(getResources().getDrawable(R.drawable.sal));
		}
		else{	
			header.setImageDrawable(getResources().getDrawable(R.drawable.header_ar));
			lesson.setImageDrawable(getResources().getDrawable(R.drawable.dars_ar));
			teacher.setImageDrawable(getResources().getDrawable(R.drawable.ostad_ar));
			year.setImageDrawable(getResources().getDrawable(R.drawable.sal_ar));		
		}
		final TextView teacher1Txt = (TextView) findViewById(R.id.teacher1);
		final TextView topicTxt = (TextView) findViewById(R.id.lesson1);
		final TextView subjectTxt = (TextView) findViewById(R.id.subject1);
		final TextView year1Txt = (TextView) findViewById(R.id.year1);

		// "-" marks a step with no choice yet; each step's reset writes it back.
		topicTxt.setText("-");
		subjectTxt.setText("-");
		teacher1Txt.setText("-");
		year1Txt.setText("-");
		
		LayoutInflater li = this.getLayoutInflater();
		 
	    final LinearLayout mainll = (LinearLayout) findViewById(R.id.main_layout);
	 
	    // popup that shows the selectable items of each step
	    final View mView = li.inflate(R.layout.pop_lay, null);
	    Display display = getWindowManager().getDefaultDisplay();
        // The popup is 80% of the display in each direction, e.g. 864x1536 on a 1080x1920 screen;
        // the final true makes it focusable so it takes key and touch input.
        pop = new PopupWindow(mView , (int) (display.getWidth() * 0.8) , (int) (display.getHeight() * 0.8) , true);
 
        pop.setAnimationStyle(android.R.style.Animation_Dialog);
        // Giving the popup a background along with outside-touchable lets a touch outside the
        // popup dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
		
		
		final ImageView ok = (ImageView) findViewById(R.id.ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DB3.do_update_course_selection(DataGetter.this, _selectedCourse, true);
				// Calls Activity's own back handling directly, skipping this class's popup check,
				// so the screen finishes right after saving.
				DataGetter.super.onBackPressed();
			}
		});
		if (lang.equals("fa"))
			ok.setImageDrawable(getResources().getDrawable(R.drawable.okbtn));
		else
			ok.setImageDrawable(getResources().getDrawable(R.drawable.okbtn_ar));
		
		// This is the same view as lesson (R.id.lesson1_btn), so its image is set a second time
		// here.
		final ImageView lesson1Btn = (ImageView) findViewById(R.id.lesson1_btn);
		
		if (lang.equals("fa"))
			lesson1Btn.setImageDrawable(getResources().getDrawable(R.drawable.dars));
		else
			lesson1Btn.setImageDrawable(getResources().getDrawable(R.drawable.dars_ar));

		lesson1Btn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				// Choosing a topic again invalidates everything downstream: later rows and
				// separators are hidden and their choices and texts reset; topicTxt keeps its old
				// value until a new pick.
				findViewById(R.id.subject_set).setVisibility(View.INVISIBLE);
				findViewById(R.id.teacher_set).setVisibility(View.INVISIBLE);
				
				findViewById(R.id.year_set).setVisibility(View.INVISIBLE);
				
				findViewById(R.id.ok_btn).setVisibility(View.INVISIBLE);
				
				findViewById(R.id.spliter1).setVisibility(View.INVISIBLE);
				findViewById(R.id.spliter2).setVisibility(View.INVISIBLE);
				findViewById(R.id.spliter3).setVisibility(View.INVISIBLE);
				findViewById(R.id.spliter4).setVisibility(View.INVISIBLE);
				
				_selectedTopic = null;
				_selectedSubject = null;
				_selectedTeacher = null;
				_selectedCourse = null;
				subjectTxt.setText("-");
				teacher1Txt.setText("-");
				year1Txt.setText("-");

		        // The same ListView inside the popup serves every step; setting its listener here
		        // replaces the one from the previous step.
		        final ListView topicList = (ListView) mView.findViewById(R.id.listofitem);
		        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {
						_selectedTopic = _courseList.getNotSelectedTopics().get(position);
                        // Removes the first occurrence of a fixed space-prefixed phrase from the
                        // topic before storing and showing it, so later CourseList queries receive
                        // the trimmed topic.
                        _selectedTopic = _selectedTopic.replaceFirst(" \u0628\u0627\u0644\u0644\u063a\u0629 \u0627\u0644\u0639\u0631\u0628\u06cc\u0629", "");
						topicTxt.setText(_selectedTopic);
						PersianReshape.setPersian(DataGetter.this, topicTxt, persianState, getString(R.string.PersianFont));
						// Only after a topic is chosen does the teacher row appear.
						findViewById(R.id.teacher_set).setVisibility(View.VISIBLE);
						findViewById(R.id.spliter1).setVisibility(View.VISIBLE);

                        pop.dismiss();
					}
				});
		        topicList.setAdapter(getLessonAdapter());
		        pop.showAtLocation(mainll, Gravity.CENTER, 0, 0);
		    }
		});
				
		final ImageView teacher1Btn = (ImageView) findViewById(R.id.teacher1_btn);
		if (lang.equals("fa"))
			teacher1Btn.setImageDrawable(getResources().getDrawable(R.drawable.ostad));
		else
			teacher1Btn.setImageDrawable(getResources().getDrawable(R.drawable.ostad_ar));

		// Teacher step: clears the teacher and subject, hides the subject, year and OK rows, and
		// blanks the subject and year texts.
		teacher1Btn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				findViewById(R.id.subject_set).setVisibility(View.INVISIBLE);
				
				findViewById(R.id.year_set).setVisibility(View.INVISIBLE);
				
				findViewById(R.id.ok_btn).setVisibility(View.INVISIBLE);
				
				_selectedTeacher = null;
				_selectedSubject = null;
				subjectTxt.setText("-");
				year1Txt.setText("-");

		    	// Filtered by the topic just chosen; the list is sorted later by
		    	// getTeacherAdapter, before any pick can happen.
		    	_teachers = _courseList.getNotSelectedTeachers(_selectedTopic);
		        final ListView teacherList = (ListView) mView.findViewById(R.id.listofitem);
		        teacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {
						_selectedTeacher = _teachers.get(position);
						teacher1Txt.setText(_selectedTeacher);
						PersianReshape.setPersian(DataGetter.this, teacher1Txt, persianState, getString(R.string.PersianFont));
						// If this topic and teacher have subjects, the subject row is shown;
						// otherwise GONE collapses its space (unlike INVISIBLE) and the year row
						// opens directly, leaving _selectedSubject null.
						if(!_courseList.isSubjectNull(_selectedTopic, _selectedTeacher)){
							findViewById(R.id.subject_set).setVisibility(View.VISIBLE);
							findViewById(R.id.spliter4).setVisibility(View.VISIBLE);
						}
						else{
							// no subjects for this course: skip straight to the year step
							findViewById(R.id.subject_set).setVisibility(View.GONE);
							findViewById(R.id.spliter4).setVisibility(View.GONE);
							findViewById(R.id.year_set).setVisibility(View.VISIBLE);
							findViewById(R.id.spliter2).setVisibility(View.VISIBLE);
						}
                        pop.dismiss();
					}
				});
		        teacherList.setAdapter(getTeacherAdapter());
		        pop.showAtLocation(mainll, Gravity.CENTER, 0, 0);
		    }
		});
		
		final ImageView subjectBtn = (ImageView) findViewById(R.id.subject1_btn);
		if (lang.equals("fa"))
			subjectBtn.setImageDrawable(getResources().getDrawable(R.drawable.subject));
		else
			subjectBtn.setImageDrawable(getResources().getDrawable(R.drawable.subject_ar));

		subjectBtn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				findViewById(R.id.year_set).setVisibility(View.INVISIBLE);
				
				findViewById(R.id.ok_btn).setVisibility(View.INVISIBLE);
				
				_selectedSubject = null;
				subjectTxt.setText("-");
				year1Txt.setText("-");

				// Narrowed by both the topic and the teacher.
				_subjects = _courseList.getNotSelectedSubjects(_selectedTopic, _selectedTeacher);
		        final ListView subjectList = (ListView) mView.findViewById(R.id.listofitem);
		        subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {
						_selectedSubject = _subjects.get(position);
						// An empty subject string is shown as one of two fixed labels; the
						// language is read again here rather than taken from lang.
						if(_selectedSubject.equals(""))
						{
							if(PersianCheck.getLangApp().equals("fa"))
								subjectTxt.setText("\u062f\u0631\u0633 \u0627\u0635\u0644\u06cc");
							else
								subjectTxt.setText("\u0627\u0644\u062f\u0631\u0633 \u0627\u0644\u0631\u0626\u064a\u0633\u064a");
						}
						else
							subjectTxt.setText(_selectedSubject);
						PersianReshape.setPersian(DataGetter.this, subjectTxt, persianState, getString(R.string.PersianFont));
						// A subject pick opens the year row.
						findViewById(R.id.year_set).setVisibility(View.VISIBLE);
						findViewById(R.id.spliter2).setVisibility(View.VISIBLE);
                        pop.dismiss();
					}
				});
		        subjectList.setAdapter(getSubjectAdapter());
		        pop.showAtLocation(mainll, Gravity.CENTER, 0, 0);
		    }
		});
		
		final ImageView year1Btn = (ImageView) findViewById(R.id.year1_btn);
		if (lang.equals("fa"))
			year1Btn.setImageDrawable(getResources().getDrawable(R.drawable.sal));
		else
			year1Btn.setImageDrawable(getResources().getDrawable(R.drawable.sal_ar));
		
		year1Btn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		       	// OK stays hidden until a year is picked again, so it can't save a stale course.
		       	findViewById(R.id.ok_btn).setVisibility(View.INVISIBLE);

		    	// _selectedSubject is null here when the subject step was skipped after a topic or
		    	// teacher change.
		    	_courses = _courseList.getNotSelectedYears(_selectedTopic, _selectedTeacher, _selectedSubject);
		        final ListView yearList = (ListView) mView.findViewById(R.id.listofitem);
		        yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {
						// Each year entry is a whole CourseInfo, so this pick fixes the course OK
						// will save.
						_selectedCourse = _courses.get(position);
						Log.i(TAG, "year: " + _selectedCourse.getURL()
								+ " at " + _selectedCourse.getYear() + " selected");
						
						year1Txt.setText(_selectedCourse.getYear());
						
						if (lang.equals("fa")){
							PersianReshape.setPersian(DataGetter.this, year1Txt, persianState, getString(R.string.PersianFont));
						}
						else{
							// For non-Persian languages, state 2 and the Arabic font are used
							// whatever the stored setting is.
							PersianReshape.setPersian(DataGetter.this, year1Txt, 2, getString(R.string.ArabicFont));
						}
						findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
						findViewById(R.id.spliter3).setVisibility(View.VISIBLE);
                        pop.dismiss();
					}
				});
		        yearList.setAdapter(getYearAdapter());
		        pop.showAtLocation(mainll, Gravity.CENTER, 0, 0);
		    }
		});
		
	}
	@Override
    public void onBackPressed() {
	    // The first back press only closes an open popup; focus is dropped before dismissing. A
	    // back press with no popup showing leaves the screen.
	    if(pop != null && pop.isShowing())
        {
            pop.setFocusable(false);
            pop.dismiss();
        }
	    else
            super.onBackPressed();
    }
}
