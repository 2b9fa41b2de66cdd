/*
 * Lets the user search the shared tag map G.allTags and returns the chosen tag's path to the
 * caller. Text typed in the search box reaches filterTags through TagSearchWatcher, which rebuilds
 * filteredTags and passes it to the adapter along with a stats refresh. While the box is blank,
 * the switch chooses between showing every tag and showing none. The query is saved to
 * G.searchText on finish and put back in onResume, so the last search survives between visits.
 */
package com.belveren.enotes.tags;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.belveren.enotes.G;
import com.belveren.enotes.R;
import com.belveren.enotes.SetupHelper;

import java.util.Map;
import java.util.TreeMap;

public class TagsMain extends AppCompatActivity implements TagSearchWatcher.TagSelectListener, TagsAdapter.TagFilterListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private TagsAdapter adapter;
    /**
     * Either a fresh map of matches or the G.allTags object itself, not a copy.
     */
    private TreeMap<String, String> filteredTags;
    /**
     * The launching intent is reused, so its original extras come back along with "path".
     */
    private Intent resultIntent;
    private EditText searchInput;
    private TextView statsView;
    private SwitchCompat allToggle;

    @Override
    public void onTagPicked(String tpath) {
        resultIntent.putExtra("path", tpath);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * An empty query gives an empty list, or all tags when the switch is on. Otherwise a tag is
     * kept only if every space-separated word of the query starts some word of its value; keys are
     * not searched. Because both sides get a leading space, " work projects" matches "pro wo" but
     * not "ject".
     */
    @Override
    public void filterTags(String query) {
        filteredTags = new TreeMap<>();
        if (TextUtils.isEmpty(query)) {
            if (allToggle.isChecked())
                filteredTags = G.allTags;
        } else {
            for (Map.Entry<String, String> tag : G.allTags.entrySet()){
                boolean ok = false;
                String val = tag.getValue();
                // A query of only spaces splits into no parts, so ok stays false and nothing is
                // shown. A doubled space gives an empty part, which always matches.
                for (String part : query.split(" ")){
                    if (" ".concat(val.toLowerCase()).contains(" ".concat(part.toLowerCase()))){
                        ok = true;
                    } else {
                        ok = false;
                        break;
                    }
                }
                if (ok)
                    filteredTags.put(tag.getKey(), tag.getValue());
            }
        }

        adapter.setTags(filteredTags);
        adapter.showStats(statsView);
    }

    @Override
    public void finish() {
        G.searchText = searchInput.getText().toString();
        super.finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_tags_delete){
            searchInput.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tags_main);
        SetupHelper.setup(TagsMain.this);

        if (G.allTags == null){
            G.allTags = new TreeMap<>();
        }

        resultIntent = getIntent();

        statsView = (TextView) findViewById(R.id.tv_tags_stats);
        statsView.setText("");

        allToggle = (SwitchCompat) findViewById(R.id.tb_all);

        View ivDelete = findViewById(R.id.iv_tags_delete);
        ivDelete.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.et_tagssearch);
        TagSearchWatcher watcher = new TagSearchWatcher();
        watcher.setListener(this);
        searchInput.addTextChangedListener(watcher);

        filteredTags = new TreeMap<>();

        recyclerView = (RecyclerView) findViewById(R.id.rv_tags);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TagsAdapter(filteredTags, this);

        recyclerView.setAdapter(adapter);

        // The switch only acts while the trimmed search text is blank. Turning it off shows an
        // empty case-insensitive map.
        allToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())){
                    if (isChecked)
                        filteredTags = G.allTags;
                    else
                        filteredTags = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    adapter.setTags(filteredTags);
                    adapter.showStats(statsView);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (G.allTags == null){
            G.allTags = new TreeMap<>();
        }
        // G.searchText must be non-null here because its length is read. The cursor is placed at
        // the end of the restored text.
        searchInput.setText(G.searchText);
        searchInput.setSelection(G.searchText.length());
    }
}
