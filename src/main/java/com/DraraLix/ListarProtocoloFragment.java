/*
 * Lists the device's protocols in a support ListFragment with the same rows as the classic list
 * screen, and on a tap replaces the activity's frameContainer with a fragment built from the
 * tapped Legenda. The rows are read once, when the host activity has been created.
 */
package com.DraraLix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

/**
 * The drawer screen's list of the protocols on the device. A tap opens the documents of an
 * unsigned protocol or the signature of a signed one.
 */
public class ListarProtocoloFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ListaProtocolos.legendas runs its query synchronously here, so order and labels match
        // that screen.
        setListAdapter(new LegendaAdapter(getContext(), ListaProtocolos.legendas(getContext())));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Legenda legenda = (Legenda) getListAdapter().getItem(position);
        Fragment fragment;
        String tag, pilha;
        // Only NAO_ASSINADO opens the documents; any other tipo shows the stored signature.
        if (legenda.tipo == Legenda.NAO_ASSINADO) {
            fragment = DocumentosFragment.newInstance(legenda.numprotocolo, legenda.nome, legenda.retirada, legenda.emissao_protocolo);
            tag = "DocumentosFr";
            pilha = "FDocumentosFr";
        } else {
            fragment = MostraAssinaturaFragment.newInstance(legenda.numprotocolo, legenda.nome, legenda.retirada, legenda.emissao_protocolo);
            tag = "MostraAssinaturaFr";
            pilha = "FMostraAssinatura";
        }
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameContainer, fragment, tag);
        // The named back-stack entry makes Back return to the list.
        fragmentTransaction.addToBackStack(pilha);
        fragmentTransaction.commit();
    }
}
