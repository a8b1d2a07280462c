/*
 * Main screen of the app: it sets up the local database once at creation, then on every resume
 * reloads the first bearer (PORTADOR sorted by NOME), the protocol counts by STATUS and the server
 * address from CONFIGURACAO into the views and fields. The options menu leads to synchronisation,
 * the protocol list, or a configuration dialog. That dialog edits the server address, registers
 * the device by posting credentials to the server and parsing its XML reply, opens the server test
 * page, or copies the database file to external storage and shares it by e-mail. The database
 * field is replaced in several methods and reused by later handlers. verifica must be set by
 * cadastro_texto before atualiza_configuracao reads it. An app indexing client is connected in
 * onStart and disconnected in onStop.
 */
package com.DraraLix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Principal extends AppCompatActivity {
	 Button btnscan;
	 TextView txtscan;
	
	/**
	 * Id shared by showDialog, onCreateDialog and dismissDialog for the security dialog; all three
	 * must use the same value.
	 */
	final int CUSTOM_DIALOG_SEGURANCA=1;

	/**
	 * Value returned by monta_dialog_registro: set true when there are no signed protocols and
	 * false on "Não"; while the confirmation is still open, the method returns whatever value was
	 * left here earlier.
	 */
	boolean resposta;
	/**
	 * Row count of CONFIGURACAO as text, set by cadastro_texto and read by atualiza_configuracao
	 * to choose between insert and update.
	 */
	String verifica;
	DatabaseHelper database;
	String servidor;
	EditText SegurancaUsuario;
	EditText SegurancaSenha;
	/**
	 * Company name and export password from the last accepted server reply, kept so the "Sim"
	 * handler of the confirmation dialog can write them after the click handler has returned.
	 */
	String nome_escr;
	String senha_exp;
	/**
	 * Id and name of the first bearer by name; they are sent to CarregaProtocolo when
	 * synchronising.
	 */
	String portadorid;
	String nome_portador;
	/**
	 * Counts kept as strings and compared with "0" in onOptionsItemSelected, so they must be
	 * loaded by inicializa_tela before the menu is used.
	 */
	String numero_de_portadores;
	String total_protocolos;
	/**
	 * Reset to false on every call to inicializa_tela; when true, synchronisation goes to
	 * Sincroniza even if bearers exist.
	 */
	boolean definir_portador=false;
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		// The outer catch swallows any setup failure so the activity still opens; client is built
		// after it, so it exists for onStart either way.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
				
			database=new DatabaseHelper(this) ;
			// The helper is created, demonstracao runs and the helper is closed here; failures are
			// only printed, and inicializa_tela opens its own connected helper afterwards.
			try{ 
				database.createDataBase();
				database.demonstracao();
				database.close();
			}catch(Exception e){
				System.out.println("Teste errado");
			}
				
			try{
				// Opens the options menu one second after creation so the menu choices appear on
				// launch; the Handler posts to the main thread that created it.
				new Handler().postDelayed(new Runnable(){
					public void run(){
						openOptionsMenu();
					};
				}, 1000);
			}catch(Exception e){
			}
						
			inicializa_tela();
		}catch(Exception e){
		}
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}	
	
	/**
	 * Refreshes the screen and the shared fields; it is called from onCreate, onResume, and after
	 * a server address is saved or a registration finishes, so on first launch it runs twice.
	 */
	public void inicializa_tela(){
		definir_portador=false;
		
		// Extras are null when the activity is started without them, and a missing "codigo_barras"
		// key gives null; in both cases the isEmpty call throws and the catch leaves txtscan
		// unchanged.
		Bundle bundle=getIntent().getExtras();
	
		txtscan = (TextView)findViewById(R.id.txtscan);
		
		try{
			String valor_devolvido=bundle.getString("codigo_barras");
			if (!valor_devolvido.isEmpty()){
				txtscan.setText(bundle.getString("codigo_barras"));
			}
		}catch(Exception e){
		}
		
		btnscan = (Button)findViewById(R.id.btnscan);
		// The scan button opens TelaCamera with "captura" set to "0".
		btnscan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getApplicationContext(), TelaCamera.class);
				intent.putExtra("captura", "0");
				startActivity(intent);
			}
		});
		
		TextView nome_portador_t=(TextView) findViewById(R.id.NomePortador);
		TextView total_assinados=(TextView) findViewById(R.id.NumeroAssinatura);
		TextView total_nao_assinados=(TextView) findViewById(R.id.NumeroSemAssinatura);
		TextView total_geral=(TextView) findViewById(R.id.TotalAssinatura);
		
		String consulta_portador="SELECT * FROM PORTADOR ORDER BY NOME";
		// The previous helper is closed and replaced by a new connected one; every query below
		// uses it, and menu handlers reuse it until onStop closes it.
		database.close();
		database=new DatabaseHelper(this);
		try{
			database.ConectaBanco(this);
		}catch(Exception e){
			System.out.println("Teste errado");
		}
		// ORDER BY NOME with moveToFirst shows the alphabetically first bearer; on an empty table
		// getString throws, "Sem portador" is shown and portadorid keeps its previous value.
		Cursor cursor=database.CONSULTA(consulta_portador);
		try{
			cursor.moveToFirst();
			nome_portador_t.setText(cursor.getString(cursor.getColumnIndex("NOME")));
			portadorid=cursor.getString(cursor.getColumnIndex("USUARIOID"));
			nome_portador=cursor.getString(cursor.getColumnIndex("NOME"));			
		}catch(Exception e){
			nome_portador_t.setText("Sem portador");			
		}
		cursor.close();
		
		String verificar_numero_portadores="SELECT COUNT(*) AS TOTAL FROM PORTADOR";
		Cursor cursor_total=database.CONSULTA(verificar_numero_portadores);
		cursor_total.moveToFirst();
		numero_de_portadores=cursor_total.getString(cursor_total.getColumnIndex("TOTAL"));
		cursor_total.close();
		
		// STATUS 2 is counted as signed and STATUS 1 as unsigned, while the total counts all rows,
		// so it can exceed their sum if other status values exist.
		String consulta_total_assinados="SELECT COUNT(*) AS TOTAL FROM PROTOCOLO WHERE STATUS = 2";
		Cursor cursor_assinados=database.CONSULTA(consulta_total_assinados);
		cursor_assinados.moveToFirst();
		
		total_assinados.setText(cursor_assinados.getString(cursor_assinados.getColumnIndex("TOTAL")));
		cursor_assinados.close();
		
		String consulta_total_nao_assinados="SELECT COUNT(*) AS TOTAL FROM PROTOCOLO WHERE STATUS = 1";
		Cursor cursor_nao_assinados=database.CONSULTA(consulta_total_nao_assinados);
		cursor_nao_assinados.moveToFirst();
		
		total_nao_assinados.setText(cursor_nao_assinados.getString(cursor_nao_assinados.getColumnIndex("TOTAL")));
		cursor_nao_assinados.close();
		
		String consulta_total="SELECT COUNT(*) AS TOTAL FROM PROTOCOLO";
		Cursor cursor_total_protocolos=database.CONSULTA(consulta_total);
		cursor_total_protocolos.moveToFirst();
		
		total_geral.setText(cursor_total_protocolos.getString(cursor_total_protocolos.getColumnIndex("TOTAL")));
		total_protocolos=cursor_total_protocolos.getString(cursor_total_protocolos.getColumnIndex("TOTAL")); 
		cursor_total_protocolos.close();
		
		// If CONFIGURACAO has no row, getString throws and servidor keeps its previous value,
		// which is null before any successful read.
		try{
			String consulta_configuracao="SELECT * FROM CONFIGURACAO";
			Cursor cursor_configuracao=database.CONSULTA(consulta_configuracao);
			cursor_configuracao.moveToFirst();
			
			servidor=cursor_configuracao.getString(cursor_configuracao.getColumnIndex("ENDERECO_SERVIDOR"));
			cursor_configuracao.close();
		}catch(Exception e){
			
		}
		
	}
	
	
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
		    try{
			  menu.add(0, 0, 0, "Sincronizar").setIcon(R.drawable.sincronizar);
			  menu.add(0, 1, 0, "Lista de Protocolos").setIcon(R.drawable.lista);
		  	  menu.add(0, 2, 0, "Configurações").setIcon(R.drawable.configuracoes);
	        return (super.onCreateOptionsMenu(menu));
	      	}catch(Exception e){
	      		return (false);
	      	}	
	    }	
	  
	  @Override
	    public boolean onOptionsItemSelected(MenuItem item){
		 
		  // Sync choice: with no bearers (count "0") or definir_portador set, Sincroniza is
		  // opened; otherwise CarregaProtocolo gets the first bearer. Example: PORTADOR holds 3
		  // rows, so the count is "3" and CarregaProtocolo starts.
		  if(item.getItemId()==0){
			  
			  if(definir_portador || numero_de_portadores.equalsIgnoreCase("0")){
				  Intent intent=new Intent();
		    		intent.setClass(getApplicationContext(), Sincroniza.class);		    		
		    		intent.putExtra("somente_protocolo", "");
		    		startActivity(intent);
			  }
			  else{
				  Intent intent=new Intent(getApplicationContext(), CarregaProtocolo.class);
				  Bundle bundle=new Bundle();
				  bundle.putString("portadorid", portadorid);
				  bundle.putString("nome_portador", nome_portador);
				  bundle.putString("somente_protocolo", "");
				  intent.putExtras(bundle);
				  startActivity(intent);			
			  }
			  	    		
		  }
		  if (item.getItemId()==1){
			  // The total is compared as text, so only the exact string "0" blocks the list and
			  // shows the toast.
			  if (total_protocolos.equalsIgnoreCase("0")){
				  Toast.makeText(this, "Não existe nenhuma lista de protocolos de entrega", Toast.LENGTH_LONG).show();
			  }
			  else{
				  Intent intent=new Intent(this, ListaProtocolos.class);
				  startActivity(intent);				  
			  }
		  }
		  if (item.getItemId()==2){		  
			  monta_dialog();		  
		  }  
		  // Handled items are still passed to the superclass, and its result is returned.
		  return(super.onOptionsItemSelected(item));
	  
	  }
	  
	  public void monta_dialog(){	    	
		  // The array positions 0 to 4 are the item values tested below, so reordering the labels
		  // also requires reordering the checks.
		  CharSequence[] items = { "Configurar Servidor", "Configurar Segurança","Definir outro portador", "Testar Conexão", "Backup Banco de Dados"};
		 
		  AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		  builder.setTitle("Configuração");
	    
		  builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	
            	if(item==0){
            		cadastro_texto();
            	}
            	if(item==1){
            		showDialog(CUSTOM_DIALOG_SEGURANCA);
            	}
            	if (item==2){
            		Intent intent=new Intent();
    		        intent.setClass(getApplicationContext(), Sincroniza.class);
    		        intent.putExtra("somente_protocolo", "");
    		        startActivity(intent);
            	}
        	    if(item==3){
        	    	if(servidor == null || servidor.isEmpty()){
        	    		Toast.makeText(Principal.this, "Por favor configure primeiramente o servidor", Toast.LENGTH_LONG).show();
        	    		return;
        	    	}
        	    	// The trimmed address is opened in a browser through ACTION_VIEW; the app
        	    	// itself makes no request here.
        	    	String url="http://"+servidor.trim()+"/neomobile.phar/teste.php";
        	    	Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        	    	startActivity(viewIntent);
        	    	
        	    }
        	    if(item==4){
        	    	// Copia o banco para o armazenamento externo e o envia por e-mail
        	    	try {
        	    		// Source is the file named neo in the app's databases directory.
        	    		String inFileName="//data//data//com.DraraLix//databases//neo";
        	    		FileInputStream dfile=new FileInputStream(inFileName);
        	 
        	    		File dir = Environment.getExternalStorageDirectory();
        	    		File file = new File(dir, "bkp_neo");
        	 
        	    		// bkp_neo is created as a directory and the copy is written to
        	    		// bkp_neo/neo, replacing any earlier backup there.
        	    		if (!file.exists()) {
        	             file.mkdirs();
        	    		}
        	    		OutputStream fout = new FileOutputStream(file.getPath() + "/neo");
        	    		
        	    		byte[] buffer = new byte[1024];
        	    		int length;
        	    		// Copies in 1 KB blocks until read returns -1 at end of file. Example: a
        	    		// 2500-byte file is written as 1024, 1024 and 452 bytes.
        	    		while ((length = dfile.read(buffer))>0){
        	    			fout.write(buffer, 0,length);
        	    		}
        	    		fout.flush();
        	    		fout.close();
        	  
        	    		dfile.close();
        	       
        	    		// The company name from the first CONFIGURACAO row goes into the message
        	    		// body; an empty table throws, and the catch shows the registration toast.
        	    		String consulta_razao_social="SELECT * FROM CONFIGURACAO";
        	    		Cursor cursor=database.CONSULTA(consulta_razao_social);
        	    		cursor.moveToFirst();
        	    		String razao_social=cursor.getString(cursor.getColumnIndex("RAZAO_SOCIAL"));
        	    		cursor.close();
        	    		
       	    		    
        	    		Intent Email = new Intent(Intent.ACTION_SEND);
        	    		Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"suporte@provedor.example"});
        	    		Email.putExtra(Intent.EXTRA_SUBJECT, "Banco de Dados do Tablet");
        	    		Email.putExtra(Intent.EXTRA_TEXT, "Esse é o banco de dados da "+ razao_social );
        	    		Email.setType("application/octet-stream");        	    		
        	    		// The copy is shared through FileProvider under the package name plus
        	    		// ".provider", and the read-grant flag lets the chosen mail app open it.
        	    		Email.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName()+".provider", new File(file, "neo")));
        	    		Email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        	    		startActivity(Intent.createChooser(Email, "Enviar E-mail"));
       	 
        	    	}catch(Exception e){        	    		
        	    		Toast.makeText(getApplicationContext(), "Por favor, confira se o Neo Protocolo Palm está registrado para sua empresa.", Toast.LENGTH_LONG).show();
        	    	}       	    
        	    }                   
            }
        });
        AlertDialog alert = builder.create();
       
        
        alert.show();
	  }
	 	    	  	    	      	    
	    /**
	     * Loads verifica and servidor from CONFIGURACAO and shows an input prefilled with the
	     * address. Save passes the trimmed text to atualiza_configuracao and refreshes the screen;
	     * Cancel reopens the options menu.
	     */
	    public void cadastro_texto(){
	    	AlertDialog.Builder alert_usuario = new AlertDialog.Builder(this);
 		    alert_usuario.setTitle("Configurar Servidor");
 		    alert_usuario.setMessage("Digite o IP do Servidor");		    
 		    String consulta_verificacao="SELECT COUNT(*) AS TOTAL FROM CONFIGURACAO";
    		Cursor cursor_verificacao=database.CONSULTA(consulta_verificacao);
    		cursor_verificacao.moveToFirst();		   
 		    		    
 		    verifica=cursor_verificacao.getString(cursor_verificacao.getColumnIndex("TOTAL"));
 		    
 		    // With no configuration row the field starts empty; otherwise it shows the first row's
 		    // address, trimmed.
 		    if (verifica.equalsIgnoreCase("0")){ 		 
 		    	servidor="";
 		    }     	    			
	    	else{
      		  String consulta_configuracao="SELECT * FROM CONFIGURACAO";
      		  Cursor cursor_configuracao=database.CONSULTA(consulta_configuracao);
      		  cursor_configuracao.moveToFirst();
      		  servidor=cursor_configuracao.getString(cursor_configuracao.getColumnIndex("ENDERECO_SERVIDOR")).trim();      		
      		}

 		    final EditText input_doip = new EditText(this);
 		    input_doip.setText(servidor);
 		    alert_usuario.setView(input_doip);
 		  
 		    alert_usuario.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int whichButton) {
         			
 				String servidor_texto = input_doip.getText().toString().trim();
 				atualiza_configuracao(servidor_texto);
 				Toast.makeText(getApplicationContext(), "Configuração realizada com sucesso !!",Toast.LENGTH_LONG).show();
 				inicializa_tela();
         		}
         	});

         alert_usuario.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				openOptionsMenu();
        		    	
         		}
         	});
         alert_usuario.show(); 
	    }
	    
	    /**
	     * Depends on verifica from the cadastro_texto call that opened the dialog. When it is "0",
	     * a row holding only the address is inserted and servidor is set directly. Otherwise the
	     * UPDATE has no WHERE, so it changes every row, and servidor is refreshed by the
	     * inicializa_tela call that follows.
	     */
	    public void atualiza_configuracao(String endereco_servidor){
    		if (verifica.equalsIgnoreCase("0")){
    			ContentValues valores=new ContentValues();
    			valores.put("ENDERECO_SERVIDOR", endereco_servidor);    			
    			database.INSERT("CONFIGURACAO", valores);
    			servidor=endereco_servidor;
    		}
    		else{
    			database.UPDATE("UPDATE CONFIGURACAO SET ENDERECO_SERVIDOR='"+escapa_sql(endereco_servidor.trim())+"'");	    			
    		}	    
	    }
	    
	    // Duplica aspas simples para uso em literais SQL
	    private static String escapa_sql(String valor){
	    	// Example: O'Neil becomes O''Neil, which stays inside one SQL string literal; null is
	    	// returned as null.
	    	return valor == null ? null : valor.replace("'", "''");
	    }
	
	    /**
	     * Called by showDialog the first time this id is shown. The activity then keeps the
	     * dialog, so SegurancaUsuario and SegurancaSenha keep pointing at its fields on later
	     * shows; any other id yields null.
	     */
	    protected Dialog onCreateDialog(int id) {
	    	Dialog dialog = null;
	      switch(id) {
	      case CUSTOM_DIALOG_SEGURANCA:
	    	  dialog = new Dialog(this);
	    	  dialog.setContentView(R.layout.seguranca);
	    	  dialog.setTitle("Configuração de segurança");
	    	  final Button btnGravar = (Button) dialog.findViewById(R.id.btnGravar);
	    	  final Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
	    	  SegurancaUsuario = (EditText) dialog.findViewById(R.id.edtUsuario);
	    	  SegurancaSenha = (EditText) dialog.findViewById(R.id.edtSenha);
	    	  btnGravar.setOnClickListener(customDialog_Gravar);
	    	  btnCancelar.setOnClickListener(customDialog_Cancelar);
	    	  break;
	    	}
	      return dialog;
	      }	     	     
		
	    /**
	     * Posts the typed credentials and parses the reply. A null or unparsable reply leaves xml
	     * null, so the next call throws and control reaches the catch, which shows the wireless/IP
	     * toast.
	     */
	    private View.OnClickListener customDialog_Gravar=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					String usuario=SegurancaUsuario.getText().toString();
					String senha=SegurancaSenha.getText().toString();
					String resposta_servidor = getString(usuario, senha);
					
					Document xml=XmlfromString(resposta_servidor);
					NodeList buscar_conteudo = xml.getElementsByTagName("dados");
					
		    		Node no_sinalizador=buscar_conteudo.item(0);    		
		    		NodeList filho_sinalizador = no_sinalizador.getChildNodes();
		    		
		    		// Children 0, 1 and 2 of the first "dados" element are read as flag, export
		    		// password and company name. The default DocumentBuilderFactory keeps
		    		// whitespace text nodes, so the reply must have no whitespace between these
		    		// elements.
		    		String sinalizador=getValordoNoFilho(filho_sinalizador,0);
		    		String senha_expo=getValordoNoFilho(filho_sinalizador,1);
		    		String razao_social=getValordoNoFilho(filho_sinalizador,2);
		    		
		    		// Only the flag "1" is treated as an accepted registration; the password and
		    		// name are stored in fields first so the confirmation handler can use them
		    		// later.
		    		if(sinalizador.equalsIgnoreCase("1")){  		    			
		    			senha_exp=senha_expo;		    		
		    			nome_escr=razao_social;
		    	
		    				// True only when no protocol is signed, or when a stale true is left
		    				// from an earlier call; when confirmation is needed, the "Sim" handler
		    				// does the write itself.
		    				if(monta_dialog_registro()){		    		
		    					String consulta_razao_social="SELECT COUNT(*) AS TOTAL FROM CONFIGURACAO";
		    					Cursor cursor=database.CONSULTA(consulta_razao_social);
		    					cursor.moveToFirst();
		    					String sinalizador_razao=cursor.getString(cursor.getColumnIndex("TOTAL"));
			    			
		    					// An empty configuration table gets a new row; otherwise every row
		    					// is updated.
		    					if (sinalizador_razao.equalsIgnoreCase("0")){
		    						ContentValues valores=new ContentValues();
		    						valores.put("SENHA_EXPORTACAO", senha_expo);
		    						valores.put("RAZAO_SOCIAL", razao_social);
		    						database.INSERT("CONFIGURACAO", valores);		    		
		    					}
		    					else{			
		    						database.UPDATE("UPDATE CONFIGURACAO SET SENHA_EXPORTACAO='"+escapa_sql(senha_expo)+"', RAZAO_SOCIAL='"+escapa_sql(razao_social)+"'");
		    					}   
		    					dismissDialog(CUSTOM_DIALOG_SEGURANCA);
		    					// The same long toast is shown twice, so the message stays visible
		    					// about twice as long.
		    					for (int i=0;i<2;i++){
		    						Toast.makeText(getApplicationContext(), "Parabéns o Neo Protocolo Palm foi registrado para "+razao_social, Toast.LENGTH_LONG).show();
		    					}
		    					inicializa_tela();
		    				}
		    		

	    	}else{
	    		
	    		// Any flag other than "1" clears the export password and company name in every
	    		// configuration row.
	    		database.UPDATE("UPDATE CONFIGURACAO SET SENHA_EXPORTACAO='', RAZAO_SOCIAL=''");
	    		dismissDialog(CUSTOM_DIALOG_SEGURANCA);
	    		for (int i=0;i<2;i++){
	    			Toast.makeText(getApplicationContext(), "O Neo Protocolo Palm não foi registrado para sua empresa, coloque novamente um usuário do Neo Protocolo Palm e senha", Toast.LENGTH_LONG).show();
	    		}
	    		
	    		
	    		
	    	}

			// Clears the fields after either outcome so a reopened dialog starts empty; this is
			// skipped when an exception occurs.
			SegurancaUsuario.setText("");
			SegurancaSenha.setText("");
			}catch(Exception e){
				for(int j=0;j<2;j++){
					Toast.makeText(getApplicationContext(), "Atenção ligue a placa de rede wireless ou então configure o IP do servidor corretamente", Toast.LENGTH_LONG).show();
				}			
			}
			}
		};
		
		private View.OnClickListener customDialog_Cancelar=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog(CUSTOM_DIALOG_SEGURANCA);
			}
		};
		
		/**
		 * Performs a blocking multipart POST of usuario and senha to the server's security page
		 * and returns the response body, or null after a toast if the request fails. A null
		 * servidor throws from trim before the try, and the caller's catch handles it.
		 */
		public String getString(String usuario, String senha) {
						
			String url = "http://"+servidor.trim()+"/neomobile.phar/seguranca.php";

			String results = null;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postMethod = new HttpPost(url);

			try {
				MultipartEntity reqEntity = new MultipartEntity(
		        HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("usuario", new StringBody(usuario));
				reqEntity.addPart("senha", new StringBody(senha));

				postMethod.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(postMethod);
				results = EntityUtils.toString(response.getEntity());
				
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Ocorreu um erro na hora de registrar o software", Toast.LENGTH_LONG).show();
			}

			return results;
		}
	
		
		/**
		 * Returns null when xml is null or is not well-formed, because the exception is swallowed.
		 */
		public Document XmlfromString(String xml){
	        Document doc = null;
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        try {
	            DocumentBuilder db = dbf.newDocumentBuilder();
	            InputSource is = new InputSource();
	           
	            is.setCharacterStream(new StringReader(xml));
	            doc = db.parse(is); 
	        } catch (Exception e) {

	        }
	       return doc;
	       
	    }
	    
	    /**
	     * Returns the value of the first child of the node at indice, or "" if that node has no
	     * children. Example: <a>1</a> gives "1" and <a/> gives "". An index past the end gives a
	     * null node and throws.
	     */
	    public String getValordoNoFilho(NodeList childNodes,int indice) {
			Node node = childNodes.item(indice);
		
			if(node.hasChildNodes()){
				Node filho = node.getFirstChild();
			
						return filho.getNodeValue();

			}
			return "";
		}
		  
		  // Retorna true quando o registro pode prosseguir sem confirmação do usuário
		  public boolean monta_dialog_registro(){
				
				// Replaces the shared helper with a fresh connected one, which the following
				// handlers and inicializa_tela then use.
				AlertDialog.Builder builder = new AlertDialog.Builder(Principal.this); 
				database=new DatabaseHelper(this);
				try{
	  	    		database.createDataBase();
	  	    		database.ConectaBanco(this);
	  	    	}catch(Exception e){      
	  	    	}
				
				String consulta_assinaturas="SELECT COUNT(*) AS TOTAL FROM PROTOCOLO WHERE STATUS='2'";
				Cursor cursor_assinaturas=database.CONSULTA(consulta_assinaturas);
				cursor_assinaturas.moveToFirst();
				
				// With no signed protocols, the demonstration data is deleted, DEMO is marked
				// inactive and true is returned at once.
				if(cursor_assinaturas.getString(cursor_assinaturas.getColumnIndex("TOTAL")).equalsIgnoreCase("0")){
	  	    	    database.DELETE_DEMONSTRACAO();
	  	    	    database.UPDATE("UPDATE DEMO SET ATIVO ='0'");
	  	    	    resposta=true;
	  	    	  
				}
	  	    	    
				else{
					builder.setTitle("Confirmação");
					builder.setMessage("Existem protocolos com assinatura no banco de dados se você registrar o software você vai perder estas assinaturas, você deseja realmente registrar o software  ?");
					// Because the caller's check has already returned, this handler repeats the
					// cleanup, writes the configuration with the saved fields, closes the dialog
					// and refreshes the screen.
					builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						database.DELETE_DEMONSTRACAO();
				    	database.UPDATE("UPDATE DEMO SET ATIVO='0'");
				    	database.UPDATE("UPDATE CONFIGURACAO SET SENHA_EXPORTACAO='"+escapa_sql(senha_exp)+"', RAZAO_SOCIAL='"+escapa_sql(nome_escr)+"'");
		    			dismissDialog(CUSTOM_DIALOG_SEGURANCA);
		    			for (int i=0;i<2;i++){
		    				Toast.makeText(getApplicationContext(), "Parabéns o Neo Protocolo Palm foi registrado para "+nome_escr, Toast.LENGTH_LONG).show();
		    			}
		    			inicializa_tela();
						}
					});
		
					builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dismissDialog(CUSTOM_DIALOG_SEGURANCA);
							// Setting false here affects only the value returned by the next call.
							resposta=false;
						}
					});
					builder.show();
	  	   }
			return resposta;
	  }
		  	    
		  @Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back closes the database and finishes the activity; false is returned for every
				// key.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					database.close();
					finish();
				}
				return(false);
			}
		  
		  @Override
			public void onResume(){
				// Runs on each return to the screen, reloading counts after another activity may
				// have changed the tables.
				inicializa_tela();
				super.onResume();
			}

		  @Override
		  public void onStop(){
			  // The database is closed on every stop; the next onResume opens a new helper through
			  // inicializa_tela.
			  database.close();
			  super.onStop();
			  // Ends the view action begun in onStart before disconnecting the client; the same
			  // action values must be used in both.
			  Action viewAction = Action.newAction(
				        Action.TYPE_VIEW,
				        "Principal Page",
				        Uri.parse("http://host/path"),
				        Uri.parse("android-app://com.DraraLix/http/host/path")
				    );
				    AppIndex.AppIndexApi.end(client, viewAction);
				    client.disconnect();
		  }

		  @Override
		  public void onStart(){
			  super.onStart();
			  client.connect();
			  Action viewAction = Action.newAction(
				        Action.TYPE_VIEW,
				        "Principal Page",
				        Uri.parse("http://host/path"),
				        Uri.parse("android-app://com.DraraLix/http/host/path")
				    );
				    AppIndex.AppIndexApi.start(client, viewAction);
		  }

		private GoogleApiClient client;
}
