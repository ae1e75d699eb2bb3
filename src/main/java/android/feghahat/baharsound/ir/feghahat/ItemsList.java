/*
 * An ordered, name-unique list of NamedItems under one parent, with new items made by the factory.
 * Lookups can descend up to four levels by following each found item's sub-item list.
 * getEnabledItems gives a filtered list with the same parent and factory.
 */
package android.feghahat.baharsound.ir.feghahat;

import java.util.ArrayList;

public class ItemsList {
	NamedItem                  _parent;
	NamedItemFactory           _factory;
	ArrayList<NamedItem> _items;

	public ItemsList(NamedItem parent, NamedItemFactory factory) {
		_parent = parent;
		_factory = factory;
		_items = new ArrayList<NamedItem>();
	}

	/**
	 * Returns null when the parent has no sub-item list, so a deeper find stops there instead of
	 * failing.
	 */
	static NamedItem _find_sub_item(NamedItem p_parent, String subItemName) {
		ItemsList p_sub_items = p_parent.getSubItems();
		if (p_sub_items == null)
			return null;

		return p_sub_items.find(subItemName);
	}

	public NamedItem find(String itemName) {
		for (int i = 0; i < getSize(); i++) {
			NamedItem item = getItem(i);
			// The match uses NamedItem.equals against the name string, while add compares
			// getName(); the first match wins, and the result is null if none match.
			if (item.equals(itemName))
				return item;
		}
		return null;
	}
	/**
	 * For example, find("a","b") finds "a" at this level, then "b" among a's sub-items; a miss at
	 * either level gives null.
	 */
	public NamedItem find(String item1, String item2) {
		NamedItem p_item1;

		p_item1 = find(item1);
		if (p_item1 == null)
			return null;
		return _find_sub_item(p_item1, item2);
	}
	public NamedItem find(String item1, String item2, String item3) {
		NamedItem p_item1item2;

		p_item1item2 = find(item1, item2);
		if (p_item1item2 == null)
			return null;
		return _find_sub_item(p_item1item2, item3);
	}
	public NamedItem find(String item1, String item2, String item3, String item4) {
		NamedItem p_item1item2item3;

		p_item1item2item3 = find(item1, item2, item3);
		if (p_item1item2item3 == null)
			return null;
		return _find_sub_item(p_item1item2item3, item4);
	}

	public int getSize() {
		return _items.size();
	}

	public NamedItem getItem(int index) {
		return _items.get(index);
	}

	/**
	 * Adding a name that is already present returns the existing item and adds nothing, so names
	 * stay unique; a new item is created with this list's parent.
	 */
	public NamedItem add(String item) {
		NamedItem res;

		for (int i = 0; i < getSize(); i++) {
			NamedItem p_item = getItem(i);
			if (p_item.getName().equals(item)) {
				return p_item;
			}
		}

		res = _factory.create_instance(_parent, item);
		_items.add(res);

		return res;
	}
	/**
	 * The result holds the same item objects, not copies, in their original order.
	 */
	ItemsList getEnabledItems ()
	{
		ItemsList res = new ItemsList (_parent, _factory);
		NamedItem item;
		for (int i = 0 ; i < _items.size() ; i++)
		{
			item = _items.get(i);
			if (item.isEnabled())
				res._items.add(item);
		}
		return res;
	}
}
