/*
 * The constructor flattens the groups into one list of rows. The type of each row picks its view
 * type, its layout and how it is bound: a header row's view is the TextView itself, and a file
 * row's layout holds a name and a more icon. Every tap on a file row, on the row or on its icon,
 * goes to the listener's onItemClick.
 */
package com.obralix.filemanager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.ItemActionListener;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.models.GroupRecentFiles;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.ArrayList;
import java.util.List;

/** The recent files: a header row per day, then a row per file with its more button. */
public class RecentGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FILE = 1;

    private final MainActivity activity;
    private final ItemActionListener listener;
    /** Headers (String) and files (FileInfo) in the order they are shown. */
    private final List<Object> rows = new ArrayList<>();

    /**
     * Groups [("day 1", [a, b]), ("day 2", [c])] become the rows ["day 1", a, b, "day 2", c]: five
     * rows, and positions 0 and 3 are headers.
     */
    public RecentGroupAdapter(MainActivity activity, List<GroupRecentFiles> groups, ItemActionListener listener) {
        this.activity = activity;
        this.listener = listener;
        for (GroupRecentFiles group : groups) {
            rows.add(group.header);
            // The files are copied into rows once, so later changes to a group's list do not show
            // in this adapter.
            rows.addAll(group.files);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a FileInfo is treated as a header.
        return rows.get(position) instanceof FileInfo ? TYPE_FILE : TYPE_HEADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_FILE ? R.layout.item_recent_file : R.layout.item_recent_header;
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; rows are then
        // found through itemView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (!(row instanceof FileInfo)) {
            ((TextView) holder.itemView).setText((String) row);
            return;
        }
        final FileInfo fileInfo = (FileInfo) row;
        ((TextView) holder.itemView.findViewById(R.id.tv_name_recent)).setText(fileInfo.getName());
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, fileInfo);
            }
        };
        // The same listener is set on the row and on the more icon, so both report onItemClick
        // with the FileInfo, and the view passed is whichever one was tapped.
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.findViewById(R.id.iv_popup_list_recent).setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
