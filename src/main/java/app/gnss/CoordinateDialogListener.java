/*
 * Button handler for coordinate entry whose behavior is fixed by the constructor used. Mode 0
 * opens a datum chooser. Mode 1 closes the entry dialog and hands its two texts to the activity.
 * Mode 2 pastes a comma-separated pair from the clipboard into two fields. The fields are shared
 * across modes and hold a different kind of object in each, so onClick casts them according to
 * mode.
 */
package app.gnss;

import android.app.AlertDialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dialogs.DatumOkListener;
import norvolin.handygps.HandyGPSFreeActivity;
import norvolin.handygps.R;

public final class CoordinateDialogListener implements View.OnClickListener
{
  public final int mode;
  public final HandyGPSFreeActivity activity;
  public final Object context;
  /**
   * KeyEvent.Callback is a common supertype of View, Dialog and Activity, which lets these two
   * fields hold an EditText, an AlertDialog or the owning activity depending on mode.
   */
  public final KeyEvent.Callback primaryField;
  public final KeyEvent.Callback secondaryField;

  /**
   * Mode 1: the dialog goes into secondaryField and the second EditText into context, matching the
   * casts in onClick.
   */
  public CoordinateDialogListener(HandyGPSFreeActivity activity, AlertDialog dialog, EditText firstField, EditText secondField)
  {
    this.mode = 1;
    this.activity = activity;
    this.secondaryField = dialog;
    this.primaryField = firstField;
    this.context = secondField;
  }

  public CoordinateDialogListener(HandyGPSFreeActivity activity, EditText primaryField, EditText secondaryField, Context context)
  {
    this.mode = 2;
    this.activity = activity;
    this.primaryField = primaryField;
    this.secondaryField = secondaryField;
    this.context = context;
  }

  /**
   * Mode 0: owner is kept in primaryField; onClick builds the datum dialog from activity and hands
   * this listener, with its public fields, to the button listeners.
   */
  public CoordinateDialogListener(HandyGPSFreeActivity owner, HandyGPSFreeActivity activity, Context context, AlertDialog dialog)
  {
    this.mode = 0;
    this.primaryField = owner;
    this.activity = activity;
    this.context = context;
    this.secondaryField = dialog;
  }

  @Override
  public final void onClick(View v)
  {
    switch (mode)
    {
    case 0:
      {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.datum, null);
        Button b;
        // The nine datum buttons get indices 0 to 8 in this order, and the OK button below uses 9.
        b = view.findViewById(R.id.addisbutton); b.setOnClickListener(new DatumClickListener(this, 0));
        b = view.findViewById(R.id.adrianbutton); b.setOnClickListener(new DatumClickListener(this, 1));
        b = view.findViewById(R.id.asbbutton); b.setOnClickListener(new DatumClickListener(this, 2));
        b = view.findViewById(R.id.indianbutton); b.setOnClickListener(new DatumClickListener(this, 3));
        b = view.findViewById(R.id.macedonbutton); b.setOnClickListener(new DatumClickListener(this, 4));
        b = view.findViewById(R.id.afrbutton); b.setOnClickListener(new DatumClickListener(this, 5));
        b = view.findViewById(R.id.sadbutton); b.setOnClickListener(new DatumClickListener(this, 6));
        b = view.findViewById(R.id.wgsnorthbutton); b.setOnClickListener(new DatumClickListener(this, 7));
        b = view.findViewById(R.id.wgssouthbutton); b.setOnClickListener(new DatumClickListener(this, 8));

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("Choose datum");

        builder.setView(view);

        builder.setPositiveButton("OK", new DatumOkListener(9, this));

        builder.show();
        return;
      }
    case 1:
      {
        ((AlertDialog)this.secondaryField).cancel();

        Context context = v.getContext();

        String CoordA = ((EditText)this.primaryField).getText().toString();
        String CoordB = ((EditText)this.context).getText().toString();

        // Both texts are passed as typed, without trimming or validation here.
        this.activity.handleCoordinateEntry(context, -1, CoordA, CoordB);
        return;
      }
    default:
      {
        // getSystemService may return null, so the null case gets a toast.
        ClipboardManager clipBoard = (ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        Context configContext = (Context)this.context;

        if (clipBoard == null)
          Toast.makeText(configContext, "Could not access clipboard", Toast.LENGTH_LONG).show();
        else if (clipBoard.getText() != null)
        {
          String Text = clipBoard.getText().toString();

          if (Text.length() > 0)
          {
            // Only the first two pieces are used, each trimmed: "12.5 , -3.75" fills the fields
            // with 12.5 and -3.75, and "1,2,3" drops the 3. Text with no comma gives one piece and
            // the toast; null or empty clipboard text does nothing.
            String[] textPieces = Text.split(",");

            if (textPieces.length >= 2)
            {
              String strA = textPieces[0].trim();
              String strB = textPieces[1].trim();

              EditText editTextA = (EditText)this.primaryField;
              editTextA.setText(strA);

              EditText editTextB = (EditText)this.secondaryField;
              editTextB.setText(strB);
            }
            else
              Toast.makeText(configContext, "Expecting two values separated by a comma", Toast.LENGTH_LONG).show();
          }
        }
        return;
      }
    }
  }
}
