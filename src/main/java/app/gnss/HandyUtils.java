/*
 * Static helpers that shorten repeated calls. Most append to a caller-supplied StringBuilder and
 * return the builder's whole contents, so any text already in the builder becomes a prefix of the
 * result. The others wrap default shared preferences, menu visibility, toasts and view alpha.
 */
package app.gnss;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.handygps.HandyGPSFreeActivity;
import norvolin.handygps.HandyGPSPrefsActivity;

import java.io.File;
import java.text.DecimalFormat;

public abstract class HandyUtils
{
  public static SharedPreferences.Editor getPrefsEditor( HandyGPSPrefsActivity activity )
  {
    return PreferenceManager.getDefaultSharedPreferences( activity.getApplicationContext() ).edit();
  }
   
  /**
   * For a builder holding "Track", value 3 and Text ".gpx" this returns "Track3.gpx", and the
   * builder keeps that text afterwards.
   */
  public static String appendIntAndString( int value, String Text, StringBuilder builder )
  {
    builder.append( Integer.toString( value ) );
    builder.append( Text );
    return builder.toString();
  }
   
  public static String appendInt( int value, StringBuilder builder )
  {
    builder.append( Integer.toString( value ) );
    return builder.toString();
  }
  
  /**
   * The preference key is the builder contents plus the number, so "Slot" and 2 give "Slot2";
   * text1 is returned when that key is absent.
   */
  public static String getPrefString( int value, StringBuilder builder, SharedPreferences sharedpreferences, String text1 )
  {
    builder.append( Integer.toString( value ) );
    return sharedpreferences.getString( builder.toString(), text1);
  }
  
  public static String appendFilePath( File file, StringBuilder builder, String text )
  {
    builder.append( file.getAbsolutePath() );
    builder.append( text );
    return builder.toString();
  }

  public static String appendFormatted( DecimalFormat decimalFormat, double value, StringBuilder builder, String text )
  {
    builder.append( decimalFormat.format( value ) );

    builder.append( text );

    return builder.toString();
  }
   
  /**
   * Puts the pair without committing and returns a fresh builder seeded with text.
   */
  public static StringBuilder putStringAndNewBuilder(SharedPreferences.Editor editor, String s1, String s, String text )
  {
    editor.putString( s1, s );
    return new StringBuilder( text );
  }
  
  public static StringBuilder concat(String s, String Text )
  {
    return ( new StringBuilder() ).append( s ).append( Text );
  }
  
  /**
   * The message is the builder contents plus s; Text1 is passed to MessageUtil.showMessage as its
   * second argument, and Text seeds the returned builder.
   */
  public static StringBuilder appendAndShow( StringBuilder builder, String s, Context context, String Text1, String Text )
  {
    builder.append( s );
    MessageUtil.showMessage(context, Text1, builder.toString() );
    return new StringBuilder().append( Text );
  }
  
  /**
   * Menu.findItem returns null for an id not in the menu, so an unknown id throws here.
   */
  public static void setMenuItemsVisible( Menu menu, int one, boolean flag, int two, boolean flag1 )
  {
    menu.findItem( one ).setVisible( flag );
    menu.findItem( two ).setVisible( flag1 );
  }
  
  public static void showToast(View view, String text, int i )
  {
    Toast.makeText( view.getContext(), text, i ).show();
  }
  
  /**
   * Unlike saveEditText, this commits at once; saveEditText leaves the commit to its caller.
   */
  public static void saveCheckBox( CheckBox checkBox, SharedPreferences.Editor editor, String text )
  {
    editor.putBoolean( text, checkBox.isChecked() );
    editor.commit();
  }
  
  public static void saveEditText( EditText editText, SharedPreferences.Editor editor, String text )
  {
    editor.putString( text, editText.getText().toString() );
  }
  
  public static void setViewAlphas( HandyGPSFreeActivity activity, int one, float f, int two, float f2 )
  {
    activity.findViewById( one ).setAlpha( f );
    activity.findViewById( two ).setAlpha( f2 );
  }
}
