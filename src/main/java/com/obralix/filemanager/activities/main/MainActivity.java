/*
 * Each screen is a fragment swapped into R.id.container. HomeFragment is the starting screen, and
 * every later screen is pushed onto the back stack, so Up and Back step back through them.
 * Fragments call setToolbarTitle and setDisplayHomeAsUp from their own onCreateView. openFolder is
 * the shared way to show a folder: both a file list and the drawer reach it. The drawer's list
 * gets a new adapter on each showFileList call.
 */
package com.obralix.filemanager.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.green.filemanager.R;
import com.obralix.filemanager.activities.main.home.HomeFragment;
import com.obralix.filemanager.activities.main.storage.fragment.StorageCategory;
import com.obralix.filemanager.adapters.FolderAdapter;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.sendanywhere.SendAnyWhereService;

import java.io.File;
import java.util.List;

/** The app's one window: a toolbar, the shown screen and a side drawer of the storage's entries. */
public class MainActivity extends AppCompatActivity {
    public MenuItem warningMenuItem;
    private DrawerLayout drawerLayout;
    private RecyclerView drawerList;
    /** Whether the shown list is selecting files. */
    private boolean selectionMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.rv_drawer);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        // Only on a fresh start: after recreation the FragmentManager restores the shown screen
        // itself, and replacing it here would discard that screen.
        if (savedInstanceState == null) {
            // Added without a back-stack entry, so Back on the home screen leaves the activity
            // instead of showing an empty container.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        }
    }

    public void showFragment(Fragment fragment) {
        // The back-stack entry is what lets onSupportNavigateUp and Back return to the screen this
        // one replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    public void openActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    public void openFolder(FileInfo folder) {
        // The folder's name becomes the toolbar title, and its path is what the new screen lists.
        showFragment(StorageCategory.newInstance(folder.getPath(), folder.getName()));
    }

    public void setToolbarTitle(String title) {
        // Relies on onCreate having installed the toolbar as the action bar; before that,
        // getSupportActionBar has nothing to return.
        getSupportActionBar().setTitle(title);
    }

    public void setDisplayHomeAsUp(boolean show) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(show);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Undoes the last showFragment; on the home screen the back stack is empty and nothing is
        // popped.
        getSupportFragmentManager().popBackStack();
        return true;
    }

    public void startBackgroundService() {
        startService(new Intent(this, SendAnyWhereService.class));
    }

    /** Lists the entries in the side drawer; tapping a folder opens it. */
    public void showFileList(List<FileInfo> files, String type, String mode) {
        // A new adapter each call replaces everything the drawer showed before.
        drawerList.setAdapter(new FolderAdapter(this, files, new FolderAdapter.Listener() {
            @Override
            public void setCurrentPath(String path) {
                // The drawer closes first, so the opened folder is not hidden behind it.
                drawerLayout.closeDrawers();
                openFolder(new FileInfo(path, new File(path).getName()));
            }
        }));
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }
}
