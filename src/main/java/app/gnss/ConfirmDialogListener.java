/*
 * Dialog click handler that maps the mode fixed at construction to one action on the activity: a
 * coordinate-format change, turning the torch on, saving a preference, ending the app or opening
 * location settings. The button index given to onClick is ignored, so every button wired to it
 * runs the same action.
 */
package app.gnss;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import norvolin.handygps.HandyGPSFreeActivity;

/**
 * Runs the action chosen by mode when the dialog is confirmed. Any unlisted mode falls to
 * applyCoordinateFormat(true).
 */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener
{
  public final int mode;
  public final HandyGPSFreeActivity activity;

  public ConfirmDialogListener(HandyGPSFreeActivity activity, int mode)
  {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    switch (this.mode)
    {
    case 0:
      this.activity.applyCoordinateFormat( false );
      break;
    case 1:
      this.activity.turnTorchOn();
      break;
    case 2:
      {
        // Mode 2 stores false under the ShowGPSStartMessage key; commit writes it synchronously.
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( activity.getApplicationContext() ).edit();
        prefsEditor.putBoolean( "ShowGPSStartMessage", false );
        prefsEditor.commit();
      }
      break;
    case 3:
      this.activity.finishAffinity();
      // Modes 3 to 5 are identical: finishAffinity closes this task's activities and System.exit
      // ends the process, so the break is never reached.
      System.exit( 0 );
      break;
    case 4:
      this.activity.finishAffinity();
      System.exit( 0 );
      break;
    case 5:
      this.activity.finishAffinity();
      System.exit( 0 );
      break;
    case 6:
      this.activity.openLocationSettings();
      break;
    case 7:
      this.activity.openLocationSettings();
      break;
    default:
      this.activity.applyCoordinateFormat( true );
      break;
    }
  }
}
