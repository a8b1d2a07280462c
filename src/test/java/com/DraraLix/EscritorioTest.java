/*
 * Drives the app against an office server run as a separate process, and against small loopback
 * servers built here, to check registration, carrier choice, sync and capture by a typed number.
 * Each test gets a new EscritorioTeste from inicia, and para ends it, so each server process and
 * its image folder belong to one test. The static helpers chain screens through
 * TelaPrincipal3Test, run CarregaProtocolo until its checkUpdate thread ends (carrega) and count
 * matching rows (conta). roteiro and mudo build failing servers so the error paths can be reached
 * without the office process.
 */
package com.DraraLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EscritorioTest {
    /**
     * Expected error texts are looked up here by code, so the asserts follow whatever text
     * TabelaErro gives for SEM_PERMISSAO and ERRO_SINCRONIZACAO.
     */
    static final TabelaErro ERROS = new TabelaErro();
    EscritorioTeste escritorio;

    @Before
    public void inicia() throws Exception {
        // The constructor blocks until the server prints its port, so endereco is ready before any
        // test body runs.
        escritorio = new EscritorioTeste();
    }

    @After
    public void para() {
        // Ends the server process so no test leaves one running into the next.
        escritorio.close();
    }

    /** "Configurar segurança" with that user and password. */
    static TelaPrincipal3 registra(String usuario, String senha) {
        TelaPrincipal3 tela = TelaPrincipal3Test.abre();
        TelaPrincipal3Test.menu(tela, R.id.nav_configurarseguranca);
        // The fragment is found by its tag, after the menu click has shown it.
        Fragment cadastro = TelaPrincipal3Test.fragmento(tela, "CadastroSegurancaFr");
        ((EditText) cadastro.getView().findViewById(R.id.edt_usuario)).setText(usuario);
        ((EditText) cadastro.getView().findViewById(R.id.edt_senha)).setText(senha);
        // Saving registers against whichever server address is configured at that moment; callers
        // read the outcome from the latest toast or dialog.
        cadastro.getView().findViewById(R.id.btn_salvarsenha).performClick();
        return tela;
    }

    static int conta(String sql) {
        // A new helper is opened and closed on each call, so each count sees every write made
        // before it.
        DatabaseHelper database = new DatabaseHelper(TelaPrincipal3Test.abre());
        Cursor cursor = database.CONSULTA(sql);
        // getCount is the number of rows the query matched, so callers pass SELECT * with the
        // filter they want to check.
        int total = cursor.getCount();
        database.close();
        return total;
    }

    /** A small white JPEG, as a signature is stored. */
    static byte[] jpeg() {
        // A 40 by 20 bitmap, erased to white and compressed at quality 100, gives bytes that
        // UPDATE_ASSINATURA accepts as a signature image.
        Bitmap desenho = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        desenho.eraseColor(Color.WHITE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        desenho.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        return jpeg.toByteArray();
    }

    /** Runs CarregaProtocolo as that intent starts it, to its end. */
    static CarregaProtocolo carrega(Intent intent) throws Exception {
        // Fails at once if the screen started something other than the loader.
        assertEquals(CarregaProtocolo.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity's lifecycle through resume, which starts the loader's
        // checkUpdate thread.
        CarregaProtocolo carga = Robolectric.buildActivity(CarregaProtocolo.class, intent).setup().get();
        // join returns after 20 s even if the thread is still running, without failing; a hung
        // load then shows up as a wrong toast, or in the isAlive check of
        // sincronizacaoRecusadaOuSemServidor.
        carga.checkUpdate.join(20000);
        // Drains main-looper work that the thread posted, so its toasts and started activities can
        // be seen.
        DocumentosTest.idle();
        return carga;
    }

    /** A loopback server that answers the pages in paginas with their text and drops the connection on any other; pedidos lists the pages asked. */
    static HttpServer roteiro(final Map<String, String> paginas, final List<String> pedidos) throws Exception {
        // Port 0 picks a free port; callers read the bound port back from getAddress.
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/neomobile.phar/", troca -> {
            // Example: a request for /neomobile.phar/chave.php gives pagina "chave.php".
            String pagina = troca.getRequestURI().getPath().substring("/neomobile.phar/".length());
            // Recorded before any answer, so requests that end in a dropped connection are counted
            // too.
            pedidos.add(pagina);
            // The body is read in full before the server either answers or drops the connection.
            troca.getRequestBody().readAllBytes();
            if (!paginas.containsKey(pagina)) {
                // An exception thrown from the handler makes the JDK server close the exchange
                // with no response, which the app sees as a cut connection.
                throw new IOException("sem resposta");
            }
            byte[] corpo = paginas.get(pagina).getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the character count, so accented text
            // is not cut short.
            troca.sendResponseHeaders(200, corpo.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(corpo);
            }
        });
        servidor.start();
        return servidor;
    }

    /** A loopback server that takes connections and never answers; after 30 s it drops them. */
    static ServerSocket mudo() throws Exception {
        // Backlog 1 on loopback: the system completes the TCP handshake even though accept is
        // never called, so the client connects and then waits for a reply.
        final ServerSocket mudo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread fecha = new Thread(() -> {
            try {
                // 30 s is longer than the 20 s bound that escolhaDoPortadorIniciaACarga allows, so
                // a client that returns in time cannot have been released by this close.
                Thread.sleep(30000);
                mudo.close();
            } catch (Exception e) {
            }
        });
        // Daemon, so a closer that is still asleep does not keep the JVM alive after the tests.
        fecha.setDaemon(true);
        fecha.start();
        return mudo;
    }

    /** Registers against the stand-in and stores carrier 7, as a first sync leaves the device. */
    TelaPrincipal3 registradoComPortador() {
        // Points the app at this test's server process before registering.
        ConfiguracaoTest.servidor(escritorio.endereco);
        registra("admin", "segredo");
        TelaPrincipal3 tela = TelaPrincipal3Test.abre();
        // The carrier row is written directly: id 7 and this name are the carrier the later
        // asserts expect after a sync.
        DocumentosTest.sql(tela, "INSERT INTO PORTADOR (USUARIOID, NOME) VALUES (7, 'carlos (CARLOS SILVA)')");
        // Returns a newly built screen rather than tela, so it is created after the carrier
        // insert.
        return TelaPrincipal3Test.abre();
    }

    @Test
    public void registroGuardaAChaveEApagaADemonstracao() throws Exception {
        // Binding port 0 and then closing the socket leaves a port on which nothing listens, so
        // registration cannot connect.
        try (ServerSocket fechado = new ServerSocket(0)) {
            ConfiguracaoTest.servidor("127.0.0.1:" + fechado.getLocalPort());
        }
        registra("admin", "segredo");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Atenção ligue a placa de rede wireless"));

        ConfiguracaoTest.servidor(escritorio.endereco);
        // The server refuses a wrong password, so the export key stays empty.
        registra("admin", "errada");
        assertEquals("", ConfiguracaoTest.configuracao("SENHA_EXPORTACAO"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("O Neo Protocolo Palm não foi registrado"));

        // Marking demo protocol 1 as signed (STATUS 2) makes the next registration ask before it
        // deletes the demo data.
        DocumentosTest.sql(TelaPrincipal3Test.abre(), "UPDATE PROTOCOLO SET STATUS=2 WHERE PROTOCOLO=1");
        TelaPrincipal3 tela = registra("admin", "segredo");
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(pergunta).getMessage().toString().startsWith("Existem protocolos com assinatura"));
        // While the question is open all 10 demo protocols remain; only the positive button
        // deletes them.
        assertEquals(10, conta("SELECT * FROM PROTOCOLO"));
        pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DocumentosTest.idle();
        assertEquals(0, conta("SELECT * FROM PROTOCOLO"));
        // The key and company name come from the server's data file.
        assertEquals("EXP-2026", ConfiguracaoTest.configuracao("SENHA_EXPORTACAO"));
        assertEquals("ESCRITORIO CONTABIL EXEMPLO LTDA", ConfiguracaoTest.configuracao("RAZAO_SOCIAL"));
        assertEquals("Parabéns o Neo Protocolo Palm foi registrado para ESCRITORIO CONTABIL EXEMPLO LTDA", ShadowToast.getTextOfLatestToast());
        // After registering, the main screen is started again.
        assertEquals(TelaPrincipal3.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void escolhaDoPortadorIniciaACarga() throws Exception {
        ConfiguracaoTest.servidor(escritorio.endereco);
        registra("admin", "segredo");
        TelaPrincipal3 tela = TelaPrincipal3Test.abre();
        TelaPrincipal3Test.menu(tela, R.id.nav_sincronizar);
        Sincroniza escolha = Robolectric.buildActivity(Sincroniza.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        ListView lista = escolha.getListView();
        // Two carriers come from the server; position 1 is the second one, which checks the "name
        // (FULL NAME)" row format.
        assertEquals(2, lista.getAdapter().getCount());
        TextView linha = (TextView) lista.getAdapter().getView(1, null, lista);
        assertEquals("ana (ANA SOUZA)", linha.getText().toString());
        // Clicking position 0 chooses carlos, whose id and display name go to the loader as string
        // extras.
        lista.performItemClick(null, 0, 0);
        Intent carga = shadowOf(escolha).getNextStartedActivity();
        assertEquals(CarregaProtocolo.class.getName(), carga.getComponent().getClassName());
        assertEquals("7", carga.getStringExtra("portadorid"));
        assertEquals("carlos (CARLOS SILVA)", carga.getStringExtra("nome_portador"));

        // A wrong export key makes the server's permission check fail.
        DocumentosTest.sql(tela, "UPDATE CONFIGURACAO SET SENHA_EXPORTACAO='errada'");
        TelaPrincipal3Test.menu(TelaPrincipal3Test.abre(), R.id.nav_portador);
        Sincroniza recusada = Robolectric.buildActivity(Sincroniza.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        assertEquals(ERROS.erros(TabelaErro.SEM_PERMISSAO), ShadowToast.getTextOfLatestToast());
        assertTrue(recusada.isFinishing());
        // A refusal ends the carrier list and returns to the main screen.
        assertEquals(TelaPrincipal3.class.getName(), shadowOf(recusada).getNextStartedActivity().getComponent().getClassName());

        // a server that takes the connection and never answers
        try (ServerSocket mudo = mudo()) {
            ConfiguracaoTest.servidor("127.0.0.1:" + mudo.getLocalPort());
            // Reset so the toast asserted below can only come from this attempt.
            ShadowToast.reset();
            TelaPrincipal3Test.menu(tela, R.id.nav_portador);
            long inicio = System.currentTimeMillis();
            Sincroniza parada = Robolectric.buildActivity(Sincroniza.class, shadowOf(tela).getNextStartedActivity()).setup().get();
            // Under 20 s while mudo holds the connection for 30 s: the permission check gives up
            // on a silent server by itself and reports it as no permission.
            assertTrue(System.currentTimeMillis() - inicio < 20000);
            assertEquals(ERROS.erros(TabelaErro.SEM_PERMISSAO), ShadowToast.getTextOfLatestToast());
            assertTrue(parada.isFinishing());
        }
    }

    @Test
    public void sincronizacaoEnviaDevolveERecebe() throws Exception {
        TelaPrincipal3 tela = registradoComPortador();
        // a device has an id; Robolectric's has none
        Settings.Secure.putString(tela.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        DatabaseHelper database = new DatabaseHelper(tela);
        // Two pending protocols for client 501: 101 is signed below and 102 stays unsigned.
        for (String numero : new String[]{"101", "102"}) {
            ContentValues protocolo = new ContentValues();
            protocolo.put("PROTOCOLO", numero);
            protocolo.put("CLIENTEID", "501");
            protocolo.put("STATUS", "1");
            protocolo.put("EMISSAO", "01/12/2026");
            database.INSERT("PROTOCOLO", protocolo);
        }
        // Stores the JPEG as 101's signature, making 101 the signed protocol that the sync
        // uploads.
        database.UPDATE_ASSINATURA(jpeg(), "101", "7", "MARIA", "123");
        database.close();

        TelaPrincipal3Test.menu(tela, R.id.nav_sincronizar);
        // With a carrier stored, the sync menu goes straight to CarregaProtocolo instead of the
        // carrier list.
        CarregaProtocolo carga = carrega(shadowOf(tela).getNextStartedActivity());

        assertEquals("Sincronização realizada com sucesso", ShadowToast.getTextOfLatestToast());
        assertEquals(TelaPrincipal3.class.getName(), shadowOf(carga).getNextStartedActivity().getComponent().getClassName());
        // The server's own log shows that 101 was uploaded as signed and 102 was sent back as
        // unsigned.
        assertTrue(escritorio.log.toString().contains("recebe: 101 assinado"));
        assertTrue(escritorio.log.toString().contains("arquivaprotocolo: 102 devolvido"));
        byte[] imagem = Files.readAllBytes(new File(escritorio.imagens, "101.jpg").toPath());
        // A JPEG file starts with the bytes FF D8, so the saved file is still the uploaded JPEG
        // data.
        assertEquals((byte) 0xD8, imagem[1]);
        assertEquals(1, conta("SELECT * FROM PROTOCOLO WHERE PROTOCOLO=103 AND STATUS=1 AND EMISSAO='03/12/2026'"));
        // After the sync the device holds only protocol 103 from the server; 101 and 102 are gone.
        assertEquals(1, conta("SELECT * FROM PROTOCOLO"));
        assertEquals(1, conta("SELECT * FROM CLIENTE WHERE PROTOCOLOID=103 AND NOME='PADARIA BOM PAO LTDA'"));
        assertEquals(1, conta("SELECT * FROM ITENS_PROTOCOLO WHERE PROTOCOLOID=103 AND DESCRICAO='DARF IRPJ 4o TRIMESTRE'"));
        assertEquals(1, conta("SELECT * FROM PORTADOR WHERE USUARIOID=7 AND NOME='carlos (CARLOS SILVA)'"));
        SharedPreferences opcao = tela.getSharedPreferences("preferencias", 0);
        // The server's options are saved as "S"/"N" strings in the preferencias file.
        assertEquals("S", opcao.getString("pegar_nome_documento", ""));
        assertEquals("S", opcao.getString("unica_assinatura", ""));
        assertEquals("N", opcao.getString("somente_rubrica", ""));
    }

    @Test
    public void sincronizacaoRecusadaOuSemServidor() throws Exception {
        TelaPrincipal3 tela = registradoComPortador();
        // A wrong key makes the server refuse the sync.
        DocumentosTest.sql(tela, "UPDATE CONFIGURACAO SET SENHA_EXPORTACAO='errada'");
        TelaPrincipal3Test.menu(tela, R.id.nav_sincronizar);
        carrega(shadowOf(tela).getNextStartedActivity());
        assertEquals(ERROS.erros(TabelaErro.SEM_PERMISSAO), ShadowToast.getTextOfLatestToast());

        escritorio.close();
        // Waiting for the process to exit means its port is closed before the next sync, so that
        // sync fails to connect.
        escritorio.processo.waitFor();
        tela = TelaPrincipal3Test.abre();
        TelaPrincipal3Test.menu(tela, R.id.nav_sincronizar);
        carrega(shadowOf(tela).getNextStartedActivity());
        assertEquals(ERROS.erros(TabelaErro.ERRO_SINCRONIZACAO), ShadowToast.getTextOfLatestToast());

        Map<String, String> paginas = new HashMap<String, String>();
        // Only the permission page answers; any other page drops the connection.
        paginas.put("chave.php", "<permissao><x>SIM</x></permissao>");
        List<String> pedidos = new CopyOnWriteArrayList<String>();
        HttpServer servidor = roteiro(paginas, pedidos);
        try {
            ConfiguracaoTest.servidor("127.0.0.1:" + servidor.getAddress().getPort());
            // the protocols' download is cut off
            ShadowToast.reset();
            TelaPrincipal3Test.menu(tela, R.id.nav_sincronizar);
            carrega(shadowOf(tela).getNextStartedActivity());
            assertEquals(ERROS.erros(TabelaErro.ERRO_SINCRONIZACAO), ShadowToast.getTextOfLatestToast());

            // a signed protocol's upload is cut off
            DatabaseHelper database = new DatabaseHelper(tela);
            // Protocol 101 with status 1, then signed, so the next sync has an upload to send.
            ContentValues protocolo = new ContentValues();
            protocolo.put("PROTOCOLO", "101");
            protocolo.put("STATUS", "1");
            database.INSERT("PROTOCOLO", protocolo);
            database.UPDATE_ASSINATURA(jpeg(), "101", "7", "MARIA", "123");
            database.close();
            // The download now answers with an empty list, so this failure comes from the upload.
            paginas.put("protocolos.php", "<x></x>");
            ShadowToast.reset();
            TelaPrincipal3Test.menu(tela, R.id.nav_sincronizar);
            carrega(shadowOf(tela).getNextStartedActivity());
            assertEquals(ERROS.erros(TabelaErro.ERRO_SINCRONIZACAO), ShadowToast.getTextOfLatestToast());

            // the server refuses the upload: one try, kept for the next sync
            paginas.put("recebe.php", "<permissao><x>UPLOAD_IMAGEM</x></permissao>");
            // Cleared so the count below covers only this sync.
            pedidos.clear();
            ShadowToast.reset();
            TelaPrincipal3Test.menu(tela, R.id.nav_sincronizar);
            CarregaProtocolo carga = carrega(shadowOf(tela).getNextStartedActivity());
            // The thread ended within carrega's 20 s wait.
            assertFalse(carga.checkUpdate.isAlive());
            assertEquals(1, Collections.frequency(pedidos, "recebe.php"));
            assertEquals(ERROS.erros(TabelaErro.ERRO_SINCRONIZACAO), ShadowToast.getTextOfLatestToast());
            // 101 is still on the device with STATUS 2.
            assertEquals(1, conta("SELECT * FROM PROTOCOLO WHERE PROTOCOLO=101 AND STATUS=2"));
        } finally {
            // Stops at once, with no grace period for open exchanges.
            servidor.stop(0);
        }
    }

    /** Types the number in PesquisarFragment, opened as the camera's button opens it (captura "4"). */
    static TelaPrincipal3 digita(String numero) {
        Bundle extras = new Bundle();
        // An empty barcode with captura "4" makes TelaPrincipal3 open the number search fragment.
        extras.putString("codigo_barras", "");
        extras.putString("captura", "4");
        TelaPrincipal3 tela = Robolectric.buildActivity(TelaPrincipal3.class, new Intent().putExtras(extras)).setup().get();
        DocumentosTest.idle();
        Fragment pesquisa = TelaPrincipal3Test.fragmento(tela, "PesquisarProtocoloFr");
        ((EditText) pesquisa.getView().findViewById(R.id.EdtNumeroProtocolo)).setText(numero);
        pesquisa.getView().findViewById(R.id.btnPesquisarProtocolo).performClick();
        // The search starts a new TelaPrincipal3; building it lets the caller read the loader
        // intent that it starts.
        return Robolectric.buildActivity(TelaPrincipal3.class, shadowOf(tela).getNextStartedActivity()).setup().get();
    }

    @Test
    public void capturaPorNumeroDigitado() throws Exception {
        registradoComPortador();
        // The registration before this leaves no protocols, so the single row counted below is 104
        // alone, with its items.
        TelaPrincipal3 captura = digita("104");
        CarregaProtocolo carga = carrega(shadowOf(captura).getNextStartedActivity());
        assertEquals("Protocolo capturado com sucesso", ShadowToast.getTextOfLatestToast());
        // somente_protocolo holds the typed number, which limits the load to that protocol.
        assertEquals("104", carga.somente_protocolo);
        assertEquals(1, conta("SELECT * FROM PROTOCOLO"));
        assertEquals(1, conta("SELECT * FROM ITENS_PROTOCOLO WHERE PROTOCOLOID=104"));

        digita("105");
        // The server's data does not offer 105, so capture stops with this toast.
        assertEquals("Esse protocolo já está arquivado ou cancelado ou não existe.", ShadowToast.getTextOfLatestToast());

        DocumentosTest.sql(captura, "UPDATE CONFIGURACAO SET SENHA_EXPORTACAO='errada'");
        digita("103");
        // With a wrong key, capture by number is refused like a sync.
        assertEquals(ERROS.erros(TabelaErro.SEM_PERMISSAO), ShadowToast.getTextOfLatestToast());
    }
}
