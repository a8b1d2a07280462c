package com.DraraLix;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The classic screen's list of the protocols on the device; a tap opens Documentos.
 */
public class ListaProtocolos extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new LegendaAdapter(this, legendas(this)));
	}

	/**
	 * Every protocol with its client's name, ASSINADO for STATUS 2 and NAO_ASSINADO for STATUS 1;
	 * retirada reads "retirada" when RETIRADA is S, else "entrega".
	 */
	static List<Legenda> legendas(Context context) {
		List<Legenda> lista = new ArrayList<Legenda>();
		DatabaseHelper database = new DatabaseHelper(context);
		database.ConectaBanco(context);
		Cursor cursor = database.CONSULTA("SELECT P.PROTOCOLO, P.STATUS, P.RETIRADA, P.EMISSAO, C.NOME FROM PROTOCOLO P"
				+ " LEFT JOIN CLIENTE C ON C.PROTOCOLOID = P.PROTOCOLO ORDER BY P.PROTOCOLO");
		while (cursor.moveToNext()) {
			int tipo = "2".equals(cursor.getString(1)) ? Legenda.ASSINADO : Legenda.NAO_ASSINADO;
			String retirada = "S".equalsIgnoreCase(cursor.getString(2)) ? "retirada" : "entrega";
			lista.add(new Legenda(cursor.getString(0), cursor.getString(4), tipo, retirada, cursor.getString(3)));
		}
		cursor.close();
		database.close();
		return lista;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Legenda legenda = (Legenda) getListAdapter().getItem(position);
		Intent intent = new Intent(this, Documentos.class);
		Bundle params = new Bundle();
		params.putString("numero_protocolo", legenda.numprotocolo);
		params.putString("empresa", legenda.nome);
		params.putString("retirada", legenda.retirada);
		intent.putExtras(params);
		startActivity(intent);
	}
}
