package com.lorvivan.exportit.activity;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorvivan.exportit.R;

/**
 * The spinner adapter of ListItems' tab and category names.
 */
public class CategoryAdapter extends ArrayAdapter<String> {

	public CategoryAdapter(Context context, String[] items) {
		super(context, R.layout.category_list_item, items);
	}
}
