/*
 * Lets the user view and edit the server address stored in CONFIGURACAO. onCreateView counts the
 * rows, keeps the count in verifica, and pre-fills the field with the trimmed stored address or
 * empty text. The button then inserts a first row or updates existing ones and returns to
 * TelaPrincipal3.
 */
package com.DraraLix;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class CadastroServidorFragment extends Fragment {
    DatabaseHelper database;
    /**
     * verifica keeps the row count as text from onCreateView; atualiza_configuracao reuses it
     * instead of counting again.
     */
    String verifica, servidor;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cadastro_servidor, null);
        Button editar_servidor = (Button)view.findViewById(R.id.editar_servidor);
        editar_servidor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                atualiza_configuracao();
                // The toast and navigation follow once atualiza_configuracao returns, with no
                // check of what it wrote.
                Toast.makeText(getContext(), "Atualização realizada com sucesso !", Toast.LENGTH_LONG).show();
                Intent i = new Intent(getView().getContext(), TelaPrincipal3.class);
                startActivity(i);
                getActivity().finish();
            }
        });
        database = new DatabaseHelper(getContext());
        try{
            database.ConectaBanco(getContext());
        }catch(Exception e ){
            System.out.println("Teste errado");
        }
        Cursor cursor = database.CONSULTA("SELECT COUNT(*) AS TOTAL FROM CONFIGURACAO");
        cursor.moveToFirst();
        verifica = cursor.getString(cursor.getColumnIndex("TOTAL"));
        cursor.close();
        if(verifica.equalsIgnoreCase("0")){
            servidor= "";
        }else{
            Cursor cursor_servidor = database.CONSULTA("SELECT * FROM CONFIGURACAO");
            cursor_servidor.moveToFirst();
            servidor= cursor_servidor.getString(cursor_servidor.getColumnIndex("ENDERECO_SERVIDOR"));
            cursor_servidor.close();
            servidor =servidor.trim();
        }

        EditText edt_servidor = (EditText)view.findViewById(R.id.edtServidor);
        edt_servidor.setText(servidor);
		return view;
	}

    public void atualiza_configuracao(){
        EditText servidor = (EditText)getView().findViewById(R.id.edtServidor);
        String servidor_str = servidor.getText().toString();

        if(verifica.equalsIgnoreCase("0")){
            ContentValues valor = new ContentValues();
            valor.put("ENDERECO_SERVIDOR",servidor_str);
            database.INSERT("CONFIGURACAO",valor);
        }else{
            // aspas simples duplicadas para uso seguro no literal SQL
            String sql_update = "UPDATE CONFIGURACAO SET ENDERECO_SERVIDOR='"+servidor_str.trim().replace("'", "''")+"'";
            // No WHERE clause, so every CONFIGURACAO row gets the new address.
            database.UPDATE(sql_update);
        }
    }

}
