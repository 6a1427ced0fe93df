/*
 * Base fragment with the same short view lookups and toasts as BaseActivity, plus hooks a tab host
 * calls: setTitleBar, and onSelect when its tab is chosen.
 */
package com.telvelin.cecommon;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.utils.ViewUtil;

public class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        // Searches the fragment's own view, so it works only while getView() is non-null, between
        // onCreateView and onDestroyView.
        return (T) getView().findViewById(id);
    }

    public TextView $TextView(int id) {
        return (TextView) $(id);
    }

    public ImageView $ImageView(int id) {
        return (ImageView) $(id);
    }

    public int $drawable(String name) {
        return ViewUtil.$drawable(getActivity(), name);
    }

    public int $id(String name) {
        return ViewUtil.$id(getActivity(), name);
    }

    public void showToast(int resId) {
        FragmentActivity activity = getActivity();
        // Falls back to the application context when the fragment is detached, so a late toast
        // still shows.
        ViewUtil.showToast(activity != null ? activity : DatingAppApplication.getAppContext(), resId);
    }

    protected void setTitleBar(TitleBarView titleBar) {
    }

    /** Called when this fragment's tab is selected. */
    public void onSelect() {
    }

    /** True while the fragment is attached and its tab is shown. */
    public boolean isDisplaying() {
        return isAdded() && !isHidden();
    }
}
