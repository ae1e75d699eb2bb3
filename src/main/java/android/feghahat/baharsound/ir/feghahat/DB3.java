/*
 * Keeps a local SQLite store of courses, their per-course entries and a settings flag, filled the
 * first time from the bundled XML asset. The first list_courses call finds no "XML-parsed" flag,
 * so it parses the asset, writes every visible course and the flag in one transaction, and returns
 * the parsed list. Later calls read the courses table back instead. Each instance method opens its
 * own database handle and closes it in a finally block. The static do_ helpers build a fresh
 * helper around a Context, call the matching instance method and close the helper.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DB3 extends SQLiteOpenHelper {

	private static String TAG = "DB3";

	/**
	 * Used only to reach the bundled assets when the course list is parsed.
	 */
	private Context _context;

	public DB3(Context context) {
		// The database file is "eShia2" at schema version 3. Raising the version number makes the
		// framework call onUpgrade on existing installs.
		super(context, "eShia2", null, 3);
		_context = context;

	}

	/**
	 * Made synchronized so that opening a handle shares the instance lock with the synchronized
	 * list and update methods.
	 */
	@Override
	public  synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// this table is just for settings
		db.execSQL("CREATE TABLE if not exists settings (id INTEGER PRIMARY KEY,"
				+ "key TEXT," // XML-parsed
				+ "value TEXT)");

		db.execSQL("CREATE TABLE if not exists courses (id INTEGER PRIMARY KEY,"
				+ "topic TEXT,"
				+ "teacher TEXT,"
				+ "wiki_teacher TEXT,"
				+ "teacher_eng TEXT,"
				+ "year TEXT,"
				+ "url TEXT,"
				+ "selected INTEGER,"
				+ "subject TEXT,"
				+ "lang TEXT"
				+ ")");

		db.execSQL("CREATE TABLE if not exists course_data (id INTEGER PRIMARY KEY,"
				+ "course_id INTEGER,"  // corresponds to courses.id
				+ "subject TEXT,"
				+ "title TEXT,"
				+ "textLink TEXT,"
				+ "voiceLink TEXT"
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 databases still hold the main_list table, so it is dropped first. Because
		// onCreate uses "if not exists", tables that already exist keep their current columns and
		// only missing tables are added.
		if (oldVersion == 1) {
			db.execSQL("DROP TABLE main_list");
			onCreate(db);
		} else {
			onCreate(db);
		}
	}

	/**
	 * Returns null on parse or I/O failure, not an empty list, and list_courses relies on that to
	 * tell failure from an empty asset.
	 */
	private List<CourseInfo> _parse_xml() {
		List<CourseInfo> res = new ArrayList<CourseInfo>();

		long id = 0;

		Log.i(TAG, "parsing XML");

		AssetManager am = _context.getAssets();

		try {
			InputStream srcXML = am.open("monitoring.xml");

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Entity references are left unexpanded, so they are not replaced with their contents
			// during parsing.
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc;
			// The stream is closed even when parsing throws. The exception then reaches the outer
			// catches.
			try {
				doc = db.parse(new InputSource(srcXML));
			} finally {
				srcXML.close();
			}

			// Only the first update-lists element is used. Its path attribute is the base that
			// each list's own path is merged onto.
			Element el = (Element)doc.getDocumentElement().getElementsByTagName("update-lists")
					.item(0);

			Path mainPath = new Path(el.getAttribute("path"));

			NodeList pLists = el.getElementsByTagName("list");

			for (int i=0; i<pLists.getLength(); ++i) {
				Element list = (Element)pLists.item(i);

				String hide = list.getAttribute("hide");

				// Hidden lists are skipped before the id counter moves on. For example, three
				// lists with the second hidden get ids 1 and 2.
				if (hide != null && hide.equals("1"))
					continue;

				String topic   = list.getAttribute("topic");
				String lang    = list.getAttribute("lang");
				String subject = list.getAttribute("subject");
				String teacher = list.getAttribute("teacher");
				String wiki_teacher = list.getAttribute("wiki-teacher");
				String year    = list.getAttribute("year");

				Path p = new Path(list.getAttribute("path"));
				Path complete_path = mainPath.merge(p);
				// The lowercased leaf three parent levels above the merged path becomes the
				// teacher's English name.
				String teacher_eng = complete_path.getParent().getParent().getParent().getLeaf().toLowerCase();
				// The first 23 characters of the merged path string are cut off, and the rest is
				// appended to the site's base address.
				String url = "https://www.eshia.ir/"+complete_path.toString().substring(23);

				Log.i(TAG, "New course: "+topic+", "+teacher+"["+teacher_eng+"], "+year+"["+url+"]");

				// Every parsed course starts unselected. These ids become the primary keys written
				// by list_courses.
				CourseInfo ci = new CourseInfo(++id, topic, teacher, wiki_teacher, teacher_eng, year, url, false, subject, lang);
				res  .add(ci);
			}

			Log.i(TAG, "XML parsing done");
		} catch (SAXException e) {
			return null;
		} catch (ParserConfigurationException e) {
			return null;
		} catch(IOException e) {
			return null;
		}

		return res;
	}

	public synchronized
	List<CourseInfo> list_courses() {
		List<CourseInfo> res = new ArrayList<CourseInfo>();

		SQLiteDatabase db = getReadableDatabase();

		try {
			Cursor cur = db.query("settings", new String[] {"value"},
					"key=?", new String[] {"XML-parsed"},
					null, null, null);
			boolean parsed = false;
			try {
				// Only the first matching settings row is read. The course list counts as stored
				// only if its value is "1".
				if (cur.moveToFirst())
					parsed = cur.getString(0).equals("1");
			} finally {
				cur.close();
			}

			if (!parsed) {
				List<CourseInfo> courseList = _parse_xml();
				// An unread list leaves the flag unset, so the next call parses again.
				if (courseList == null)
					return res;

				// writable database
				SQLiteDatabase wdb = getWritableDatabase();
				try {
					// The course rows and the flag are committed together. A failure part-way
					// writes neither, so the next call parses again.
					wdb.beginTransaction();
					try {
						for (CourseInfo ci : courseList) {
							ContentValues cv = new ContentValues();

							cv.put("id", ci.getId());
							cv.put("topic", ci.getTopic());
							cv.put("lang", ci.getLang());
							cv.put("subject", ci.getSubject());
							cv.put("teacher", ci.getTeacher());
							cv.put("wiki_teacher", ci.getWikiTeacher());
							cv.put("teacher_eng", ci.getEnglishTeacher());
							cv.put("year", ci.getYear());
							cv.put("url", ci.getURL());
							cv.put("selected", 0);

							wdb.insert("courses", null, cv);
						}

						ContentValues cv = new ContentValues();
						cv.put("key", "XML-parsed");
						cv.put("value", "1");
						wdb.insert("settings", null, cv);

						wdb.setTransactionSuccessful();
					} finally {
						wdb.endTransaction();
					}
				} finally {
					wdb.close();
				}

				// Returns the freshly parsed objects, not rows read back. Their selected state is
				// false, matching the 0 written above.
				return courseList;
			}

			cur = db.query("courses",
					new String[] {"id", "topic", "teacher", "wiki_teacher", "teacher_eng", "year", "url",
							"selected", "subject", "lang"},
					null, null,
					null, null, null);

			try {
				if (cur.moveToFirst()) {
					do {
						long id = cur.getLong(0);
						String topic = cur.getString(1);
						String teacher = cur.getString(2);
						String wiki_teacher = cur.getString(3);
						String teacher_eng = cur.getString(4);
						String year = cur.getString(5);
						String url = cur.getString(6);
						// Selection is stored as an integer. Any non-zero value reads as selected.
						boolean selected = cur.getInt(7)!=0;
						String subject = cur.getString(8);
						String lang = cur.getString(9);

						CourseInfo ci = new CourseInfo(id, topic, teacher, wiki_teacher, teacher_eng, year, url, selected, subject, lang);
						res.add(ci);
					} while (cur.moveToNext());
				}
			} finally {
				cur.close();
			}
		} finally {
			db.close();
		}

		return res;
	}

 	public static
	List<CourseInfo> do_list_courses(Context context) {
		DB3 db = new DB3(context);
		try {
			return db.list_courses();
		} finally {
			db.close();
		}
	}

	public synchronized
	void update_course_selection(CourseInfo ci, boolean selected) {
		// The in-memory flag is trusted as the current database state. The flag is changed only
		// after the update call, so the object and the row stay in step.
		if (ci._selected == selected)
			return; // no change - no write

		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("selected", selected ? 1 : 0);
			// The numeric id is inlined into the where clause, so it matches the course row keyed
			// by that id.
			db.update("courses", cv, "id="+ci.getId(), null);
			ci._selected = selected;
		} finally {
			db.close();
		}
	}

	public static
	void do_update_course_selection(Context context, CourseInfo ci, boolean selected) {
		DB3 db = new DB3(context);

		try {
			db.update_course_selection(ci, selected);
		} finally {
			db.close();
		}
	}

	/**
	 * Returns the course_data rows whose course_id equals the course's id. The query sets no
	 * ordering, so row order is whatever SQLite yields.
	 */
	public List<CourseData> list_course_data(CourseInfo ci) {
		List<CourseData> res = new ArrayList<CourseData>();

		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor cur = db.query("course_data",
					new String[] {"subject", "title", "textLink", "voiceLink"},
					"course_id="+ci.getId(),
					null, null, null, null);
			try {
				if (cur.moveToFirst()) {
					do {
						String subject = cur.getString(0);
						String title = cur.getString(1);
						String textLink = cur.getString(2);
						String voiceLink = cur.getString(3);

						CourseData cd = new CourseData(subject, title, textLink, voiceLink);
						res.add(cd);
					} while (cur.moveToNext());
				}
			} finally {
				cur.close();
			}
		} finally {
			db.close();
		}

		return res;
	}

	public static
	List<CourseData> do_list_course_data(Context context, CourseInfo ci) {
		DB3 db = new DB3(context);

		try {
			return db.list_course_data(ci);
		} finally {
			db.close();
		}
	}

	/**
	 * Replaces all of a course's entries: the delete and the inserts share one transaction, so
	 * readers see either the old set or the new one. An empty list just clears the course's
	 * entries.
	 */
	public
	void set_course_data(CourseInfo ci, List<CourseData> list) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			try {
				db.execSQL("DELETE FROM course_data WHERE course_id="+ci.getId());

				for (CourseData cd : list) {
					ContentValues cv = new ContentValues();
					cv.put("course_id", ci.getId());
					cv.put("subject", cd.getSubject());
					cv.put("title", cd.getTitle());
					cv.put("textLink", cd.getTextLink());
					cv.put("voiceLink", cd.getVoiceLink());
					db.insert("course_data", null, cv);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			// The handle is closed here on every path. The static wrapper then closes the helper
			// itself as well.
			db.close();
		}
	}

	public static
	void do_set_course_data(Context context, CourseInfo ci, List<CourseData> list) {
		DB3 db = new DB3(context);
		try {
			db.set_course_data(ci, list);
		} finally {
			db.close();
		}
	}
}

// vim:ts=4:sts=4:sw=4
