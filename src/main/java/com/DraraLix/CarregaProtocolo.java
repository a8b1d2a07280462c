/*
 * Synchronises signed delivery protocols between the device's local database and a server, behind
 * a progress dialog. onCreate starts a worker thread that reads the server address and export
 * password from CONFIGURACAO, checks permission, refreshes three server flags into
 * SharedPreferences, uploads pending and archived protocols, then downloads new protocols into the
 * CLIENTE, ITENS_PROTOCOLO and PROTOCOLO tables. The thread and the UI-thread Handler share the
 * erro field: the worker records an error code and posts a message, and the Handler reads erro
 * when the message arrives. It then either shows the error through mensagem or calls
 * fecha_atividade, and both of these open TelaPrincipal3 and finish.
 */
package com.DraraLix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CarregaProtocolo extends Activity {

	/**
	 * Created inside the worker thread, so it is only non-null once that thread has started.
	 */
	DatabaseHelper database;
	private TelephonyManager mTelephonyManager;
	/**
	 * Set by the worker before the download step, because getString builds its URL from this field
	 * rather than from a parameter.
	 */
	String servidor;
	/**
	 * Filled from the intent extra of the same name. An empty value means a full sync; any other
	 * value skips both upload steps, and getString forwards it to the server.
	 */
	String somente_protocolo = "";	
	/**
	 * -1 means no failure so far. Each stage below runs only while it is still -1, and the Handler
	 * reads it when a message arrives, not when the message was sent.
	 */
	Integer erro                    = -1;
	/**
	 * Counts shown error messages, so only the first error message opens the toast and finishes
	 * the activity even when several stages post messages.
	 */
	Integer conta_mensagem          = 0;
	Thread checkUpdate;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the thread policy with one that permits every operation, so StrictMode reports
		// no violation on this thread; the network work itself runs on checkUpdate.
		StrictMode.ThreadPolicy policy =
		    new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		final ProgressDialog dialog = ProgressDialog.show(CarregaProtocolo.this, "Carregando", "Aguarde a sincronização dos protocolos ...", true);
		
		// Built in onCreate, so it is bound to the UI thread's looper and can dismiss the dialog,
		// show toasts and start activities.
		final Handler handler = new Handler() {
			// Do something in the GUI thread here.
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				// Each message dismisses the dialog first; with no error recorded, the sync counts
				// as finished and fecha_atividade runs.
				if(erro == -1){
					fecha_atividade();				
				}else{	
    			   	TabelaErro	   p = new TabelaErro();
					// The worker can post several messages, for example one per failed stage plus
					// the final one, so this counter lets only the first reach mensagem.
					if(conta_mensagem == 0){
						mensagem(p.erros(erro));
						conta_mensagem = conta_mensagem + 1;
						finish();
					}
				}
			}
		};
		
		// The stages run in a fixed order: config read, permission check, three preference flags,
		// pending upload, archived upload, download, then one closing message to the Handler.
		checkUpdate = new Thread(){
			public void run() { 
				
				database     = new DatabaseHelper(CarregaProtocolo.this);	
				
				// A connection failure is ignored here; the query below then throws and is
				// reported as SEM_PERMISSAO.
				try{
				database.ConectaBanco(CarregaProtocolo.this);
				}catch(Exception c_erro){
				}
					String senha = null;
					String servidor_carrega = null;
				
				try {
					Cursor CONFIGURACAO = database.CONSULTA("SELECT * FROM CONFIGURACAO");
					
					// With an empty CONFIGURACAO table, moveToFirst returns false and getString
					// throws, so the catch ends the thread with SEM_PERMISSAO.
					CONFIGURACAO.moveToFirst();
					
					servidor_carrega     = CONFIGURACAO.getString(CONFIGURACAO.getColumnIndex("ENDERECO_SERVIDOR"));
					senha 				 = CONFIGURACAO.getString(CONFIGURACAO.getColumnIndex("SENHA_EXPORTACAO"));
					CONFIGURACAO.close();
					
					servidor = servidor_carrega;
					
				} catch (Exception e1) {
					// This is the only failure that returns at once; all later failures set erro
					// and let the thread run on to its final message.
					erro = TabelaErro.SEM_PERMISSAO;
					handler.sendEmptyMessage(0);
					return;
				}
				
				// The first request sends only the export password and expects XML with a
				// permissao element.
				String url = "http://"+servidor_carrega+"/neomobile.phar/chave.php";
					
				// Posting Data
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost     = new HttpPost(url);
				
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				try {
					
					reqEntity.addPart("senha_exportacao", new StringBody(senha));
									
					httppost.setEntity(reqEntity);		
					HttpResponse response = httpclient.execute(httppost);		
					HttpEntity r_entity = response.getEntity();
					
					String resultado = EntityUtils.toString(r_entity);
					
					Document doc = XmlfromString (resultado);
					
					// Reads the text of the first child node of the first permissao element's
					// first child. A missing level, or a null document from XmlfromString, throws
					// and lands in the catch below as ERRO_SINCRONIZACAO.
					String permissao = doc.getElementsByTagName("permissao").item(0).getChildNodes().item(0).getFirstChild().getNodeValue();
					
					// On NAO the thread keeps going: the preference requests still run, but every
					// stage guarded by erro == -1 is skipped.
					if(permissao.equalsIgnoreCase("NAO")){
						erro = TabelaErro.SEM_PERMISSAO;
						handler.sendEmptyMessage(0);
					}										
				}catch (Exception e) {
					erro = TabelaErro.ERRO_SINCRONIZACAO;
					handler.sendEmptyMessage(0);
				}
								
				Bundle extras = getIntent().getExtras();		
				String portadorid = extras.getString("portadorid");		
				String nome = extras.getString("nome_portador");
				somente_protocolo = extras.getString("somente_protocolo");
				
				/*** Preferências ***/
				
				String url_verifica_nome_documento = "http://"+servidor_carrega+"/neomobile.phar/nome_documento.php";
				
				// Posting Data
				HttpClient httpclient5 = new DefaultHttpClient();
				HttpPost httppost5     = new HttpPost(url_verifica_nome_documento);
				
				MultipartEntity reqEntity5 = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				try {
					
					reqEntity5.addPart("portadorid", new StringBody(portadorid));
					
					// Identifies the device to the server: the telephony device id is tried first,
					// and ANDROID_ID is used if that call throws or returns null.
					mTelephonyManager = (TelephonyManager)  getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
					
					String imei = null;
					
					try {									
					
					imei = mTelephonyManager.getDeviceId();
					
					}catch (Exception e) {

						imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
					}
					
					if(imei == null){
						imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
					}
					
					reqEntity5.addPart("imei", new StringBody(imei));
					
					httppost5.setEntity(reqEntity5);		
					HttpResponse response5 = httpclient5.execute(httppost5);		
					HttpEntity r_entity5 = response5.getEntity();
					
					String resultado_nome_documento = EntityUtils.toString(r_entity5);
										
					SharedPreferences settings = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
				    SharedPreferences.Editor editor = settings.edit();
					
					// An empty reply also counts as S here, unlike the two flags below, which are
					// S only for an exact S reply. Any exception leaves the stored value as it
					// was.
					if(resultado_nome_documento.equals("S") || resultado_nome_documento.equals("")){
						editor.putString("pegar_nome_documento", "S");
					}else{
						editor.putString("pegar_nome_documento", "N");
					}
										
					editor.apply();
				}catch (Exception e) {
				}
				
				String url_verifica_unica_assinatura = "http://"+servidor_carrega+"/neomobile.phar/unica_assinatura.php";
				// Posting Data
				HttpClient httpclient6 = new DefaultHttpClient();
				HttpPost httppost6     = new HttpPost(url_verifica_unica_assinatura);				
				MultipartEntity reqEntity6 = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				try {															
					
					// This request and the next send no form fields; the server answers with a
					// single flag value.
					HttpResponse response6 = httpclient6.execute(httppost6);		
					HttpEntity r_entity6 = response6.getEntity();
					
					String resultado_unica_assinatura = EntityUtils.toString(r_entity6);
					
					SharedPreferences settings = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
				    SharedPreferences.Editor editor = settings.edit();
					
					if(resultado_unica_assinatura.equals("S")){
						editor.putString("unica_assinatura", "S");
					}else{
						editor.putString("unica_assinatura", "N");
					}
					
					editor.apply();
				}catch (Exception e) {
				
				}
				
				String url_verifica_somente_rubrica = "http://"+servidor_carrega+"/neomobile.phar/somente_rubrica.php";

				// Posting Data
				HttpClient httpclient7 = new DefaultHttpClient();
				HttpPost httppost7     = new HttpPost(url_verifica_somente_rubrica);				
				MultipartEntity reqEntity7 = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				try {															
					
					HttpResponse response7 = httpclient7.execute(httppost7);		
					HttpEntity r_entity7 = response7.getEntity();
					
					String resultado_somente_rubrica = EntityUtils.toString(r_entity7);
										
					SharedPreferences settings = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
				    SharedPreferences.Editor editor = settings.edit();
									
					if(resultado_somente_rubrica.equals("S")){
						editor.putString("somente_rubrica", "S");						
					}else{
						editor.putString("somente_rubrica", "N");						
					}
										
					editor.apply();
				}catch (Exception e) {
				}
			
				
				
				ContentValues initialValues = new ContentValues();
				initialValues.put("USUARIOID", portadorid);
				initialValues.put("NOME", nome);
				
					// Upload and portador update run only on a full sync with no error so far.
					if(erro == -1 && somente_protocolo.equals("")){
					
					Cursor PORTADOR = database.CONSULTA("SELECT COUNT(*) AS TOTAL FROM PORTADOR");
					PORTADOR.moveToFirst();
					
					// PORTADOR holds at most one row in this logic: the first sync inserts it and
					// later syncs overwrite every row with the current portador.
					if(PORTADOR.getString(PORTADOR.getColumnIndex("TOTAL")).equalsIgnoreCase("0")){
					    database.INSERT("PORTADOR",initialValues);						
					}else{				
					    // Aspas simples duplicadas para não quebrar o SQL
					    database.UPDATE("UPDATE PORTADOR SET USUARIOID='"+String.valueOf(portadorid).replace("'", "''")+"', NOME='"+String.valueOf(nome).replace("'", "''")+"'");				
					}
					PORTADOR.close();
					
					/******** Envio de protocolos pendentes ********/	
					try{						
						
						String url3 = "http://"+servidor_carrega+"/neomobile.phar/recebe.php";
						
						boolean var = true;
						
						// Uploads one pending row per iteration. A success deletes that row, so
						// the next query returns the following one; the loop ends when none are
						// left or on the first reply that is not a success.
						while(var == true){					
												
							// STATUS '2' rows are the ones sent with a signature image; LIMIT 0,1
							// fetches a single row at a time.
							Cursor PENDENTES = database.CONSULTA("SELECT * FROM PROTOCOLO WHERE STATUS = '2' LIMIT 0,1 ");	
							String tamanho = String.valueOf(PENDENTES.getCount());
														
							if(tamanho.equals("0")){						
								var = false;						
								PENDENTES.close();						
							}else{						
								PENDENTES.moveToFirst();							
											
		  						// Posting Data
		  						HttpClient httpclient3 = new DefaultHttpClient();
		  						HttpPost httppost3     = new HttpPost(url3);
		  						
		  						String status_pendentes            = PENDENTES.getString(PENDENTES.getColumnIndex("STATUS"));
		  						String protocolo_pendentes         = PENDENTES.getString(PENDENTES.getColumnIndex("PROTOCOLO"));
		  						String data_assinatura_pendentes   = PENDENTES.getString(PENDENTES.getColumnIndex("PALM_DATA_ASSINATURA"));							
		  						String hora_assinatura_pendentes   = PENDENTES.getString(PENDENTES.getColumnIndex("PALM_HORA_ASSINATURA"));
		  						String portadorid_pendentes        = PENDENTES.getString(PENDENTES.getColumnIndex("PALM_PORTADORID"));					
		  						// Combines the signer name and document into one recebidopor
		  						// value, for example "Ana Doc: 123".
		  						String recebido_por_str            = PENDENTES.getString(PENDENTES.getColumnIndex("ASSINADO_POR"))+" Doc: "+PENDENTES.getString(PENDENTES.getColumnIndex("ASSINADO_POR_DOC"));							
		  						
		  						// The signature is stored as an encoded image blob; it is decoded
		  						// to a Bitmap and re-saved as a JPEG file so it can go as a file
		  						// part.
		  						byte[] bytearray_pendente  = PENDENTES.getBlob(PENDENTES.getColumnIndex("ASSINATURA"));					
		  						PENDENTES.close();
		  						
		  						ByteArrayInputStream working_pendente = new ByteArrayInputStream(bytearray_pendente);
		  						Bitmap bitmap_pendente                = BitmapFactory.decodeStream(working_pendente);

		  						// One file per protocol in the app's private files directory, for
		  						// example files/4711.jpg; a later run for the same protocol
		  						// overwrites it.
		  						String fname_pendente = getFilesDir()+"/"+protocolo_pendentes+".jpg";
		  						
		  						FileOutputStream out = new FileOutputStream(fname_pendente);
		  						 bitmap_pendente.compress(Bitmap.CompressFormat.JPEG, 100, out);
		  						 
		  						out.flush();
		  						out.close();		
		  							
		  						File f = new File(fname_pendente);
		  						
		  						int tamanho_recebido = recebido_por_str.length();					
		  						
		  						// Caps the value below 48 characters: a 60-character string keeps
		  						// characters 0 to 46, so 47 remain, before the quote removal below
		  						// shortens it further.
		  						if(tamanho_recebido > 48){									
		  							int t = 48;															
		  							recebido_por_str = recebido_por_str.substring(0, (t - 1));									
		  						}							
		  						
		  						recebido_por_str = recebido_por_str.replace("'", "");
		  						
		  						FileBody bin        = new FileBody(f);
		  						MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		  							
		  						mpe.addPart("uploadedfile", bin);
		  						mpe.addPart("status", new StringBody(status_pendentes));
		  						mpe.addPart("protocolo", new StringBody(protocolo_pendentes));
		  						mpe.addPart("data", new StringBody(data_assinatura_pendentes));
		  						mpe.addPart("hora", new StringBody(hora_assinatura_pendentes));							
		  						mpe.addPart("portadorid", new StringBody(portadorid_pendentes));	
		  						
		  						// The export password goes with every upload, as in the permission
		  						// check.
		  						mpe.addPart("senha_exportacao", new StringBody(senha));				
		  						mpe.addPart("recebidopor", new StringBody(recebido_por_str));
		  						
		  						httppost3.setEntity(mpe);		
		  						HttpResponse response3 = httpclient3.execute(httppost3);		
		  						HttpEntity r_entity3 = response3.getEntity();
		  						
		  						String resultado = EntityUtils.toString(r_entity3);
		  						
		  						Log.e("resultado_post", resultado);
		  						
		  						Document doc = XmlfromString (resultado);
		  						
		  						String permissao = doc.getElementsByTagName("permissao").item(0).getChildNodes().item(0).getFirstChild().getNodeValue();
		  						
		  						// UPLOAD_IMAGEM is also not a success, so the else branch below
		  						// records the same error again, posts a second message and stops
		  						// the loop.
		  						if(permissao.equalsIgnoreCase("UPLOAD_IMAGEM")){
		  							erro = TabelaErro.ERRO_SINCRONIZACAO;
		  							handler.sendEmptyMessage(0);
		  						}
		  						
		  						// OK and ARQUIVADO_CANCELADO both call DELETE for this protocol,
		  						// which lets the next query move past it.
		  						if(permissao.equalsIgnoreCase("OK") || permissao.equalsIgnoreCase("ARQUIVADO_CANCELADO")){
		  							database.DELETE(protocolo_pendentes);
		  						}else{
		  							erro = TabelaErro.ERRO_SINCRONIZACAO;
		  							handler.sendEmptyMessage(0);
		  							var = false;
		  						}
							}
						}
						
					}catch(Exception erro){
						// Any exception during the upload, such as a failed image decode or a
						// network error, ends the loop and marks the sync as failed.
						Log.e("erro_post", String.valueOf(erro.getMessage()));
						CarregaProtocolo.this.erro = TabelaErro.ERRO_SINCRONIZACAO;
						handler.sendEmptyMessage(0);
					}
					
					
					/******** Envio de protocolos pendentes ********/
					
				}
				
				if(erro == -1 && somente_protocolo.equals("")){
				/******** Envio de protocolos arquivados ********/
				Cursor ARQUIVADOS = database.CONSULTA("SELECT  COUNT(*) AS TOTAL FROM PROTOCOLO WHERE STATUS = '1' ORDER BY PROTOCOLO ");
				// The count is checked first so the do-while below is entered only when at least
				// one row exists.
				ARQUIVADOS.moveToFirst();

				String verifica_arquivados = ARQUIVADOS.getString(ARQUIVADOS.getColumnIndex("TOTAL"));
				ARQUIVADOS.close();
				
				// TOTAL comes back as text, so the zero check is a string comparison.
				if(!verifica_arquivados.equalsIgnoreCase("0")){				
					try{
						
						Cursor ARQUIVADOS1 = database.CONSULTA("SELECT * FROM PROTOCOLO WHERE STATUS = '1' ORDER BY PROTOCOLO ");
						
						ARQUIVADOS1.moveToFirst();
									
						HttpClient httpclient4 = new DefaultHttpClient();			
						List<NameValuePair> pairs = new ArrayList<NameValuePair>();
						ArrayList<String> arrays = new ArrayList<String>();	
						
						// Collects every STATUS '1' protocol into a single form post rather than
						// one request each.
						do{							
							
							String prot = ARQUIVADOS1.getString(ARQUIVADOS1.getColumnIndex("PROTOCOLO"));
							
							// Each protocol becomes a repeated protocolo[] field; three rows
							// produce three protocolo[] pairs followed by portadorid, status and
							// senha_exportacao.
							pairs.add(new BasicNameValuePair("protocolo[]",prot));					
							arrays.add(prot);
							
						}while (ARQUIVADOS1.moveToNext());
						ARQUIVADOS1.close();
							
						pairs.add(new BasicNameValuePair("portadorid",portadorid));
						pairs.add(new BasicNameValuePair("status","1"));
						pairs.add(new BasicNameValuePair("senha_exportacao",senha));	
						
						HttpPost httppost4 = new HttpPost("http://"+servidor_carrega+"/neomobile.phar/arquivaprotocolo.php");
						httppost4.setEntity(new UrlEncodedFormEntity(pairs));
						
						HttpResponse response4 = httpclient4.execute(httppost4);
						HttpEntity r_entity4 = response4.getEntity();
						
						String result = EntityUtils.toString(r_entity4);
						
						Document doc = XmlfromString(result);
						
						String permissao = doc.getElementsByTagName("permissao").item(0).getChildNodes().item(0).getFirstChild().getNodeValue();
						
						// Only an OK reply calls DELETE_PROTOCOLOS; any other reply keeps the rows
						// and marks the sync as failed.
						if(permissao.equalsIgnoreCase("OK")){
							database.DELETE_PROTOCOLOS();
						}else{
							erro = TabelaErro.ERRO_SINCRONIZACAO;
							handler.sendEmptyMessage(0);
						}						
						
					}catch(Exception arquivado_erro){	
						erro = TabelaErro.ERRO_SINCRONIZACAO;
						handler.sendEmptyMessage(0);				
					}		
				}				
				/******** Envio de protocolos arquivados ********/	
				
				}	
				
				/******** Recebe protocolos  ********/
				
				if(erro == -1){
					// The download also runs in single-protocol mode (somente_protocolo not
					// empty), as long as no earlier stage failed.
					try{
					// getString returns null on a network failure; XmlfromString then returns null
					// and this call throws into the catch.
					NodeList nl = XmlfromString(getString(portadorid)).getElementsByTagName("descricaoprotocolo");
					
					for(int i = 0; i < nl.getLength(); i++) {
																	
						Node e      = nl.item(i);
						NodeList nl_referencia_protocolo            = e.getChildNodes();
										
						// The fields are read by child position, not by tag name, so the server
						// must send children 0 to 15 in exactly this order, with the item list at
						// position 16.
						String protocolo                 = getValordoNoFilho(nl_referencia_protocolo,0);
						String clienteid                 = getValordoNoFilho(nl_referencia_protocolo,1);
						String nome_cliente              = getValordoNoFilho(nl_referencia_protocolo,2);						
						String cnpj_cpf                  = getValordoNoFilho(nl_referencia_protocolo,3);
						String resp                      = getValordoNoFilho(nl_referencia_protocolo,4);						
						String endereco                  = getValordoNoFilho(nl_referencia_protocolo,5);
						String numero                    = getValordoNoFilho(nl_referencia_protocolo,6);
						String complemento               = getValordoNoFilho(nl_referencia_protocolo,7);
						String bairro                    = getValordoNoFilho(nl_referencia_protocolo,8);
						String cidade                    = getValordoNoFilho(nl_referencia_protocolo,9);
						String uf                        = getValordoNoFilho(nl_referencia_protocolo,10);						
						String cep                       = getValordoNoFilho(nl_referencia_protocolo,11);
						String tel_ddd                   = getValordoNoFilho(nl_referencia_protocolo,12);
						String telefone                  = getValordoNoFilho(nl_referencia_protocolo,13);
						String emissao                   = getValordoNoFilho(nl_referencia_protocolo,14);
						String retirada                  = getValordoNoFilho(nl_referencia_protocolo,15);
						
						
						ContentValues initialValues2 = new ContentValues();
						initialValues2.put("PROTOCOLOID", protocolo);
						initialValues2.put("NOME", nome_cliente);
						initialValues2.put("CNPJ_CPF", cnpj_cpf);
						initialValues2.put("RESP", resp);
						initialValues2.put("ENDERECO", endereco);
						initialValues2.put("NUMERO", numero);
						initialValues2.put("COMPLEMENTO", complemento);
						initialValues2.put("BAIRRO", bairro);
						initialValues2.put("CIDADE", cidade);
						initialValues2.put("UF", uf);
						initialValues2.put("CEP", cep);
						initialValues2.put("TEL_DDD", tel_ddd);
						initialValues2.put("TELEFONE", telefone);
												
						
						// Counts a local STATUS '2' copy of this protocol; single quotes are
						// doubled so a quote in the number does not break the SQL string.
						Cursor PROTOCOLO_BUSCADO = database.CONSULTA("SELECT  COUNT(*) AS TOTAL FROM PROTOCOLO WHERE STATUS = '2' AND PROTOCOLO='"+String.valueOf(protocolo).replace("'", "''")+"' ");
						PROTOCOLO_BUSCADO.moveToFirst();
						
						String verifica_busca = PROTOCOLO_BUSCADO.getString(PROTOCOLO_BUSCADO.getColumnIndex("TOTAL"));				
						PROTOCOLO_BUSCADO.close();
												
						// Only protocols with no pending local copy are written, so a downloaded
						// version never replaces one still waiting for upload.
						if(verifica_busca.equals("0")){
							
							// DELETE is called with the protocol number before the new client,
							// items and protocol rows are inserted.
							database.DELETE(protocolo);					
							database.INSERT("CLIENTE",initialValues2);
							
							// Each child of node 16 becomes one ITENS_PROTOCOLO row holding that
							// child's text.
							NodeList nl_referencia_protocolo_item            = nl_referencia_protocolo.item(16).getChildNodes();
							
							
							for (int i2 = 0; i2 < nl_referencia_protocolo_item.getLength(); i2++) {		
								
								ContentValues initialValues3 = new ContentValues();										
								
								String descricao = getValordoNoFilho(nl_referencia_protocolo_item,i2);
								
								initialValues3.put("PROTOCOLOID", protocolo);
								initialValues3.put("DESCRICAO", descricao);
								
								database.INSERT("ITENS_PROTOCOLO",initialValues3);			
								
							}
							
							ContentValues initialValues4 = new ContentValues();
							
							initialValues4.put("PROTOCOLO", protocolo);
							initialValues4.put("CLIENTEID", clienteid);
							// New rows get STATUS '1', the status the archived-upload step gathers
							// on a later full sync.
							initialValues4.put("STATUS", "1");					
							initialValues4.put("PALM_PORTADORID", portadorid);	
							initialValues4.put("EMISSAO", emissao);
							initialValues4.put("RETIRADA", retirada);	
									
							database.INSERT("PROTOCOLO",initialValues4);							
						}	
					}
					}catch(Exception recebe_erro){
						// No message is posted here; the final message below carries this error to
						// the Handler.
						erro = TabelaErro.ERRO_SINCRONIZACAO;
					}
				}	
				
				
				/******** Recebe protocolos  ********/
				
				handler.sendEmptyMessage(0);
			}	
		};
		
		checkUpdate.start();
		
	}
	
	/**
	 * Posts portadorid and somente_protocolo to protocolos.php on the server stored in the
	 * servidor field and returns the raw reply body, or null if anything throws.
	 */
	public String getString(String PORTADORID) {			
		String result = null;	
		
		try {
						
			HttpClient httpclient1 = new DefaultHttpClient();			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("portadorid",PORTADORID));
			nameValuePairs.add(new BasicNameValuePair("somente_protocolo",somente_protocolo));

			HttpPost httppost1 = new HttpPost("http://"+servidor+"/neomobile.phar/protocolos.php");				
			httppost1.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response1 = httpclient1.execute(httppost1);					
			HttpEntity r_entity1 = response1.getEntity();
			
			result = EntityUtils.toString(r_entity1);	
			
		} catch (Exception e) {
			Log.e("Erro", String.valueOf(e.getMessage()));
		}
		return result;
	}
	
	/**
	 * Parses an XML string into a DOM Document, returning null if the builder cannot be created or
	 * the input does not parse, including a null string.
	 */
	public Document XmlfromString(String xml){
		
		    DocumentBuilderFactory   dbf = DocumentBuilderFactory.newInstance();
		    
		    // Recusa DOCTYPE para não resolver entidades externas
		    try {
		    	// Any document with a DOCTYPE is rejected. A parser that lacks this feature throws
		    	// here; the exception is ignored and parsing goes on without it.
		    	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    } catch (Exception e0) {
		    }
		    
		    Document doc = null;
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				
			    InputSource is = new InputSource();
			    is.setCharacterStream(new StringReader(xml));

				doc = db.parse(is); 
			} catch (Exception e) {}
			
			return doc;
	}	
	

	
	/**
	 * Shows a success toast whose text depends on the mode, opens TelaPrincipal3 and finishes this
	 * activity so it leaves the back stack.
	 */
	public void fecha_atividade(){
		
		if(somente_protocolo.equals("")){
			// The same short toast is queued twice, so it stays on screen for two display periods.
			for (int i = 0; i < 2; i++) {
				Toast.makeText(getApplicationContext(), "Sincronização realizada com sucesso", Toast.LENGTH_SHORT).show();
			}
		}else{
			for (int i = 0; i < 2; i++) {
				Toast.makeText(getApplicationContext(), "Protocolo capturado com sucesso", Toast.LENGTH_SHORT).show();
			}
		}
		
		Intent in = new Intent();
		in.setClass(getApplicationContext(), TelaPrincipal3.class);			
		startActivity(in);	
		
		finish();
		
	}
	
	/**
	 * Shows the given error text twice as long toasts, then leaves for TelaPrincipal3 just as a
	 * successful sync does.
	 */
	public void mensagem(String erro){
		
		for (int i = 0; i < 2; i++) {
			Toast.makeText(getApplicationContext(), erro, Toast.LENGTH_LONG).show();
		}
	
		Intent in = new Intent();
		in.setClass(getApplicationContext(), TelaPrincipal3.class);			
		startActivity(in);	
		
		finish();
	}
		
	/**
	 * Returns the value of the first child of the node at position item, usually its text, or an
	 * empty string when that node has no children.
	 */
	public String getValordoNoFilho(NodeList node,int item){
		String value = "";
		Node elem    = node.item(item);
		NodeList elementosFilhos =  elem.getChildNodes();
	    // A child with no node value, such as an element, makes getNodeValue return null, so
	    // callers can receive null as well as an empty string.
	    if(elementosFilhos.getLength() > 0){
	    	value = elementosFilhos.item(0).getNodeValue();
	    }
		return value;
	}
	

			
}
