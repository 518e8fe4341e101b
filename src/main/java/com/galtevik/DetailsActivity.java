/*
 * Collects the data for one barcode or 2D code format, chosen by the key passed in the launching
 * Intent, checks it against that format's rules and hands it to the ZXing encode activity.
 * onCreate reads the extras into fields, then sets the title, hint, icon and input type for the
 * format and wires the encode button. On a tap, getState dispatches on key to a length, checksum
 * (ean_13, upc_a) or character-set (isValidCodebar) test and marks the field with an error when
 * the test fails. Only a value that passes is sent on with the page extras, and this screen then
 * finishes.
 */
package com.galtevik;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.zxing.client.android.databinding.ActivityDetailsBinding;
import com.google.zxing.client.android.history.HistoryItem;
import com.google.zxing.client.android.history.HistoryManager;
import com.galtevik.support.LogUtils;
import com.galtevik.support.Utils;

import java.util.Arrays;

import qrcode.scanner.qrmaker.R;

public class DetailsActivity extends AppCompatActivity {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private HistoryManager historyManager;

    Utils util;
    Bundle extra;
    ActivityDetailsBinding binding;
    int pos = 0;
    String key = "";
    String type = "";
    String desc = "";
    String label = "";
    String title = "";


    Iterable<HistoryItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        util = new Utils(this);


        // Every later step reads these extras, so the launching Intent must supply key_pos,
        // page_type and the page_* strings; ENCODE_POSITION falls back to 0 when absent.
        extra = getIntent().getExtras();
        pos = extra.getInt("ENCODE_POSITION");
        key = extra.getString("key_pos");
        type = extra.getString("page_type");

        desc = extra.getString("page_desc");
        label = extra.getString("page_label");
        title = extra.getString("page_title");

        LogUtils.i(" type " + type);

        if (type.equals("history")) {
        }

        getSupportActionBar().setTitle(" " + getString(R.string.create_code, extra.getString("page_title")));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        binding.etCodeTitle.setHint(getString(R.string.code_name,extra.getString("page_title")));
        binding.etCodeName.setText(extra.getString("page_text"));

        int micon = R.drawable.ic_launcher;

        // Uppercasing lets a key such as "qr_code" match "QR_CODE" here and in getState, and the
        // uppercase form is what later goes out as ENCODE_FORMAT.
        key = key.toUpperCase();

        // The six linear formats share one icon, and any key not listed keeps the launcher icon.
        if (key.equals("UPC_A") || key.equals("CODE_128") || key.equals("EAN_8") ||
                key.equals("CODABAR") || key.equals("EAN_13") || key.equals("ITF")) {
            micon = R.drawable.ic_barcode_black_24dp;
        } else if (key.equals("PDF_417")) {
            micon = R.drawable.ic_pdf417_black_24dp;
        } else if (key.equals("DATA_MATRIX")) {
            micon = R.drawable.ic_datamatrix_black_24dp;
        } else if (key.equals("AZTEC")) {
            micon = R.drawable.ic_aztec_black_24dp;
        } else if (key.equals("QR_CODE")) {
            micon = R.drawable.ic_qrcode_black_24dp;
        }
        binding.etCodeName.setCompoundDrawablesWithIntrinsicBounds(micon,0,0,0);

        binding.etCodeDesc.setText(""+desc);
        binding.etCodeLabel.setText(""+label);

        // Only the purely numeric formats get a number keyboard; CODABAR is left out because its
        // start and stop characters are letters.
        if (key.equals("EAN_8") || key.equals("EAN_13") || key.equals("ITF") || key.equals("UPC_A")) {
            binding.etCodeName.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        binding.btnEncode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local holds the typed code data and hides the label field, which only fills
                // the label box.
                String label = binding.etCodeName.getText().toString().trim();

                if (!label.equals("")) {
                    if (getState(label)) {
                        Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
                        // The extras below carry the trimmed data, the format key, position and
                        // the edited description and label to the encode screen, and finishing
                        // afterwards means Back does not return to this form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
                        intent.putExtra("ENCODE_DATA", label);
                        intent.putExtra("typename", "text");
                        intent.putExtra("ENCODE_FORMAT", key);
                        intent.putExtra("ENCODE_POSITION", pos);
                        intent.putExtra("page_type", type);
                        intent.putExtra("page_desc", binding.etCodeDesc.getText().toString());
                        intent.putExtra("page_label", binding.etCodeLabel.getText().toString());
                        intent.putExtra("page_title", title);
                        intent.putExtra("code_type", "add_code");
                        startActivity(intent);
                        DetailsActivity.this.finish();
                    }
                } else {
                    Utils.Toast(DetailsActivity.this, getString(R.string.enter_data));
                }


            }
        });


    }

    @Override
    public void onResume() {
        // The banner is refreshed on every resume, with the current connectivity passed in.
        util.native_banner_ad(binding.adView, util.isOnline());
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow closes the screen; the item still goes to the superclass.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the options menu empty.
        return true;
    }

    // UTF-8 when any character lies outside Latin-1, otherwise null
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            // 0xFF is the last Latin-1 code point, so "é" (0xE9) leaves the result null while "€"
            // (0x20AC) returns UTF-8.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Returns true only when the typed value suits the current key, and sets an error on the code
     * field for each failing case; any key not handled below returns false without an error.
     */
    public boolean getState(String label) {
        boolean mresult = false;
        LogUtils.i(" lable " + label.length());
        // ITF needs an even number of characters, at least 4, while EAN-8 only has its length
        // checked and gets no check-digit test.
        if (key.equals("ITF")) {
            if (label.length() < 4 || label.length() % 2 != 0) {
                binding.etCodeName.setError(getString(R.string.error_itf));
            } else {
                mresult = true;
            }

        } else if (key.equals("EAN_8")) {
            if (label.length() != 8) {
                binding.etCodeName.setError(getString(R.string.error_ean_8));
            } else {
                mresult = true;
            }

        } else if (key.equals("EAN_13")) {
            // Only a value of exactly 13 characters reaches the checksum test.
            if (label.length() > 13 || label.length() < 13) {
                binding.etCodeName.setError(getString(R.string.error_ean_13));
            } else {
                if (label.length() == 13) {

                    boolean mEan_13 = ean_13(label);
                    if (mEan_13) {
                        mresult = true;
                    } else {
                        binding.etCodeName.setError(getString(R.string.error_generate));
                    }
                }
            }

        } else if (key.equals("UPC_A")) {
            if (label.length() > 12 || label.length() < 12) {
                binding.etCodeName.setError(getString(R.string.error_upc));
            } else {
                if (label.length() == 12) {
                    boolean mUpc = upc_a(label);
                    if (mUpc) {
                        mresult = true;
                    } else {
                        binding.etCodeName.setError(getString(R.string.error_generate));
                    }

                }


            }


        } else if (key.equals("CODABAR")) {
            if (label.length() >= 2) {
                // The start and stop characters must be uppercase A to D, so "a12b" fails here
                // while "A12B" passes to the inner check.
                if ((label.startsWith("A") || label.startsWith("B") || label.startsWith("C") || label.startsWith("D")) && (label.endsWith("A") || label.endsWith("B") || label.endsWith("C") || label.endsWith("D"))) {
                    // A bare pair such as "AB" has no data between its start and stop characters
                    // and is rejected.
                    if (label.length() > 2) {
                        String value = label.substring(1, label.length() - 1);
                        boolean mCode = isValidCodebar(value);
                        if (mCode) {
                            mresult = true;
                        } else {
                            binding.etCodeName.setError(getString(R.string.error_generate));
                        }
                    } else {
                        binding.etCodeName.setError(getString(R.string.error_generate));
                    }


                } else {
                    binding.etCodeName.setError(getString(R.string.error_code_bar));
                }


            } else {
                binding.etCodeName.setError(getString(R.string.error_code_bar));
            }

        } else if (key.equals("PDF_417") || key.equals("DATA_MATRIX") || key.equals("CODE_128") || key.equals("AZTEC") || key.equals("QR_CODE")) {
            mresult = true;
        }

        return mresult;
    }

    /**
     * Weights digits at odd indexes 1 to 11 by 3, adds the even-index digits 0 to 10 and the check
     * digit at index 12, and passes when the total is a multiple of 10. For 4006381333931:
     * (0+6+8+3+3+3)×3 = 69, 4+0+3+1+3+9 = 20, plus 1 gives 90, so it passes.
     */
    public boolean ean_13(String label) {

        int n = 0, j = 0, m = 0;
        for (int i = 1; i < 12; i += 2) {
            // Each character goes through Integer.parseInt, which throws on a non-digit; the
            // numeric input type set in onCreate keeps the field to digits.
            j = Integer.parseInt(label.substring(i, i + 1));

            LogUtils.i(n + "  index n " + j + " " + (n + j));

            n += j;


        }

        n *= 3;

        for (int i = 0; i < 12; i += 2) {
            j = Integer.parseInt(label.substring(i, i + 1));

            LogUtils.i(n + "  index m " + j + " " + (n + j));

            m += j;


        }


        LogUtils.i(n + "  mTotal " + m + " " + label.substring(12, 13));


        float mTotal = (n + m + Integer.parseInt(label.substring(12, 13))) % 10;

        float nTotal = mTotal * 10;

        LogUtils.i(mTotal + "  mTotal " + nTotal);

        return mTotal == 0;
    }


    /**
     * Unlike EAN-13, the even indexes 0 to 10 take weight 3 and the odd indexes 1 to 9 weight 1,
     * with the check digit at index 11. For 036000291452: (0+6+0+2+1+5)×3 = 42, 3+0+0+9+4 = 16,
     * plus 2 gives 60, so it passes.
     */
    public boolean upc_a(String label) {
        int n = 0, j = 0, m = 0;
        for (int i = 1; i < 11; i += 2) {
            j = Integer.parseInt(label.substring(i, i + 1));

            LogUtils.i(n + "  index n " + j + " " + (n + j));

            n += j;


        }

        for (int i = 0; i < 11; i += 2) {
            j = Integer.parseInt(label.substring(i, i + 1));

            LogUtils.i(n + "  index m " + j + " " + (n + j));

            m += j;


        }

        m *= 3;

        LogUtils.i(n + "  mTotal " + m + " " + label.substring(11, 12));


        float mTotal = (n + m + Integer.parseInt(label.substring(11, 12))) % 10;

        float nTotal = mTotal * 10;

        LogUtils.i(mTotal + "  mTotal " + nTotal);

        return mTotal == 0;
    }

    /**
     * Receives the data between the start and stop characters and returns false at the first
     * character outside the sixteen Codabar symbols, so "12-3" passes and "12A3" fails.
     */
    public boolean isValidCodebar(String code_bar) {
        boolean result = false;
        String[] codabarSymbols = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "-", "+", "$", ":", "/", "."};

        LogUtils.i(code_bar + " codabarSymbols " + Arrays.asList(codabarSymbols).contains(code_bar));

        for (int i = 0; i < code_bar.length(); i++) {
            if (!Arrays.asList(codabarSymbols).contains(code_bar.substring(i, i + 1))) {
                return result;
            }
        }
        return true;
    }
}
