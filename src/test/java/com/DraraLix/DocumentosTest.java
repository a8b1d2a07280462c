/*
 * Robolectric tests of the documents screen reached from the drawer's protocol list: the client
 * name and item lines, the rejection of an emission date after the device's date, and what assinar
 * starts depending on the "unica_assinatura" and "pegar_nome_documento" preferences. The idle, sql
 * and toca helpers are also used by AssinaturaTest and CameraTest.
 */
package com.DraraLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DocumentosTest {

    /**
     * Runs every task queued on the main looper; tests call it after clicks whose effects are
     * posted, such as committed fragment transactions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs one statement on a fresh DatabaseHelper and closes it; values are concatenated into the
     * statement, so callers add their own quotes.
     */
    static void sql(Context context, String comando) {
        DatabaseHelper database = new DatabaseHelper(context);
        database.UPDATE(comando);
        database.close();
    }

    /** Opens the drawer's protocol list and taps the row at that position. */
    static Fragment toca(TelaPrincipal3 tela, int posicao, String tag) {
        // Opening the list first reloads its rows; performItemClick with a null view still reaches
        // onListItemClick, and idle lets the replace commit before the fragment is looked up by
        // tag.
        TelaPrincipal3Test.menu(tela, R.id.nav_listarprotocolos);
        ListView lista = ((ListarProtocoloFragment) TelaPrincipal3Test.fragmento(tela, "ListarProtocoloFr")).getListView();
        lista.performItemClick(null, posicao, posicao);
        idle();
        return TelaPrincipal3Test.fragmento(tela, tag);
    }

    @Test
    public void mostraClienteEItensEntreTracos() {
        Fragment documentos = toca(TelaPrincipal3Test.abre(), 0, "DocumentosFr");
        assertEquals("COMÉRCIO DE SAPATOS DA VILA DALILA - EMPRESA DE DEMONSTRACAO",
                ((TextView) documentos.getView().findViewById(R.id.txt_documentos_empresa)).getText().toString());
        LinearLayout itens = documentos.getView().findViewById(R.id.LinearItens);
        // 11 children, with child 1 the first item line, so child 0 is the leading divider.
        assertEquals(11, itens.getChildCount());
        assertEquals("PIS VALOR R$ 10,00 VENC. 20/08/2000", ((TextView) itens.getChildAt(1)).getText().toString());

        // a protocol without items: the first divider alone
        sql(documentos.getContext(), "DELETE FROM ITENS_PROTOCOLO WHERE PROTOCOLOID=1");
        Fragment vazio = toca(TelaPrincipal3Test.abre(), 0, "DocumentosFr");
        assertEquals(1, ((LinearLayout) vazio.getView().findViewById(R.id.LinearItens)).getChildCount());
    }

    @Test
    public void emissaoDepoisDaDataDoAparelhoVoltaAoInicio() {
        TelaPrincipal3 tela = TelaPrincipal3Test.abre();
        // One day ahead, 86400000 ms, in the dd/MM/yyyy form the test writes into EMISSAO.
        String amanha = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 86400000L));
        sql(tela, "UPDATE PROTOCOLO SET EMISSAO='" + amanha + "' WHERE PROTOCOLO=1");
        toca(tela, 0, "DocumentosFr");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Atenção! A data do aparelho está anterior"));
        // The tap warns and returns to TelaInicialFr instead of opening the documents.
        assertTrue(TelaPrincipal3Test.fragmento(tela, "TelaInicialFr").isVisible());
    }

    @Test
    public void assinarSemPedirNomeAbreAAssinaturaEmBranco() {
        TelaPrincipal3 tela = TelaPrincipal3Test.abre();
        // With neither preference set, assinar goes straight to TelaAssinaturaActivity with an
        // empty nome_assinante and juntar "0".
        toca(tela, 0, "DocumentosFr").getView().findViewById(R.id.btn_assinar).performClick();
        Intent assinatura = shadowOf(tela).getNextStartedActivity();
        assertEquals(TelaAssinaturaActivity.class.getName(), assinatura.getComponent().getClassName());
        assertEquals("", assinatura.getStringExtra("nome_assinante"));
        assertEquals("0", assinatura.getStringExtra("juntar"));
    }

    @Test
    public void variosProtocolosDoClientePerguntamPorUmaAssinaturaSo() {
        TelaPrincipal3 tela = TelaPrincipal3Test.abre();
        // Protocols 1 and 2 of one client with unica_assinatura ask whether to sign both, and
        // pegar_nome_documento then shows DadosAssinaturaFr instead of the signature screen.
        sql(tela, "UPDATE PROTOCOLO SET CLIENTEID=1 WHERE PROTOCOLO IN (1, 2)");
        tela.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit()
                .putString("unica_assinatura", "S").putString("pegar_nome_documento", "S").commit();
        toca(tela, 0, "DocumentosFr").getView().findViewById(R.id.btn_assinar).performClick();
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(pergunta).getMessage().toString().contains("1, 2"));
        pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Fragment dados = TelaPrincipal3Test.fragmento(tela, "DadosAssinaturaFr");
        assertEquals("1, 2", ((TextView) dados.getView().findViewById(R.id.txtNumProt)).getText().toString());

        // Continuing with both fields empty marks each field, shows a toast and starts nothing.
        dados.getView().findViewById(R.id.btnContinuar).performClick();
        EditText nome = dados.getView().findViewById(R.id.EdtNome);
        EditText documento = dados.getView().findViewById(R.id.EdtDocumento);
        assertEquals("Preencha o nome de quem vai assinar o protocolo", nome.getError().toString());
        assertEquals("Preencha o documento de quem vai assinar o protocolo", documento.getError().toString());
        assertEquals("Preencha o nome e o documento de quem vai assinar o protocolo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tela).getNextStartedActivity());

        // Filled fields start the signature with both values, juntar "1" and both protocol numbers
        // in cliente_protocolo.
        nome.setText("MARIA");
        documento.setText("12345");
        dados.getView().findViewById(R.id.btnContinuar).performClick();
        Intent assinatura = shadowOf(tela).getNextStartedActivity();
        assertEquals(TelaAssinaturaActivity.class.getName(), assinatura.getComponent().getClassName());
        assertEquals("MARIA", assinatura.getStringExtra("nome_assinante"));
        assertEquals("12345", assinatura.getStringExtra("rg_assinante"));
        assertEquals("1", assinatura.getStringExtra("juntar"));
        assertEquals(2, assinatura.getStringArrayListExtra("cliente_protocolo").size());
    }
}
