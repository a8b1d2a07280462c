/*
 * Adapts a list of Legenda entries for a list view: each row is inflated from listprot and filled
 * with the entry's number, pickup text, name and status icon. Positions index straight into the
 * given list, and the item id is the position itself.
 */
package com.DraraLix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class LegendaAdapter extends BaseAdapter {
	private Context context;
	private List<Legenda> lista;
	
	public LegendaAdapter(Context context, List<Legenda> lista) {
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
		Legenda legenda = lista.get(position);
	 		
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A new row is inflated on every call, and convertView is not reused.
		View layout = inflater.inflate(R.layout.listprot, null);

		TextView txt = (TextView) layout.findViewById(R.id.TituloProtocolo);
		// For number 15 and pickup text A, the title reads "Protocolo: 15 [A]".
		txt.setText("Protocolo: "+legenda.numprotocolo + " ["+legenda.retirada+"]");
		
		txt = (TextView) layout.findViewById(R.id.protocolo);
		txt.setText(legenda.nome);
		
		ImageView imgLeg = (ImageView) layout.findViewById(R.id.leg);
		imgLeg.setImageResource(legenda.getImagem());
		
			
		return layout;
	}
}
