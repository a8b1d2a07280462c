/*
 * Collects the name and identity document of the person signing one protocol or a group of
 * protocols, then passes them on to TelaAssinaturaActivity. newInstance packs the protocol data
 * into the fragment's argument Bundle, and onCreate copies it into fields. onCreateView shows
 * either the single protocol number or the joined list, depending on juntar. The button handler
 * checks both text fields, forwards everything in an Intent, and finishes the host activity.
 */
package com.DraraLix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

public class DadosAssinaturaFragment extends Fragment {
	/**
	 * Argument keys shared by newInstance (write) and onCreate (read); both sides must use the
	 * same constant for each value.
	 */
	private static final String ARG_NUMEROPROTOCOLO = "numeroprotocolo";
	private static final String ARG_NOME = "nome";
	private static final String ARG_RETIRADA = "retirada";
	private static final String ARG_DATA_EMISSAO = "data_emissao";
	private static final String ARG_JUNTAR = "juntar";
	private static final String ARG_CLIENTE_PROTOCOLO = "cliente_protocolo";

	private String numeroprotocolo;
	private String nome;
	private String retirada;
	private String data_emissao;
	private String juntar;
	private ArrayList<String> cliente_protocolo;

	public DadosAssinaturaFragment() {  }

	/**
	 * Values go through setArguments rather than a constructor, because Android keeps the argument
	 * Bundle when it recreates the fragment through the empty constructor.
	 */
	public static DadosAssinaturaFragment newInstance(String numeroprotocolo, String nome, String retirada, String data_emissao, String juntar, ArrayList<String> cliente_protocolo) {
		DadosAssinaturaFragment fragment = new DadosAssinaturaFragment();
		Bundle args = new Bundle();
		args.putString(ARG_NUMEROPROTOCOLO, numeroprotocolo);
		args.putString(ARG_NOME, nome);
		args.putString(ARG_RETIRADA, retirada);
		args.putString(ARG_DATA_EMISSAO, data_emissao);
		args.putString(ARG_JUNTAR, juntar);
		args.putStringArrayList(ARG_CLIENTE_PROTOCOLO, cliente_protocolo);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreateView dereferences cliente_protocolo and juntar without checks, so the fragment
		// must be built with newInstance and both values must be non-null.
		if (getArguments() != null) {

			numeroprotocolo = getArguments().getString(ARG_NUMEROPROTOCOLO);
			nome = getArguments().getString(ARG_NOME);
			retirada = getArguments().getString(ARG_RETIRADA);
			data_emissao = getArguments().getString(ARG_DATA_EMISSAO);
			juntar = getArguments().getString(ARG_JUNTAR);
			cliente_protocolo = getArguments().getStringArrayList(ARG_CLIENTE_PROTOCOLO);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dados_assinatura, container, false);

		// Joins the list with ", " between entries and none after the last, so ["12", "15", "20"]
		// becomes "12, 15, 20". An empty list gives "".
		String protocolostr = "";
		for (Iterator<String> i = cliente_protocolo.iterator(); i.hasNext(); ) {
			protocolostr += i.next();
			if (i.hasNext()) {
				protocolostr += ", ";
			}
		}

		TextView txtNumProt = (TextView) view.findViewById(R.id.txtNumProt);
		TextView txtLeg = (TextView) view.findViewById(R.id.txtLeg);
		// Only the exact string "0" shows the single number. Any other value shows the label
		// "Protocolos: " and the joined list, both at size 16.
		if (juntar.equals("0")) {
			txtNumProt.setText(numeroprotocolo);
		} else {
			txtLeg.setText("Protocolos: ");
			txtLeg.setTextSize(16);
			txtNumProt.setTextSize(16);
			txtNumProt.setText(protocolostr);
		}

		Button finalizar = (Button) view.findViewById(R.id.btnContinuar);
		final EditText nome_assinante = (EditText) view.findViewById(R.id.EdtNome);
		final EditText documento_assinante = (EditText) view.findViewById(R.id.EdtDocumento);
		finalizar.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {

				String nome_assinante_str = nome_assinante.getText().toString();
				String documento_assinante_str = documento_assinante.getText().toString();

				boolean opcao_valida = true;

				// Both fields are checked before deciding, so each empty one gets its own inline
				// error in a single click. Only the empty string is rejected, so a name of spaces
				// passes.
				if( nome_assinante_str == null || nome_assinante_str.equals("") ){
					nome_assinante.setError("Preencha o nome de quem vai assinar o protocolo");
					opcao_valida = false;
				}
				if( documento_assinante_str == null || documento_assinante_str.equals("") ){
					documento_assinante.setError("Preencha o documento de quem vai assinar o protocolo");
					opcao_valida = false;
				}

				if (opcao_valida == true) {

					// The outgoing keys differ from the ARG_ constants: the protocol number
					// travels as "numero_protocolo" and the document as "rg_assinante".
					Intent intent = new Intent();
					intent.setClass(getActivity().getApplicationContext(), TelaAssinaturaActivity.class);
					Bundle params = new Bundle();
					params.putString("numero_protocolo", numeroprotocolo);
					params.putString("nome", nome);
					params.putString("retirada", retirada);
					params.putString("data_emissao", data_emissao);
					params.putString("nome_assinante", nome_assinante_str);
					params.putString("rg_assinante", documento_assinante_str);
					params.putString("juntar", juntar);
					params.putStringArrayList("cliente_protocolo", cliente_protocolo);
					intent.putExtras(params);
					startActivity(intent);
					// Finishing the host activity removes this form from the back stack, so Back
					// from the signature screen does not return here.
					getActivity().finish();


				} else {
					// Shown alongside the inline field errors, as a general prompt.
					Toast.makeText(getContext(), "Preencha o nome e o documento de quem vai assinar o protocolo", Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}
}
