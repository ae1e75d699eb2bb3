/*
 * Two yes/no checks on a parser position and its path list: whether to continue, and whether to
 * accept an item.
 */
package android.feghahat.baharsound.ir.feghahat;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public interface ItemFilter {
	public boolean should_continue (XmlPullParser xpp, ArrayList<String> path_to_item);
	public boolean is_accepted    (XmlPullParser xpp, ArrayList<String> path_to_item);
}
