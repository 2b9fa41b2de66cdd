/*
 * Binds a list of icon entries to RecyclerView rows, each showing the glyph in the icon font and
 * its ":fa-name:" label, and reports taps by name to an IconClickListener. The list comes from
 * outside through setList and is held by reference, so the owner changes what is shown by swapping
 * or refilling it and then notifying the adapter. The font is loaded once per adapter and applied
 * at every bind.
 */
package com.belveren.enotes.fa;

import android.app.Application;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {

    private final Typeface typeface;
    /**
     * Must be set through setList before the adapter is queried; every reader throws an
     * uninitialized-property exception while it is null.
     */
    public ArrayList<FaActivity.IconEntry> list;
    private final IconClickListener callback;

    public IconAdapter(IconClickListener callback) {
        super();
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.callback = callback;
        Application app = EnotesApp.app;
        Intrinsics.checkExpressionValueIsNotNull(app, "App.app");
        // Created once here and reused for every row that is bound.
        this.typeface = Typeface.createFromAsset(app.getAssets(), "fonts/fontawesome-webfont.ttf");
    }

    @Override
    public IconAdapter.IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.fa_recyclerview_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare…view_item, parent, false)");
        return new IconAdapter.IconViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IconAdapter.IconViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        holder.getIconView().setTypeface(this.typeface);
        TextView iconView = holder.getIconView();
        ArrayList<FaActivity.IconEntry> entries = this.list;
        if (entries == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
        }

        iconView.setText(String.valueOf((char) entries.get(position).getCharacter()));
        TextView nameView = holder.getNameView();
        StringBuilder builder = new StringBuilder().append(":fa-");
        entries = this.list;
        if (entries == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
        }

        nameView.setText(builder.append(entries.get(position).getName()).append(":").toString());
        holder.getItemRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Reads the list at tap time using the position captured at bind, so it reports
                // the name at that index in whichever list is current then.
                IconAdapter.this.getCallback().onIconSelected(IconAdapter.this.getList().get(position).getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        ArrayList<FaActivity.IconEntry> entries = this.list;
        if (entries == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
        }

        return entries.size();
    }

    public final IconClickListener getCallback() {
        return this.callback;
    }

    public final ArrayList<FaActivity.IconEntry> getList() {
        ArrayList<FaActivity.IconEntry> entries = this.list;
        if (entries == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
        }

        return entries;
    }

    /**
     * Stores the given list itself, not a copy. Callers must call notifyDataSetChanged afterward
     * for visible rows to change.
     */
    public final void setList(ArrayList<FaActivity.IconEntry> list) {
        Intrinsics.checkParameterIsNotNull(list, "<set-?>");
        this.list = list;
    }

    /**
     * Implemented by FaActivity, which opens the animation choice for the tapped name.
     */
    public interface IconClickListener {
        void onIconSelected(String name);
    }

    /**
     * Inner, non-static holder that finds the name label, glyph view and clickable root once per
     * inflated row; a layout lacking any of these ids fails at construction.
     */
    public final class IconViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView iconView;
        private final LinearLayout itemRoot;

        public IconViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            View view = itemView.findViewById(R.id.textView);
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.textView)");
            this.nameView = (TextView) view;
            view = itemView.findViewById(R.id.fa_icon);
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.fa_icon)");
            this.iconView = (TextView) view;
            view = itemView.findViewById(R.id.fa_ll_item_root);
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.fa_ll_item_root)");
            this.itemRoot = (LinearLayout) view;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getIconView() {
            return this.iconView;
        }

        public final LinearLayout getItemRoot() {
            return this.itemRoot;
        }
    }
}
