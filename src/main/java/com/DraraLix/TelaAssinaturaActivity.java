/*
 * Captures a handwritten signature for one protocol, or for a list of protocols when the "juntar"
 * extra is "1", and stores it as JPEG bytes through DatabaseHelper. onCreate reads the intent
 * extras and the screen size, then SetaRiscaNomeDoc draws a white background with a signing line
 * and caption, and the activity registers itself as the gesture listener. While the user draws,
 * onGesture counts motion events in PossuiRabisco, and onGestureEnded bakes each finished stroke
 * into the overlay background. Saving checks that count against thresholds from shared preferences
 * and confirms in a dialog; captura_assinatura then writes the image and returns to
 * TelaPrincipal3, while clearing redraws the background and resets the count to zero.
 */
package com.DraraLix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class TelaAssinaturaActivity extends AppCompatActivity implements
        GestureOverlayView.OnGestureListener {
    /**
     * Bitmap and overlay dimensions in pixels, read from the default display in onCreate. Every
     * method that creates a bitmap reuses them, so they must be set before any drawing.
     */
    int largura,altura;
    private GestureLibrary mLibrary;
    String num_protocolo,nome,retirada,data_emissao,nome_assinante,rg_assinante,juntar;
    /**
     * Number of onGesture motion events since the last clear, used as the measure of how much was
     * drawn. It is compared against 6 and 80 before saving, and against 0 or 1 before leaving or
     * clearing.
     */
    int PossuiRabisco;
    /**
     * Fraction of the height, measured up from the bottom, where the signing line sits. The
     * caption uses this fraction minus 0.05.
     */
    double porcentagem_risco;
    float tamanho_fonte;
    String portadorid  = null;
    DatabaseHelper database;
    /**
     * Protocol numbers used when juntar is "1". onCreate replaces the initial empty list with the
     * intent's string list.
     */
    ArrayList<String> cliente_protocolo = new ArrayList<String>();
    @Override
          protected void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              setContentView(R.layout.activity_tela_assinatura);
              Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_assinatura);
              setSupportActionBar(toolbar);
              getSupportActionBar().setDisplayHomeAsUpEnabled(true);
              getSupportActionBar().setDisplayShowHomeEnabled(true);
              toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      confirma_saida();
                  }
              });
              // The extras bundle must be present and juntar and nome_assinante must be non-null,
              // because equals is called on both later.
              Bundle bundle = this.getIntent().getExtras();
              num_protocolo = bundle.getString("numero_protocolo");
              nome          = bundle.getString("nome");
              retirada      = bundle.getString("retirada");
              data_emissao = bundle.getString("data_emissao");

              nome_assinante = bundle.getString("nome_assinante");
              rg_assinante    = bundle.getString("rg_assinante");
              juntar          = bundle.getString("juntar");
              cliente_protocolo = bundle.getStringArrayList("cliente_protocolo");


              database = new DatabaseHelper(this);
              try {
                  database.ConectaBanco(this);
              } catch (Exception e) {

              }

              TextView editText_protocolos = (TextView) findViewById(R.id.txtNumProt);

              // Joined mode shows every protocol, comma-separated, in a smaller 12sp font; for
              // example ["10", "11"] gives "Protocolos: 10, 11". Otherwise a single protocol is
              // shown with its retirada and emission date.
              if(juntar.equals("1")){
                  Iterator<String> protocolos = cliente_protocolo.iterator();
                  String texto_exibir = "";
                  while(protocolos.hasNext()) {
                      texto_exibir += protocolos.next();
                      if (protocolos.hasNext()) {
                          texto_exibir += ", ";
                      }
                  }
                  editText_protocolos.setTextSize(12);
                  editText_protocolos.setText("Protocolos: "+texto_exibir);
              }else {
                  editText_protocolos.setText("Protocolo: "+num_protocolo+" ["+retirada+"]"+" - Data Emissão: " + data_emissao);
              }

              // The first PORTADOR row supplies the USUARIOID that captura_assinatura records with
              // each signature. The cursor is moved to that row before it is read.
              Cursor query_check = database.CONSULTA("SELECT * FROM PORTADOR");
              query_check.moveToFirst();
              portadorid =  query_check.getString(query_check.getColumnIndex("USUARIOID"));
              query_check.close();


              // The fixed 0.40 line fraction and 25px font are set here, before SetaRiscaNomeDoc
              // uses them.
              Display disp = getWindowManager().getDefaultDisplay();
              altura     = disp.getHeight();
              porcentagem_risco = 0.40;
              tamanho_fonte     = 25;
              largura    = disp.getWidth();

              // Only a width of exactly 1080 swaps the two values, so largura then holds the
              // display height and altura the width. Any other width keeps them as read.
              if(largura == 1080){
                  largura = disp.getHeight();
                  altura  = disp.getWidth();
              }

              GestureOverlayView gestureOverlayView =
                      (GestureOverlayView) findViewById(R.id.gestures);

              // The overlay is made exactly altura tall, matching the bitmaps drawn for its
              // background and for the capture.
              ViewGroup.LayoutParams params = gestureOverlayView.getLayoutParams();
              params.height = altura;
              gestureOverlayView.setLayoutParams(params);

              //Para definir a espessura da linha de assinatura.
              gestureOverlayView.setGestureStrokeWidth(3);
              //Para definir o tipo do traço.
              gestureOverlayView.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
              //Tornando efetivo os traços definidos acima.
              gestureOverlayView.setEventsInterceptionEnabled(true);
              //Adicionando um listener para capturar os eventos de gesture:
              gestureOverlayView.addOnGestureListener(this);
              // Must run after largura, altura and nome_assinante are set, since it sizes its
              // bitmap and caption from them.
              SetaRiscaNomeDoc();


              ImageView img_salvar = (ImageView) findViewById(R.id.img_salvar);
              img_salvar.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // Rubric mode (both preferences "S") accepts as few as 6 events, while
                      // somente_rubrica "N" needs at least 80. For example, somente_rubrica "S"
                      // with pegar_nome "N" and a count of 3 passes both checks and opens the
                      // confirmation dialog.
                      SharedPreferences prefs = getApplicationContext().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                      String pegar_nome = prefs.getString("pegar_nome_documento", "N");
                      String somente_rubrica = prefs.getString("somente_rubrica", "N");
                      if (PossuiRabisco < 6 && pegar_nome.equals("S") && somente_rubrica.equals("S")) {
                          Toast.makeText(getApplicationContext(), "Atenção, não foi possível identificar uma rúbrica. \n Tente novamente.", Toast.LENGTH_LONG).show();
                      } else if (PossuiRabisco < 80 && somente_rubrica.equals("N")) {
                          Toast.makeText(getApplicationContext(), "Atenção, não foi possível identificar uma assinatura. \n Tente novamente.", Toast.LENGTH_LONG).show();

                      } else {
                          monta_dialog();
                      }
                  }
              });
              ImageView img_limpar = (ImageView) findViewById(R.id.img_limpar);
              img_limpar.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // With at most one event there is nothing worth confirming, so the
                      // background is rebuilt directly and the count is reset.
                      if (PossuiRabisco > 1) {
                          confirma_limpar();
                      } else {
                          GestureOverlayView gestureOverlayView = (GestureOverlayView) findViewById(R.id.gestures);
                          gestureOverlayView.setBackgroundColor(Color.WHITE);
                          ViewGroup.LayoutParams params2 = gestureOverlayView.getLayoutParams();
                          params2.height = altura;
                          SetaRiscaNomeDoc();
                          PossuiRabisco = 0;
                      }
                  }
              });

            }
    // MÉTODO QUE ADICIONA A LINHA DE ASSINATURA
    public void SetaRiscaNomeDoc() {
        // Rebuilds the overlay background from scratch, which also erases any strokes that
        // onGestureEnded baked into it.
        GestureOverlayView gestureOverlayView =
                (GestureOverlayView) findViewById(R.id.gestures);

        ViewGroup.LayoutParams params = gestureOverlayView.getLayoutParams();
        params.height = altura;

        Paint paint_risco = new Paint();
        Paint paint_nome  = new Paint();

        // SETANDO A COR DA LINHA QUE VAI FICAR PARA ASSINAR
        paint_risco.setColor(Color.BLACK);

        // TRANSFORMANDO O GESTURE OVERLAY VIEW EM UM BITMAP
        // ESTA PASSAGEM É NECESSÁRIA PORQUE TEMOS QUE TRABALHAR
        // COM O CANVAS PARA DESENHAR A RISCA
        Bitmap mutableBitmap = Bitmap.createBitmap( largura, altura, Bitmap.Config.ARGB_8888 );
        // The line's y is altura minus altura times porcentagem_risco, and it spans the full
        // width. With altura 1920 that is 1920 - 768 = 1152, i.e. 60% of the way down the view.
        Canvas canvas = new Canvas(mutableBitmap);
        // DESENHANDO A RISCA
        canvas.drawLine(0, (float) altura   - (float) (altura * porcentagem_risco), (float) largura, (float)  altura   - (float) (altura * porcentagem_risco) , paint_risco);


        // The caption baseline is altura times (1 - 0.35); with altura 1920 that is y 1248, 96px
        // below the line. Text is drawn only when a signer name was passed; otherwise an empty
        // string is drawn and only the line shows.
        paint_nome.setTextSize(tamanho_fonte);
        paint_nome.setFakeBoldText(true);
        paint_nome.setTypeface(Typeface.create("Arial", Typeface.BOLD));

        if(!nome_assinante.equals("")) {
            canvas.drawText("  Assinado por: " + nome_assinante + " Documento: " + rg_assinante, 0, (float) altura - (float) (altura * (porcentagem_risco-0.05)), paint_nome);
        }else{
            canvas.drawText("" , 0,  (float) altura - (float) (altura * (porcentagem_risco-0.05)) ,paint_nome);
        }


        // CRIANDO UM FUNDO PARA SER APLICADO AO GESTURE OVERLAY VIEW
        Bitmap bg = Bitmap.createBitmap(mutableBitmap.getWidth(), mutableBitmap
                        .getHeight(), mutableBitmap.getConfig());
        // mutableBitmap is transparent apart from the line and text, so it is painted over a white
        // bitmap to give the overlay an opaque background.
        Canvas canvasBitmap = new Canvas(bg);
        canvasBitmap.drawColor(Color.WHITE);
        canvasBitmap.drawBitmap(mutableBitmap, 0, 0, null);

        // APLICANDO O FUNDO NA CLASSE
        gestureOverlayView.setBackgroundDrawable(new BitmapDrawable(bg));
    }
    //CONVERTENDO CONTEUDO DO BITMAP PARA UM ARRAY DE BYTES JPEG,É NECESSARIO PARA GRAVAR NO BANCO DE DADOS
    private byte[] getBitmapAsByteArray(Bitmap bitmap) {
        // Encodes at JPEG quality 100 into memory. The returned bytes are what captura_assinatura
        // passes to UPDATE_ASSINATURA.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return outputStream.toByteArray();
    }
    //MÉTODO CHAMADO ENQUANTO VAI DESENHANDO NA VIEW
    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        // Runs for every motion event during a stroke, so the count grows with the length and
        // duration of the drawing, not with the number of strokes.
        PossuiRabisco++;
    }
    //MÉTODO CHAMADO QUANDO CANCELA O DESENHO NA VIEW
    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

    }
    //MÉTODO CHAMADO QUANDO COMEÇA O DESENHO NA VIEW
    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {

    }

    /**
     * Draws the overlay, which still shows the just-finished stroke over the old background, into
     * a new bitmap and makes that the background. It then cancels the gesture, so strokes build up
     * in the background rather than in the overlay's own gesture.
     */
    @Override
    public void onGestureEnded(GestureOverlayView overlay,MotionEvent event) {

        GestureOverlayView gestureOverlayView =
                (GestureOverlayView) findViewById(R.id.gestures);

        gestureOverlayView.clearAnimation();
        // fixa o desenho atual como fundo da view
        Bitmap mutableBitmap = Bitmap.createBitmap( largura, altura, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( mutableBitmap );
        gestureOverlayView.draw(canvas);
        gestureOverlayView.setBackgroundDrawable(new BitmapDrawable(mutableBitmap));
        overlay.cancelGesture();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 and 1 are matched in onOptionsItemSelected; any other id falls through to the
        // superclass.
        menu.add(0, 0, 0, "Captura Assinatura").setIcon(R.drawable.capturar);
        menu.add(0, 1, 0, "Limpar").setIcon(R.drawable.limpar);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // Applies the same preference thresholds as the save button before the confirmation dialog.
       if(item.getItemId() == 0) {
           SharedPreferences prefs = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
           String pegar_nome = prefs.getString("pegar_nome_documento", "N");
           String somente_rubrica = prefs.getString("somente_rubrica", "N");
           if (PossuiRabisco < 6 && pegar_nome.equals("S") && somente_rubrica.equals("S")) {
                Toast.makeText(this, "Atenção, não foi possível identificar uma rúbrica. \n Tente novamente.", Toast.LENGTH_LONG).show();
            } else if (PossuiRabisco < 80 && somente_rubrica.equals("N")) {
                 Toast.makeText(this, "Atenção, não foi possível identificar uma assinatura. \n Tente novamente.", Toast.LENGTH_LONG).show();

             } else {
                 monta_dialog();
             }
       }
       // Performs the same reset as the clear button and confirma_limpar, including zeroing the
       // count.
       if(item.getItemId() == 1) {
            GestureOverlayView gestureOverlayView = (GestureOverlayView) findViewById(R.id.gestures);
            gestureOverlayView.setBackgroundColor(Color.WHITE);
            ViewGroup.LayoutParams params = gestureOverlayView.getLayoutParams();
            params.height  = altura;
            SetaRiscaNomeDoc();
            PossuiRabisco = 0;
       }
       // Id 2 goes to Documentos with protocol, empresa and retirada, asking through
       // confirma_saida_documentos first if anything was drawn.
       if(item.getItemId() == 2) {
           if (PossuiRabisco > 0) {
               confirma_saida_documentos();
           } else {
               Intent tela_doc = new Intent();
               tela_doc.setClass(getApplicationContext(), Documentos.class);
               Bundle params = new Bundle();
               params.putString("numero_protocolo",num_protocolo);
               params.putString("empresa",nome);
               params.putString("retirada",retirada);
               tela_doc.putExtras(params);
               startActivity(tela_doc);
               finish();
           }


           }
       return super.onOptionsItemSelected(item);


    }

    /**
     * Only "Sim" triggers the capture; "Não" just dismisses the dialog.
     */
    public void monta_dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(TelaAssinaturaActivity.this);
        builder.setTitle("Capturar Assinatura");
        builder.setMessage("Você deseja realmente capturar a assinatura?");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
            captura_assinatura();
        }
        });
        builder.setNegativeButton("Não",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
        }
        });
        builder.show();
    }
    public void captura_assinatura (){

        // The overlay is redrawn into a fresh largura-by-altura bitmap and written to assinatura
        // plus the protocol number plus ".jpg" in the app's files directory. It is then encoded
        // again into bytes for the database.
        try {
            /* Write bitmap to file using JPEG and 100% quality hint for JPEG. */
                FileOutputStream ostream = new FileOutputStream(getFilesDir() + "/assinatura" + num_protocolo + ".jpg");
                GestureOverlayView gestureOverlayView = (GestureOverlayView) findViewById(R.id.gestures);
                Bitmap mutableBitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
                gestureOverlayView.draw(new Canvas(mutableBitmap));
                mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                ostream.flush();
                ostream.close();
            byte[] bitmap_armazena = getBitmapAsByteArray(mutableBitmap);

            // In joined mode the same image bytes are stored once per protocol in the list, each
            // with the same portador and signer data.
            if(juntar.equals("1")) {
                Iterator<String> cli_protocolos = cliente_protocolo.iterator();
                while(cli_protocolos.hasNext()) {
                    database.UPDATE_ASSINATURA(bitmap_armazena,cli_protocolos.next(),portadorid,nome_assinante,rg_assinante);
                }
            }else{
                database.UPDATE_ASSINATURA(bitmap_armazena,num_protocolo,portadorid,nome_assinante,rg_assinante);
            }
            // After storing, the user returns to TelaPrincipal3 with abrir_tela_pesquisa "S", and
            // this activity finishes.
            Toast.makeText(getApplicationContext(), "Assinatura capturada com sucesso", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), TelaPrincipal3.class);
            Bundle params = new Bundle();
            params.putString("abrir_tela_pesquisa","S");
            intent.putExtras(params);
            startActivity(intent);
            database.close();
            finish();

        } catch (Exception e) {
            // Any exception from file or database work only shows this toast and leaves the
            // activity open.
            Toast.makeText(getApplicationContext(), "Erro Ao criar a imagem", Toast.LENGTH_SHORT).show();
        }
    }
    public void tela_documentos()
    {
        // Opens DocumentosFragment with protocol and company, without finishing this activity.
        Intent it = new Intent(this, DocumentosFragment.class);
        Bundle params = new Bundle();
        params.putString("numero_protocolo",num_protocolo);
        params.putString("empresa",nome);
        it.putExtras(params);
        startActivity(it);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with anything drawn asks through confirma_saida; otherwise the database is closed
        // and TelaPrincipal3 opens directly. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (PossuiRabisco > 0) {
                confirma_saida();
            } else {

                database.close();
                startActivity(new Intent(getApplicationContext(), TelaPrincipal3.class));
                finish();
            }
        }
        return false;
    }



    /**
     * Confirming closes the database before leaving for TelaPrincipal3, matching the direct back
     * path in onKeyDown.
     */
    public void confirma_saida (){
        AlertDialog.Builder builder = new AlertDialog.Builder(TelaAssinaturaActivity.this);
        builder.setTitle("Cancelar assinatura");
        builder.setMessage("Você deseja cancelar a assinatura?");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
            database.close();
            startActivity(new Intent(getApplicationContext(), TelaPrincipal3.class));
            finish();
        }
        });
        builder.setNegativeButton("Não",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
        }
        });
        builder.show();
    }

    /**
     * Unlike confirma_saida, confirming here leaves for TelaPrincipal3 without closing the
     * database.
     */
    public void confirma_saida_documentos (){
        AlertDialog.Builder builder = new AlertDialog.Builder(TelaAssinaturaActivity.this);
        builder.setTitle("Cancelar assinatura");
        builder.setMessage("Você deseja cancelar a assinatura?");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
            startActivity(new Intent(getApplicationContext(), TelaPrincipal3.class));
            finish();
        }
        });
        builder.setNegativeButton("Não",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
        }
        });
        builder.show();
    }
    /**
     * Reached from the clear button when more than one event was counted. Confirming rebuilds the
     * background and zeroes the count.
     */
    public void confirma_limpar (){
        AlertDialog.Builder builder = new AlertDialog.Builder(TelaAssinaturaActivity.this);
        builder.setTitle("Limpar assinatura");
        builder.setMessage("Você deseja limpar a assinatura?");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
            GestureOverlayView gestureOverlayView = (GestureOverlayView) findViewById(R.id.gestures);
            gestureOverlayView.setBackgroundColor(Color.WHITE);
            ViewGroup.LayoutParams params = gestureOverlayView.getLayoutParams();
            params.height = altura;
            SetaRiscaNomeDoc();
            PossuiRabisco = 0;
        }
        });
        builder.setNegativeButton("Não",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
        }
        });
        builder.show();
    }
}
