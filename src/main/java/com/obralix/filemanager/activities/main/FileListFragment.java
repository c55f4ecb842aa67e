/*
 * Subclasses only supply arguments through create. onCreateView reads them, sets the host's
 * toolbar title and Up arrow, fills the files list and binds a FolderAdapter to it. A non-null
 * "path" wins, and that folder's entries are listed; otherwise the storage is scanned and the list
 * for "type" is taken. A tap on a folder row comes back through setCurrentPath, which asks
 * MainActivity to push a new folder screen onto the back stack.
 */
package com.obralix.filemanager.activities.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.home.HomeDataLoader;
import com.obralix.filemanager.adapters.FolderAdapter;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The list every category screen shows: the files of a home-screen category ("type"), or what a
 * folder holds ("path"). Tapping a folder opens it.
 */
public class FileListFragment extends Fragment implements FolderAdapter.Listener {
    /**
     * Handed to the adapter without a copy, so it must be refilled in place; it is cleared before
     * each fill so a recreated view does not repeat entries.
     */
    private final List<FileInfo> files = new ArrayList<>();

    /**
     * Returns the fragment it was given, typed as the subclass. titleRes is read only when title
     * is null, so a titled folder screen can pass 0.
     */
    protected static <T extends FileListFragment> T create(T fragment, int titleRes, String title, String type, String path) {
        Bundle args = new Bundle();
        args.putInt("title_res", titleRes);
        args.putString("title", title);
        args.putString("type", type);
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The cast requires MainActivity as the host, because its toolbar methods are called right
        // away.
        MainActivity activity = (MainActivity) getActivity();
        String title = args.getString("title");
        activity.setToolbarTitle(title != null ? title : getString(args.getInt("title_res")));
        activity.setDisplayHomeAsUp(true);

        files.clear();
        String path = args.getString("path");
        // Without a path, "type" must be one of HomeDataLoader's TYPES keys, because scan creates
        // lists only for those; the scan runs here, on the calling thread, each time the view is
        // built.
        if (path != null) files.addAll(FileHelper.listFiles(activity, path));
        else files.addAll(HomeDataLoader.scan(activity).get(args.getString("type")));

        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_file_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new FolderAdapter(activity, files, this));
        return list;
    }

    @Override
    public void setCurrentPath(String path) {
        ((MainActivity) getActivity()).openFolder(new FileInfo(path, new File(path).getName()));
    }
}
