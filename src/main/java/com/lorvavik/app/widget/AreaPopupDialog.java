package com.lorvavik.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavik.app.R;

/**
 * Lists the areas of R.array.areas; a tap writes the area into the given TextView.
 */
public class AreaPopupDialog extends Dialog {

	public AreaPopupDialog(Context context, final TextView target) {
		super(context, R.style.LogingDialog);
		setContentView(R.layout.widget_area_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final String[] areas = context.getResources().getStringArray(R.array.areas);
		ListView list = (ListView) findViewById(R.id.area_list);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, areas));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				target.setText(areas[position]);
				dismiss();
			}
		});
		findViewById(R.id.area_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
