/*
 * Inflates the purchase screen layout and looks up each view with an id once, so the screen reads
 * them as fields instead of calling findViewById. Create it with inflate, then attach getRoot to
 * the screen.
 */
package com.zallenor.asuswebstorage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.R;

/**
 * View binding of layout activity_iab2 (the purchase screen), written by hand in the shape the
 * view-binding generator gives: the root view and each view with an id, by field.
 */
public final class ActivityIab2Binding {
    private final View rootView;
    public final ImageButton backButton;
    /**
     * The tabs are typed as plain View, so any view class in the layout fits.
     */
    public final View monthlyTab;
    public final View monthlyTabIndicator;
    public final TextView monthlyTabText;
    public final Button purchaseButton;
    public final TextView sectionContentText;
    public final View yearlyTab;
    public final View yearlyTabIndicator;
    public final TextView yearlyTabText;
    public final RecyclerView productRecyclerView;

    /**
     * findViewById gives null for an id the layout lacks, and a view of another class fails the
     * assignment with a ClassCastException here, when the binding is built.
     */
    private ActivityIab2Binding(View rootView) {
        this.rootView = rootView;
        this.backButton = rootView.findViewById(R.id.back_button);
        this.monthlyTab = rootView.findViewById(R.id.monthly_tab);
        this.monthlyTabIndicator = rootView.findViewById(R.id.monthly_tab_indicator);
        this.monthlyTabText = rootView.findViewById(R.id.monthly_tab_text);
        this.purchaseButton = rootView.findViewById(R.id.purchase_button);
        this.sectionContentText = rootView.findViewById(R.id.section_content_text);
        this.yearlyTab = rootView.findViewById(R.id.yearly_tab);
        this.yearlyTabIndicator = rootView.findViewById(R.id.yearly_tab_indicator);
        this.yearlyTabText = rootView.findViewById(R.id.yearly_tab_text);
        this.productRecyclerView = rootView.findViewById(R.id.product_recycler_view);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityIab2Binding inflate(LayoutInflater inflater) {
        // No parent is passed and nothing is attached, so the root's layout parameters are not
        // resolved against a container; the caller adds getRoot itself.
        return new ActivityIab2Binding(inflater.inflate(R.layout.activity_iab2, null, false));
    }
}
