/*
 * On the dialog's OK, takes the typed file name, creates or truncates that file directly under
 * external storage, and writes one name=value line for each public field of the settings. A
 * failure anywhere in opening or writing ends with a toast in place of the success message.
 */
package app.gnss;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.handygps.HandyGPSFreeActivity;
import norvolin.handygps.R;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;

/**
 * OK of the file-name dialog: writes the project settings as key=value lines to the named .hgd
 * file in external storage.
 */
public final class SaveSettingsFileListener implements DialogInterface.OnClickListener {
    public final HandyGPSFreeActivity activity;
    public final View view;
    public final Context context;
    public final ProjectSettings settings;
    public final int mode;

    public SaveSettingsFileListener(HandyGPSFreeActivity activity, View view, Context context, ProjectSettings settings, int mode) {
        this.activity = activity;
        this.view = view;
        this.context = context;
        this.settings = settings;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = ((EditText) view.findViewById(R.id.txt_filename)).getText().toString();
        // The name is used exactly as typed: no extension is added, and a name containing slashes
        // points into subfolders.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            // getFields lists public fields only, so a field added to ProjectSettings is saved
            // with no change here. A null field is written as "null".
            for (Field field : ProjectSettings.class.getFields())
                out.println(field.getName() + "=" + field.get(settings));
        } catch (Exception e) {
            // File-open errors, an unsupported encoding and reflection access errors all end up
            // here.
            Toast.makeText(context, "Could not save " + name, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "Saved " + file.getPath(), Toast.LENGTH_LONG).show();
    }
}
