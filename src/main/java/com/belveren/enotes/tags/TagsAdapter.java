package com.belveren.enotes.tags;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belveren.enotes.Global;
import com.belveren.enotes.R;

import java.util.TreeMap;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.TagViewHolder> {
   TreeMap<String, String> items;
   private OnTagClickListener listener;

   public TagsAdapter(TreeMap<String, String> items, OnTagClickListener listener) {
      this.items = items;
      this.listener = listener;
   }

   private void onItemClick(int position, View view) {
      String key = this.items.keySet().toArray(new String[0])[position];
      this.listener.onTagClick(key);
   }

   public void updateStats(TextView statsView) {
      if(Global.sortedTexts != null) {
         statsView.setText(this.items.size() + "/" + Global.sortedTexts.size() + " entries");
      }

      this.notifyDataSetChanged();
   }

   @Override
   public void onBindViewHolder(TagViewHolder holder, int position) {
      String key = this.items.keySet().toArray(new String[0])[position];
      String value;
      String[] parts;
      value  = this.items.get(key);
      TextView titleView = holder.itemLayout.findViewById(R.id.tv_title);
      TextView tagsView = holder.itemLayout.findViewById(R.id.tv_tags);
      TextView hashtagsView = holder.itemLayout.findViewById(R.id.tv_hashtags);
      if(value == null) {
         titleView.setVisibility(View.GONE);
         tagsView.setVisibility(View.GONE);
         hashtagsView.setVisibility(View.GONE);
      } else {
         parts = (value. split("\u0001", 3));
         String path = key;
         if(key. startsWith("/")) {
            path = key. replaceFirst("/", "");
         }

         value = path. replace("/", " \u203a ");
         TextView pathText = holder.itemLayout.findViewById(R.id.tv_path);
         pathText.setText(value);
         if(parts. length > 0 && parts[0] != null && !TextUtils.isEmpty(parts[0])) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(parts[0]);
         } else {
            titleView.setVisibility(View.GONE);
         }

         if(parts. length > 1 && parts[1] != null && !TextUtils.isEmpty(parts[1])) {
            tagsView.setVisibility(View.VISIBLE);
            tagsView.setText(parts[1]);
         } else {
            tagsView.setVisibility(View.GONE);
         }

         if(parts. length > 2 && parts[2] != null && !TextUtils.isEmpty(parts[2])) {
            hashtagsView.setVisibility(View.VISIBLE);
            hashtagsView.setText(parts[2]);
         } else {
            hashtagsView.setVisibility(View.GONE);
         }

         holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
               TagsAdapter.this.onItemClick(position, view);
            }
         });
      }
   }

   @Override
   public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new TagsAdapter.TagViewHolder((LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.tags_recyclerview_item, parent, false));
   }

   public void setItems(TreeMap<String, String> items) {
      this.items = items;
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   interface OnTagClickListener {
      void onTagClick(String path);
   }

   static class TagViewHolder extends RecyclerView.ViewHolder {
      LinearLayout itemLayout;

      TagViewHolder(LinearLayout itemLayout) {
         super(itemLayout);
         this.itemLayout = itemLayout;
      }
   }
}
