/*
 * Robolectric tests of TelaCamera, the barcode screen, in its two modes: captura "0" looks a
 * scanned protocol up on the device, "1" captures it from the office server into PROTOCOLO. A
 * generated Code 128 barcode is fed to the camera's preview callback as a frame, and the activity
 * the camera then starts is rebuilt as TelaPrincipal3 to check the toast or fragment it shows.
 */
package com.DraraLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, and
     * setAccessible lets private fields be read.
     */
    static Object campo(Object dono, String nome) throws Exception {
        Field campo = dono.getClass().getDeclaredField(nome);
        campo.setAccessible(true);
        return campo.get(dono);
    }

    /** TelaCamera in that mode, with the camera allowed and its preview running. */
    static TelaCamera camera(String captura) {
        // The permission is granted before the activity is created, and window focus is reported
        // after setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Bundle extras = new Bundle();
        extras.putString("captura", captura);
        ActivityController<TelaCamera> controle = Robolectric.buildActivity(TelaCamera.class, new Intent().putExtras(extras));
        return controle.setup().windowFocusChanged(true).get();
    }

    /** The protocol's code as its barcode carries it: "N-DD", DD being the mod 11 check digits. */
    static String codigo(TelaPrincipal3 tela, String numero) {
        return numero + "-" + tela.calculaDigitoMod11(numero, 2, 9, true);
    }

    /** Hands the preview a frame (luminance plane first) holding the Code 128 barcode; the screen it then starts. */
    static Intent escaneia(TelaCamera tela, String texto) throws Exception {
        // Reaches the Camera through the private chain mPreviewView, mCameraManager, mCamera, so
        // renaming any of them in those classes breaks this helper.
        Camera camera = (Camera) campo(campo(campo(tela, "mPreviewView"), "mCameraManager"), "mCamera");
        Camera.Size tamanho = camera.getParameters().getPreviewSize();
        // A 4:2:0 frame: width times height luminance bytes followed by half as many chroma bytes;
        // e.g. 640 by 480 gives 460800, all set to light 0xE0.
        byte[] quadro = new byte[tamanho.width * tamanho.height * 3 / 2];
        java.util.Arrays.fill(quadro, (byte) 0xE0);
        // The code is encoded at full width and half height and written into luminance rows from
        // height/4 on, centring it vertically; e.g. rows 120 to 359 of 480, bars dark 0x10.
        BitMatrix barras = new Code128Writer().encode(texto, BarcodeFormat.CODE_128, tamanho.width, tamanho.height / 2);
        for (int y = 0; y < barras.getHeight(); y++) {
            for (int x = 0; x < barras.getWidth(); x++) {
                quadro[(y + tamanho.height / 4) * tamanho.width + x] = barras.get(x, y) ? (byte) 0x10 : (byte) 0xE0;
            }
        }
        shadowOf(camera).invokePreviewCallback(quadro);
        // Polls up to 100 times, 50 ms apart (about 5 s), draining the main looper each time, and
        // stops as soon as the camera screen is finishing.
        for (int i = 0; i < 100 && !tela.isFinishing(); i++) {
            Thread.sleep(50);
            DocumentosTest.idle();
        }
        return shadowOf(tela).getNextStartedActivity();
    }

    /** TelaPrincipal3 as the scan opens it. */
    static TelaPrincipal3 leitura(String captura, String numero) throws Exception {
        TelaPrincipal3 inicio = TelaPrincipal3Test.abre();
        Intent resultado = escaneia(camera(captura), codigo(inicio, numero));
        // The scan hands the mode back to TelaPrincipal3 in the "captura" extra.
        assertEquals(captura, resultado.getStringExtra("captura"));
        return Robolectric.buildActivity(TelaPrincipal3.class, resultado).setup().get();
    }

    @Test
    public void pesquisaNoAparelhoPeloCodigoDeBarras() throws Exception {
        // Without a configured server the lookup only shows a toast; with an address saved, an
        // unsigned protocol opens DocumentosFr.
        leitura("0", "2");
        assertEquals("Falta configurar o servidor de sincronização.", ShadowToast.getTextOfLatestToast());

        ConfiguracaoTest.servidor("127.0.0.1:1");
        TelaPrincipal3 tela = leitura("0", "2");
        DocumentosTest.idle();
        assertNotNull(TelaPrincipal3Test.fragmento(tela, "DocumentosFr").getView());

        DatabaseHelper database = new DatabaseHelper(tela);
        // After UPDATE_ASSINATURA with "3", scanning protocol 3 opens MostraAssinaturaFr instead.
        database.UPDATE_ASSINATURA(EscritorioTest.jpeg(), "3", "1", "MARIA", "123");
        database.close();
        tela = leitura("0", "3");
        DocumentosTest.idle();
        assertNotNull(TelaPrincipal3Test.fragmento(tela, "MostraAssinaturaFr").getView());

        leitura("0", "77");
        assertEquals("Esse protocololo 77 não está no aparelho para entrega", ShadowToast.getTextOfLatestToast());

        TelaCamera camera = camera("0");
        // Check digits that differ from the real ones: "2-00" unless the real pair is 00, then
        // "2-11"; that scan is rejected with a retry toast.
        String errado = codigo(tela, "2").endsWith("-00") ? "2-11" : "2-00";
        Robolectric.buildActivity(TelaPrincipal3.class, escaneia(camera, errado)).setup();
        assertEquals("Tente identificar novamente o protocolo.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void capturaPeloCodigoDeBarras() throws Exception {
        try (EscritorioTeste escritorio = new EscritorioTeste()) {
            EscritorioTest registro = new EscritorioTest();
            registro.escritorio = escritorio;
            registro.registradoComPortador();
            // The capture of 104 against the test office must leave it as the only PROTOCOLO row.
            TelaPrincipal3 tela = leitura("1", "104");
            EscritorioTest.carrega(shadowOf(tela).getNextStartedActivity());
            assertEquals("Protocolo capturado com sucesso", ShadowToast.getTextOfLatestToast());
            assertEquals(1, EscritorioTest.conta("SELECT * FROM PROTOCOLO WHERE PROTOCOLO=104"));
            assertEquals(1, EscritorioTest.conta("SELECT * FROM PROTOCOLO"));
        }
        // a server that takes the connection and never answers
        try (ServerSocket mudo = EscritorioTest.mudo()) {
            ConfiguracaoTest.servidor("127.0.0.1:" + mudo.getLocalPort());
            // Against a server that never answers the capture must give up within 20 s and show
            // the SEM_PERMISSAO message.
            long inicio = System.currentTimeMillis();
            leitura("1", "103");
            assertTrue(System.currentTimeMillis() - inicio < 20000);
            assertEquals(EscritorioTest.ERROS.erros(TabelaErro.SEM_PERMISSAO), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void botaoSemCodigoEVoltar() {
        TelaCamera pesquisa = camera("0");
        // btn_nfp skips scanning: in mode 0 it leads to the protocol list, in mode 1 to the manual
        // search form.
        pesquisa.findViewById(R.id.btn_nfp).performClick();
        TelaPrincipal3 lista = Robolectric.buildActivity(TelaPrincipal3.class, shadowOf(pesquisa).getNextStartedActivity()).setup().get();
        DocumentosTest.idle();
        assertTrue(TelaPrincipal3Test.fragmento(lista, "ListarProtocoloFr").isVisible());

        TelaCamera captura = camera("1");
        captura.findViewById(R.id.btn_nfp).performClick();
        TelaPrincipal3 digitar = Robolectric.buildActivity(TelaPrincipal3.class, shadowOf(captura).getNextStartedActivity()).setup().get();
        DocumentosTest.idle();
        assertTrue(TelaPrincipal3Test.fragmento(digitar, "PesquisarProtocoloFr").isVisible());

        TelaCamera volta = camera("1");
        // Back from the camera restarts TelaPrincipal3 and finishes the camera screen.
        volta.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(TelaPrincipal3.class.getName(), shadowOf(volta).getNextStartedActivity().getComponent().getClassName());
        assertTrue(volta.isFinishing());
    }
}
