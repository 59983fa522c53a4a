/*
 * Provides a template for fragments. onCreateView runs hooks in a fixed order: it reads the
 * arguments, inflates the subclass's layout, injects the view fields and binds listeners.
 * onViewCreated then calls onApplyData after that view has been returned. Subclasses supply only
 * the layout id and override the hooks they need.
 */
package com.base.framework.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantera.qinghua.utils.InJectViewUtils;

/**
 * Base fragment of the framework. onCreateView: onQueryArguments(), the getContentResId() layout,
 * the @ViewInject fields, onBindListener(). onViewCreated: onApplyData().
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        onQueryArguments();
        // The view is inflated with attachToRoot false, so the fragment manager adds it to the
        // container itself.
        View view = inflater.inflate(getContentResId(), container, false);
        // Injection runs before onBindListener, so listeners can be bound on fields that are
        // already filled.
        InJectViewUtils.onInjectView(this, view);
        onBindListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onApplyData();
    }

    protected abstract int getContentResId();

    protected void onQueryArguments() {
    }

    protected void onBindListener() {
    }

    protected void onApplyData() {
    }
}
