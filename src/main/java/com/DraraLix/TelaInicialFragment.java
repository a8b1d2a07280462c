/*
 * Builds a home screen that shows protocol counts read from the local database and offers
 * shortcuts to other screens. onCreateView inflates the layout and wires every button and label to
 * a click listener. It then opens DatabaseHelper, runs count queries against PROTOCOLO and
 * PORTADOR, and stores the PORTADOR count plus the first PORTADOR row in fields. The listeners run
 * only after onCreateView returns, so the sync shortcut always reads fields this same method has
 * already filled in.
 */
package com.DraraLix;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TelaInicialFragment extends Fragment {
    /**
     * Opened in onCreateView and used for every query there; nothing here closes the helper
     * itself, only the cursors it returns.
     */
    DatabaseHelper database;
    /**
     * Filled at the end of onCreateView and read by the sync shortcut's listener; portadorid and
     * nome_portador stay null when PORTADOR has no rows.
     */
    String portadorid, numero_de_portadores, nome_portador;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tela_inicial, null);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps ListarProtocoloFragment into frameContainer and records the transaction on
                // the back stack, so Back returns to this screen; six other listeners below repeat
                // this same transaction.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ListarProtocoloFragment fr = new ListarProtocoloFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frameContainer, fr, "ListarProtocoloFr");
                transaction.addToBackStack("FListarProtocoloFr");
                transaction.commit();
            }
        });

        FloatingActionButton sincronizar_atalho = view.findViewById(R.id.sincronizar_atalho);
        sincronizar_atalho.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // numero_de_portadores holds COUNT(*) as text, so the comparison is against the
                // string "0"; with no PORTADOR rows the app goes to Sincroniza, otherwise to
                // CarregaProtocolo with the first row's id and name.
                if (numero_de_portadores.equalsIgnoreCase("0")) {
                    Intent telaprincipal = new Intent();
                    Bundle conteudo = new Bundle();
                    // somente_protocolo is sent as an empty string in both branches; only the
                    // target activity and the portador extras differ.
                    conteudo.putString("somente_protocolo", "");
                    telaprincipal.setClass(getContext(), Sincroniza.class);
                    telaprincipal.putExtras(conteudo);
                    startActivity(telaprincipal);
                    // Finishing the host activity means Back from the new screen does not come
                    // back here.
                    getActivity().finish();
                } else {
                    Intent telaprincipal = new Intent(getContext(), CarregaProtocolo.class);
                    Bundle conteudo = new Bundle();
                    conteudo.putString("portadorid", portadorid);
                    conteudo.putString("nome_portador", nome_portador);
                    conteudo.putString("somente_protocolo", "");
                    telaprincipal.putExtras(conteudo);
                    startActivity(telaprincipal);
                    getActivity().finish();
                }
            }
        });

        FloatingActionButton capturar_atalho = view.findViewById(R.id.capturar_atalho);
        capturar_atalho.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // Opens TelaCamera with captura set to "1" and finishes the host activity,
                    // like the sync shortcut.
                    Intent telaprincipal = new Intent();
                    Bundle conteudo = new Bundle();
                    telaprincipal.setClass(getActivity().getApplicationContext(), TelaCamera.class);
                    conteudo.putString("captura", "1");
                    telaprincipal.putExtras(conteudo);
                    startActivity(telaprincipal);
                    getActivity().finish();
            }
        });


        database = new DatabaseHelper(getContext());
        // A failed connection is only printed; the queries below still run on the same helper.
        try {
            database.ConectaBanco(getContext());
        } catch (Exception e) {
            System.out.println("Teste errado");
        }

        TextView txtComAssinatura  = view.findViewById(R.id.txtcomAssinatura);
        TextView txtSemAssinatura  = view.findViewById(R.id.txtSemAssinatura);
        TextView txtTotal  = view.findViewById(R.id.txtTotal);
        // textView2, textView4 and textView6 are the labels beside the three counts, and each one
        // opens the same list as its number.
        TextView rotuloComAssinatura  = view.findViewById(R.id.textView2);
        TextView rotuloSemAssinatura  = view.findViewById(R.id.textView4);
        TextView rotuloTotal  = view.findViewById(R.id.textView6);

        // All six label and count views open an unfiltered ListarProtocoloFragment; which count
        // was tapped is not passed on.
        rotuloComAssinatura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ListarProtocoloFragment fr = new ListarProtocoloFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frameContainer, fr, "ListarProtocoloFr");
                transaction.addToBackStack("FListarProtocoloFr");
                transaction.commit();
            }
        });

        rotuloSemAssinatura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ListarProtocoloFragment fr = new ListarProtocoloFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frameContainer, fr, "ListarProtocoloFr");
                transaction.addToBackStack("FListarProtocoloFr");
                transaction.commit();
            }
        });

        rotuloTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ListarProtocoloFragment fr = new ListarProtocoloFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frameContainer, fr, "ListarProtocoloFr");
                transaction.addToBackStack("FListarProtocoloFr");
                transaction.commit();
            }
        });

        txtComAssinatura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ListarProtocoloFragment fr = new ListarProtocoloFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frameContainer, fr, "ListarProtocoloFr");
                transaction.addToBackStack("FListarProtocoloFr");
                transaction.commit();
            }
        });

        txtSemAssinatura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ListarProtocoloFragment fr = new ListarProtocoloFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frameContainer, fr, "ListarProtocoloFr");
                transaction.addToBackStack("FListarProtocoloFr");
                transaction.commit();
            }
        });

        txtTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ListarProtocoloFragment fr = new ListarProtocoloFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frameContainer, fr, "ListarProtocoloFr");
                transaction.addToBackStack("FListarProtocoloFr");
                transaction.commit();
            }
        });

        // COUNT(*) always yields exactly one row, so moveToFirst succeeds even on an empty table
        // and the text shows "0".
        Cursor CursorcomAssinatura= database.CONSULTA("SELECT COUNT(*) AS TOTAL FROM PROTOCOLO WHERE STATUS = 2");
        CursorcomAssinatura.moveToFirst();
        txtComAssinatura.setText(CursorcomAssinatura.getString(CursorcomAssinatura.getColumnIndex("TOTAL")));
        CursorcomAssinatura.close();

        // Rows with STATUS 1 fill txtSemAssinatura, while STATUS 2 above fills txtComAssinatura.
        Cursor CursorSemAssinatura = database.CONSULTA("SELECT COUNT(*) AS TOTAL FROM PROTOCOLO WHERE STATUS = 1");
        CursorSemAssinatura.moveToFirst();
        txtSemAssinatura.setText(CursorSemAssinatura.getString(CursorSemAssinatura.getColumnIndex("TOTAL")));
        CursorSemAssinatura.close();

        // The total counts every PROTOCOLO row whatever its STATUS, so it need not equal the two
        // figures above added together; for example 3 rows at status 2, 5 at status 1 and 1 at
        // another value show 3, 5 and 9.
        Cursor Cursortotalgeral = database.CONSULTA("SELECT COUNT(*) AS TOTAL FROM PROTOCOLO");
        Cursortotalgeral.moveToFirst();
        txtTotal.setText(Cursortotalgeral.getString(Cursortotalgeral.getColumnIndex("TOTAL")));
        Cursortotalgeral.close();

        Cursor Cursor_numero_portadores = database.CONSULTA("SELECT COUNT(*) AS TOTAL FROM PORTADOR");
        Cursor_numero_portadores.moveToFirst();
        // Kept as a string for the equalsIgnoreCase check in the sync listener.
        numero_de_portadores = Cursor_numero_portadores.getString(Cursor_numero_portadores.getColumnIndex("TOTAL"));
        Cursor_numero_portadores.close();

        // Ordering by NOME makes the first row alphabetical, and only that row's USUARIOID and
        // NOME are kept for CarregaProtocolo.
        Cursor CursorPortador = database.CONSULTA("SELECT * FROM PORTADOR ORDER BY NOME");
        try {
            // On an empty table moveToFirst returns false and getString throws; the empty catch
            // swallows it, and the sync listener then takes the "0" branch, which does not use
            // these fields.
            CursorPortador.moveToFirst();
            portadorid = CursorPortador.getString(CursorPortador.getColumnIndex("USUARIOID"));
            nome_portador = CursorPortador.getString(CursorPortador.getColumnIndex("NOME"));
        }catch (Exception e){}
        // Closed after the try whether or not reading the row failed.
        CursorPortador.close();
        // The counts are read once, when the view is created; they are not refreshed while this
        // view stays on screen.
        return view;
    }
}
