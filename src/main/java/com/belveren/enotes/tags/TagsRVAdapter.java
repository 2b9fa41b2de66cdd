/*
 * Shows a sorted map of tag names to tag strings in a RecyclerView, with one row per entry in key
 * order, and passes the name of a tapped row to the OnClick callback. A row's entry is found by
 * turning the key set into an array and indexing it by position. notifyDataSetChanged(TextView)
 * also writes a shown/total counter against G.tags before refreshing.
 */
package com.belveren.enotes.tags;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveren.enotes.G;
import com.belveren.enotes.R;

import java.util.TreeMap;

public class TagsRVAdapter extends RecyclerView.Adapter<TagsRVAdapter.ViewHolder> {

    interface OnClick {
        void onclick(String tagFr);
    }

    OnClick mClick;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLl;

        public ViewHolder(LinearLayout aLl) {
            super(aLl);
            mLl = aLl;
        }
    }

    /**
     * A TreeMap keeps keys sorted, so row positions follow key order; setArray swaps it without
     * refreshing, so a notifyDataSetChanged call must follow.
     */
    TreeMap<String, String> mDataset;

    public void notifyDataSetChanged(TextView tv) {
        if (G.tags != null) {
            // Writes e.g. "3/10 entries" for 3 rows shown out of 10 in G.tags; when G.tags is null
            // the label is left unchanged but the list still refreshes.
            tv.setText(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(mDataset.size()).append("/").toString()).append(G.tags.size()).toString()).append(" entries").toString());
        }
        notifyDataSetChanged();
    }

    public TagsRVAdapter(TreeMap<String, String> aDataset, OnClick aCb) {
        mDataset = aDataset;
        mClick = aCb;
    }

    public void setArray(TreeMap<String, String> aDataset) {
        mDataset = aDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout aLl = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.tags_listview_item, parent, false);
        ViewHolder aViewHolder = new ViewHolder(aLl);
        return aViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String tagFr = mDataset.keySet().toArray(new String[mDataset.size()])[position];
        String tagTo = mDataset.get(tagFr);
        ((TextView) holder.mLl.findViewById(R.id.tv_tagName)).setText(tagFr);
        ((TextView) holder.mLl.findViewById(R.id.tv_tags)).setText(tagTo);
        // The position captured here is looked up again in the current map when the row is
        // clicked.
        holder.mLl.setOnClickListener(new ItemClickListener(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    class ItemClickListener implements View.OnClickListener {
        private final int position;

        ItemClickListener(int aPosition) {
            position = aPosition;
        }

        @Override
        public void onClick(View v) {
            String tagFr = mDataset.keySet().toArray(new String[mDataset.size()])[position];
            mClick.onclick(tagFr);
        }
    }
}
