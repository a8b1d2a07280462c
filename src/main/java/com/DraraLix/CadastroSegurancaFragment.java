/*
 * Registers the app against a server. The server address and company name are read from the
 * CONFIGURACAO table, and the typed user and password are posted to that server. The XML reply is
 * parsed: on status "1", monta_dialog_registro checks for PROTOCOLO rows, then the returned export
 * password and company name are stored in CONFIGURACAO and TelaPrincipal3 opens. Any other status
 * blanks those two columns. The fields servidor, senha_exp and nome_escr carry values from
 * onCreateView and cadastrar_seguranca into getString and the dialog callback.
 */
package com.DraraLix;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CadastroSegurancaFragment extends Fragment {


    /**
     * Set by monta_dialog_registro; cadastrar_seguranca declares a local of the same name that
     * shadows it.
     */
    Boolean resposta;
    /**
     * Stays null when the configuration can't be read; getString then throws on trim outside its
     * try, and cadastrar_seguranca's catch shows the network/IP message.
     */
    String servidor = null;
    /**
     * Copies of the server reply, read later by the dialog's "Sim" handler, which runs after
     * cadastrar_seguranca has already returned.
     */
    String senha_exp;
    String nome_escr;
    DatabaseHelper database;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Allows every operation on the main thread, including the blocking HTTP post that
        // getString makes from the button click.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        View view =inflater.inflate(R.layout.fragment_cadastro_seguranca, null);
        database = new DatabaseHelper(getContext());
        try{
            // A connection failure is only printed; the query below then fails inside its own try
            // and servidor stays null.
            database.ConectaBanco(getContext());
        }catch(Exception e ){
            System.out.println("Teste errado");
        }

        try{
            Cursor cursor = database.CONSULTA("SELECT * FROM CONFIGURACAO");
            // Only the first row is read; an empty table throws here, is swallowed, and leaves
            // servidor null and the company label unset.
            cursor.moveToFirst();
            servidor = cursor.getString(cursor.getColumnIndex("ENDERECO_SERVIDOR"));
            nome_escr = cursor.getString(cursor.getColumnIndex("RAZAO_SOCIAL"));
        }catch(Exception e){

        }

        if(servidor!=null){
            TextView emp = (TextView)view.findViewById(R.id.empresa_registrada);
            emp.setText(nome_escr);
        }

        Button button_salvarsenha =(Button)view.findViewById(R.id.btn_salvarsenha);
        button_salvarsenha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cadastrar_seguranca();

            }
        });
		return view;
    }

    // duplica aspas simples para uso seguro dentro de literais SQL
    private static String escapaSql(String valor) {
        // Doubles each single quote, e.g. O'Brien becomes O''Brien, so the value stays inside one
        // SQL string literal; null is returned unchanged.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Runs on the save button: posts the credentials through getString, reads the reply, and
     * either stores the registration or clears it. Both input fields are emptied afterwards unless
     * an exception occurs.
     */
    public void cadastrar_seguranca(){
        try{
            EditText usuario = (EditText)getView().findViewById(R.id.edt_usuario);
            EditText senha  = (EditText)getView().findViewById(R.id.edt_senha);

            String usuario_str = usuario.getText().toString();
            String senha_str = senha.getText().toString();
            ManipulaXml xml = new ManipulaXml();
            //faço a conversao da string resposta para xml
            Document doc  = xml.XmlfromString(getString(usuario_str,senha_str));
            //pego a tag dados do xml
            Element dados = (Element) doc.getElementsByTagName("dados").item(0);
            //pego os nós filhos da tag dados
            NodeList conjuntodenos = dados.getChildNodes();
            //pego os dados de acordo com a posição sequencial do xml
            String status = xml.getValordoNoFilho(conjuntodenos, 0);
            // Positions 1 and 2 under "dados" hold the export password and the company name; a
            // reply with children in another order would store the wrong values.
            String senha_exportacao = xml.getValordoNoFilho(conjuntodenos, 1);
            String nome_escritorio = xml.getValordoNoFilho(conjuntodenos, 2);

            // Only a status of "1" counts as accepted; anything else, including an empty status,
            // takes the clearing branch.
            if(status.equalsIgnoreCase("1")){
                senha_exp = senha_exportacao;
                nome_escr = nome_escritorio;
                // With PROTOCOLO rows of STATUS '2' present, this returns false after showing a
                // dialog whose "Sim" handler saves and navigates on its own. With none, demo data
                // is cleared and it returns true so the save happens here.
                Boolean resposta = monta_dialog_registro();
                if(resposta){
                    // A count of 0 inserts a first row. Otherwise the UPDATE has no WHERE clause
                    // and rewrites every row.
                    Cursor cursor = database.CONSULTA("SELECT COUNT(*) AS TOTAL FROM CONFIGURACAO");
                    cursor.moveToFirst();
                    String verifica = cursor.getString(cursor.getColumnIndex("TOTAL"));
                    if(verifica.equalsIgnoreCase("0")){
                        ContentValues valores = new ContentValues();
                        valores.put("SENHA_EXPORTACAO",senha_exportacao);
                        valores.put("RAZAO_SOCIAL",nome_escritorio);
                        database.INSERT("CONFIGURACAO", valores);
                    }else{
                        database.UPDATE("UPDATE CONFIGURACAO SET SENHA_EXPORTACAO='"+escapaSql(senha_exportacao)+"', RAZAO_SOCIAL='"+escapaSql(nome_escritorio)+"'");
                    }

                    // The same long toast is queued twice, so it stays on screen for two long
                    // durations in a row.
                    for (int i = 0; i < 2; i++) {
                        Toast.makeText(getView().getContext(),
                                "Parabéns o Neo Protocolo Palm foi registrado para "+nome_escritorio,
                                Toast.LENGTH_LONG).show();
                    }
                    Intent i = new Intent(getView().getContext(), TelaPrincipal3.class);
                    startActivity(i);
                    // Finishing the host activity keeps the back button from returning to this
                    // screen.
                    getActivity().finish();

                }
            }else{
                // Clears the stored export password and company name in every row.
                database.UPDATE("UPDATE CONFIGURACAO SET SENHA_EXPORTACAO='', RAZAO_SOCIAL=''");
                for (int i = 0; i < 2; i++) {
                    Toast.makeText(getView().getContext(),
                            "O Neo Protocolo Palm não foi registrado para sua empresa, coloque novamente um usuário do Neo Protocolo Palm e senha",
                            Toast.LENGTH_LONG).show();
                }
            }
            usuario.setText("");
            senha.setText("");
        }catch(Exception e) {
            // Reached on any failure in the request, parsing or database steps, including a null
            // servidor in getString, yet always shows the network/IP message.
            for (int i = 0; i < 2; i++) {
                Toast.makeText(getView().getContext(),
                        "Atenção ligue a placa de rede wireless ou então configure o IP do servidor corretamente",
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    public String getString(String usuario_str, String senha_str) {
        String msg = null;
		HttpResponse resposta;
		String resposta_str;
        String nome_arquivo = "seguranca.php";

		String url_servidor = "http://"+servidor.trim()+"/neomobile.phar/"+nome_arquivo;
		HttpClient client = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url_servidor);


        try {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		    //Dados adicionados
			entity.addPart("usuario", new StringBody(usuario_str));
			entity.addPart("senha", new StringBody(senha_str));

			httppost.setEntity(entity);

            //faço o post na url e recebo a resposta em XML
			resposta = client.execute(httppost);

			//resposta em string
			resposta_str = EntityUtils.toString(resposta.getEntity());

            //guardo a resposta em string
			msg = resposta_str;
			
			
		} catch (Exception e) {
            Toast.makeText(getView().getContext(),
                    "Ocorreu um erro na hora de registrar o software",
                    Toast.LENGTH_LONG).show();
		}
        // retorno o conteudo de msg
		return msg;
	}

    /**
     * Replaces the shared database field with a new helper, creating and connecting the database
     * and ignoring failures. It then counts PROTOCOLO rows with STATUS '2' to choose between
     * confirming in a dialog and clearing demo data directly.
     */
    public boolean monta_dialog_registro(){
        resposta = false;
        AlertDialog.Builder alert = new AlertDialog.Builder(getView().getContext());
        database = new DatabaseHelper(getView().getContext());

        try {
            database.createDataBase();
            database.ConectaBanco(getView().getContext());
        } catch (Exception e) {

        }
        Cursor cursor = database.CONSULTA("SELECT COUNT(*) AS TOTAL FROM PROTOCOLO WHERE STATUS='2'");
        cursor.moveToFirst();
        String verifica = cursor.getString(cursor.getColumnIndex("TOTAL"));
        if(!verifica.equalsIgnoreCase("0")){
            alert.setTitle("Confirmação");
            alert.setMessage("Existem protocolos com assinatura no banco de dados se você registrar o software você vai perder estas assinaturas, você deseja realmente registrar o software  ?");
            // On "Sim": clears demo data, sets DEMO.ATIVO to '0', and writes senha_exp and
            // nome_escr with an UPDATE only, so no CONFIGURACAO row is inserted here. It then
            // shows the success toast and opens TelaPrincipal3.
            alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            database.DELETE_DEMONSTRACAO();
                            database.UPDATE("UPDATE DEMO SET ATIVO='0'");
                            database.UPDATE("UPDATE CONFIGURACAO SET SENHA_EXPORTACAO='"+escapaSql(senha_exp)+"', RAZAO_SOCIAL='"+escapaSql(nome_escr)+"'");
                            dialog.dismiss();
                            for (int i = 0; i < 2; i++) {
                                Toast.makeText(getView().getContext(), "Parabéns o Neo Protocolo Palm foi registrado para "+nome_escr, Toast.LENGTH_LONG).show();
                            }
                            Intent i = new Intent(getView().getContext(), TelaPrincipal3.class);
                            startActivity(i);
                            getActivity().finish();

                        }
                    });
            alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Declining saves nothing; the registration reply is dropped.
                    resposta = false;
                }

            });
            // show returns at once without waiting for a button, so resposta is still false when
            // returned.
            alert.show();
        }else{
            database.DELETE_DEMONSTRACAO();
            database.UPDATE("UPDATE DEMO SET ATIVO ='0'");
            resposta = true;
        }
        return resposta;
    }

}
