/*
 * Finds the launcher activity by matching the manifest's MAIN/LAUNCHER entries against a
 * class-name suffix, reads its carrier and counts from whichever layout it has, and renders its
 * window into a bitmap.
 */
package com.DraraLix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start (README): opens a launcher entry of the manifest (TelaPrincipal3, or the one that
 * -Dtela names) as a phone's launcher does,
 * prints what the home screen shows and saves it as target/tela-inicial.png.
 * Run by `mvn -B -q test -Dtest=Inicio -Dtestes.saida.arquivo=false`; left out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void abre() throws Exception {
        Intent lancador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.DraraLix");
        // Resolves against the merged manifest, so only activities declared as launcher entries of
        // this package are found.
        List<ResolveInfo> entradas = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(lancador, 0);
        String classe = null;
        for (ResolveInfo entrada : entradas) {
            // Matching on "." plus the name stops "TelaPrincipal3" from matching a class such as
            // XTelaPrincipal3; if several entries match, the last one wins.
            if (entrada.activityInfo.name.endsWith("." + System.getProperty("tela", "TelaPrincipal3"))) {
                classe = entrada.activityInfo.name;
            }
        }
        lancador.setClassName("com.DraraLix", classe);
        Activity tela = Robolectric.buildActivity(Class.forName(classe).asSubclass(Activity.class), lancador).setup().get();

        Toolbar barra = tela.findViewById(R.id.toolbar);
        // A toolbar marks the drawer screen, whose ids differ from the classic screen's; on that
        // screen the carrier name is the toolbar subtitle.
        boolean gaveta = barra != null;
        System.out.println("Tela: " + classe);
        System.out.println("Portador: " + (gaveta ? barra.getSubtitle() : texto(tela, R.id.NomePortador)));
        System.out.println("Com assinatura: " + texto(tela, gaveta ? R.id.txtcomAssinatura : R.id.NumeroAssinatura));
        System.out.println("Sem assinatura: " + texto(tela, gaveta ? R.id.txtSemAssinatura : R.id.NumeroSemAssinatura));
        System.out.println("Total: " + texto(tela, gaveta ? R.id.txtTotal : R.id.TotalAssinatura));

        View raiz = tela.getWindow().getDecorView();
        // Sized from the laid-out decor view, which setup has already measured.
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        // The target folder must already exist, or opening the file fails.
        try (FileOutputStream saida = new FileOutputStream(System.getProperty("user.dir") + "/target/tela-inicial.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Imagem: target/tela-inicial.png");
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }
}
