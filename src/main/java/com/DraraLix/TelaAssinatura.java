/*
 * Captures a handwritten signature for one protocol on a gesture overlay and stores it as a JPEG,
 * both in app storage and in the database. onCreate reads the protocol and signer details from the
 * intent and takes the carrier id from the first PORTADOR row. It sizes the drawing area from the
 * display and paints a white sheet with a signing line plus the signer's name and RG. Every
 * onGesture call raises a counter that gates capture and the exit prompts, and each finished
 * stroke is baked into the background so strokes pile up. After confirmation, capture renders the
 * overlay to a bitmap, writes it and calls UPDATE_ASSINATURA.
 */
package com.DraraLix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TelaAssinatura extends Activity implements GestureOverlayView.OnGestureListener 
{
	
	String retirada;
	String data_emissao;
	
	/**
	 * Loaded only so the screen closes when the raw gesture resource cannot be read; no code here
	 * recognizes gestures with it.
	 */
	private GestureLibrary mLibrary;
	
	String nome;
	DatabaseHelper database;
	String num_protocolo;
	/**
	 * Pixel size of the drawing area and of every bitmap made from it, fixed once in onCreate.
	 */
	int altura;
	int largura; 
	/**
	 * Fraction of the height, measured up from the bottom, at which the signing line is drawn.
	 */
	double porcentagem_risco; 
	float tamanho_fonte;
 
	
	String portadorid = null;
	
	/**
	 * Counts onGesture calls, one per touch move while drawing. Capture needs at least 80, the
	 * exit prompts appear only above 80, and Limpar resets it to zero.
	 */
	int PossuiRabisco = 0;
	String nome_assinante;
	String rg_assinante;
	
    public void onCreate(Bundle savedInstanceState) 
    {
    	PossuiRabisco = 0;
    	super.onCreate(savedInstanceState);
    	// Must be requested before setContentView, and the custom title layout set after it; the
    	// window rejects a feature requested after content is set.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	
    	setContentView(R.layout.telacaptura);
    	
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);  	
    	
		TextView txt = (TextView)findViewById(R.id.txtTitle);
		txt.setText("Neo Protocolo Palm - Data " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()));	
		
		((ImageButton)findViewById(R.id.btnImgMenu)).setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{				
				openOptionsMenu();				
			}
		});
    	
    	
		
		
    	// Load the gesture library
        mLibrary = GestureLibraries.fromRawResource(this, R.raw.spells);
        
        // If the gesture file fails to load the activity finishes, but onCreate still runs to its
        // end.
        if (!mLibrary.load()) 
        {
            finish();
        }  	      
        
        
        
        //Gambiarra 
        LinearLayout l = (LinearLayout)findViewById(R.id.TopoTelaAssinatura);
        
        // Touching the top bar also opens the options menu; returning false leaves the touch
        // unconsumed.
        l.setOnTouchListener(new View.OnTouchListener() 
        {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				openOptionsMenu();
				
				return false;
			}
		});
        
        
        
        
        
        /*Pega os dados que foram enviados via intent */
        Bundle params = this.getIntent().getExtras();
        // A missing extra comes back as null and shows as the text null in the labels and the
        // signing sheet.
        num_protocolo =      params.getString("numero_protocolo");
        nome =               params.getString("nome");
        retirada =           params.getString("retirada");
        data_emissao =       params.getString("data_emissao");
        nome_assinante =     params.getString("nome_assinante");
        rg_assinante =       params.getString("rg_assinante");
    	
        //Banco de dados
		database = new DatabaseHelper(this);
	  		
		try
		{
			database.ConectaBanco( this );
		}
		catch( Exception erro)
		{}
		
		TextView nome_campo = (TextView)findViewById( R.id.txtNumProt );
		
		nome_campo.setText( "Protocolo: " + num_protocolo + " [" + retirada + "] - Data Emissão: "+data_emissao );
		 
		
		// The table must hold at least one row; only the first row's USUARIOID is kept as the
		// carrier id saved with the signature.
		Cursor consulta_portadorid = database.CONSULTA("SELECT * FROM PORTADOR");
		
		consulta_portadorid.moveToFirst();		
		
		portadorid = consulta_portadorid.getString(consulta_portadorid.getColumnIndex("USUARIOID") );
		consulta_portadorid.close();
		 
        
        
        //Tela
        Display display =  getWindowManager().getDefaultDisplay(); 
        
        // Drawing height is the display height minus 130 pixels, e.g. a 1280 pixel display gives
        // 1150.
        altura = display.getHeight() - 130; 
        
        // Only a display exactly 1920 wide gets a narrower area (1776 pixels), a line at 40
        // percent of the height and 50 pixel text. Every other width uses the full width, 20
        // percent and 25 pixel text.
        if( display.getWidth() == 1920 ) 
        {
        	largura = display.getWidth() - 144;
        	porcentagem_risco = 0.40;
        	tamanho_fonte = 50;
        }
        else
        {
        	largura = display.getWidth();
        	porcentagem_risco = 0.20;
        	tamanho_fonte = 25;
        }	          
        
        
        //Parte da gesturalidade 
        GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
        
        
        
        ViewGroup.LayoutParams  vp  = gestures.getLayoutParams();
        // The overlay height is forced to the bitmap height so the drawn sheet and the strokes
        // line up.
        vp.height =  altura;
        gestures.setLayoutParams( vp );
        gestures.setGestureStrokeWidth(3);
        // Multiple-stroke type keeps several strokes in one gesture; interception lets the overlay
        // take over touch events once it recognizes a gesture.
        gestures.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        gestures.setEventsInterceptionEnabled(true);		
        
        
        gestures.addOnGestureListener(this);	
        
        
        SetaRiscaNomeDoc();	
        
    } 
    
    /**
     * Builds the blank signing sheet and makes it the overlay background, replacing any strokes
     * baked in earlier; Limpar relies on this to clear.
     */
    public void SetaRiscaNomeDoc() 
    {
    	
        
   
		/*Seta a linha */
		GestureOverlayView go = (GestureOverlayView)findViewById(R.id.gestures);
							
		ViewGroup.LayoutParams  vp  = go.getLayoutParams(); 												
		vp.height =  altura;
		
		
		//Desenha a linha
		Paint paint = new Paint();
		
		/*Bitmap */
		Bitmap bitmap = Bitmap.createBitmap(largura,altura, Bitmap.Config.ARGB_8888);						       
		Canvas canvas = new Canvas(bitmap);
		
		paint.setColor(Color.BLACK);
		
		
		float alfa = (float)( altura * porcentagem_risco );
		float alfa2 = altura - alfa;
		
		canvas.drawLine(0, altura - alfa, largura, alfa2 , paint);
				
		//fonte a ser usada para escrita 
		paint.setTextSize( tamanho_fonte );	
		
		paint.setFakeBoldText(true);
		
		paint.setTypeface( Typeface.create(  "Arial",Typeface.BOLD ));
		
		// The text baseline sits another 10 percent of the height lower: with 1150 and 0.20, bse
		// is 115 and the text is drawn at y 1035.
		float bse = (float)( altura * (porcentagem_risco  - 0.10) );
		
		float bse2 = altura - bse;
		
		canvas.drawText("Assinado por: " + nome_assinante + " RG: "+rg_assinante, 0, bse2, paint);
		
		/*Seta o Papael */
		Bitmap  bmp = Bitmap.createBitmap(
				 bitmap.getWidth(), 
				 bitmap.getHeight(), 
				 bitmap.getConfig()
				 ); 

		// The transparent drawing is copied onto an opaque white bitmap, so the sheet and every
		// image captured from it have a white background.
		Canvas c2 = new Canvas(bmp); 

		c2.drawColor(Color.WHITE);

		//Desenha sobre o novo fundo
		c2.drawBitmap(bitmap, 0, 0, null ); 

		
		
		go.setBackgroundDrawable( new BitmapDrawable(bmp ) );
	  
    }
    
    
    //Converte o BitMap para um Byte Array
	private byte[] getBitmapAsByteArray(Bitmap bitmap) 
	{
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    
	    // Uses the same JPEG format and full quality as the file written in captura_assinatura, so
	    // the database blob and the file share encoding settings.
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
	    
	   return outputStream.toByteArray();
	}

    
	public void onGesture(GestureOverlayView overlay, MotionEvent event) 
    {    
    	// Called for each move event of a stroke, so the counter grows with how long the pen
    	// moves, not with the number of strokes.
    	PossuiRabisco++;    	
    }
	
	public void onGestureCancelled(GestureOverlayView overlay,MotionEvent event) 
	{
	}
    
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) 
    {		
		
    	// Renders the overlay, meaning its background plus the finished stroke, into a new bitmap
    	// and sets that as the background. It then cancels the gesture, so strokes pile up in the
    	// background instead of in the overlay.
    	GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);		
    	gestures.clearAnimation();    	
    	
    	Bitmap bitmap = Bitmap.createBitmap( largura , altura , Bitmap.Config.ARGB_8888);
		    
		Canvas canvas = new Canvas(bitmap);
		gestures.draw(canvas);		
		
		gestures.setBackgroundDrawable( new BitmapDrawable( bitmap )  );		
		
		overlay.cancelGesture();		
	}
    
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) 
    {    	
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item ids 0, 1 and 2 are the values onOptionsItemSelected checks.
		menu.add(0, 0, 0, "Captura Assinatura").setIcon( R.drawable.capturar);
		menu.add(0, 1, 0, "Limpar").setIcon( R.drawable.limpar);
		menu.add(0, 2, 0, "Documentos").setIcon( R.drawable.lista);
		
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if( item.getItemId() == 0 )
		{
			
			// Fewer than 80 move events are treated as no signature, and capture is refused.
			if( PossuiRabisco < 80 )
			{
				Toast.makeText(this, "Atenção, não foi possível identificar uma assinatura. \n Tente novamente.", Toast.LENGTH_LONG).show();			
			}
			else
			{
				monta_dialog();
			}			
		}
		
		if( item.getItemId() == 1 )
		{
			GestureOverlayView gestures = (GestureOverlayView)findViewById(R.id.gestures);			
			// Clearing paints the background white, then SetaRiscaNomeDoc redraws the line and the
			// name, so earlier strokes vanish. Resetting the counter blocks capture until a new
			// signature is drawn.
			gestures.setBackgroundColor(Color.WHITE);
			
			
			ViewGroup.LayoutParams lp = gestures.getLayoutParams();
			
	        lp.height = altura;	
			
			
			SetaRiscaNomeDoc();
					
			PossuiRabisco = 0;
		}
		
		if( item.getItemId() == 2 )
		{			
			// With a signature drawn, leaving for the document list asks first. Otherwise it goes
			// directly, with the same extras that confirma_saida_documentos sends.
			if( PossuiRabisco  > 80 )
			{
				confirma_saida_documentos();
			}
			else
			{
				Intent tela = new Intent();
				tela.setClass(getApplicationContext(),Documentos.class);
								
				/*preparar para enviair pela intent*/
				Bundle params = new Bundle();
				params.putString("numero_protocolo",num_protocolo);
				params.putString("empresa",nome);
				params.putString("retirada",retirada);		

				/* Passar os parametros para a outra tela */
				tela.putExtras(params);

				startActivity( tela );	
				
				finish();
			}		
		}		
		
		return super.onOptionsItemSelected(item);
		
		
	}
	
    
    public void monta_dialog()
    {
    	// Only Sim captures; Não just closes the dialog.
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	
		alert.setTitle("Confirmação");
		alert.setMessage("Você deseja realmente capturar a assinatura ?");
		alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{				
				captura_assinatura();
			}			
		});
		
		alert.setNegativeButton("Não" , new  DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}			
		});
		alert.show();
    	
    }
    
    public void captura_assinatura()
    {    	
    	try
    	{
    		// The file name includes the protocol number, e.g. protocol 123 gives
    		// assinatura123.jpg in the app's files directory. A later capture for the same
    		// protocol overwrites the file.
    		final FileOutputStream arquivo = new FileOutputStream( getFilesDir() + "/" + "assinatura"  + num_protocolo + ".jpg" );
    		
    		GestureOverlayView gestures = (GestureOverlayView)findViewById(R.id.gestures); 		  
    		
    		// The overlay is drawn fresh, so the image holds the sheet, the signer text and all
    		// baked strokes.
    		Bitmap bitmap = Bitmap.createBitmap( largura ,altura, Bitmap.Config.ARGB_8888);
    		
    		Canvas canvas = new Canvas(bitmap);
    		gestures.draw(canvas);   		 		
    		
    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, arquivo);
    		arquivo.flush();
    		arquivo.close();
    		
    		byte[] blob_assinatura = getBitmapAsByteArray( bitmap ); 
    		
    		// Saves the image with the protocol, carrier id and signer data, then closes the
    		// screen. A failure anywhere above only shows an error and keeps the screen open for
    		// another try.
    		database.UPDATE_ASSINATURA( blob_assinatura, num_protocolo, portadorid, nome_assinante,rg_assinante );    		
    		
    		Toast.makeText(getApplicationContext(), "Assinatura capturada com sucesso", Toast.LENGTH_SHORT).show();
    		
            finish();
    	}
    	catch( Exception erro )
    	{
    		Toast.makeText(getApplicationContext(), "Erro Ao criar a imagem", Toast.LENGTH_SHORT).show(); 		
    	} 
    }
    
    public void tela_documentos()
    {
    	// Opens the document list without the retirada extra and keeps this screen open
    	// underneath.
    	Intent intenciona = new Intent(this, Documentos.class);
		
		Bundle params = new Bundle();
		
		params.putString("numero_protocolo",num_protocolo);
		params.putString("empresa",nome);		
		intenciona.putExtras(params);
		 
		startActivity(intenciona);
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		// Back closes directly unless more than 80 move events were drawn, in which case it asks
		// first. The database is closed on every exit path.
		switch (keyCode) 
		{        
            case KeyEvent.KEYCODE_BACK:
           
            	if( PossuiRabisco  > 80 )
            	{
            		confirma_saida();
            	}
            	else
            	{
            		database.close();            		
            		finish();
            	}            	
            	
            break;
        }
		
        return false;
 	}
	
	public void confirma_saida()
	{
		// Sim discards the unsaved drawing and closes the database and the screen; nothing is
		// stored.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	
		alert.setTitle("Confirmação");
		alert.setMessage("Você deseja cancelar a assinatura?");
		alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{				
				database.close();            		
        		finish();								
			}			
		});
		
		alert.setNegativeButton("Não" , new  DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}			
		});
		alert.show();
	}
	
	public void confirma_saida_documentos()
	{
		// Sim discards the unsaved signature and opens Documentos with the protocol, company name
		// and retirada, closing this screen.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	
		alert.setTitle("Confirmação");
		alert.setMessage("Você deseja cancelar a assinatura?");
		alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{				
				Intent tela = new Intent();
				tela.setClass(getApplicationContext(),Documentos.class);
								
				/*preparar para enviair pela intent*/
				Bundle params = new Bundle();
				params.putString("numero_protocolo",num_protocolo);
				params.putString("empresa",nome);
				params.putString("retirada",retirada);		

				/* Passar os parametros para a outra tela */
				tela.putExtras(params);

				startActivity( tela );	
				
				finish();   
			}			
		});
		
		alert.setNegativeButton("Não" , new  DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}			
		});
		alert.show();
	}
    
}
