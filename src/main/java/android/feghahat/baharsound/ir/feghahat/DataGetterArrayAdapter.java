/*
 * An ArrayAdapter of strings that builds each row from data_getter_list_item, sets its text, and
 * applies Persian reshaping with a fixed font file. The reshaping state comes from SettingManager
 * once, when the adapter is built. A new row is inflated on every getView call.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class DataGetterArrayAdapter extends ArrayAdapter<String>{

	Context context; 
	List<String> list;
    int x;
	int layout;
    int persianState;
	public DataGetterArrayAdapter(Context context, int mlayout,
			List<String> list) {
		super(context,mlayout, list);
		this.context = context;
		layout = mlayout;
		this.list = list;
	    SettingManager setting = new SettingManager(context);
	    persianState = setting.getPersianState();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// position indexes the list given to the constructor, the same list handed to the
		// superclass.
		String temp = list.get(position);
        LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.data_getter_list_item, null);
		TextView txt = (TextView) row
				.findViewById(R.id.data_getter_list_item_txt);
		txt.setText(temp);

		PersianReshape.setPersian(context, txt, persianState, "eshiatrad.ttf");
		
		
		return row;
	}
}
