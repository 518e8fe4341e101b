package com.google.zxing.client.android.encode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.galtevik.support.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import qrcode.scanner.qrmaker.R;

/**
 * Draws the code for ENCODE_DATA in the format ENCODE_FORMAT and shows it under the page title.
 */
public final class EncodeActivity extends AppCompatActivity {

    private static final int SIZE = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.encode);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getIntent().getStringExtra("page_title"));
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new MultiFormatWriter().encode(getIntent().getStringExtra("ENCODE_DATA"),
                    BarcodeFormat.valueOf(getIntent().getStringExtra("ENCODE_FORMAT")), SIZE, SIZE, hints);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            ((ImageView) findViewById(R.id.image_view)).setImageBitmap(bitmap);
        } catch (Exception e) {
            Utils.Toast(this, getString(R.string.error_generate));
            finish();
        }
    }
}
