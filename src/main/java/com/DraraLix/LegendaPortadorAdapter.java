/*
 * Shows a list of LegendaPortador as one-line text rows built on the platform's simple_list_item_1
 * layout.
 */
package com.DraraLix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per carrier, showing its usuario; getItem gives the LegendaPortador itself.
 */
public class LegendaPortadorAdapter extends ArrayAdapter<LegendaPortador> {

	public LegendaPortadorAdapter(Context context, List<LegendaPortador> lista) {
		super(context, android.R.layout.simple_list_item_1, lista);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row, filled from toString; that text is then
		// replaced by usuario.
		TextView linha = (TextView) super.getView(position, convertView, parent);
		linha.setText(getItem(position).usuario);
		return linha;
	}
}
