/*
 * Search screen where the user types a protocol number. Clicking the button passes that text to
 * TelaPrincipal3 and then closes the hosting activity.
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

public class PesquisarFragment extends Fragment {
    public PesquisarFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pesquisar, container,
                false);
        Button btnPesquisar = (Button) rootView.findViewById(R.id.btnPesquisarProtocolo);
        final EditText edtprotocolo = (EditText) rootView.findViewById(R.id.EdtNumeroProtocolo);
        btnPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, with no check, so an empty field sends an empty
                // string.
                String protocolo = edtprotocolo.getText().toString();
                Intent novaAtivity = new Intent(getActivity(), TelaPrincipal3.class);

                // TelaPrincipal3 receives an empty barcode, the typed protocol and a captura value
                // of "5".
                Bundle parametros = new Bundle();
                parametros.putString("codigo_barras", "");
                parametros.putString("protocolo_digitado", protocolo);
                parametros.putString("captura", "5");

                novaAtivity.putExtras(parametros);
                startActivity(novaAtivity);
                // Finishing the host means the back button does not return to this search screen.
                getActivity().finish();
            }
        });
        return rootView;
    }
}
