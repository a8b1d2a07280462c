/*
 * Robolectric tests of the signature flow: they draw synthetic strokes on the gesture area of
 * TelaAssinaturaActivity, press save or clear, confirm the dialogs and check the screen that
 * follows and the PROTOCOLO row written. Each test starts from TelaPrincipal3Test.abre, whose
 * first listed protocol is protocol 1, unsigned and with items, and moves through the drawer with
 * the DocumentosTest helpers.
 */
package com.DraraLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics give bitmaps real pixels, so the saved signature can be encoded and the shown
 * image's width compared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssinaturaTest {

    /** One stroke of that many finger movements, 4 px apart, on the view. */
    static void risca(View area, int movimentos) {
        // Every event shares down time t and each move adds one millisecond, so the stroke's
        // events arrive in order.
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        for (int i = 1; i <= movimentos; i++) {
            // x alternates between 40 and 60 while y grows 4 px per move; e.g. 40 moves end at y
            // 200, a zigzag 160 px tall.
            area.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 40 + (i % 2) * 20, 40 + i * 4, 0));
        }
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + movimentos + 1, MotionEvent.ACTION_UP, 40, 40 + movimentos * 4, 0));
    }

    /** The signature screen as the documents' "assinar" opens it for the first protocol. */
    static TelaAssinaturaActivity abreAssinatura(TelaPrincipal3 tela) {
        // Taps the first row, which must open DocumentosFr, presses assinar, and replays the
        // intent it started into a new signature activity.
        DocumentosTest.toca(tela, 0, "DocumentosFr").getView().findViewById(R.id.btn_assinar).performClick();
        Intent intent = shadowOf(tela).getNextStartedActivity();
        return Robolectric.buildActivity(TelaAssinaturaActivity.class, intent).setup().get();
    }

    @Test
    public void assinaturaDesenhadaEGravadaEMostrada() {
        TelaPrincipal3 tela = TelaPrincipal3Test.abre();
        TelaAssinaturaActivity assinatura = abreAssinatura(tela);
        View area = assinatura.findViewById(R.id.gestures);

        risca(area, 40);
        assinatura.findViewById(R.id.img_salvar).performClick();
        // A single stroke of 40 moves is rejected with the warning toast; after a second stroke of
        // 45, saving asks for confirmation.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Atenção, não foi possível identificar uma assinatura."));

        risca(area, 45);
        assinatura.findViewById(R.id.img_salvar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming saves; idle runs the posted work before the started intent and the database
        // are read.
        DocumentosTest.idle();

        // Saving returns to TelaPrincipal3 with abrir_tela_pesquisa "S", and row 1 holds STATUS
        // "2", PALM_PORTADORID "1", a signing date and a blob starting with the two JPEG
        // start-of-image bytes.
        Intent volta = shadowOf(assinatura).getNextStartedActivity();
        assertEquals(TelaPrincipal3.class.getName(), volta.getComponent().getClassName());
        assertEquals("S", volta.getStringExtra("abrir_tela_pesquisa"));
        DatabaseHelper database = new DatabaseHelper(tela);
        Cursor protocolo = database.CONSULTA("SELECT * FROM PROTOCOLO WHERE PROTOCOLO=1");
        protocolo.moveToFirst();
        assertEquals("2", protocolo.getString(protocolo.getColumnIndex("STATUS")));
        assertEquals("1", protocolo.getString(protocolo.getColumnIndex("PALM_PORTADORID")));
        assertNotNull(protocolo.getString(protocolo.getColumnIndex("PALM_DATA_ASSINATURA")));
        byte[] jpeg = protocolo.getBlob(protocolo.getColumnIndex("ASSINATURA"));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        database.close();

        // Opening the returned intent shows the list; with STATUS now 2 the same first row leads
        // to MostraAssinaturaFr.
        TelaPrincipal3 lista = Robolectric.buildActivity(TelaPrincipal3.class, volta).setup().get();
        assertTrue(TelaPrincipal3Test.fragmento(lista, "ListarProtocoloFr").isVisible());
        Fragment mostra = DocumentosTest.toca(lista, 0, "MostraAssinaturaFr");
        assertEquals("Protocolo: 1 [entrega]", ((TextView) mostra.getView().findViewById(R.id.txtProtocoloAssinado)).getText().toString());
        ImageView imagem = mostra.getView().findViewById(R.id.ImgAssinatura);
        // The shown bitmap is as wide as the signature screen's largura, and lnDocs holds 11
        // children, the same count as the unsigned documents list.
        assertEquals(assinatura.largura, ((BitmapDrawable) imagem.getDrawable()).getBitmap().getWidth());
        assertEquals(11, ((LinearLayout) mostra.getView().findViewById(R.id.lnDocs)).getChildCount());

        // a signed protocol without items: the first divider alone
        DocumentosTest.sql(tela, "DELETE FROM ITENS_PROTOCOLO WHERE PROTOCOLOID=1");
        mostra = DocumentosTest.toca(TelaPrincipal3Test.abre(), 0, "MostraAssinaturaFr");
        assertEquals(1, ((LinearLayout) mostra.getView().findViewById(R.id.lnDocs)).getChildCount());
    }

    @Test
    public void assinaturaUnicaValeParaTodosOsProtocolosDoCliente() {
        TelaPrincipal3 tela = TelaPrincipal3Test.abre();
        // With protocols 1 and 2 sharing CLIENTEID and unica_assinatura "S", assinar asks whether
        // to sign both; confirming passes both numbers to the signature screen.
        DocumentosTest.sql(tela, "UPDATE PROTOCOLO SET CLIENTEID=1 WHERE PROTOCOLO IN (1, 2)");
        tela.getSharedPreferences("preferencias", 0).edit().putString("unica_assinatura", "S").commit();
        DocumentosTest.toca(tela, 0, "DocumentosFr").getView().findViewById(R.id.btn_assinar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DocumentosTest.idle();
        TelaAssinaturaActivity assinatura = Robolectric.buildActivity(TelaAssinaturaActivity.class,
                shadowOf(tela).getNextStartedActivity()).setup().get();
        // The header lists both numbers, and a single save sets STATUS 2 on both rows.
        assertEquals("Protocolos: 1, 2", ((TextView) assinatura.findViewById(R.id.txtNumProt)).getText().toString());
        risca(assinatura.findViewById(R.id.gestures), 90);
        assinatura.findViewById(R.id.img_salvar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DocumentosTest.idle();

        DatabaseHelper database = new DatabaseHelper(tela);
        Cursor assinados = database.CONSULTA("SELECT PROTOCOLO FROM PROTOCOLO WHERE STATUS=2 ORDER BY PROTOCOLO");
        assertEquals(2, assinados.getCount());
        database.close();
    }

    @Test
    public void limparZeraEVoltarPerguntaQuandoHaDesenho() {
        TelaAssinaturaActivity assinatura = abreAssinatura(TelaPrincipal3Test.abre());
        // Clear asks for confirmation; confirming resets PossuiRabisco to 0, so saving warns as if
        // nothing was drawn.
        risca(assinatura.findViewById(R.id.gestures), 90);
        assinatura.findViewById(R.id.img_limpar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DocumentosTest.idle();
        assertEquals(0, assinatura.PossuiRabisco);
        assinatura.findViewById(R.id.img_salvar).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Atenção, não foi possível identificar uma assinatura."));

        risca(assinatura.findViewById(R.id.gestures), 10);
        // With a short new stroke drawn, Back asks whether to cancel, and confirming finishes the
        // activity.
        assinatura.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Você deseja cancelar a assinatura?", shadowOf(pergunta).getMessage().toString());
        pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DocumentosTest.idle();
        assertTrue(assinatura.isFinishing());
    }
}
