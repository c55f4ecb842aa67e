/*
 * A one-screen text editor. It takes the file named by the PATH_TEXT extra as its title. When the
 * save button is pressed, it writes the text box to that file and reports the outcome in a toast,
 * and only on success does it return RESULT_OK and close.
 */
package com.obralix.filemanager.viewer.texteditor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.green.filemanager.R;
import com.utility.AppUtil;
import com.utility.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** With ACTION_NEW_LOCAL_FILE: writes the typed text to PATH_TEXT, creating the file. */
public class TextEditorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_editor);
        // getStringExtra gives null when PATH_TEXT is missing, and new File(null) throws, so
        // callers must always supply the path.
        final String path = getIntent().getStringExtra("PATH_TEXT");
        setTitle(new File(path).getName());
        final EditText editText = findViewById(R.id.et_text_editor);
        findViewById(R.id.btn_save_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FileOutputStream creates the file or truncates an existing one, so the saved
                // text replaces any earlier content; try-with-resources closes the stream before
                // finish runs.
                try (OutputStream out = new FileOutputStream(path)) {
                    out.write(editText.getText().toString().getBytes(StandardCharsets.UTF_8));
                    AppUtil.showToast(TextEditorActivity.this, getString(R.string.msg_saved));
                    setResult(RESULT_OK);
                    finish();
                } catch (IOException ex) {
                    Logger.logException(ex);
                    AppUtil.showToast(TextEditorActivity.this, getString(R.string.msg_save_failed));
                }
            }
        });
    }
}
