/*
 * Checks that the map screen's switch saves "ligado" for gps and starts Localizacao, and that the
 * service, once running with fine-location permission, writes a simulated GPS fix into the same
 * preferences.
 */
package com.DraraLix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalizacaoTest {

    @Test
    public void chaveLigaOGpsEOServicoRegistraAPosicao() {
        TelaPrincipal3 tela = TelaPrincipal3Test.abre();
        TelaPrincipal3Test.menu(tela, R.id.nav_mapa);
        ViewGroup mapa = (ViewGroup) TelaPrincipal3Test.fragmento(tela, "LocalizacaoFr").getView();
        ((Switch) mapa.getChildAt(1)).performClick();

        SharedPreferences opcao = tela.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        assertEquals("ligado", opcao.getString("gps", ""));
        // Robolectric only records the started service, so the service is built and run by hand
        // below.
        assertEquals(Localizacao.class.getName(), shadowOf(tela).getNextStartedService().getComponent().getClassName());

        // Granted before the service is created and started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(Localizacao.class).create().startCommand(0, 1);
        Location fixo = new Location(LocationManager.GPS_PROVIDER);
        fixo.setLatitude(-23.5);
        fixo.setLongitude(-46.6);
        shadowOf((LocationManager) tela.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fixo);
        // Location callbacks are posted to the main looper; idling delivers them before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Coordinates are stored as the text of the doubles, e.g. -23.5 becomes "-23.5".
        assertEquals("-23.5", opcao.getString("latitude", ""));
        assertEquals("-46.6", opcao.getString("longitude", ""));
    }
}
