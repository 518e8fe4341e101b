/*
 * Holds typed references to the views of the activity_details layout and applies the one binding
 * it carries, a custom font on the three text fields. The constructor lets mapBindings walk the
 * root view once, filling an eight-slot array, then marks everything dirty so the framework
 * schedules executeBindings. Slots 0 to 3 come from views the layout tags for binding, and slots 4
 * to 7 come from the ids registered in the static block. The static inflate and bind methods are
 * the entry points, and bind rejects a root whose tag does not match this layout.
 */
package com.google.zxing.client.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TextInputLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.zxing.client.android.R;
import com.galtevik.support.Bindings;

public class ActivityDetailsBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to their slot numbers in the array mapBindings fills.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final RelativeLayout activityMyIp;
    public final AdView adView;
    public final Button btnEncode;
    public final ImageView code128Barcode;
    public final EditText etCodeDesc;
    public final EditText etCodeLabel;
    public final EditText etCodeName;
    public final TextInputLayout etCodeTitle;
    public final View topLayout;
    /**
     * Bit 0x1 means the font binding still has to run; it starts with all bits set, so
     * hasPendingBindings reports true even before the constructor's invalidateAll narrows it to
     * 0x1.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.et_code_title, 4);
        sViewsWithIds.put(R.id.btn_encode, 5);
        sViewsWithIds.put(R.id.code128_barcode, 6);
        sViewsWithIds.put(R.id.adView, 7);
    }

    public ActivityDetailsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 8 is the slot count, one more than the highest index read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.activityMyIp = (RelativeLayout) bindings[0];
        // Clearing the tag removes the binding marker the layout put on this view, now that it has
        // been mapped.
        this.activityMyIp.setTag(null);
        this.adView = (AdView) bindings[7];
        this.btnEncode = (Button) bindings[5];
        this.code128Barcode = (ImageView) bindings[6];
        this.etCodeDesc = (EditText) bindings[2];
        this.etCodeDesc.setTag(null);
        this.etCodeLabel = (EditText) bindings[3];
        this.etCodeLabel.setTag(null);
        this.etCodeName = (EditText) bindings[1];
        this.etCodeName.setTag(null);
        this.etCodeTitle = (TextInputLayout) bindings[4];
        // topLayout and activityMyIp both read slot 0, so they name the same root view.
        this.topLayout = (View) bindings[0];
        this.topLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Setting the flag only marks work; requestRebind schedules executeBindings instead of
        // running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is reported as not handled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared in one locked step, so an invalidateAll that arrives
        // after the copy sets the bit again and causes another pass rather than being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs only when bit 0x1 was set, for example once after construction; a later pass with
        // flags at 0 sets no fonts.
        if ((dirtyFlags & 0x1L) != 0) {

                Bindings.setFont(this.etCodeDesc, "tvfont");
                Bindings.setFont(this.etCodeLabel, "tvfont");
                Bindings.setFont(this.etCodeName, "tvfont");
        }
    }

    public static ActivityDetailsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityDetailsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityDetailsBinding>inflate(inflater, R.layout.activity_details, root, attachToRoot, bindingComponent);
    }

    public static ActivityDetailsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityDetailsBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, which checks the root tag.
        return bind(inflater.inflate(R.layout.activity_details, null, false), bindingComponent);
    }

    public static ActivityDetailsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityDetailsBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view inflated from any other layout lacks this tag and is refused with a
        // RuntimeException rather than being cast wrongly.
        if (!"layout/activity_details_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityDetailsBinding(bindingComponent, view);
    }
}
