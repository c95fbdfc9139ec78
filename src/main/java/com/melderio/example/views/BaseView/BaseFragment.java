package com.melderio.example.views.BaseView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * A fragment that builds its view in onCreateViewPost and is the click listener for its views.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Only forwards, so subclasses build their view in onCreateViewPost.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateViewPost(inflater, container, savedInstanceState);
    }

    /**
     * The returned view becomes the fragment's view.
     */
    public abstract View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
