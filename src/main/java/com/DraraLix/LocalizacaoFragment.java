/*
 * Builds its view in code: a vertical layout with a label of the last recorded coordinates and a
 * switch mirroring the "gps" preference. Toggling the switch writes the new state first and then
 * starts or stops Localizacao, keeping the preference and the service in step.
 */
package com.DraraLix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * The drawer's "Mapa": the last position that Localizacao recorded, and the switch that turns
 * the "gps" preference on ("ligado") or off ("desligado") and starts or stops Localizacao.
 */
public class LocalizacaoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SharedPreferences opcao = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);

        TextView posicao = new TextView(getContext());
        // Read once when the view is created: "-" shows until a fix has been recorded, and later
        // fixes do not refresh the label.
        posicao.setText("Última posição: " + opcao.getString("latitude", "-") + ", " + opcao.getString("longitude", "-"));
        layout.addView(posicao);

        Switch gps = new Switch(getContext());
        gps.setText("Localização por GPS");
        // Any stored value other than "ligado", or none, leaves the switch off; it is set before
        // the listener is attached, so showing the screen starts nothing.
        gps.setChecked(opcao.getString("gps", "desligado").equals("ligado"));
        gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton botao, boolean ligado) {
                opcao.edit().putString("gps", ligado ? "ligado" : "desligado").apply();
                Intent servico = new Intent(getActivity().getApplicationContext(), Localizacao.class);
                if (ligado) {
                    getActivity().startService(servico);
                } else {
                    getActivity().stopService(servico);
                }
            }
        });
        layout.addView(gps);
        return layout;
    }
}
