/*
 * Shows a list of ProductTypeModel entries as spinner or list rows, each labelled with its Name at
 * size 20. Drop-down rows also come from getView, so open and closed spinner rows match.
 */
package com.garvonex.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvonex.Model.ProductTypeModel;

import java.util.ArrayList;

import us.feras.mdv.R;

public class ProductTypeArrayAdapter extends ArrayAdapter<ProductTypeModel> {

	public Context context;
	public int resource;
	public ArrayList<ProductTypeModel> list;

	public ProductTypeArrayAdapter(Context context, int resource,
			ArrayList<ProductTypeModel> list) {
		super(context, resource, list);
		this.context = context;
		this.resource = resource;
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

		// The resource id given to the constructor is the layout inflated for every row and must
		// contain a TextView with id text.
		View row = inflater.inflate(resource, parent, false);

		TextView label = (TextView) row.findViewById(R.id.text);

		label.setTextSize(20);

		label.setText(list.get(position).getName());

		return row;
	}
}
