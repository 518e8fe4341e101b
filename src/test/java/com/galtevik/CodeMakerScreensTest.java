package com.galtevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galtevik.support.Utils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.encode.EncodeActivity;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import qrcode.scanner.qrmaker.R;

@RunWith(RobolectricTestRunner.class)
public class CodeMakerScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static DetailsActivity form(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("page_title", "Title").putExtra("page_text", "").putExtra("page_desc", "")
                .putExtra("page_label", "").putExtra("key_pos", key).putExtra("page_type", "create")
                .putExtra("ENCODE_POSITION", 0);
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /** Types the label into the form and presses the button; the error shown, or null. */
    private static CharSequence submit(DetailsActivity form, String label) {
        form.binding.etCodeName.setError(null);
        form.binding.etCodeName.setText(label);
        form.binding.btnEncode.performClick();
        return form.binding.etCodeName.getError();
    }

    @Test
    public void listShowsEveryTypeAndATapOpensItsFormAndCountsTheTap() {
        AddCodeFragment screen = Robolectric.buildActivity(AddCodeFragment.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        String[] items = context.getResources().getStringArray(R.array.code_items);
        assertEquals(items.length, list.getAdapter().getCount());
        assertEquals(10, items.length);

        list.performItemClick(null, 7, 7);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(new ComponentName(context, DetailsActivity.class), started.getComponent());
        assertEquals("EAN_13", started.getStringExtra("key_pos"));
        assertEquals(items[7], started.getStringExtra("page_title"));
        assertEquals("create", started.getStringExtra("page_type"));

        list.performItemClick(null, 0, 0);
        assertEquals(2, new Utils(Robolectric.buildActivity(AddCodeFragment.class).setup().get())
                .getInt("interstitial_ad_create"));
    }

    @Test
    public void formRulesOfEachFormat() {
        DetailsActivity itf = form("itf");
        assertEquals(context.getString(R.string.error_itf), submit(itf, "123"));
        assertNull(submit(itf, "1234"));

        DetailsActivity ean8 = form("EAN_8");
        assertEquals(context.getString(R.string.error_ean_8), submit(ean8, "1234567"));
        assertTrue(ean8.getState("12345678"));

        DetailsActivity ean13 = form("EAN_13");
        assertEquals(context.getString(R.string.error_ean_13), submit(ean13, "400638133393"));
        assertEquals(context.getString(R.string.error_generate), submit(ean13, "4006381333932"));
        assertTrue(ean13.getState("4006381333931"));

        DetailsActivity upc = form("UPC_A");
        assertEquals(context.getString(R.string.error_upc), submit(upc, "0360002914521"));
        assertEquals(context.getString(R.string.error_generate), submit(upc, "036000291453"));
        assertTrue(upc.getState("036000291452"));

        DetailsActivity codabar = form("CODABAR");
        assertEquals(context.getString(R.string.error_code_bar), submit(codabar, "A"));
        assertEquals(context.getString(R.string.error_code_bar), submit(codabar, "E123A"));
        assertEquals(context.getString(R.string.error_generate), submit(codabar, "AB"));
        assertEquals(context.getString(R.string.error_generate), submit(codabar, "A12x3B"));
        assertTrue(codabar.getState("A12-3.4$B"));

        assertTrue(form("QR_CODE").getState("anything"));
        assertTrue(form("PDF_417").getState("x"));
        DetailsActivity unknown = form("MAXICODE");
        assertFalse(unknown.getState("anything"));
        assertNull(unknown.binding.etCodeName.getError());
    }

    @Test
    public void emptyFieldOnlyToasts() {
        DetailsActivity form = form("QR_CODE");
        assertNull(submit(form, "   "));
        assertEquals(context.getString(R.string.enter_data), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
    }

    @Test
    public void validEntryStartsTheEncodeScreenWhichDrawsTheCode() throws Exception {
        DetailsActivity form = form("QR_CODE");
        form.binding.etCodeDesc.setText("desc");
        assertNull(submit(form, " hello code "));
        Intent encode = shadowOf(form).getNextStartedActivity();
        assertTrue(form.isFinishing());
        assertEquals("com.google.zxing.client.android.ENCODE", encode.getAction());
        assertEquals("hello code", encode.getStringExtra("ENCODE_DATA"));
        assertEquals("QR_CODE", encode.getStringExtra("ENCODE_FORMAT"));
        assertEquals("desc", encode.getStringExtra("page_desc"));
        assertEquals(EncodeActivity.class.getName(),
                context.getPackageManager().resolveActivity(encode, 0).activityInfo.name);

        EncodeActivity screen = Robolectric.buildActivity(EncodeActivity.class, encode).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("hello code", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        assertEquals("Title", screen.getSupportActionBar().getTitle());

        Intent badEan8 = new Intent(encode).putExtra("ENCODE_FORMAT", "EAN_8").putExtra("ENCODE_DATA", "12345678");
        EncodeActivity failed = Robolectric.buildActivity(EncodeActivity.class, badEan8).setup().get();
        assertTrue(failed.isFinishing());
        assertEquals(context.getString(R.string.error_generate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerFollowsConnectivity() {
        assertEquals(View.VISIBLE, form("QR_CODE").binding.adView.getVisibility());
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(View.GONE, form("QR_CODE").binding.adView.getVisibility());
        AddCodeFragment list = Robolectric.buildActivity(AddCodeFragment.class).setup().get();
        assertEquals(View.GONE, list.binding.adView.getVisibility());
    }
}
