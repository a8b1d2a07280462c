/*
 * Shows a stored signature for one protocol together with the list of its document descriptions. A
 * caller builds the fragment through newInstance, whose arguments onCreate copies into fields.
 * onCreateView then runs two database passes. The first reads the protocol's ASSINATURA blob,
 * decodes it into the image and fills the header texts. The second reads the protocol's rows from
 * ITENS_PROTOCOLO and adds one text line per row to lnDocs, with a divider between entries.
 */
package com.DraraLix;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;

public class MostraAssinaturaFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate, so both sides must use the same constant for
     * each value.
     */
    private static final String ARG_NUMEROPROTOCOLO = "numeroprotocolo";
    private static final String ARG_EMPRESA = "empresa";
    private static final String ARG_RETIRADA = "retirada";
    private static final String ARG_DATA_EMISSAO = "data_emissao";

    DatabaseHelper database;
    private String numeroprotocolo;
    private String empresa;
    private String  retirada;
    String aux = null;

    String data_emissao;

    public MostraAssinaturaFragment() {
    }
    public static MostraAssinaturaFragment newInstance(String numeroprotocolo, String empresa,String retirada, String data_emissao) {
        MostraAssinaturaFragment fragment = new MostraAssinaturaFragment();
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
        // Without arguments the fields stay null, and String.valueOf then turns the protocol
        // number into the text "null" in both queries.
        if (getArguments() != null) {
            numeroprotocolo = getArguments().getString(ARG_NUMEROPROTOCOLO);
            empresa = getArguments().getString(ARG_EMPRESA);
            retirada = getArguments().getString(ARG_RETIRADA);
            data_emissao = getArguments().getString(ARG_DATA_EMISSAO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mostra_assinatura, container, false);
        database = new DatabaseHelper(getContext());
        try {
            database.ConectaBanco(getContext());
        }
        catch (Exception e){
        }
        // sqlEscapeString wraps the number in single quotes, so protocol 12 is queried as
        // PROTOCOLO ='12'.
        Cursor cursor = database.CONSULTA("SELECT * FROM PROTOCOLO WHERE PROTOCOLO ="+DatabaseUtils.sqlEscapeString(String.valueOf(numeroprotocolo)));
        // The result of moveToFirst is not checked, so the code expects at least one matching row.
        cursor.moveToFirst();
        byte[] imgbyte = cursor.getBlob(cursor.getColumnIndex("ASSINATURA"));
        // The blob is already copied into imgbyte, so the cursor and connection can be closed
        // before decoding.
        cursor.close();
        database.close();
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imgbyte));
        TextView protocolo = (TextView)view.findViewById(R.id.txtProtocoloAssinado);
        protocolo.setText("Protocolo: "+numeroprotocolo + " ["+retirada+"]");
        TextView empresaassinou = (TextView)view.findViewById(R.id.txtEmpresaAssinou);
        empresaassinou.setText(empresa);
        // decodeStream yields null for bytes it cannot decode; the header then shows an error
        // instead of the protocol, but the company name stays.
        if(bitmap == null){
            protocolo.setText("Erro ao carregar a assinatura");
        }
        ImageView assinatura = (ImageView)view.findViewById(R.id.ImgAssinatura);
        assinatura.setImageBitmap(bitmap);

        // A second helper serves the item query; any failure while creating or connecting is only
        // printed, and the query below still runs.
        DatabaseHelper database1 = new DatabaseHelper(getContext());
        try {
            database1.createDataBase();
            database1.ConectaBanco(getContext());
        }catch (Exception e){
            System.out.println("Teste errado");
        }
        Cursor cursor2 = database1.CONSULTA("SELECT * FROM ITENS_PROTOCOLO WHERE PROTOCOLOID ="+DatabaseUtils.sqlEscapeString(String.valueOf(numeroprotocolo)));
        cursor2.moveToFirst();
        LinearLayout lnDocs = (LinearLayout)view.findViewById(R.id.lnDocs);

        // each document description is separated by a divider line
        ImageView img = new ImageView(getContext());
        img.setBackgroundDrawable(getResources().getDrawable(R.drawable.traco));
        lnDocs.addView(img);
        // A protocol with no items shows only the first divider.
        if (cursor2.getCount() > 0) do {
            // Each row adds a black description followed by a divider, so three items give four
            // dividers counting the first one.
            TextView descricao = new TextView(getContext());
            // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so lnDocs accepts it.
            descricao.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            descricao.setText(cursor2.getString(cursor2.getColumnIndex("DESCRICAO")));
            descricao.setTextColor(Color.BLACK);
            lnDocs.addView(descricao);
            ImageView divisor = new ImageView(getContext());
            divisor.setBackgroundDrawable(getResources().getDrawable(R.drawable.traco));
            lnDocs.addView(divisor);
        }while (cursor2.moveToNext());
        cursor2.close();
        database1.close();
        return view;
    }
}
