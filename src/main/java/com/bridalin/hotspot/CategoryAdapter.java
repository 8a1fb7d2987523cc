/*
 * Shows a list of CategoryItem rows as radio-button rows, each with its name, and tracks one
 * selected index. Callers set the selection by index or by name, and read back the ID or name of
 * the selected row through that same index. getView checks the radio button of the row whose
 * position matches it.
 */
package com.bridalin.hotspot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

	Context context;

	ArrayList<CategoryItem> rowItems; // Rows
	CategoryItem rowItem;
	ViewHolder holder = null;
	/**
	 * -1 means nothing is selected, and both getters then return their defaults.
	 */
	private int selectedIndex = -1; // CheckBox Position

	public CategoryAdapter(Context context, ArrayList<CategoryItem> items) {
		this.context = context;
		this.rowItems = items;
	}

	// Set CheckBox Position
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	// Set CheckBox Position By Category
	public void setSelectedIndex(String catName) {
		// Falls back to the first row when no name matches, and if several rows match, the last
		// one wins. A null catName throws before the loop compares anything.
		selectedIndex = 0; //default
		for (int i =0 ; i < rowItems.size() ; i++)
		{
			if (catName.equals(rowItems.get(i).getName()))
			{
				selectedIndex = i;
			}
		}
		
	}

	// Get Positions index
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	// Get Current Category ID
	public int getCurrentCategoryID(){
		int code = -1;
		// parseInt throws NumberFormatException when the stored id is not a decimal integer, and
		// an index past the list end throws IndexOutOfBoundsException.
		if (selectedIndex >= 0)
			code =  Integer.parseInt(rowItems.get(selectedIndex).getId());
		return code;
	}
	// Get Current Category
		public String getCurrentCategory(){
			String cat = "";
			if (selectedIndex >= 0)
				cat = rowItems.get(selectedIndex).getName();
			return cat;
		}

	private class ViewHolder {

		TextView cat_name;
		RadioButton cat_check;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_item, null);
			holder = new ViewHolder();

			holder.cat_name = (TextView) convertView.findViewById(R.id.code);
			holder.cat_check = (RadioButton) convertView
					.findViewById(R.id.checkBox1);

			if (selectedIndex == position) {
				holder.cat_check.setChecked(true);
			} else {
				holder.cat_check.setChecked(false);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs for fresh and recycled views alike, so a reused row never keeps the check state of
		// the row it showed before.
		if (selectedIndex == position) {
			holder.cat_check.setChecked(true);
		} else {
			holder.cat_check.setChecked(false);
		}

		rowItem = (CategoryItem) getItem(position);

		holder.cat_name.setText(rowItem.getName());

		return convertView;
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Equals position unless an earlier item is equal to this one.
		return rowItems.indexOf(getItem(position));
	}
}
