/*
 * Dialog click handler whose mode picks one of three actions: clearing the reference set and
 * confirming with a toast, switching off the camera flash and releasing the camera, or opening the
 * app's store page.
 */
package app.gnss;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.Toast;

import norvolin.handygps.HandyGPSFreeActivity;

public final class MainDialogListener implements DialogInterface.OnClickListener
{
  public final int mode;
  public final HandyGPSFreeActivity mainActivity;
  public final HandyGPSFreeActivity secondActivity;

  public MainDialogListener(HandyGPSFreeActivity mainActivity, HandyGPSFreeActivity secondActivity, int mode)
  {
    this.mode = mode;
    this.mainActivity = mainActivity;
    this.secondActivity = secondActivity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    switch ( mode )
    {
    case 0:
    {
      this.mainActivity.clearReferenceSet(this.secondActivity, false);

      Toast.makeText( this.secondActivity, "Reference set waypoints and tracklogs cleared", Toast.LENGTH_LONG).show();
      break;
    }
    case 1:
    {
      // Turn off camera
      if ( mainActivity.camera != null )
      {
    	// Flash is turned off before stopPreview and release, because the camera is unusable after
    	// release. A camera that refuses the flash setting is still stopped and released.
    	try
    	{
          try
          {
          Camera.Parameters parameters = mainActivity.camera.getParameters();
          if ( parameters != null )
          {  
        	parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);  
            mainActivity.camera.setParameters( parameters );   
          }    
          }
          catch (Exception e)
          {
          }
          mainActivity.camera.stopPreview();
          mainActivity.camera.release();

          (mainActivity.surfaceHolder).removeCallback( this.secondActivity );
          // Clearing both fields makes the null check above skip this block on a later click;
          // secondActivity was the SurfaceHolder callback removed. If any earlier step throws, the
          // outer catch leaves the fields set.
          mainActivity.surfaceHolder = null;
          mainActivity.camera = null;
    	}
    	catch (Exception e)
    	{
    	}
      }
      
      break;
    }
    default:
      try
      {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=norvolin.handygps"));
        // With no app to handle the view intent, startActivity throws ActivityNotFoundException
        // and a toast is shown instead.
        this.mainActivity.startActivity( intent );
      }
      catch (ActivityNotFoundException activitynotfoundexception)
      {
        Toast.makeText( this.secondActivity, "Could not open Google Play", Toast.LENGTH_LONG).show();
      }
      break;
    }
  }
}
