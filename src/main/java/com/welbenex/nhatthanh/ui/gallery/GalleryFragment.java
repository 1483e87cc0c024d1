/*
 * Inflates the gallery layout and binds its single TextView to the view model's text LiveData, so
 * the label shows every value the model publishes while this fragment's view exists.
 */
package com.welbenex.nhatthanh.ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.welbenex.nhatthanh.R;

/**
 * The nav_tools destination: shows the text of its GalleryViewModel.
 */
public class GalleryFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewModelProviders.of(this) scopes the model to this fragment, so the same instance
        // survives a configuration change.
        GalleryViewModel galleryViewModel = ViewModelProviders.of(this).get(GalleryViewModel.class);
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);
        final TextView textView = root.findViewById(R.id.text_gallery);
        // Observing with getViewLifecycleOwner drops the observer when the view is destroyed, so a
        // rebuilt view does not leave an old observer writing to a dead TextView.
        galleryViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });
        return root;
    }
}
