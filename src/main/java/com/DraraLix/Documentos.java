package com.DraraLix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen that shows one protocol's header and item list and collects the signer's name and
 * document number before the signature screen opens.
 */
public class Documentos extends Activity{
	
	String num_protocolo,nome;
	DatabaseHelper database;
	String aux = null;
	
	//esses campos , abaixo, são do dialog quando clicar na opcao "Assinar Protocolo" de Documentos
	EditText NomeAssinante,RgAssinante;
	String data_emissao,retirada;
	
	/**
	 * Expects the extras "numero_protocolo", "empresa" and "retirada"; with no extras at all,
	 * getExtras() returns null and the read of "numero_protocolo" throws.
	 */
	public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			
			
			//essas linhas abaixo colocam o titulo personalizado (window_title) na tela
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.detalhedocumento);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
			
			// essa linha abaixo escreve no titulo "Neo Protocolo Palm - Data", junto com a data em dd/mm/aaaa
			((TextView) findViewById(R.id.txtTitle)).setText("Neo Protocolo Palm - Data "+new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
			
			
			((ImageButton)findViewById(R.id.btnImgMenu)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openOptionsMenu();
				}
			});
			
			// The menu opens by itself one second after the screen starts, so the user sees the
			// options without pressing the menu button.
			try{
				//abre o menu automaticamente 1 segundo depois de abrir a tela
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
				     public void run() {
				    	 openOptionsMenu();
				     }
				     
				}, 1000);
			}catch(Exception er){}
			
			
			
			/**ao tocar no corpo da tela, abre o menu*/
			LinearLayout CorpoDocumentos = (LinearLayout) findViewById(R.id.CorpoDocumentos);
			CorpoDocumentos.setOnTouchListener(new View.OnTouchListener()
			{
			   // Returning false leaves the touch unconsumed, so the views under it still receive
			   // it; every touch on the body opens the menu again.
			   public boolean onTouch(View v, MotionEvent event)
			    {
			    	openOptionsMenu();
			        return false; 
			    }});
			//pegando o numero e nome do protocolo que vieram da outra tela
			Bundle extras = getIntent().getExtras();
			num_protocolo = extras.getString("numero_protocolo");
			nome = extras.getString("empresa");
			retirada = extras.getString("retirada");
			TextView txt_empresas = (TextView) findViewById(R.id.txt_documentos_empresa);
			txt_empresas.setText(nome);

			//criando banco de dados e abrindo ele
			database = new DatabaseHelper(this);
			try{
				database.ConectaBanco(this);
			}catch(Exception er){System.out.println("Teste errado");}


			//criando e recebendo a consulta sql na tabela PROTOCOLO

			Cursor aux = database.CONSULTA("SELECT * FROM PROTOCOLO WHERE PROTOCOLO="+num_protocolo);
			// With no matching protocol the cursor is empty and the getString below throws, ending
			// onCreate.
			aux.moveToFirst();

			data_emissao = aux.getString(aux.getColumnIndex("EMISSAO"));
			aux.close();

			//mostrando nome, numero e data do documento
			TextView textView = (TextView)findViewById(R.id.txt_documentos_protocolo);
			textView.setText("Protocolo: "+num_protocolo + " ["+retirada+"] - Data Emissão: "+data_emissao);

			
			/**abaixo ele verificara se a data do aparelho esta anterior a data de emissão do protocolo, caso seja, ele avisara e fechara a tela
			 * pois não sera possivel realizar a assinatura digital do protocolo*/
			if(!"".equals(data_emissao)){
				// Today's date goes through format and parse so its time of day is dropped; only
				// whole days are compared. For example, issue date 10/05/2024 and device date
				// 09/05/2024 gives a negative compareTo and closes the screen.
				String data_hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

				SimpleDateFormat today_aux = new SimpleDateFormat("dd/MM/yyyy"); 

				try {
					Date data_emissao_protocolo = today_aux.parse(data_emissao);

					Date hoje = today_aux.parse(data_hoje);
					if(hoje.compareTo(data_emissao_protocolo) < 0 ) {
						Toast.makeText(this, "Atenção! A data do aparelho está anterior a data da emissão deste protocolo, por favor corrija a data do aparelho",Toast.LENGTH_LONG).show();
						// fechando tela
						this.finish();
					}
				} catch (Exception e) {}
			}
			//aqui inicia a consulta na tabela ITENS_PROTOCOLO
			aux = database.CONSULTA("SELECT * FROM ITENS_PROTOCOLO WHERE PROTOCOLOID ="+num_protocolo);
			// A protocol with no items shows only the first divider.
			aux.moveToFirst();

			//a linha abaixo pega o layout onde a lista de itens sera colocada (nContainer)
			LinearLayout nContainer = (LinearLayout) findViewById(R.id.LinearItens); 

			/**primeiro tracinho preto (imagem traco) antes da lista**/
			ImageView divider1 = new ImageView(this);
			divider1.setBackgroundDrawable(getResources().getDrawable(R.drawable.traco));
			nContainer.addView(divider1);

			/**abaixo vai adicionando os itens da tabela Itens_protocolo no mesmo linearlayout NContainer, separando os itens por tracinhos**/
			//e aqui ele passa toda a lista na tabela ITENS_PROTOCOLO
			if(aux.getCount() > 0) do{
				// Only the last description is kept in the field; the text view below reads the
				// cursor again.
				this.aux=aux.getString(aux.getColumnIndex("DESCRICAO"));

				TextView txt_nContainer = new TextView(this);
				RadioGroup.LayoutParams radioparams = new RadioGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				txt_nContainer.setLayoutParams(radioparams);
				txt_nContainer.setText(aux.getString(aux.getColumnIndex("DESCRICAO")));
				txt_nContainer.setTextColor(Color.BLACK);
				nContainer.addView(txt_nContainer);
				
				ImageView divider2 = new ImageView(this);
				RadioGroup.LayoutParams params2 = new RadioGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				divider2.setLayoutParams(params2);
				//abaixo carrega uma imagem que esta dentro da pasta /drawable (traco)
				divider2.setBackgroundDrawable(getResources().getDrawable(R.drawable.traco));
				nContainer.addView(divider2);

			}while(aux.moveToNext());
			aux.close();


			// The connection closes here once the list is built; onKeyDown and onStop close it
			// again.
			database.close();
	}
	
	/**
	 * Handles "Continuar" in dialog 1. Both name and document must be non-empty; the name is sent
	 * both as "nome" and "nome_assinante". Any exception is discarded silently.
	 */
	private View.OnClickListener customDialog_Continuar = new View.OnClickListener() {
		public void onClick(View v) {
			try{
				/*abaixo quando aperta o botao continuar do dialog nomedocumentoassinante.xml, vem para ca para fazer o trabalho abaixo*/
				/*abaixo pega que foi digitado no dialog montado no android no nomedocumentoassinante.xml*/
				String NOME = NomeAssinante.getText().toString();
				String RG = RgAssinante.getText().toString();
				/*abaixo, quando o nome e o rg forem diferentes de vazio, ira para a proxima tela*/
				if((!NOME.equals(""))&&(!RG.equals(""))){
					/*A abaixo muda de tela usando intent (inicia o proximo activity)* e enviando nome, rg e varios numeros e nomes para a proxima tela (TelaAssinatura)**/
					Intent it = new Intent();
					it.setClass(getApplicationContext(), TelaAssinatura.class);
				
					Bundle params = new Bundle();
	
					params.putString("numero_protocolo",num_protocolo);
					params.putString("nome",NOME);
					params.putString("retirada",retirada);
					params.putString("data_emissao",data_emissao);
					
					params.putString("nome_assinante",NOME);
					params.putString("rg_assinante",RG);
					
					
			
					it.putExtras(params);
					
					
					/**ABaIXO a opcao 'startActivity' sera o que irá mudar a tela para o proxima activity (assinatura)*/
					startActivity(it);
					
					// Closing this screen after starting TelaAssinatura keeps it out of the back
					// stack.
					Documentos.this.finish();
				}
				else{
					Toast.makeText(getApplicationContext(), "Digite o nome e o documento da pessoa que vai assinar o protocolo", Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception close){
			}
		}
	};
	private View.OnClickListener customDialog_Cancelar = new View.OnClickListener() {
		public void onClick(View v) {
			// The id must match the one passed to showDialog in onOptionsItemSelected and handled
			// in onCreateDialog.
			Documentos.this.dismissDialog(1);
		}
	};
	
	 //Essa funcao cria o icone dos menus no android
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			// Item id 0 returns to the list and id 1 opens the signer dialog;
			// onOptionsItemSelected depends on these ids.
			menu.add(0, 0, 0, "Lista de Protocolo").setIcon(R.drawable.lista);
			menu.add(0, 1, 0, "Assinar Protocolo").setIcon(R.drawable.lapis);
			return super.onCreateOptionsMenu(menu);
		}catch(Exception e){
			return false;
		}
	}
	
	 //Essa funcao da o comportamento que deve ter o menu quando ele for clicado
	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId()==0){
			this.finish();
		}
		if(item.getItemId()==1){
			this.showDialog(1);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/*Então, quando clicar em assinar protocolo(nos menus), vem para aqui e mostra o dialog com os seguintes campos dentro do dialog (xml) abaixo*/
	 //Ao chamar a funcao ShowDialog para mostrar o dialog, vem imediatamente para essa funcao
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case 1:
            Dialog customDialog = new Dialog(this);
            customDialog.setContentView(R.layout.nomedocumentoassinante);
            customDialog.setTitle("Dados da pessoa que vai assinar");
            
            Button Continuar = (Button) customDialog.findViewById(R.id.btnContinuar);
            Button Cancelar = (Button) customDialog.findViewById(R.id.btnCancelarNome);
            // The signer fields are kept in members so the "Continuar" listener can read them.
            NomeAssinante = (EditText) customDialog.findViewById(R.id.edtNomePessoa);
            RgAssinante = (EditText) customDialog.findViewById(R.id.edtRgPessoa);
            
            Continuar.setOnClickListener(customDialog_Continuar);
            Cancelar.setOnClickListener(customDialog_Cancelar);
            dialog = customDialog;
            break;
        default:
            dialog = null;
        }
        return dialog;
    }
	
    /**
     * Only Back is handled. It closes the connection and the screen. Returning false for every
     * other key skips the default key handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			database.close();
			finish();
			
		}
		return false;
	}
    
    /**
     * Closes the connection each time the screen leaves view, even if it was already closed.
     */
    public void onStop(){
    	database.close();
		super.onStop();
	}
}
