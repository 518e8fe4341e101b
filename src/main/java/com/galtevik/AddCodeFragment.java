/*
 * Shows a list of code types and opens the details screen in create mode for the one tapped.
 * onCreate binds the add_code layout, installs the toolbar, starts loading an interstitial ad, and
 * reads three string arrays and an icon array whose positions must line up, because the click
 * handler indexes title and key by the adapter position. Each tap increments a counter kept
 * through util and shows the interstitial on every second tap, once it has loaded. onResume passes
 * the banner view to util each time the screen comes back.
 */
package com.galtevik;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.zxing.client.android.databinding.AddCodeBinding;
import com.galtevik.adapter.CodeAdapter;
import com.galtevik.support.LogUtils;
import com.galtevik.support.Utils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import qrcode.scanner.qrmaker.R;

public class AddCodeFragment extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    AddCodeBinding binding;
    Utils util;
    public InterstitialAd interstitial;
    public AdRequest adReq;
    CodeAdapter adapter;
    String[] items;
    String[] title;
    String[] key;
    /**
     * Icon resources from code_images, handed to the adapter with items, so entry n of each array
     * describes the same list row.
     */
    TypedArray codeIcons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(AddCodeFragment.this, R.layout.add_code);
        util = new Utils(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        interstitial = new InterstitialAd(this);
        // Insert the Ad Unit ID
        interstitial.setAdUnitId(getString(R.string.interstitial_id));
        adReq = new AdRequest.Builder().addTestDevice("2F329FDBB2FBF9260E5B0E84CF34D474")
                .addTestDevice("6789FABA0853B9ABB0EE485744AAD324")
                .addTestDevice("93BA32F953181B451814C3C6D8F11A40")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("B50AFFD72B90F58A279540388C3EB4B0")
                .addTestDevice("84868A72B553A8A071C78400E13FB824")
                .addTestDevice("5E2B6B5EEAA40830E132E6D87C9FE84C")
                .addTestDevice("B50AFFD72B90F58A279540388C3EB4B0").build();
        // Loading starts here so the ad has time to arrive before a tap can ask to show it.
        interstitial.loadAd(adReq);

        // getSupportActionBar is only non-null after setSupportActionBar above, so these calls
        // must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        Resources res = getResources();
        items = res.getStringArray(R.array.code_items);
        title = res.getStringArray(R.array.code_title);
        key = res.getStringArray(R.array.code_key);
        codeIcons = getResources().obtainTypedArray(R.array.code_images);
        adapter = new CodeAdapter(this, items, codeIcons);
        binding.listView.setAdapter(adapter);
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.i("ad Create "+util.getInt("interstitial_ad_create"));
                // title and key need at least as many entries as items, or a tap on a later row
                // throws ArrayIndexOutOfBoundsException.
                Intent intent = new Intent(AddCodeFragment.this, DetailsActivity.class)
                        .putExtra("page_title", title[position])
                        .putExtra("page_pos", position).putExtra("page_text", "")
                        .putExtra("page_desc", "")
                        .putExtra("page_label", "")
                        .putExtra("key_pos", key[position])
                        .putExtra("page_type", "create")
                        .putExtra("ENCODE_POSITION", 0);
                startActivity(intent);
                LogUtils.i(" codefrag " + position);
                // The counter is bumped after the details screen is started; for example a stored
                // 3 becomes 4, 4 % 2 is 0, and the ad is shown if isLoaded is true, while at 5 it
                // is skipped.
                util.setInt("interstitial_ad_create", util.getInt("interstitial_ad_create")+1);
                if (util.getInt("interstitial_ad_create")%2==0 && interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes this screen; the item is still passed to the
            // superclass afterwards.
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume on every resume, including the first one after onCreate,
        // passing the binding's adView and the current online state.
        util.native_banner_ad(binding.adView, util.isOnline());
        super.onResume();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
