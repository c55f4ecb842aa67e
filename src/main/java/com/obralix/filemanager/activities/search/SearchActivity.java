/*
 * start copies the files to show before any typing, together with the roots to search, into the
 * intent. onCreate reads them back and binds a FolderAdapter to the results list. Every text
 * change calls search, which rebuilds results in place, and a tap on a folder replaces results
 * with that folder's entries until the next change. Searching walks each root's whole tree on the
 * main thread, once per change.
 */
package com.obralix.filemanager.activities.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.green.filemanager.R;
import com.obralix.filemanager.adapters.FolderAdapter;
import com.obralix.filemanager.controller.storage.SdCardPermissionUtils;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Lists the files under the roots whose names hold the typed text; the given files until then. */
public class SearchActivity extends AppCompatActivity implements FolderAdapter.Listener {
    /**
     * The adapter holds this list itself, so search and setCurrentPath only clear and refill it
     * and then notify.
     */
    private final List<FileInfo> results = new ArrayList<>();
    private List<FileInfo> files;
    private List<FileInfo> roots;
    private FolderAdapter adapter;

    /**
     * files and roots must be non-null; they are copied into ArrayLists, which are Serializable,
     * so they travel as intent extras that onCreate reads back with getSerializableExtra.
     */
    public static void start(Activity activity, String query, String type, List<FileInfo> files,
                             List<FileInfo> roots, boolean fromHome) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("query", query);
        intent.putExtra("type", type);
        intent.putExtra("files", new ArrayList<>(files));
        intent.putExtra("roots", new ArrayList<>(roots));
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(R.string.lbl_search);
        // Unchecked casts back from the Serializable extras that start wrote, hence the suppressed
        // warning.
        files = (List<FileInfo>) getIntent().getSerializableExtra("files");
        roots = (List<FileInfo>) getIntent().getSerializableExtra("roots");

        RecyclerView list = findViewById(R.id.rv_search);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FolderAdapter(this, results, this);
        list.setAdapter(adapter);

        EditText input = findViewById(R.id.et_search);
        // Registered before the starting text is set; every later edit reruns search on the
        // trimmed text.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        String query = getIntent().getStringExtra("query");
        input.setText(query == null ? "" : query);
        // Fills the list for the starting text, so an empty query shows the given files at once.
        search(input.getText().toString().trim());
    }

    private void search(String query) {
        results.clear();
        // An empty or all-blank query shows the given files, not search results.
        if (query.isEmpty()) {
            results.addAll(files);
        } else {
            // Matches the name only, not the path, as a case-insensitive substring in the default
            // locale: "rep" finds "Report.pdf" and "myREP.txt". A file under two nested roots is
            // found once per root.
            String text = query.toLowerCase(Locale.getDefault());
            for (FileInfo root : roots) {
                List<File> found = new ArrayList<>();
                FileHelper.collectFiles(new File(root.getPath()), found);
                for (File file : found) {
                    if (file.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                        results.add(SdCardPermissionUtils.toFileInfo(file, this));
                    }
                }
            }
        }
        // The list was changed in place, so the adapter is told that all its rows may differ.
        adapter.notifyDataSetChanged();
    }

    /** A tapped folder shows what it holds. */
    @Override
    public void setCurrentPath(String path) {
        // Folder contents replace the results; the next edit of the text replaces them again.
        results.clear();
        results.addAll(FileHelper.listFiles(this, path));
        adapter.notifyDataSetChanged();
    }
}
