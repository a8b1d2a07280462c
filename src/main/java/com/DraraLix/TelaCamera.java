/*
 * Scans a barcode with the zbar camera preview and passes the result to TelaPrincipal3 in the
 * "codigo_barras" extra, echoing the incoming "captura" extra. The scan-line animator is built on
 * the first window-focus change, once the crop view has a measured height. That same step requests
 * camera permission and starts scanning. onResume restarts scanning only after the animator
 * exists, and every exit path calls stopScan first. A button leaves without a code, sending
 * captura "3" or "4" instead.
 */
package com.DraraLix;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.zbar.camera.ScanCallback;

import java.util.List;

public class TelaCamera extends AppCompatActivity {
    /**
     * Mode passed in by the caller. It is forwarded unchanged with a scan result and chooses
     * between "3" and "4" for the button.
     */
    String captura;
    private com.yanzhenjie.zbar.camera.CameraPreview mPreviewView;
    private RelativeLayout mScanCropView;
    private ImageView mScanLine;
    private ValueAnimator mScanAnimator;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_camera);
        Bundle bundle = this.getIntent().getExtras();
        captura = bundle.getString("captura");
        mPreviewView = (com.yanzhenjie.zbar.camera.CameraPreview) findViewById(R.id.capture_preview);
        mScanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        mScanLine = (ImageView) findViewById(R.id.capture_scan_line);
        mPreviewView.setScanCallback(resultCallback);
        Button btn_nfp = (Button)findViewById(R.id.btn_nfp);
        btn_nfp.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caller mode "0" maps to "3" and any other value to "4"; in both cases the
                // barcode is sent as empty text.
                if(captura.equals("0")) {
                    stopScan();
                    Intent intent = new Intent(getApplication(), TelaPrincipal3.class);
                    Bundle params = new Bundle();
                    params.putString("codigo_barras", "");
                    params.putString("captura", "3");
                    intent.putExtras(params);
                    startActivity(intent);
                    finish();
                }else{
                    stopScan();
                    Intent intent = new Intent(getApplication(), TelaPrincipal3.class);
                    Bundle params = new Bundle();
                    params.putString("codigo_barras", "");
                    params.putString("captura", "4");
                    intent.putExtras(params);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume, because the animator is still null then;
        // onWindowFocusChanged performs the first start.
        if (mScanAnimator != null) startScanUnKnowPermission();
    }

    /**
     * 停止扫描/Stop scan.
     */
    @Override
    public void onPause() {
        stopScan();
        super.onPause();
    }

    static {
        // Loads the native iconv library when the class is initialised, before any preview is
        // created.
        System.loadLibrary("iconv");
    }

    /**
     * 检查权限，开始扫描/Check permissions, start scanning.
     */
    private void startScanUnKnowPermission() {
        // When permission is granted the preview starts. When it is denied, AndPermission's
        // default settings dialog is shown and scanning stays stopped.
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        startScanWithPermission();
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        AndPermission.defaultSettingDialog(TelaCamera.this).show();
                    }
                })
                .start();
    }

    /**
     * 开始扫描/Start scanning.
     */
    private void startScanWithPermission() {
        // The animation runs only if the preview starts. Otherwise a non-cancelable dialog closes
        // the activity once the user confirms.
        if (mPreviewView.start()) {
            mScanAnimator.start();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Começar a Escanear")
                    .setMessage("Escanear")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * 停止扫描/Stop scanning.
     */
    private void stopScan() {
        // a animação só é criada quando a janela ganha foco
        if (mScanAnimator != null) mScanAnimator.cancel();
        mPreviewView.stop();
    }

    /**
     * 设置扫描完成监听/Setting scan completion listener.
     */
    private ScanCallback resultCallback = new ScanCallback() {
        @Override
        public void onScanResult(String result) {
            // Stops preview and animation, then forwards the decoded text together with the
            // unchanged captura value.
            stopScan(); // 暂停扫描/Pause scanning
            Intent intent = new Intent(getApplication(), TelaPrincipal3.class);
            Bundle params = new Bundle();
            params.putString("codigo_barras", result);
            params.putString("captura", captura);
            intent.putExtras(params);
            startActivity(intent);
            finish();
        }


    };
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check makes this block run only once. With a measured crop height of 600, the
        // line moves from 0 to 575 over 3000 ms and reverses, repeating forever.
        if (mScanAnimator == null) {
            int cropHeight = mScanCropView.getMeasuredHeight();
            mScanAnimator = ObjectAnimator.ofFloat(mScanLine, "translationY", 0, cropHeight - 25).setDuration(3000);
            mScanAnimator.setInterpolator(new LinearInterpolator());
            mScanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mScanAnimator.setRepeatMode(ValueAnimator.REVERSE);
            startScanUnKnowPermission();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to TelaPrincipal3 with no extras. False is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent tela_inicio = new Intent();
            tela_inicio.setClass(getApplicationContext(), TelaPrincipal3.class);
            startActivity(tela_inicio);
            finish();
        }
        return false;
    }


}
