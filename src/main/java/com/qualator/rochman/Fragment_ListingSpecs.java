package com.qualator.rochman;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * Listing_Info's specs page (arguments access_level, jsonfile, listing_id). Listing_Info does not
 * add it as a tab, so updateEditText must work while it has no view.
 */
public class Fragment_ListingSpecs extends Fragment {

    View view;
    EditText editListingSpecs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_listingspecs, container, false);
        editListingSpecs = view.findViewById(R.id.editListingSpecs);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        editListingSpecs = null;
    }

    /**
     * Shows the text sent from the specs screens; ignored while there is no view.
     */
    public void updateEditText(CharSequence newText) {
        if (editListingSpecs != null) {
            editListingSpecs.setText(newText);
        }
    }
}
