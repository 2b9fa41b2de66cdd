/*
 * Shows the tag index held in Global.sortedTexts, where each key is a path and each value is its
 * tag text, and narrows it by the words in a search field. onCreate loads the index through
 * TagStore and wires the views. onResume puts the hashtag extra into the search field, and
 * onTextNormalized rebuilds the filtered map that the adapter displays. Tapping an entry returns
 * its path as the activity result, and the delete button clears the whole index after
 * confirmation.
 */
package com.belveren.enotes.tags;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belveren.enotes.Global;
import com.belveren.enotes.R;
import com.belveren.enotes.util.YesNoDialog;

import java.util.Map;
import java.util.TreeMap;

import kotlin.Unit;

public class TagsJumpActivity extends AppCompatActivity
        implements TagSearchWatcher.TextCallback, TagsAdapter.OnTagClickListener, View.OnClickListener
{
    private TagsAdapter adapter;
    private TextView statsView;
    private Intent intent;
    private TreeMap<String, String> filteredTags;
    private EditText searchField;
    String hashtag;

   private void clearAllTags() {
      // The global map is replaced before TagStore.saveTags runs. setItems comes before
      // updateStats because updateStats is what refreshes the list.
      Global.sortedTexts = new TreeMap<String, String>();
      this.filteredTags = new TreeMap<String, String>();
      TagStore store = new TagStore(this);
      store.saveTags("All tags deleted!");
      this.adapter.setItems(this.filteredTags);
      this.adapter.updateStats(this.statsView);
   }

   private void confirmDeleteAll() {
      YesNoDialog yn = new YesNoDialog(this);
      yn.setTitle("Delete all items");
      yn.setMessage("Would you like to clear all the tags?\nYou can restore them any time through File Manager - Menu - Re-index tags in current folder.");
      yn.showYesNo(() -> onDeleteAllConfirmed());
   }

   /**
    * Returns Unit.INSTANCE to fit the Kotlin function type the yes callback expects.
    */
   private Unit onDeleteAllConfirmed() {
      clearAllTags();
      return Unit.INSTANCE;
   }

   public void onTagClick(String path) {
      // The launching intent is reused as result data, so extras it arrived with, such as hashtag,
      // go back alongside path.
      this.intent.putExtra("path", path);
      // The caller reads the "path" extra.
      this.setResult(RESULT_OK, this.intent);
      this.finish();
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.tags_main);
      TagStore store = new TagStore(this);
      store.loadTags();
      // A null index is replaced by an empty map so that filtering never iterates null.
      if(Global.sortedTexts == null) {
         Global.sortedTexts = new TreeMap<String, String>();
      }

      this.intent=getIntent();
      hashtag=intent.getStringExtra("hashtag");
      if(hashtag == null)
      {
         hashtag = "";
      }

      View view = this.findViewById(R.id.tv_tags_stats);
      this.statsView = (TextView)view;
      view = this.findViewById(R.id.bt_delete_all_tags);
      view.setOnClickListener(this);
      view = this.findViewById(R.id.iv_tags_clear_search_field);
      view.setOnClickListener(this);
      view = this.findViewById(R.id.et_tags_search_field);
      this.searchField = (EditText)view;
      TagSearchWatcher watcher= new TagSearchWatcher();
      watcher.setCallback(this);
      this.searchField.addTextChangedListener(watcher);
      this.filteredTags = new TreeMap<String, String>();
      view = this.findViewById(R.id.rv_tags);
      RecyclerView rv = (RecyclerView)view;
      rv.setHasFixedSize(true);
      RecyclerView.LayoutManager lm= new LinearLayoutManager(this);
      rv.setLayoutManager(lm);
      this.adapter = new TagsAdapter(this.filteredTags, this);
      rv.setAdapter(this.adapter);
   }

   protected void onResume() {
      super.onResume();
      if(Global.sortedTexts == null) {
         Global.sortedTexts = new TreeMap<String, String>();
      }

      // Every resume resets the search to the hashtag extra, or to empty text when none was
      // passed, with the cursor at the end.
      this.searchField.setText(hashtag);
      this.searchField.setSelection(hashtag.length());
   }

   public void onTextNormalized(String text) {
      // Matching looks only at values, not paths, and ignores case: "foo bar" keeps entries
      // containing both words in any order. By String.split, empty text gives one empty word,
      // which every entry contains. Text of only spaces gives no words and matches nothing.
      this.filteredTags = new TreeMap<String, String>();

      for (Map.Entry<String, String> entry : Global.sortedTexts.entrySet()) {
         String val = entry.getValue();
         String[] words = text.split(" ");

         // An entry matches only if it contains every word of a non-empty search
         boolean matches = words.length > 0;
         for (String w : words) {
            if (!val.toLowerCase().contains(w.toLowerCase())) {
               matches = false;
               break;
            }
         }

         if (matches) {
            this.filteredTags.put(entry.getKey(), entry.getValue());
         }
      }

      this.adapter.setItems(this.filteredTags);
      this.adapter.updateStats(this.statsView);
   }

   public void onClick(View view) {
      if(view.getId() == R.id.iv_tags_clear_search_field) {
         this.searchField.setText("");
      } else if(view.getId() == R.id.bt_delete_all_tags) {
         this.confirmDeleteAll();
      }

   }
}
