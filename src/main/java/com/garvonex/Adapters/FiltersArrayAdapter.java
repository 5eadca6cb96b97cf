/*
 * Shows a list of CriteriaValues as spinner or list rows, each displaying the value's Text field
 * at size 20. getDropDownView hands off to getView, so both the collapsed and expanded views use
 * the same row layout.
 */
package com.garvonex.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvonex.Model.CriteriaValues;

import java.util.ArrayList;

import us.feras.mdv.R;

public class FiltersArrayAdapter extends ArrayAdapter<CriteriaValues> {

	public Context context;
	public int resourceId;
	public ArrayList<CriteriaValues> list;

	public FiltersArrayAdapter(Context context, int resourceId,
			ArrayList<CriteriaValues> list) {
		super(context, resourceId, list);
		this.context = context;
		this.resourceId = resourceId;
		this.list = list;
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View row = inflater.inflate(resourceId, parent, false);

		TextView label = (TextView) row.findViewById(R.id.text);

		label.setTextSize(20);

		// The row shows Text rather than Value; a caller that needs the underlying Value reads it
		// from list at the selected position.
		label.setText(list.get(position).getText());

		return row;
	}
}
