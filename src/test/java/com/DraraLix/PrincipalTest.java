/*
 * Exercises the classic Principal screen: its demo counts, the sync and list menu items, signing
 * through Documentos and TelaAssinatura, the configuration list and the scan button. Helpers open
 * the screen, click options-menu items by id and return the activity that a click starts. The
 * configuration list's positions select server address (0), security (1), carrier list (2), server
 * test page (3) and backup (4).
 */
package com.DraraLix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrincipalTest {

    static Principal abre() {
        return Robolectric.buildActivity(Principal.class).setup().get();
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    static Intent menu(Principal tela, int id) {
        // Menu ids here are plain numbers (0 sync, 1 list, 2 configuration) as the screen assigns
        // them.
        shadowOf(tela).clickMenuItem(id);
        DocumentosTest.idle();
        // Robolectric does not launch the started activity; callers build it from this intent.
        return shadowOf(tela).getNextStartedActivity();
    }

    /** "Configurações", then that item of its list. */
    static void configuracao(Principal tela, int item) {
        shadowOf(tela).clickMenuItem(2);
        // clickOnItem takes the item's position in the list, not an id.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        DocumentosTest.idle();
    }

    static void servidor(Principal tela, String endereco) {
        configuracao(tela, 0);
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(pergunta).getView()).setText(endereco);
        pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DocumentosTest.idle();
    }

    static void seguranca(Principal tela, String usuario, String senha) {
        configuracao(tela, 1);
        // Security uses a custom dialog, so its fields are found by id in the dialog.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.edtUsuario)).setText(usuario);
        ((EditText) dialogo.findViewById(R.id.edtSenha)).setText(senha);
        dialogo.findViewById(R.id.btnGravar).performClick();
    }

    @Test
    public void contagensDaDemonstracao() {
        Principal tela = abre();
        // The demo data has 10 protocols, none signed, for this carrier.
        assertEquals("JOAO PORTADOR - DEMONSTRACAO", texto(tela, R.id.NomePortador));
        assertEquals("0", texto(tela, R.id.NumeroAssinatura));
        assertEquals("10", texto(tela, R.id.NumeroSemAssinatura));
        assertEquals("10", texto(tela, R.id.TotalAssinatura));
    }

    @Test
    public void sincronizarComESemPortador() throws Exception {
        try (ServerSocket fechado = new ServerSocket(0)) {
            // A port with nothing listening, so the loader below fails to connect.
            servidor(abre(), "127.0.0.1:" + fechado.getLocalPort());
        }
        // The demo carrier has id 1, so menu 0 goes straight to the loader; carrega only waits for
        // the attempt to end.
        Intent carga = menu(abre(), 0);
        assertEquals("1", carga.getStringExtra("portadorid"));
        EscritorioTest.carrega(carga);

        DocumentosTest.sql(abre(), "DELETE FROM PORTADOR");
        Intent escolha = menu(abre(), 0);
        assertEquals(Sincroniza.class.getName(), escolha.getComponent().getClassName());
        // With no carrier stored, the carrier list opens instead and, the server being
        // unreachable, finishes at once.
        assertTrue(Robolectric.buildActivity(Sincroniza.class, escolha).setup().get().isFinishing());
    }

    @Test
    public void listaClassicaAssinadaPelaTelaClassica() throws Exception {
        Principal tela = abre();
        ListaProtocolos lista = Robolectric.buildActivity(ListaProtocolos.class, menu(tela, 1)).setup().get();
        ListView linhas = lista.getListView();
        assertEquals(10, linhas.getAdapter().getCount());
        // Position 4 is protocol 5, the fifth demo row.
        linhas.performItemClick(null, 4, 4);
        Documentos documentos = Robolectric.buildActivity(Documentos.class, shadowOf(lista).getNextStartedActivity()).setup().get();
        assertEquals("Protocolo: 5 [entrega] - Data Emissão: 16/02/2012", texto(documentos, R.id.txt_documentos_protocolo));
        assertEquals(11, ((LinearLayout) documentos.findViewById(R.id.LinearItens)).getChildCount());

        shadowOf(documentos).clickMenuItem(1);
        Dialog dados = ShadowDialog.getLatestDialog();
        // Empty name and document are refused with a toast, and no signing screen starts.
        dados.findViewById(R.id.btnContinuar).performClick();
        assertEquals("Digite o nome e o documento da pessoa que vai assinar o protocolo", ShadowToast.getTextOfLatestToast());
        ((EditText) dados.findViewById(R.id.edtNomePessoa)).setText("JOSE");
        ((EditText) dados.findViewById(R.id.edtRgPessoa)).setText("987");
        dados.findViewById(R.id.btnContinuar).performClick();
        TelaAssinatura assinatura = Robolectric.buildActivity(TelaAssinatura.class, shadowOf(documentos).getNextStartedActivity()).setup().get();
        assertTrue(!assinatura.isFinishing());

        View area = assinatura.findViewById(R.id.gestures);
        // The first stroke is not accepted as a signature; the second is, after the confirmation
        // below.
        AssinaturaTest.risca(area, 50);
        shadowOf(assinatura).clickMenuItem(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Atenção, não foi possível identificar uma assinatura."));
        AssinaturaTest.risca(area, 40);
        shadowOf(assinatura).clickMenuItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DocumentosTest.idle();
        assertEquals("Assinatura capturada com sucesso", ShadowToast.getTextOfLatestToast());
        // Signing sets STATUS 2 and stores the signer's name.
        assertEquals(1, EscritorioTest.conta("SELECT * FROM PROTOCOLO WHERE PROTOCOLO=5 AND STATUS=2 AND ASSINADO_POR='JOSE'"));

        // a protocol without items: the first divider alone
        DocumentosTest.sql(tela, "DELETE FROM ITENS_PROTOCOLO WHERE PROTOCOLOID=6");
        linhas.performItemClick(null, 5, 5);
        documentos = Robolectric.buildActivity(Documentos.class, shadowOf(lista).getNextStartedActivity()).setup().get();
        assertEquals("Protocolo: 6 [entrega] - Data Emissão: 16/02/2012", texto(documentos, R.id.txt_documentos_protocolo));
        assertEquals(1, ((LinearLayout) documentos.findViewById(R.id.LinearItens)).getChildCount());

        DocumentosTest.sql(tela, "DELETE FROM PROTOCOLO");
        menu(abre(), 1);
        // With no protocols the list does not open; only this toast appears.
        assertEquals("Não existe nenhuma lista de protocolos de entrega", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configuracoes() throws Exception {
        Principal tela = abre();
        configuracao(tela, 3);
        // Before any server is configured, the test page is refused.
        assertEquals("Por favor configure primeiramente o servidor", ShadowToast.getTextOfLatestToast());
        servidor(tela, "127.0.0.1:80");
        // The address is stored exactly as typed.
        assertEquals("127.0.0.1:80", ConfiguracaoTest.configuracao("ENDERECO_SERVIDOR"));
        try (EscritorioTeste escritorio = new EscritorioTeste()) {
            servidor(tela, escritorio.endereco);
            assertEquals(escritorio.endereco, ConfiguracaoTest.configuracao("ENDERECO_SERVIDOR"));

            seguranca(tela, "admin", "errada");
            assertEquals("", ConfiguracaoTest.configuracao("SENHA_EXPORTACAO"));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("O Neo Protocolo Palm não foi registrado"));
            seguranca(tela, "admin", "segredo");
            assertEquals("EXP-2026", ConfiguracaoTest.configuracao("SENHA_EXPORTACAO"));
            // No protocol was signed, so registering deletes the demo data without asking.
            assertEquals(0, EscritorioTest.conta("SELECT * FROM PROTOCOLO"));
            assertEquals("Parabéns o Neo Protocolo Palm foi registrado para ESCRITORIO CONTABIL EXEMPLO LTDA", ShadowToast.getTextOfLatestToast());
            // The main screen's total is refreshed after registration.
            assertEquals("0", texto(tela, R.id.TotalAssinatura));

            configuracao(tela, 2);
            assertEquals(Sincroniza.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
            configuracao(tela, 3);
            // The test page URL is built from the configured address with the
            // /neomobile.phar/teste.php path.
            assertEquals(Uri.parse("http://" + escritorio.endereco + "/neomobile.phar/teste.php"), shadowOf(tela).getNextStartedActivity().getData());
        }

        ConfiguracaoTest.noCaminhoFixo(tela, () -> configuracao(tela, 4));
        File copia = new File(Environment.getExternalStorageDirectory(), "bkp_neo/neo");
        // The backup is a byte-for-byte copy of the neo database.
        assertArrayEquals(Files.readAllBytes(tela.getDatabasePath("neo").toPath()), Files.readAllBytes(copia.toPath()));
        // The started intent carries the send intent under EXTRA_INTENT, as a chooser does.
        Intent email = shadowOf(tela).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("ESCRITORIO CONTABIL EXEMPLO LTDA"));
        // The copy is shared through the app's file provider, not as a file path.
        assertEquals("content://com.DraraLix.provider/external/bkp_neo/neo", email.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void botaoEscanearAbreACameraEmPesquisa() {
        Principal tela = abre();
        tela.findViewById(R.id.btnscan).performClick();
        Intent camera = shadowOf(tela).getNextStartedActivity();
        assertEquals(TelaCamera.class.getName(), camera.getComponent().getClassName());
        // The scan button sends captura "0", unlike the "4" that opens the number search in
        // EscritorioTest.digita.
        assertEquals("0", camera.getStringExtra("captura"));
    }
}
