/*
 * Robolectric tests of the main screen. abre builds and resumes the activity. menu fires a drawer
 * item, then runs the main looper so the fragment it shows is added. fragmento finds that fragment
 * by its tag. Each test opens a fresh activity.
 */
package com.DraraLix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelaPrincipal3Test {

    static TelaPrincipal3 abre() {
        return Robolectric.buildActivity(TelaPrincipal3.class).setup().get();
    }

    /** Picks a drawer item as a tap on it does, and lets the fragment transaction run. */
    static void menu(TelaPrincipal3 tela, int id) {
        NavigationView nav = tela.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        // The fragment transaction is queued on the main looper, so without idling,
        // findFragmentByTag would still return null.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment fragmento(TelaPrincipal3 tela, String tag) {
        return tela.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void primeiraAberturaMostraDemonstracao() {
        TelaPrincipal3 tela = abre();
        assertEquals("JOAO PORTADOR - DEMONSTRACAO", ((Toolbar) tela.findViewById(R.id.toolbar)).getSubtitle());
        assertEquals("0", ((TextView) tela.findViewById(R.id.txtcomAssinatura)).getText().toString());
        // Fresh data has 0 signed and 10 unsigned protocols, so the total is 10, matching the ten
        // list rows checked in the next test.
        assertEquals("10", ((TextView) tela.findViewById(R.id.txtSemAssinatura)).getText().toString());
        assertEquals("10", ((TextView) tela.findViewById(R.id.txtTotal)).getText().toString());
    }

    @Test
    public void toqueNaListaAbreDocumentosDoProtocolo() {
        TelaPrincipal3 tela = abre();
        menu(tela, R.id.nav_listarprotocolos);
        ListView lista = ((ListarProtocoloFragment) fragmento(tela, "ListarProtocoloFr")).getListView();
        assertEquals(10, lista.getAdapter().getCount());
        // Position 2 is the third row, so the header names protocol 3. The view is null because no
        // row view is needed to fire the listener.
        lista.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        TextView cabecalho = fragmento(tela, "DocumentosFr").getView().findViewById(R.id.txt_documentos_protocolo);
        assertEquals("Protocolo: 3 [entrega] - Data Emissão: 16/02/2012", cabecalho.getText().toString());
    }
}
