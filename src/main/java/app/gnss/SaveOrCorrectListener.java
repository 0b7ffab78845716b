/*
 * Dialog click handler with two modes. Mode 0 saves under the file name typed into the view,
 * asking before replacing an existing file. Any other mode stores a GPS altitude correction both
 * on the activity and in default shared preferences.
 */
package app.gnss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.handygps.HandyGPSFreeActivity;
import norvolin.handygps.R;

import java.io.File;

public final class SaveOrCorrectListener implements DialogInterface.OnClickListener
{
  public final int mode;
  public final HandyGPSFreeActivity activity;
  public final View view;
  public final Context context;

  public SaveOrCorrectListener(HandyGPSFreeActivity activity, View view, Context context, int mode)
  {
    this.mode = mode;
    this.activity = activity;
    this.view = view;
    this.context = context;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    switch (this.mode)
    {
    case 0:
      {
        EditText saveFileNameText = this.view.findViewById(R.id.saveFileName);
        String FileName = saveFileNameText.getText().toString();

        // The target directory is the external storage root plus "/", created when missing.
        String directoryPath = HandyUtils.appendFilePath( Environment.getExternalStorageDirectory(), new StringBuilder(), "/" );

        File directory = new File( directoryPath );

        if (!directory.exists())
            directory.mkdirs();

        File file = new File(directory, FileName);

        if (file.exists())
        {
          // File name exists. Replace ?
          AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
          builder.setIcon(android.R.drawable.ic_dialog_alert);
          builder.setTitle("Warning");
          builder.setMessage(FileName + " already exists. Do you want to replace it ?");
          // Replacing is left to SaveFileClickListener in its mode 3; choosing No closes the
          // dialog without saving.
          builder.setPositiveButton("Yes", new SaveFileClickListener(this, file, FileName, directoryPath, 3));
          builder.setNegativeButton("No", null);

          builder.show();

          return;
        }
        this.activity.saveFile(file, FileName, directoryPath );
        return;
      }
    default:
      {
        EditText altitudeBox = view.findViewById(R.id.GPSCorrectionText);
        try
        {
          String valueText = altitudeBox.getText().toString();
          // The typed value is divided by altitudeUnitFactor before storing, so with a factor of 2
          // an entry of 10 stores 5. Empty or non-numeric text throws before the field changes, so
          // the toast shows and nothing is saved.
          activity.gpsAltCorrection = (float)(Float.parseFloat(valueText) / activity.altitudeUnitFactor);
        }
        catch (Exception exception)
        {
          Toast.makeText( this.context, "Correction value invalid. Must be a number", Toast.LENGTH_LONG).show();
          return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( activity.getApplicationContext() ).edit();
       
        editor.putFloat( "GPSAltCorrection", activity.gpsAltCorrection );
        // commit writes synchronously, so the stored value matches the field once this returns.
        editor.commit();
        return;
      }
    }
  }
}
