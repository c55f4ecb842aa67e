/*
 * Calls the superclass's onCreate and then sets lbl_store as the window title; no layout is
 * inflated.
 */
package com.obralix.filemanager.activities.storage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.green.filemanager.R;

/** Shows its title; no code of this app says more of this screen. */
public class StorageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lbl_store);
    }
}
