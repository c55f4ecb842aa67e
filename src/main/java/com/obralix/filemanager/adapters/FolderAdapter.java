/*
 * Owners pass in their own list, which is kept without a copy. After they change it in place they
 * must notify the adapter. Each row is one TextView showing the entry's name. A tap on a file row
 * does nothing; a tap on a folder row passes its path to Listener.setCurrentPath, which each owner
 * implements as "show this folder".
 */
package com.obralix.filemanager.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.green.filemanager.R;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.List;

/** A row per entry, folders in bold; tapping a folder hands its path to the listener. */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    public interface Listener {
        void setCurrentPath(String path);
    }

    private final Context context;
    /**
     * The caller's list itself; FileListFragment and SearchActivity refill it and then notify.
     */
    private final List<FileInfo> files;
    private final Listener listener;

    public FolderAdapter(Context context, List<FileInfo> files, Listener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FileInfo fileInfo = files.get(position);
        holder.name.setText(fileInfo.getName());
        // Set on every bind, because a recycled row keeps the style of the entry it showed before.
        holder.name.setTypeface(null, fileInfo.isDirectory ? Typeface.BOLD : Typeface.NORMAL);
        // The click listener goes on the name view, which is the whole row.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fileInfo.isDirectory) listener.setCurrentPath(fileInfo.getPath());
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // The item_folder layout's root must be a TextView.
            name = (TextView) itemView;
        }
    }
}
