package br.tv.ole.oletv;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import br.com.maxvibe.oletv.R;

/**
 * Reads an activation QR code with the camera: every preview frame is decoded until one holds a
 * code, which goes back to MainActivity as its "activationHash" extra.
 */
public final class ScannerActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    public Camera camera;
    public SurfaceView preview;
    /** The preview's surface exists (it outlives a pause that does not stop the activity). */
    public boolean surfaceReady;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        this.preview = new SurfaceView(this);
        root.addView(this.preview);
        TextView hint = new TextView(this);
        hint.setText(R.string.scanner_hint);
        root.addView(hint);
        this.setContentView(root);
        this.preview.getHolder().addCallback(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            this.camera = Camera.open();
        } catch (RuntimeException e) {
            // No camera, or it is in use: nothing can be read.
            this.finish();
            return;
        }
        if (this.camera == null) {
            this.finish();
            return;
        }
        this.camera.setPreviewCallback(this);
        if (this.surfaceReady) {
            this.startPreview(this.preview.getHolder());
        }
    }

    @Override
    public final void onPause() {
        if (this.camera != null) {
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
        super.onPause();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        this.surfaceReady = true;
        this.startPreview(holder);
    }

    public final void startPreview(SurfaceHolder holder) {
        if (this.camera != null) {
            try {
                this.camera.setPreviewDisplay(holder);
                this.camera.startPreview();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceReady = false;
    }

    /** Frames come in the camera's default NV21 format, whose first width x height bytes are the luminance. */
    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            String hash = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            camera.setPreviewCallback(null);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("activationHash", hash);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(intent);
            this.finish();
        } catch (ReaderException e) {
            // No code in this frame; the next one is tried.
        }
    }
}
