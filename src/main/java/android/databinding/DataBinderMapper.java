package android.databinding;

import com.google.zxing.client.android.R;
import com.google.zxing.client.android.databinding.ActivityDetailsBinding;
import com.google.zxing.client.android.databinding.AddCodeBinding;

/**
 * Maps each data binding layout to its binding class, by layout id and by root tag.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        if (layoutId == R.layout.activity_details) {
            return ActivityDetailsBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.add_code) {
            return AddCodeBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        // No layout here has a merge root.
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/activity_details_0".equals(tag)) {
            return R.layout.activity_details;
        }
        if ("layout/add_code_0".equals(tag)) {
            return R.layout.add_code;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // The layouts declare no variables, so only the "all" id exists.
        return id == 0 ? "_all" : null;
    }
}
