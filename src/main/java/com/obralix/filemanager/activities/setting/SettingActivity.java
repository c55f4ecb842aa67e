/*
 * A single checkbox that reads and writes the "RECYCLE_BIN" boolean through Prefs.
 */
package com.obralix.filemanager.activities.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.green.filemanager.R;
import com.utility.Prefs;

/** The one setting: "RECYCLE_BIN", whether a delete skips the recycle bin by default. */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.lbl_setting);
        CheckBox permanentDelete = findViewById(R.id.cb_permanent_delete);
        // Unchecked until a value has been saved, because the stored value defaults to false.
        permanentDelete.setChecked(Prefs.get(this, "RECYCLE_BIN", false));
        permanentDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once; there is no separate save step.
                Prefs.put(SettingActivity.this, "RECYCLE_BIN", isChecked);
            }
        });
    }
}
