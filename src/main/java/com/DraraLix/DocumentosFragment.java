package com.DraraLix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DocumentosFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DocumentosFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_NUMEROPROTOCOLO = "numeroprotocolo";
    private static final String ARG_EMPRESA = "empresa";
    private static final String ARG_RETIRADA = "retirada";
    private static final String ARG_DATA_EMISSAO = "data_emissao";

    private String numeroprotocolo;
    private String empresa;
    private String retirada;
    String data_emissao;


    DatabaseHelper database;
    String aux = null;



    ArrayList<String> cliente_protocolo = new ArrayList<>();
    /**
     * "1" means a single signature covers every protocol in cliente_protocolo, "0" means this
     * protocol alone; it is passed on as text.
     */
    String juntar = "0";
    String pegar_nome_documento = "";
    String unica_assinatura = "";


    public DocumentosFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param numeroprotocolo The protocol's number.
     * @param empresa The client's name.
     * @return A new instance of fragment DocumentosFragment.
     */
    public static DocumentosFragment newInstance(String numeroprotocolo, String empresa, String retirada, String data_emissao) {
        DocumentosFragment fragment = new DocumentosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NUMEROPROTOCOLO, numeroprotocolo);
        args.putString(ARG_EMPRESA, empresa);
        args.putString(ARG_RETIRADA, retirada);
        args.putString(ARG_DATA_EMISSAO, data_emissao);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            numeroprotocolo = getArguments().getString(ARG_NUMEROPROTOCOLO);
            empresa = getArguments().getString(ARG_EMPRESA);
            retirada = getArguments().getString(ARG_RETIRADA);
            data_emissao = getArguments().getString(ARG_DATA_EMISSAO);
        }
        //serviços para acessar o banco de dados
        database = new DatabaseHelper(getContext());
        try{
            database.ConectaBanco(getContext());
            Cursor cliente = database.CONSULTA("SELECT * FROM PROTOCOLO WHERE PROTOCOLO=" + numeroprotocolo);
            cliente.moveToFirst();
            String cliente_protocolo_atual = cliente.getString(cliente.getColumnIndex("CLIENTEID"));
            cliente.close();

            // The client id is appended without quotes, so it must be numeric for the query to
            // work.
            Cursor aux = database.CONSULTA("SELECT * FROM PROTOCOLO WHERE CLIENTEID=" + cliente_protocolo_atual+" AND STATUS=1");
            aux.moveToFirst();
            // The current protocol should be among the rows returned whenever its own STATUS is 1,
            // so the list usually already contains it.
            do {
                cliente_protocolo.add(aux.getString(aux.getColumnIndex("PROTOCOLO")));
            }while(aux.moveToNext());
            aux.close();
            database.close();
        }catch(Exception er){System.out.println("Teste errado");}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_documentos, container, false);

        TextView txt_empresas = (TextView) view.findViewById(R.id.txt_documentos_empresa);
        txt_empresas.setText(empresa);

        //conecta no banco
        database = new DatabaseHelper(getContext());
        try{
            database.ConectaBanco(getContext());
        }catch(Exception er){System.out.println("Teste errado");}

        //realiza uma consulta SQL na tabela protocolo
        Cursor aux = database.CONSULTA("SELECT * FROM PROTOCOLO WHERE PROTOCOLO=" + numeroprotocolo);
        // If the protocol is not found, the cursor is empty and getString throws, so the view is
        // never created.
        aux.moveToFirst();
        data_emissao = aux.getString(aux.getColumnIndex("EMISSAO"));
        aux.close();

        //mostra o texto do cabeçalho contendo o ID e a data de emissão do protocolo
        TextView textView = (TextView)view.findViewById(R.id.txt_documentos_protocolo);
        // data_emissao from the arguments is overwritten by the value stored in the database.
        textView.setText("Protocolo: "+numeroprotocolo + " ["+retirada+"] - Data Emissão: "+data_emissao);

        //verificando se a data do aparelho é anterior a data de emissão do protocolo
        if(!"".equals(data_emissao)) {
            String data_hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
            SimpleDateFormat today_aux = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date data_emissao_protocolo = today_aux.parse(data_emissao);
                Date hoje = today_aux.parse(data_hoje);
                // Only whole days are compared, because today is formatted and then parsed again.
                // If the issue date is later than the device date, the fragment is swapped for the
                // start screen without adding it to the back stack.
                if(hoje.compareTo(data_emissao_protocolo) < 0 ) {
                    Toast.makeText(getContext(), "Atenção! A data do aparelho está anterior a data da emissão deste protocolo, por favor corrija a data do aparelho",Toast.LENGTH_LONG).show();
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    TelaInicialFragment tela_inicial = new TelaInicialFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.frameContainer,tela_inicial,"TelaInicialFr");
                    ft.commit();
                }
            } catch (Exception e) {
            }
        }

        //monta o botão de ações da listagem
        FloatingActionButton fab_listar = (FloatingActionButton) view.findViewById(R.id.btn_listar);
        fab_listar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                ListarProtocoloFragment listar_protocolo = new ListarProtocoloFragment();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frameContainer,listar_protocolo,"ListarProtocoloFr");
                ft.addToBackStack("FlistarProtocoloFr");
                ft.commit();
            }
        });

        FloatingActionButton fab_assinar = (FloatingActionButton) view.findViewById(R.id.btn_assinar);
        // Reads the preferences on every tap so a change in settings applies without reopening the
        // screen. A missing key counts as "N".
        fab_assinar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences file = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                pegar_nome_documento = file.getString("pegar_nome_documento", "N");
                unica_assinatura = file.getString("unica_assinatura", "N");


                // The single-signature question is asked only when the client has more than one
                // open protocol. With an empty list because the query failed, juntar keeps its
                // current value.
                if(cliente_protocolo.size() > 1)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    // Builds a comma-separated list, for example "12, 15, 20". A separator goes
                    // after every item except the last.
                    String aux_cliente_protocolo="";
                    int index = 0;
                    for(String aux : cliente_protocolo)
                    {
                        aux_cliente_protocolo += aux;
                        index++;
                        if(index==cliente_protocolo.size())
                        {
                            aux_cliente_protocolo += "";//so quando for o ultimo items nao coloca a virgula
                        }
                        else
                        {
                            aux_cliente_protocolo += ", ";
                        }
                    }


                    // When single signing is off, juntar is forced to "0" so a value left over
                    // from an earlier choice is not reused.
                    if(unica_assinatura.equals("S")) {
                        builder.setTitle("Capturar uma única assinatura");

                        builder.setMessage(
                                "Esse cliente possui os seguintes protocolos em aberto:\n" +
                                        aux_cliente_protocolo + "\n" +
                                        "Você deseja coletar apenas uma assinatura para os protocolos acima ?");

                        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                juntar = "1";
                                proxima_tela();
                            }
                        });

                        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                juntar = "0";
                                proxima_tela();
                            }
                        });
                        builder.show();

                    }
                    else
                    {
                        juntar = "0";
                        proxima_tela();
                    }
                }
                else{
                    proxima_tela();
                }

            }
        });



        //aqui inicia a consulta na tabela ITENS_PROTOCOLO
        aux = database.CONSULTA("SELECT * FROM ITENS_PROTOCOLO WHERE PROTOCOLOID ="+numeroprotocolo);
        // A protocol with no items shows only the first divider.
        aux.moveToFirst();

        //a linha abaixo pega o layout onde a lista de itens sera colocada (nContainer)
        LinearLayout nContainer = (LinearLayout)view.findViewById(R.id.LinearItens);

        /**primeiro tracinho preto (imagem traco) antes da lista**/
        ImageView divider1 = new ImageView(getContext());
        divider1.setBackgroundDrawable(getResources().getDrawable(R.drawable.traco));
        nContainer.addView(divider1);

        /**abaixo vai adicionando os itens da tabela Itens_protocolo no mesmo linearlayout NContainer, separando os itens por tracinhos**/
        //e aqui ele passa toda a lista na tabela ITENS_PROTOCOLO
        if(aux.getCount() > 0) do{
            this.aux=aux.getString(aux.getColumnIndex("DESCRICAO"));

            TextView txt_nContainer = new TextView(getContext());
            RadioGroup.LayoutParams radioparams = new RadioGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            txt_nContainer.setLayoutParams(radioparams);
            txt_nContainer.setText(aux.getString(aux.getColumnIndex("DESCRICAO")));
            txt_nContainer.setTextColor(Color.BLACK);
            nContainer.addView(txt_nContainer);

            ImageView divider2 = new ImageView(getContext());
            RadioGroup.LayoutParams params2 = new RadioGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            divider2.setLayoutParams(params2);
            //abaixo carrega uma imagem que esta dentro da pasta /drawable (traco)
            divider2.setBackgroundDrawable(getResources().getDrawable(R.drawable.traco));
            nContainer.addView(divider2);

        }while(aux.moveToNext());
        aux.close();
        database.close();

        return view;
    }


    /**
     * Asks for the signer's data first when "pegar_nome_documento" is "S" or empty. Otherwise it
     * opens the signature screen directly with a blank name and document.
     */
    public  void proxima_tela() {
            if(pegar_nome_documento.equals("S") || pegar_nome_documento.equals(""))
            {
                /**com fragment precisa ser feito dessa forma*/
                FragmentManager fm = getActivity().getSupportFragmentManager();
                //cria o fragment que pede os dados de quem vai assinar
                DadosAssinaturaFragment dados_assinatura = DadosAssinaturaFragment.newInstance(
                        numeroprotocolo,
                        empresa,
                        retirada,
                        data_emissao,
                        juntar,
                        cliente_protocolo);
                FragmentTransaction ft = fm.beginTransaction();
                //aqui esta dizendo para colocar no id frameContainer o fragment acima
                ft.replace(R.id.frameContainer,dados_assinatura,"DadosAssinaturaFr");
                // Added to the back stack so Back returns to this list.
                ft.addToBackStack("FDadosAssinaturaFr");
                ft.commit();
            }
            else
            {
                Intent it = new Intent();
                //mandando ir para essa TelaAssinaturaActivity
                it.setClass(getActivity().getApplicationContext(), TelaAssinaturaActivity.class);
                //abaixo estou colocando no bundle(variavel que armazena variaves) esses nomes de campos para seguir para a proxima tela
                Bundle params = new Bundle();
                params.putString("numero_protocolo",numeroprotocolo);
                params.putString("nome",empresa);
                params.putString("retirada",retirada);
                params.putString("data_emissao",data_emissao);
                params.putString("nome_assinante","");
                params.putString("rg_assinante","");
                params.putString("juntar", juntar);
                // The whole list of the client's protocols is sent even when juntar is "0".
                params.putStringArrayList("cliente_protocolo", cliente_protocolo);
                //aqui pegando os campos que estavam na bundle acima e enviando para intent que vai para a proxima tela 'TelaAssinaturaActivity'
                it.putExtras(params);
                /**ABaIXO a opcao 'startActivity' ao inves de 'startFragment' sera o que irá mudar a tela para o proxima activity (assinatura)*/
                startActivity(it);

                // Closes the host activity so Back from the signature screen does not return here.
                getActivity().finish();
            }
    }
}
