package com.DraraLix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per carrier, showing its usuario; getItem gives the LegendaPortador itself.
 */
public class LegendaPortadorAdapter extends BaseAdapter {
	private Context context;
	private List<LegendaPortador> lista;

	public LegendaPortadorAdapter(Context context, List<LegendaPortador> lista) {
		this.context = context;
		this.lista = lista;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) layout.findViewById(android.R.id.text1)).setText(lista.get(position).usuario);
		return layout;
	}
}
