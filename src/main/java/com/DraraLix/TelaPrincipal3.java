/*
 * Main screen activity: a navigation drawer and a fragment container, plus handling of a scanned
 * or typed protocol code that arrives in the launching intent's extras. onCreate builds the
 * toolbar and drawer, shows the start fragment, prepares the database, and starts or stops the
 * location service from a stored preference. It then calls inicializa_tela, which loads carrier,
 * counts and server settings into fields, and recepciona_qrcode, which reads those fields. So that
 * order must be kept. Code handling either checks the record in the local database or asks the
 * server for permission and then requests the protocol. The HTTP posts block the calling thread,
 * and here they run inside onCreate.
 */
package com.DraraLix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;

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
import org.xml.sax.InputSource;

public class TelaPrincipal3 extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    Toolbar toolbar;
    DatabaseHelper database;
    FragmentManager fm;

    final int CUSTOM_DIALOG_SEGURANCA = 1;
    /**
     * Set by inicializa_tela from the first PORTADOR row ordered by NOME; stays null when the
     * table has no rows, and is sent as the portadorid part to the server.
     */
    String portadorid;
    String nome_portador;
    /**
     * ENDERECO_SERVIDOR from CONFIGURACAO, used as the host of every http URL built here; null
     * when no configuration row could be read.
     */
    String servidor;
    /**
     * Row count of PROTOCOLO kept as text, read by inicializa_tela.
     */
    String total_protocolos;
    /**
     * Row count of PORTADOR as text; the value "0" sends sync requests and successful scans to
     * Sincroniza instead of CarregaProtocolo.
     */
    String numero_de_portadores;
    /**
     * Posted as senha_exportacao to chave.php before any protocol is requested from the server.
     */
    String senha_exportacao;
    boolean definir_portador = false;
    Button btnscan;
    TextView txtscan;
    private LocationManager locationManager;
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A thread policy that permits everything is what lets recepciona_qrcode run its blocking
        // HTTP requests on the main thread during onCreate.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_tela_principal3);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fm = getSupportFragmentManager();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.bringToFront();
        // Only on a fresh start; after recreation the fragment manager restores its own fragments,
        // and adding again would put a second start fragment on top.
        if (savedInstanceState == null){
            TelaInicialFragment fragment = new TelaInicialFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.frameContainer, fragment,"TelaInicialFr");
            fragmentTransaction.commit();
        }
        // With no extras or no such key the chained call throws and the catch ignores it, so only
        // an explicit "S" opens the protocol list, and that replacement is pushed on the back
        // stack.
        try{
            if(getIntent().getExtras().getString("abrir_tela_pesquisa").equals("S")){
                ListarProtocoloFragment fragment = new ListarProtocoloFragment();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.frameContainer, fragment, "ListarProtocoloFr");
                fragmentTransaction.addToBackStack("FListarProtocoloFr");
                fragmentTransaction.commit();
            }
        }catch (Exception e){

        }
        // Failures in database setup are only printed, so the screen still opens; the helper is
        // closed here and reopened later by inicializa_tela.
        database = new DatabaseHelper(TelaPrincipal3.this);
        try{
            database.createDataBase();
            database.demonstracao();
            database.close();
        }catch (Exception e){
            System.out.println("Teste errado");
        }

        // The gps preference defaults to "desligado", so the location service runs only after it
        // is set to exactly "ligado"; any other value stops it.
        SharedPreferences opcao = getSharedPreferences("preferencias", Context.MODE_PRIVATE);

        if (opcao.getString("gps", "desligado").equals("ligado")) {
            startService(new Intent(getApplicationContext(), Localizacao.class));
        } else {
            stopService(new Intent(getApplicationContext(), Localizacao.class));
        }


        // inicializa_tela must run first: it fills servidor, senha_exportacao, portadorid and
        // numero_de_portadores, which recepciona_qrcode reads.
        inicializa_tela();
        recepciona_qrcode();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does it pop a fragment
        // from the back stack or leave the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_sincronizar) {
            // Needs the count stored by inicializa_tela. With zero carriers it opens Sincroniza
            // with an empty somente_protocolo; otherwise it opens CarregaProtocolo for the current
            // carrier.
            if(numero_de_portadores.equalsIgnoreCase("0")){
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("somente_protocolo", "");
                intent.setClass(getApplicationContext(), Sincroniza.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // finish() drops this screen from the task, so Back in the launched activity does
                // not return here.
                finish();
            }else{
                Intent intent = new Intent(getApplicationContext(), CarregaProtocolo.class);
                Bundle bundle = new Bundle();
                bundle.putString("portadorid", portadorid);
                bundle.putString("nome_portador", nome_portador);
                bundle.putString("somente_protocolo", "");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }

        } else if (id == R.id.nav_listarprotocolos) {
            ListarProtocoloFragment fragment = new ListarProtocoloFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.frameContainer, fragment, "ListarProtocoloFr");
            fragmentTransaction.addToBackStack("FListarProtocoloFr");
            fragmentTransaction.commit();

        } else if (id == R.id.nav_servidor) {
            CadastroServidorFragment fragment = new CadastroServidorFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.frameContainer, fragment, "CadastroServidorFr");
            fragmentTransaction.addToBackStack("FCadastroServidorFr");
            fragmentTransaction.commit();

        }else if (id == R.id.nav_configurarseguranca) {
            CadastroSegurancaFragment fragment = new CadastroSegurancaFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.frameContainer, fragment, "CadastroSegurancaFr");
            fragmentTransaction.addToBackStack("FCadastroSeguracaFr");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_testarconexao) {
            // Opens the server's test page in the browser; trimming drops spaces saved with the
            // address so the host part of the URL stays valid.
            if(servidor != null && !servidor.isEmpty()){
                String url = "http://"+servidor.trim()+"/neomobile.phar/teste.php";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }else{
                Toast.makeText(TelaPrincipal3.this,"Por favor configure primeiramente o servidor", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.nav_portador) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("somente_protocolo", "");
            intent.putExtras(bundle);
            intent.setClass(getApplicationContext(), Sincroniza.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_pesquisar) {
            // Both camera entries open TelaCamera and differ only in the captura extra, "0" here
            // and "1" for capture, which comes back to recepciona_qrcode.
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), TelaCamera.class);
            Bundle bundle = new Bundle();
            bundle.putString("captura", "0");
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_capturarprotocolo) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), TelaCamera.class);
            Bundle bundle = new Bundle();
            bundle.putString("captura", "1");
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_home) {
            TelaInicialFragment fragment = new TelaInicialFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.frameContainer, fragment, "TelaInicialFr");
            // This replace is not added to the back stack, so Back cannot undo it.
            fragmentTransaction.commit();


        } else if (id == R.id.nav_backupbancodedados) {
            backup();
        } else if (id == R.id.nav_mapa) {
                LocalizacaoFragment fragment = new LocalizacaoFragment();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.frameContainer, fragment, "LocalizacaoFr");
                fragmentTransaction.addToBackStack("FLocalizacaoFr");
                fragmentTransaction.commit();

        }

        // Runs after every item, including those that already called finish().
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reopens the database and reloads the cached fields. Each query gets a fresh cursor that is
     * closed before the next one, and the helper is closed at the end.
     */
    public void inicializa_tela() {
        definir_portador = false;
        database = new DatabaseHelper(TelaPrincipal3.this);
        try {
            database.ConectaBanco(this);
        } catch (Exception e) {
            System.out.println("Teste errado");
        }
        // The first carrier by name becomes the current one. On an empty table the cursor has no
        // row, so reading it throws. The subtitle then falls back to "Sem portador", and
        // portadorid and nome_portador keep their old values, which are null on a new activity.
        Cursor consulta = database.CONSULTA("SELECT * FROM PORTADOR ORDER BY NOME");
        try {
            consulta.moveToFirst();
            toolbar.setSubtitle(consulta.getString(consulta.getColumnIndex("NOME")));
            portadorid = consulta.getString(consulta.getColumnIndex("USUARIOID"));
            nome_portador = consulta.getString(consulta.getColumnIndex("NOME"));
        } catch (Exception e) {
            toolbar.setSubtitle("Sem portador");
        }
        consulta.close();

        // COUNT(*) always yields exactly one row, so these two reads need no try; the totals are
        // kept as text, for example "0".
        Cursor consulta2 = database.CONSULTA("SELECT COUNT(*) AS TOTAL FROM PORTADOR");
        consulta2.moveToFirst();
        numero_de_portadores = consulta2.getString(consulta2.getColumnIndex("TOTAL"));
        consulta2.close();


        Cursor consulta3 = database.CONSULTA("SELECT COUNT(*) AS TOTAL FROM PROTOCOLO");
        consulta3.moveToFirst();
        total_protocolos = consulta3.getString(consulta3.getColumnIndex("TOTAL"));
        consulta3.close();

        // If no configuration row can be read, the exception is ignored and servidor and
        // senha_exportacao keep their previous values.
        try {
            Cursor consulta4 = database.CONSULTA("SELECT * FROM CONFIGURACAO");
            consulta4.moveToFirst();
            servidor = consulta4.getString(consulta4.getColumnIndex("ENDERECO_SERVIDOR"));
            senha_exportacao = consulta4.getString(consulta4.getColumnIndex("SENHA_EXPORTACAO"));
            consulta4.close();
        } catch (Exception e2) {

        }

        database.close();
    }

    /**
     * Handles the code passed in the extras. A non-empty codigo_barras is parsed and checked. With
     * captura "0" it is looked up locally; with any other captura value it is requested from the
     * server. An empty codigo_barras instead selects a screen or a request from the captura value
     * 3, 4 or 5.
     */
    public void recepciona_qrcode() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        try {
            // If there are no extras or no codigo_barras key, the null throws and goes to the
            // outer catch. So the captura 3, 4 and 5 branch is reached only when codigo_barras is
            // present and empty.
            if (!extras.getString("codigo_barras").isEmpty()) {
                if(servidor!=null){

                    // A short alarm-stream tone, 800 ms long, signals that a code was received.
                    ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                    toneG.startTone(ToneGenerator.TONE_CDMA_ABBR_INTERCEPT, 800);

                    // The code is expected as number-dash-digits. Parsing the number removes
                    // leading zeros, for example "000123-60" gives "123". A non-numeric number
                    // throws to the outer catch; a missing dash makes codigo[1] throw in the inner
                    // try, which asks for a new scan.
                    String codigo[] = extras.getString("codigo_barras").split("-");
                    codigo[0] = Integer.toString(Integer.parseInt(codigo[0]));
                    try {
                        // Two check digits are expected. For "123" the method returns "60", so
                        // "000123-60" passes and "000123-61" is rejected.
                        String teste_digito = calculaDigitoMod11(codigo[0], 2, 9, true);
                        if (teste_digito.equals(codigo[1])) {
                            // Captura "0" looks the protocol up on the device; any other value
                            // asks the server for it.
                            if(extras.getString("captura").equals("0")){
                                try {
                                    database = new DatabaseHelper(TelaPrincipal3.this);
                                    database.ConectaBanco(this);
                                    // If either query finds no row, reading the empty cursor
                                    // throws and the catch shows the same not-on-device message as
                                    // the mismatch branch.
                                    Cursor consulta2 = database.CONSULTA("SELECT * FROM CLIENTE WHERE PROTOCOLOID ='" + codigo[0] + "'");
                                    consulta2.moveToFirst();

                                    Cursor consulta = database.CONSULTA("SELECT * FROM PROTOCOLO WHERE PROTOCOLO='"+codigo[0]+"'");
                                    consulta.moveToFirst();

                                    String text = consulta2.getString(consulta2.getColumnIndex("PROTOCOLOID"));
                                    if (text.equals(codigo[0])) {
                                        String arq_protocolo = consulta2.getString(consulta2.getColumnIndex("PROTOCOLOID"));
                                        String arq_cliente = consulta2.getString(consulta2.getColumnIndex("NOME"));
                                        String tipo="";
                                        // RETIRADA equal to "S" in any letter case marks a pickup
                                        // ("retirada"); every other value is treated as a delivery
                                        // ("entrega").
                                        if(consulta.getString(consulta.getColumnIndex("RETIRADA")).equalsIgnoreCase("S")){
                                            tipo = "retirada";
                                        }else{
                                            tipo = "entrega";
                                        }
                                        String data_emissao = consulta.getString(consulta.getColumnIndex("EMISSAO"));


                                        String verifica = consulta.getString(consulta.getColumnIndex("STATUS"));
                                        consulta.close();
                                        consulta2.close();
                                        // STATUS "1" opens the documents screen; any other status
                                        // opens the signature screen. Both receive the same four
                                        // values and are pushed on the back stack.
                                        if(verifica.equals("1")) {
                                                DocumentosFragment fragment = DocumentosFragment.newInstance(arq_protocolo,arq_cliente,tipo,data_emissao);
                                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                                fragmentTransaction.replace(R.id.frameContainer, fragment, "DocumentosFr");
                                                fragmentTransaction.addToBackStack("FDocumentosFr");
                                                fragmentTransaction.commit();
                                        }else{
                                            MostraAssinaturaFragment fragment = MostraAssinaturaFragment.newInstance(arq_protocolo, arq_cliente, tipo, data_emissao);
                                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                            fragmentTransaction.replace(R.id.frameContainer, fragment, "MostraAssinaturaFr");
                                            fragmentTransaction.addToBackStack("FMostraAssinatura");
                                            fragmentTransaction.commit();
                                        }

                                    }else{
                                        Toast.makeText(this, "Esse protocololo " + codigo[0] + " não está no aparelho para entrega", Toast.LENGTH_LONG).show();
                                    }
                                }catch (Exception e){
                                    Toast.makeText(this, "Esse protocololo " + codigo[0] + " não está no aparelho para entrega", Toast.LENGTH_LONG).show();
                                }
                            }else{
                                // Remote path: first the export password is posted to chave.php,
                                // and only a permission other than "NAO" lets the protocol request
                                // go out.
                                String URL_CHAVE = "http://" + servidor + "/neomobile.phar/chave.php";
                                HttpClient httpclientc = new DefaultHttpClient();
                                HttpConnectionParams.setConnectionTimeout(httpclientc.getParams(), 10000);
                                HttpConnectionParams.setSoTimeout(httpclientc.getParams(), 10000);
                                HttpPost httppostc = new HttpPost(URL_CHAVE);
                                MultipartEntity reqEntityc = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                                // Starts as denial, so a timeout (10 s connect and read), an
                                // unparseable reply or a missing permissao element all leave it at
                                // "NAO".
                                String permissaoacesso = "NAO";
                                try {

                                    // chave valor
                                    reqEntityc.addPart("senha_exportacao", new StringBody(senha_exportacao));
                                    httppostc.setEntity(reqEntityc);

                                    HttpResponse responsec = httpclientc.execute(httppostc);
                                    HttpEntity resEntityc = responsec.getEntity();
                                    String resultado_chave = EntityUtils.toString(resEntityc);

                                    Document doc_chave = TelaPrincipal3.this.XmlfromString(resultado_chave);

                                    // Reads the text under the first child of the first permissao
                                    // element. If XmlfromString returned null or a node is
                                    // missing, this throws and the default stays.
                                    permissaoacesso = doc_chave.getElementsByTagName("permissao").item(0).getChildNodes().item(0).getFirstChild().getNodeValue();

                                } catch (Exception ex) {

                                }

                                if (permissaoacesso.equals("NAO")) {
                                    TabelaErro sms = new TabelaErro();
                                    mensagem(sms.erros(TabelaErro.SEM_PERMISSAO));

                                } else {
                                    // The second request posts the carrier id and the normalised
                                    // protocol number to envia_protocolo.php, with the same
                                    // timeouts.
                                    String URL_STRING_REAL = "http://" + servidor + "/neomobile.phar/envia_protocolo.php";
                                    HttpClient httpclient = new DefaultHttpClient();
                                    HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
                                    HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
                                    HttpPost httppost = new HttpPost(URL_STRING_REAL);
                                    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                                    try {
                                        // chave valor
                                        reqEntity.addPart("portadorid", new StringBody(portadorid));
                                        reqEntity.addPart("protocolo", new StringBody(codigo[0]));
                                        httppost.setEntity(reqEntity);

                                        HttpResponse response = httpclient.execute(httppost);
                                        HttpEntity resEntity = response.getEntity();
                                        String resultado_sincroniza = EntityUtils.toString(resEntity);

                                        // Fim do recebimento da requisição

                                        if (resultado_sincroniza.equals("1")) {

                                            // A reply of "1" hands off the protocol. The intent is
                                            // the one that launched this screen, and putExtras
                                            // merges into its extras, so codigo_barras and captura
                                            // travel along with somente_protocolo.
                                            if (numero_de_portadores.equalsIgnoreCase("0")) {
                                                intent.setClass(getApplicationContext(), Sincroniza.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("somente_protocolo", codigo[0]);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                finish();
                                            } else {

                                                intent.setClass(getApplicationContext(), CarregaProtocolo.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("portadorid", portadorid);
                                                bundle.putString("nome_portador", nome_portador);
                                                bundle.putString("somente_protocolo", codigo[0]);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                finish();
                                            }
                                        } else {
                                            // "2" shows the blocked-sync message; every other
                                            // reply is shown as archived, cancelled or not found.
                                            if (resultado_sincroniza.equals("2")) {
                                                Toast.makeText(this, "O sistema está bloqueado para realizar novas sincronizações, entre em contato com a Empresa Exemplo.", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(this, "Esse protocolo já está arquivado ou cancelado ou então não existe.", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        // Any failure of this request shows the sync error through
                                        // mensagem, which repeats it twice.
                                        mensagem(new TabelaErro().erros(TabelaErro.ERRO_SINCRONIZACAO));
                                    }
                                }
                            }


                        } else {
                            Toast.makeText(this, "Tente identificar novamente o protocolo.", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(this, "Tente identificar novamente o protocolo.", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(this, "Falta configurar o servidor de sincronização.", Toast.LENGTH_LONG).show();
                }
            } else {
                // Three separate checks, not else-if; only one can match because captura holds a
                // single value.
                if(extras.getString("captura").equals("3")) {
                    ListarProtocoloFragment fragment = new ListarProtocoloFragment();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.frameContainer, fragment, "ListarProtocoloFr");
                    fragmentTransaction.addToBackStack("FListarProtocoloFr");
                    fragmentTransaction.commit();
                }
                if(extras.getString("captura").equals("4")){
                    PesquisarFragment fragment = new PesquisarFragment();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.frameContainer, fragment, "PesquisarProtocoloFr");
                    fragmentTransaction.addToBackStack("FPesquisarProtocoloFr");
                    fragmentTransaction.commit();
                }
                // Captura "5" uses the typed protocolo_digitado, which gets no check-digit test.
                // Here the permission check is caught locally, but a failing protocol request is
                // not; it reaches the outer catch, which reports the sync error for this captura
                // value.
                if(extras.getString("captura").equals("5"))
                {
                    ToneGenerator toneG2 = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                    toneG2.startTone(ToneGenerator.TONE_CDMA_ABBR_INTERCEPT, 800);

                    String URL_CHAVE = "http://" + servidor + "/neomobile.phar/chave.php";
                    HttpClient httpclientc = new DefaultHttpClient();
                    HttpConnectionParams.setConnectionTimeout(httpclientc.getParams(), 10000);
                    HttpConnectionParams.setSoTimeout(httpclientc.getParams(), 10000);
                    HttpPost httppostc = new HttpPost(URL_CHAVE);
                    MultipartEntity reqEntityc = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    String permissaoacesso = "NAO";
                    try {

                        // chave valor
                        reqEntityc.addPart("senha_exportacao", new StringBody(senha_exportacao));
                        httppostc.setEntity(reqEntityc);

                        HttpResponse responsec = httpclientc.execute(httppostc);
                        HttpEntity resEntityc = responsec.getEntity();
                        String resultado_chave = EntityUtils.toString(resEntityc);

                        Document doc_chave = TelaPrincipal3.this.XmlfromString(resultado_chave);

                        permissaoacesso = doc_chave.getElementsByTagName("permissao").item(0).getChildNodes().item(0).getFirstChild().getNodeValue();

                    } catch (Exception ex) {

                    }

                    if (permissaoacesso.equals("NAO")) {
                        TabelaErro sms = new TabelaErro();
                        mensagem(sms.erros(TabelaErro.SEM_PERMISSAO));

                    } else {
                        String URL_STRING_REAL = "http://" + servidor + "/neomobile.phar/envia_protocolo.php";
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
                        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
                        HttpPost httppost = new HttpPost(URL_STRING_REAL);
                        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                        // chave valor
                        String digito_protocolo = extras.getString("protocolo_digitado");
                        reqEntity.addPart("portadorid", new StringBody(portadorid));
                        reqEntity.addPart("protocolo", new StringBody(digito_protocolo));
                        httppost.setEntity(reqEntity);

                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity resEntity = response.getEntity();
                        String resultado_sincroniza = EntityUtils.toString(resEntity);

                        // Fim do recebimento da requisição
                        if (resultado_sincroniza.equals("1")) {

                            if (numero_de_portadores.equalsIgnoreCase("0")) {
                                intent.setClass(getApplicationContext(), Sincroniza.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("somente_protocolo", digito_protocolo);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            } else {
                                intent.setClass(getApplicationContext(), CarregaProtocolo.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("portadorid", portadorid);
                                bundle.putString("nome_portador", nome_portador);
                                bundle.putString("somente_protocolo", digito_protocolo);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            if (resultado_sincroniza.equals("2")) {
                                Toast.makeText(this, "O sistema está bloqueado para realizar novas sincronizações, entre em contato com a Empresa Exemplo.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(this, "Esse protocolo já está arquivado ou cancelado ou não existe.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Reports only for captura "5"; other failures that reach here, such as a non-numeric
            // scanned number, are dropped without a message.
            if (extras != null && "5".equals(extras.getString("captura"))) {
                mensagem(new TabelaErro().erros(TabelaErro.ERRO_SINCRONIZACAO));
            }
        }
        // Closes whatever helper database now refers to: the one opened by the local lookup, or
        // otherwise the one inicializa_tela already closed.
        database.close();
    }


    /**
     * Computes Bloco mod-11 check digits. Each pass weights the digits from the right with 2, 3
     * and so on up to DeclaradoPeso, then starts again at 2. The pass appends its digit, and the
     * next pass includes it. The last Bloco characters are returned. A non-digit character makes
     * parseInt throw.
     */
    public String calculaDigitoMod11(String Dado, int Bloco, int DeclaradoPeso,
                                     boolean Base10) {
        String Dados_digito_verificador = "";
        // Example for "123", 2 passes, weight 9, Base10: 3*2 + 2*3 + 1*4 = 16, 160 % 11 = 6,
        // giving "1236". Then 6*2 + 3*3 + 2*4 + 1*5 = 34, 340 % 11 = 10, 10 % 10 = 0, giving
        // "12360". The result is "60".
        for (int i = 1; i <= Bloco; i++) {
            int Calculo = 0;
            int Total = 0;
            int Peso_fator = 2;
            for (int k1 = Dado.length() - 1; k1 >= 0; k1--) {
                Calculo = Integer.parseInt(Dado.substring(k1, k1 + 1))
                        * Peso_fator;
                Total += Calculo;
                Peso_fator++;
                if (Peso_fator > DeclaradoPeso) {
                    Peso_fator = 2;
                }
            }
            // With Base10 the result is already 0 to 9. Without it the remainder can be 10, and
            // the next checks turn 10 into the digit 0.
            if (Base10) {
                Total *= 10;
                Total = (Total % 11) % 10;
            } else {
                Total = Total % 11;
            }
            if (Total <= 9) {
                Dado += String.valueOf(Total);
            }
            if (Total > 9) {
                Dado += String.valueOf(0);
            }
        }
        // Returns only the appended check digits, never the input digits.
        Dados_digito_verificador = Dado.substring(Dado.length() - Bloco,
                Dado.length());

        return Dados_digito_verificador;
    }


    /**
     * Copies the database file to external storage and offers it as an email attachment through a
     * chooser. Any failure, including a missing configuration row for the company name, shows the
     * registration message instead.
     */
    public void backup() {
        try {


            database = new DatabaseHelper(this);
            database.ConectaBanco(this);

            // Cria a pasta bkp_neo/bkp_neo
            File pasta = new File(Environment.getExternalStorageDirectory() + "/bkp_neo/bkp_neo");
            // mkdirs creates both nested bkp_neo levels in one call; the log line appears only
            // when the folders were actually created.
            if (!pasta.exists()) {
                if (pasta.mkdirs()) {
                    Log.e("LOG", "CRIOU");
                }
            }

            // Diretorio de origem do banco de dados do celular/tablet
            FileInputStream input = new FileInputStream("//data//data//com.DraraLix//databases//neo");

            // Envio para o diretório de destinho
            File sdCard = Environment.getExternalStorageDirectory();
            File directory = new File(sdCard + "/bkp_neo/bkp_neo");
            OutputStream output = new FileOutputStream(directory.getPath() + "/neo");

            byte[] buffer = new byte[1024];
            int size = 0;

            // Copies in 1 KB chunks until read returns -1 at the end of the file; output is
            // flushed and closed before the file is attached.
            while ((size = input.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }

            output.flush();
            output.close();
            input.close();

            // RAZAO_SOCIAL fills the message text. With no configuration row, reading the cursor
            // throws after the copy is already written.
            Cursor consulta = database.CONSULTA("SELECT * FROM CONFIGURACAO");
            consulta.moveToFirst();
            String razao_social = consulta.getString(consulta.getColumnIndex("RAZAO_SOCIAL"));

            File arquivo = new File(directory.getPath() + "/neo");
            Intent itSend = new Intent(Intent.ACTION_SEND);
            itSend.putExtra(Intent.EXTRA_EMAIL, new String[]{"suporte@empresa-exemplo.example"});
            itSend.putExtra(Intent.EXTRA_SUBJECT, "Banco de Dados do Tablet");
            itSend.putExtra(Intent.EXTRA_TEXT, "Esse é o banco de dados da " + razao_social);
            itSend.setType("application/octet-stream");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri arquivoUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName()+".provider", arquivo);
                itSend.setDataAndType(arquivoUri, "application/octet-stream");
                itSend.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                itSend.putExtra(Intent.EXTRA_STREAM, arquivoUri);
            } else {
                itSend.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + directory.getPath() + "/neo"));
            }
            startActivity(Intent.createChooser(itSend, "Enviar E-mail"));

        } catch (Exception e1) {
            Toast.makeText(getApplicationContext(), "Por favor, confira se o Neo Protocolo Palm está registrado para sua empresa.", Toast.LENGTH_LONG).show();
        }
        database.close();
    }

    /**
     * Confirmation dialog: "Sim" stops the location service, closes the database and ends the
     * activity; "Não" only dismisses the dialog.
     */
    public void confirma_saida() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TelaPrincipal3.this);
        builder.setTitle("Confirmação");
        builder.setMessage("Você deseja sair do Neo Protocolo Palm");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent alarm = new Intent(getApplicationContext(), Localizacao.class);
                TelaPrincipal3.this.stopService(alarm);
                database.close();
                TelaPrincipal3.this.finish();
            }
        });
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        builder.show();
    }

    /**
     * Parses a string into a DOM document. Any parser or parse error is swallowed and null is
     * returned, and callers treat that as a denied permission.
     */
    public Document XmlfromString(String xml) {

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
     * Queues two identical long toasts, so the message stays on screen for about twice the long
     * duration.
     */
    public void mensagem(String mens) {
        for (int i = 0; i < 2; i++) {
            Toast toast = Toast.makeText(getApplicationContext(), mens, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Uses mkdir, not mkdirs, so it creates only the single bkp_neo level directly under external
     * storage.
     */
    private void createFolder() {
        //Cria o diretório se NÃO EXISTIR
        File folder = new File(Environment.getExternalStorageDirectory() + "/bkp_neo");
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

}
