/*
 * Shows a list of carriers fetched from the configured server so the user can pick one before
 * protocols are loaded. onCreate reads the server address and export password from the local
 * CONFIGURACAO table and posts the password to the server's key endpoint. The XML reply must grant
 * permission; an answer of NAO or any failure sends the user back to TelaPrincipal3. It then
 * fetches the carrier XML and builds one list entry per portador element. A click passes the
 * chosen carrier's id, its label and the incoming somente_protocolo flag to CarregaProtocolo. The
 * servidor field is set in onCreate before getString reads it.
 */
package com.DraraLix;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Sincroniza extends ListActivity 
{	
	DatabaseHelper database;		
	String servidor;
		
	Integer conta_erro = 0;
	
	/**
	 * Flag received from the starting intent; it is only forwarded unchanged to CarregaProtocolo
	 * when a carrier is picked.
	 */
	String somente_protocolo = "";
	
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);			
		
		// Allows network calls on the calling thread; the HTTP requests below run inside onCreate
		// on the UI thread, which the default policy would reject with
		// NetworkOnMainThreadException.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		database = new DatabaseHelper(this);
		
		try
		{
			// A failed connection is ignored here; if the query below then fails, it lands in the
			// outer catch with the network hint.
			database.ConectaBanco( this); 
		}	
		catch( Exception erro ){}	
		
		Bundle bundle = this.getIntent().getExtras();
		
		// Requires the starting intent to carry extras, since this line sits outside every try.
		somente_protocolo = bundle.getString("somente_protocolo");
		
		//Colocar um try por seguranca ser o host estiver off
		try
		{
			// Only the first row of CONFIGURACAO is read; the database is closed right after
			// because nothing later on this screen queries it.
			Cursor configuracao = database.CONSULTA("SELECT * FROM CONFIGURACAO");
			configuracao.moveToFirst();
			
			String ipServer        = configuracao.getString(configuracao.getColumnIndex("ENDERECO_SERVIDOR"));
			String senhaExportacao = configuracao.getString(configuracao.getColumnIndex("SENHA_EXPORTACAO"));
			configuracao.close();
			database.close();
			
			servidor = ipServer;
			
			// Permission check: the stored export password is posted as a multipart form field,
			// and the server answers with XML.
			String XMLPermissao = "http://"+ipServer+"/neomobile.phar/chave.php";
											
			HttpClient httpclient = new DefaultHttpClient();
			// A 10 second limit applies both to connecting and to waiting for data, so an
			// unreachable host ends in the catch instead of hanging.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
	        HttpPost httppost = new HttpPost(XMLPermissao);
	        MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	        		        
	        try
	        {
	        	mpEntity.addPart("senha_exportacao", new StringBody(senhaExportacao));
	        
	        	httppost.setEntity(mpEntity);
	        
	        	HttpResponse response = httpclient.execute(httppost);			        
	        
	        	HttpEntity entity = response.getEntity();
	        												        		        	
	        	String resultado = EntityUtils.toString( entity );
	        	
	        	Document doc  = XmlfromString( resultado );
	        					
				// Reads the text of the first child's first child under the first permissao
				// element, so the value must sit one level below it, e.g.
				// <permissao><x>SIM</x></permissao>; any other shape throws and is treated as
				// denied.
				String permissao = doc.getElementsByTagName("permissao").item( 0 ).getChildNodes().item( 0 ).getFirstChild().getNodeValue();
				
				// Only an explicit NAO, in any letter case, denies; every other value continues to
				// the carrier list.
				if( permissao.equalsIgnoreCase("NAO") )
				{
					// mensagem shows the message and finishes this screen; the return keeps the
					// list from being built.
					mensagem(  new TabelaErro().erros( TabelaErro.SEM_PERMISSAO ) );
						
					Intent intenciona = new Intent();					
					intenciona.setClass( this.getApplicationContext(),TelaPrincipal3.class);
					startActivity(intenciona);
					finish();
					return;
				}				
	        }
	        catch( Exception erro )
	        {
	        	// Any network, parse or XML shape error during the check counts as denied
	        	// permission.
	        	mensagem( new TabelaErro().erros( TabelaErro.SEM_PERMISSAO) );
					
				Intent intenciona = new Intent();					
				intenciona.setClass( this.getApplicationContext(),TelaPrincipal3.class);
				startActivity(intenciona);
				finish();
				return;
	        }															
			
			ArrayList<LegendaPortador> portadores= new ArrayList<LegendaPortador>();
			
			// getString returns null on failure, XmlfromString then returns null, and the next
			// line throws into the outer catch.
			Document docs  = XmlfromString( getString() );
			
			NodeList nl = docs.getElementsByTagName("portador");
			
			for (int i = 0; i < nl.getLength(); i++)
			{
				NodeList child = nl.item(i).getChildNodes();
				
				String portadorid   = null;
				String usuario = null;
				String primeironome = null;
				String ultimonome = null;
				
				//Procura no nome do no e defini os valores 
				for( int j = 0; j < child.getLength(); j++ )
				{	
					// Children are matched by name, ignoring case. A field that never appears
					// stays null and shows as the text null in the label; a field with no text
					// throws into the outer catch.
					Node child2 = child.item(j);
					
					String nome = child2.getNodeName();
					
					if( nome.equalsIgnoreCase("portadorid"))
					{
						portadorid = child2.getFirstChild().getNodeValue();	
					}
					
					if( nome.equalsIgnoreCase("usuario"))
					{
						usuario = child2.getFirstChild().getNodeValue();	
					}
					
					if( nome.equalsIgnoreCase("primeironome"))
					{
						primeironome = child2.getFirstChild().getNodeValue();	
					}
					
					if( nome.equalsIgnoreCase("ultimonome"))
					{
						ultimonome = child2.getFirstChild().getNodeValue();	
					}											
				}
				
				// Label example: usuario u1, primeironome A and ultimonome B give "u1 (A B)".
				usuario += " ("+primeironome+" "+ultimonome+")";
							
				LegendaPortador dados = new LegendaPortador(portadorid, usuario );
				
				portadores.add(dados);
								
			}
			
			// With no carriers the user is sent back to the main screen; the adapter below is
			// still set on the closing activity.
			if( nl.getLength() == 0 )
			{
				Toast.makeText(getApplicationContext(), "Atenção não foi selecionado nenhum portador", Toast.LENGTH_LONG).show();
				
				Intent intenciona = new Intent();					
				intenciona.setClass( getApplicationContext(),TelaPrincipal3.class);
				startActivity( intenciona );	
				finish();
			}
			
			setListAdapter(new LegendaPortadorAdapter( this,portadores));	
		}
		catch( Exception  erro )
		{
			// Android queues toasts, so the same message shows three times in a row and stays
			// visible longer.
			for( int i = 0; i < 3; i++ )
			{
				Toast.makeText(getApplicationContext(), "Atenção ligue a placa de rede wireless ou então configure o IP do servidor corretamente", Toast.LENGTH_LONG).show();
			}
			
			Intent intenciona = new Intent();					
			intenciona.setClass( this.getApplicationContext(),TelaPrincipal3.class);
			startActivity(intenciona);	
			finish();
		}									
	}
	
	/**
	 * Fetches the carrier list XML with an empty POST to the host in servidor, so onCreate must
	 * set that field first; returns null on any failure, including timeouts.
	 */
	public String  getString() 
	{
	   
		String Resposta= null;
		
		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
			
			HttpPost httppost = new HttpPost("http://"+servidor+"/neomobile.phar/portador.php");
			
	        HttpResponse response = httpclient.execute(httppost);
			        
	        HttpEntity entity = response.getEntity();
	        
		    Resposta = EntityUtils.toString(entity);
		}
		catch( Exception erro ){}
		
		return Resposta;
	}
	
	/**
	 * Parses XML text into a DOM. Null input or any parse error returns null, so callers must
	 * expect null.
	 */
	public Document XmlfromString(String xml) 
	{
	    Document doc = null;
	    
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    
	    try 
	    {
	      DocumentBuilder db = dbf.newDocumentBuilder();
	      InputSource is = new InputSource();
	      is.setCharacterStream(new StringReader(xml));
	      doc = db.parse(is); 
	    } 
	    catch (Exception erro) 
	    {
	    	  
	    }
	 
	    return doc;

	} 		
	
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
	    // Hands the selected carrier to CarregaProtocolo and closes this screen, so going back
	    // from there does not return here.
	    super.onListItemClick(l, v, position, id);
	    
	    LegendaPortador portador = (LegendaPortador)getListAdapter().getItem(position);
	    
		Intent tela = new Intent(this,CarregaProtocolo.class);
						
		Bundle params = new Bundle();
		
		params.putString("portadorid", portador.portadorid );
		params.putString("nome_portador", portador.usuario );
		params.putString("somente_protocolo",somente_protocolo );
		
		
		tela.putExtras(params);
		
		startActivity(tela);
		
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
        
		// The back key opens TelaPrincipal3 explicitly and closes this screen instead of the
		// default return; other keys are left unhandled.
		switch (keyCode) 
		{
            case KeyEvent.KEYCODE_BACK:
            	Intent intenciona = new Intent(this,TelaPrincipal3.class);
            	startActivity(intenciona);
            	finish();
            break;

            default:
                return false;
        }
 
        return false;
 	}	
	
	public void mensagem( String mensagem )
	{
		// Showing the same toast twice doubles how long the message stays up; finish then closes
		// this screen for every caller.
		for( int conta = 0; conta < 2; conta++ )
		{
			Toast.makeText(getApplicationContext(), mensagem, Toast.LENGTH_LONG).show();
		}
		
		finish();
	}
}
