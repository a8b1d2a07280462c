/*
 * Background service that listens for GPS fixes and stores each one as text in the private
 * "preferencias" file, where screens read the last position; onBind returns null, so it only runs
 * when started.
 */
package com.DraraLix;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Takes GPS fixes while it runs and records the last one in the "preferencias" preferences
 * (latitude, longitude). TelaPrincipal3 and LocalizacaoFragment start it while "gps" is "ligado".
 */
public class Localizacao extends Service implements LocationListener {
    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startService calls onStartCommand again each time; the null check keeps the listener
        // from being registered twice.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                // Zero minimum time and distance deliver every fix the provider reports, each
                // overwriting the previous coordinates.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            } catch (SecurityException e) {
                // sem permissão de localização nenhuma posição é registrada
                stopSelf();
            }
        }
        // START_STICKY has the system recreate the service after killing it; the new instance's
        // field is null, so updates are requested again.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit()
                .putString("latitude", String.valueOf(location.getLatitude()))
                .putString("longitude", String.valueOf(location.getLongitude()))
                .apply();
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
