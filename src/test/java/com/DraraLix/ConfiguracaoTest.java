/*
 * Robolectric tests of the drawer's configuration items: saving the server address in the single
 * CONFIGURACAO row, the connection-test page built from it, and the backup that copies the neo
 * database to external storage and offers it by e-mail. servidor is also how CameraTest configures
 * an address.
 */
package com.DraraLix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoTest {

    /** Types the address in "Configurar servidor" and saves it. */
    static void servidor(String endereco) {
        TelaPrincipal3 tela = TelaPrincipal3Test.abre();
        TelaPrincipal3Test.menu(tela, R.id.nav_servidor);
        Fragment cadastro = TelaPrincipal3Test.fragmento(tela, "CadastroServidorFr");
        ((EditText) cadastro.getView().findViewById(R.id.edtServidor)).setText(endereco);
        cadastro.getView().findViewById(R.id.editar_servidor).performClick();
    }

    /**
     * Fails unless CONFIGURACAO holds exactly one row, so saving the address twice must update it
     * rather than insert another.
     */
    static String configuracao(String coluna) {
        // A fresh TelaPrincipal3 supplies the context, so this helper works without a screen from
        // the caller.
        DatabaseHelper database = new DatabaseHelper(TelaPrincipal3Test.abre());
        Cursor cursor = database.CONSULTA("SELECT * FROM CONFIGURACAO");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String valor = cursor.getString(cursor.getColumnIndex(coluna));
        database.close();
        return valor;
    }

    /**
     * Runs the backup while the device's fixed database path, which the app reads, points at the
     * app's database folder under Robolectric (a link, removed after).
     */
    static void noCaminhoFixo(Context context, Runnable backup) throws Exception {
        // mkdirs creates the parent on the host file system; createSymbolicLink fails if the path
        // already exists, so the finally deletes the link for the next test.
        File fixo = new File("/data/data/com.DraraLix/databases");
        fixo.getParentFile().mkdirs();
        Files.createSymbolicLink(fixo.toPath(), context.getDatabasePath("neo").getParentFile().toPath());
        try {
            backup.run();
        } finally {
            Files.delete(fixo.toPath());
        }
    }

    @Test
    public void servidorInseridoDepoisAtualizadoEMostrado() {
        servidor("127.0.0.1:80");
        assertEquals("127.0.0.1:80", configuracao("ENDERECO_SERVIDOR"));
        // An address containing an apostrophe must be stored and shown back unchanged.
        servidor("servidor'1:8080");
        assertEquals("servidor'1:8080", configuracao("ENDERECO_SERVIDOR"));
        TelaPrincipal3 tela = TelaPrincipal3Test.abre();
        TelaPrincipal3Test.menu(tela, R.id.nav_servidor);
        assertEquals("servidor'1:8080", ((EditText) TelaPrincipal3Test.fragmento(tela, "CadastroServidorFr")
                .getView().findViewById(R.id.edtServidor)).getText().toString());
    }

    @Test
    public void testarConexaoAbreAPaginaDeTesteOuPedeOServidor() {
        TelaPrincipal3 tela = TelaPrincipal3Test.abre();
        // With no server set, testing the connection only shows a toast.
        TelaPrincipal3Test.menu(tela, R.id.nav_testarconexao);
        assertEquals("Por favor configure primeiramente o servidor", ShadowToast.getTextOfLatestToast());

        servidor("127.0.0.1:8080");
        tela = TelaPrincipal3Test.abre();
        // Clearing earlier started activities makes the next one read the view intent, which opens
        // teste.php under neomobile.phar at the saved address over http.
        shadowOf(tela).clearNextStartedActivities();
        TelaPrincipal3Test.menu(tela, R.id.nav_testarconexao);
        Intent pagina = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pagina.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8080/neomobile.phar/teste.php"), pagina.getData());
    }

    @Test
    public void backupCopiaOBancoEAbreOEmail() throws Exception {
        TelaPrincipal3 tela = TelaPrincipal3Test.abre();
        // The RAZAO_SOCIAL inserted here must end the e-mail text.
        DocumentosTest.sql(tela, "INSERT INTO CONFIGURACAO (ENDERECO_SERVIDOR, RAZAO_SOCIAL) VALUES ('127.0.0.1:1', 'ESCRITORIO TESTE')");
        noCaminhoFixo(tela, () -> TelaPrincipal3Test.menu(tela, R.id.nav_backupbancodedados));
        // The copy under bkp_neo/bkp_neo/neo on external storage must equal the app's database
        // byte for byte.
        File copia = new File(Environment.getExternalStorageDirectory(), "bkp_neo/bkp_neo/neo");
        assertArrayEquals(Files.readAllBytes(tela.getDatabasePath("neo").toPath()), Files.readAllBytes(copia.toPath()));

        // The mail is offered through a chooser wrapping ACTION_SEND, whose attachment is a
        // content URI from the com.DraraLix.provider authority mapping the copy under /external.
        Intent escolha = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent email = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("ESCRITORIO TESTE"));
        Uri anexo = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", anexo.getScheme());
        assertEquals("com.DraraLix.provider", anexo.getAuthority());
        assertEquals("/external/bkp_neo/bkp_neo/neo", anexo.getPath());
    }
}
