/*
 * Supplies rows for a select dialog where each language name is drawn with an icon to its left.
 * Both constructors keep the names and the drawable resource ids as parallel lists, matched by
 * position.
 */
package com.vallerio.universaltranslator.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

	/**
	 * Drawable resource ids indexed like the language list, so the two must be the same length and
	 * in the same order.
	 */
	private List<Integer> images;

	public ArrayAdapterWithIcon(Context context, List<String> languages,List<Integer> images) {
		super(context, android.R.layout.select_dialog_item, languages);
		this.images = images;
	}

	public ArrayAdapterWithIcon(Context context, String[] languages,Integer[] images) {
		super(context, android.R.layout.select_dialog_item, languages);
		this.images = Arrays.asList(images);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView textView = view.findViewById(android.R.id.text1);
		/*put the flag next to the language*/
		textView.setCompoundDrawablesWithIntrinsicBounds(
				images.get(position), 0, 0, 0);
		// Converts 12 dp to pixels for the current screen; at density 2.0 that gives 24 px between
		// icon and text.
		int drawablePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				12, getContext().getResources().getDisplayMetrics());
		textView.setCompoundDrawablePadding(drawablePadding);

		return view;
	}

}
