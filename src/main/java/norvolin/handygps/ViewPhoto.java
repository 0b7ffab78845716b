/*
 * Shows one photo, named by the "Path" and "Filename" intent extras, decoded at roughly the
 * screen's width, and onClickPhoto hands that file to an external image viewer. onCreate builds
 * fullPhotoPath, which onClickPhoto reuses.
 */
package norvolin.handygps;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class ViewPhoto extends Activity
{
    String photoFilename;
    String photoPath;
    String fullPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_photo);
        ActionBar actBar = getActionBar();
        if( actBar != null )
            actBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));

        Bundle b = getIntent().getExtras();
        photoPath = b.getString("Path", "");
        photoFilename = b.getString("Filename", "");
        fullPhotoPath = photoPath + "/" + photoFilename;
        setTitle(photoFilename);

        // load in the current photo and display on screen (unless there isn't one)
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image dimensions, without loading pixels.
            options.inJustDecodeBounds = true;     // peek at the image bounds
            BitmapFactory.decodeFile(fullPhotoPath, options);

            // Calculate inSampleSize from the image width relative to the screen width
            int iSampleFactor = (int) ((double) options.outWidth / width + 0.5);

            // A fresh Options object clears inJustDecodeBounds, so the second decode returns
            // pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = iSampleFactor;
            Bitmap myBitmap = BitmapFactory.decodeFile(fullPhotoPath, options);

            ImageView iv = findViewById(R.id.imageViewPhoto);
            iv.setImageBitmap(myBitmap);
        }
        catch( Exception e )
        {
            Toast.makeText(this, "Could not load " + photoFilename, Toast.LENGTH_LONG).show();
        }
    }

    public void onClickPhoto(View view)
    {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.parse("file://" + fullPhotoPath);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }
}
