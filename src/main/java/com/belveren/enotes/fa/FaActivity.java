/*
 * Lists the icons named in a text asset, lets the user filter them by name, and returns the chosen
 * icon and optional animation to the caller as a result string. onCreate builds the empty map and
 * lists, fills them through loadIcons, points the adapter at the full list and wires the search
 * box. Typing swaps the adapter between the full list and a reused search list. A tap on a row
 * opens AnimationDialog, whose choice becomes the result extra before the activity finishes.
 */
package com.belveren.enotes.fa;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.R;
import com.belveren.enotes.util.ViewUtilsKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FaActivity extends AppCompatActivity implements IconAdapter.IconClickListener {
    /**
     * Every loaded icon, sorted by name. It is the adapter's list whenever the search text is
     * empty, and its size is the total in the count line.
     */
    private ArrayList<IconEntry> arrayList;
    private IconAdapter adapter;
    private EditText etFaSearch;
    /**
     * Maps each icon name to the code parsed from the asset. Because it is a HashMap, a name
     * repeated in the asset keeps only its last code.
     */
    private HashMap<String, Integer> faMap;
    /**
     * Reused buffer of matches for the current search text; it is cleared and refilled on every
     * non-empty change rather than replaced.
     */
    private ArrayList<IconEntry> searchList;
    private HashMap _$_findViewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fa_activity);
        EditText et_fa_search = (EditText) _$_findCachedViewById(R.id.et_fa_search);
        Intrinsics.checkExpressionValueIsNotNull(et_fa_search, "et_fa_search");
        this.etFaSearch = et_fa_search;
        this.faMap = new HashMap<>();
        this.arrayList = new ArrayList<>();
        this.searchList = new ArrayList<>();
        // Must run after the map and lists exist and before setList, so the adapter starts on the
        // full sorted list.
        loadIcons();
        this.adapter = new IconAdapter(this);
        IconAdapter iconAdapter = this.adapter;
        if (iconAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        ArrayList<IconEntry> arrayList = this.arrayList;
        if (arrayList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("arrayList");
        }
        iconAdapter.setList(arrayList);
        RecyclerView rv_fa = (RecyclerView) _$_findCachedViewById(R.id.rv_fa);
        Intrinsics.checkExpressionValueIsNotNull(rv_fa, "rv_fa");
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rv_fa.setLayoutManager(layoutManager);
        rv_fa.setAdapter(iconAdapter);
        ((ImageView) _$_findCachedViewById(R.id.iv_fa_clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FaActivity.getSearchEditText(FaActivity.this).setText("");
            }
        });
        EditText searchEditText = this.etFaSearch;
        if (searchEditText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etFaSearch");
        }

        // Filters the icon list by the typed text.
        final class SearchFilter extends Lambda implements Function1 {
            SearchFilter() {
                super(1);
            }

            /**
             * An empty string points the adapter back at the full list. Otherwise each entry whose
             * name contains s, compared case-sensitively, is copied into the cleared search list
             * in sorted order, and that list is shown. For example, "ar" over "car", "Arc" and
             * "star" keeps "car" and "star" but not "Arc". The adapter is then refreshed wholesale
             * and the count line is rewritten.
             */
            public final void onSearchTextChanged(String s) {
                ArrayList filteredList;
                IconAdapter iconAdapter;

                Intrinsics.checkParameterIsNotNull(s, "s");
                if ((s.length() == 0)) {
                    iconAdapter = FaActivity.getAdapter(FaActivity.this);
                    filteredList = FaActivity.getIconList(FaActivity.this);
                } else {
                    // Clearing is needed because the adapter may still hold this same list from
                    // the previous search; it is refilled before notifyDataSetChanged runs.
                    FaActivity.getSearchList(FaActivity.this).clear();
                    for (IconEntry it : (ArrayList<IconEntry>) FaActivity.getIconList(FaActivity.this)) {
                        if (StringsKt.contains(it.getName(), s, false)) {
                            FaActivity.getSearchList(FaActivity.this).add(it);
                        }
                    }
                    iconAdapter = FaActivity.getAdapter(FaActivity.this);
                    filteredList = FaActivity.getSearchList(FaActivity.this);
                }
                iconAdapter.setList(filteredList);
                FaActivity.getAdapter(FaActivity.this).notifyDataSetChanged();
                FaActivity.refreshCountFromActivity(FaActivity.this);
            }

            @Override
            public Object invoke(Object obj) {
                onSearchTextChanged((String) obj);
                return Unit.INSTANCE;
            }
        }
        ViewUtilsKt.onTextChanged(searchEditText, new SearchFilter());
        updateCountText();
    }

    /**
     * Static accessors used by the inner listeners. Each one throws an uninitialized-property
     * exception if onCreate has not yet set the field.
     */
    public static final IconAdapter getAdapter(FaActivity activity) {
        IconAdapter iconAdapter = activity.adapter;
        if (iconAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        return iconAdapter;
    }

    public static final ArrayList getIconList(FaActivity activity) {
        ArrayList arrayList = activity.arrayList;
        if (arrayList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("arrayList");
        }
        return arrayList;
    }

    public static final EditText getSearchEditText(FaActivity activity) {
        EditText etFaSearch = activity.etFaSearch;
        if (etFaSearch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etFaSearch");
        }
        return etFaSearch;
    }

    public static final ArrayList getSearchList(FaActivity activity) {
        ArrayList searchList = activity.searchList;
        if (searchList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("searchList");
        }
        return searchList;
    }

    public static final void refreshCountFromActivity(FaActivity activity) {
        activity.updateCountText();
    }

    // Reads "<name> <hex code>" lines from the asset into the map and the sorted list.
    private final void loadIcons() {
        try {
            Map<String, Integer> map = this.faMap;
            if (map == null) {
                Intrinsics.throwUninitializedPropertyAccessException("faMap");
            }
            // Returns early when the map already holds entries, so a repeated call does not append
            // every icon to the list a second time.
            if (!map.isEmpty()) {
                return;
            }
            Application context = EnotesApp.app;
            Intrinsics.checkExpressionValueIsNotNull(context, "App.app");
            // Each line must hold a name, a space and a hexadecimal code. A line with fewer than
            // two parts or a non-hex code throws, which escapes loadIcons and fails onCreate.
            InputStream is = context.getAssets().open("text/fa.text");
            Reader reader = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(reader);
            Throwable cause = null;
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    // Splits on every single space, so "star 2b" gives the name "star" and the
                    // code 43; any further parts are ignored.
                    List<String> parts = StringsKt.split(line, new String[]{" "}, false, 0);
                    Map<String, Integer> faMap = this.faMap;
                    if (faMap == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("faMap");
                    }
                    faMap.put(parts.get(0), Integer.parseInt(parts.get(1), 16));
                }
            } catch (Throwable e) {
                // Keeps the failure so closeFinally attaches any close error to it as suppressed
                // instead of replacing it.
                cause = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(br, cause);
            }

            Map<String, Integer> faMap = this.faMap;
            if (faMap == null) {
                Intrinsics.throwUninitializedPropertyAccessException("faMap");
            }
            // Entries come out of the HashMap in no fixed order, which is why the list is sorted
            // afterward.
            for (Map.Entry<String, Integer> entry : faMap.entrySet()) {
                ArrayList<IconEntry> list = this.arrayList;
                if (list == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("arrayList");
                }
                String name = entry.getKey();
                int code = entry.getValue();
                list.add(new IconEntry(name, code));
            }

            List<IconEntry> icons = this.arrayList;
            if (icons == null) {
                Intrinsics.throwUninitializedPropertyAccessException("arrayList");
            }
            // Sorting by name here fixes the order shown in the list, and search results keep that
            // order.
            if (icons.size() > 1) {
                CollectionsKt.sortWith(icons, new IconNameComparator<IconEntry>());
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes "Showing shown / total icons" from the adapter's current list and the full list, for
     * example "Showing 2 / 40 icons" after a search. It needs the adapter to be set, so onCreate
     * calls it only after setList.
     */
    private final void updateCountText() {
        TextView tv_fa_count = (TextView) _$_findCachedViewById(R.id.tv_fa_count);
        StringBuilder builder = new StringBuilder().append("Showing ");
        IconAdapter iconAdapter = this.adapter;
        if (iconAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        builder.append(iconAdapter.getList().size()).append(" / ");
        ArrayList<IconEntry> list = this.arrayList;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("arrayList");
        }
        tv_fa_count.setText(builder.append(list.size()).append(" icons").toString());
    }

    @Override
    public void onIconSelected(final String iconName) {
        Intrinsics.checkParameterIsNotNull(iconName, "iconName");
        new AnimationDialog(this).showAnimationChoices(new AnimationDialog.AnimationChoiceListener() {
            @Override
            public final void onAnimationChosen(String animation) {
                Intrinsics.checkParameterIsNotNull(animation, "animation");
                if (StringsKt.equals(animation, "No animation", true)) {
                    FaActivity.this.getIntent().putExtra("fa", ":fa-" + iconName + ":");
                } else {
                    FaActivity.this.getIntent().putExtra("fa", ":fa-" + iconName + " " + animation + ":");
                }
                Activity activity = FaActivity.this;
                activity.setResult(RESULT_OK, activity.getIntent());
                FaActivity.this.finish();
            }
        });
    }

    /**
     * Looks up each id once and caches the view. A null result is stored too, but because null
     * reads as a miss, it is searched again on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = this.findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Value pair of an icon name and its code, with equality and hash over both fields, so two
     * entries built from the same asset line compare equal.
     */
    public static final class IconEntry {
        private final String name;
        private final int character;

        public IconEntry(String name, int character) {
            Intrinsics.checkParameterIsNotNull(name, "name");
            this.name = name;
            this.character = character;
        }

        public final String getName() {
            return this.name;
        }

        public final int getCharacter() {
            return this.character;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof IconEntry) {
                    IconEntry entry = (IconEntry) other;
                    if (Intrinsics.areEqual(this.name, entry.name) && this.character == entry.character) {
                        return true;
                    }
                }

                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            String name = this.name;
            return ((name != null ? name.hashCode() : 0) * 31) + this.character;
        }

        @Override
        public String toString() {
            return "FaItem(name=" + this.name + ", character=" + this.character + ")";
        }
    }
}
