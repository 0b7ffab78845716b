/*
 * Saves the coordinate-system and local-grid settings typed into a form. On click it copies the
 * text of every field, and the state of the two checkboxes, into a new ProjectSettings. It then
 * shows a dialog asking for a file name, prefilled from the entered name plus ".hgd", whose OK
 * button hands the snapshot to SaveSettingsFileListener. Nothing is parsed or validated here;
 * every value is kept as a string.
 */
package app.gnss;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import norvolin.handygps.HandyGPSFreeActivity;
import norvolin.handygps.R;

public final class SaveSettingsClickListener implements View.OnClickListener {
    public final HandyGPSFreeActivity activity;
    public final EditText nameText;
    /**
     * References to the form's widgets, read only at click time, so edits made after construction
     * are included in the save.
     */
    public final EditText semiMajorAxisText;
    public final EditText inverseFlatteningText;
    public final EditText dxText;
    public final EditText dyText;
    public final EditText dzText;
    public final EditText rxText;
    public final EditText ryText;
    public final EditText rzText;
    public final EditText scaleChangeText;
    public final EditText falseEastingText;
    public final EditText falseNorthingText;
    public final EditText centralScaleFactorText;
    public final EditText originLatitudeText;
    public final EditText centralMeridianText;
    public final CheckBox fixedCentralMeridianBox;
    public final EditText unitFactorText;
    public final CheckBox localGridBox;
    public final EditText localEastingOffsetText;
    public final EditText localNorthingOffsetText;
    public final EditText localRotationText;
    public final EditText localScaleText;
    public final EditText localOriginEastingText;
    public final EditText localOriginNorthingText;
    public final HandyGPSFreeActivity dialogOwner;
    /**
     * Passed on to SaveSettingsFileListener; onClick itself uses dialogOwner for inflation.
     */
    public final Context context;

    public SaveSettingsClickListener(HandyGPSFreeActivity activity, EditText nameText, EditText semiMajorAxisText,
            EditText inverseFlatteningText, EditText dxText, EditText dyText, EditText dzText, EditText rxText,
            EditText ryText, EditText rzText, EditText scaleChangeText, EditText falseEastingText,
            EditText falseNorthingText, EditText centralScaleFactorText, EditText originLatitudeText,
            EditText centralMeridianText, CheckBox fixedCentralMeridianBox, EditText unitFactorText,
            CheckBox localGridBox, EditText localEastingOffsetText, EditText localNorthingOffsetText,
            EditText localRotationText, EditText localScaleText, EditText localOriginEastingText,
            EditText localOriginNorthingText, HandyGPSFreeActivity dialogOwner, Context context) {
        this.activity = activity;
        this.nameText = nameText;
        this.semiMajorAxisText = semiMajorAxisText;
        this.inverseFlatteningText = inverseFlatteningText;
        this.dxText = dxText;
        this.dyText = dyText;
        this.dzText = dzText;
        this.rxText = rxText;
        this.ryText = ryText;
        this.rzText = rzText;
        this.scaleChangeText = scaleChangeText;
        this.falseEastingText = falseEastingText;
        this.falseNorthingText = falseNorthingText;
        this.centralScaleFactorText = centralScaleFactorText;
        this.originLatitudeText = originLatitudeText;
        this.centralMeridianText = centralMeridianText;
        this.fixedCentralMeridianBox = fixedCentralMeridianBox;
        this.unitFactorText = unitFactorText;
        this.localGridBox = localGridBox;
        this.localEastingOffsetText = localEastingOffsetText;
        this.localNorthingOffsetText = localNorthingOffsetText;
        this.localRotationText = localRotationText;
        this.localScaleText = localScaleText;
        this.localOriginEastingText = localOriginEastingText;
        this.localOriginNorthingText = localOriginNorthingText;
        this.dialogOwner = dialogOwner;
        this.context = context;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A new snapshot is made on each click, so later form edits do not change a save already
        // waiting in its dialog.
        ProjectSettings projectSettings = new ProjectSettings();
        // Text is copied as typed, without trimming, and an empty field becomes an empty string.
        projectSettings.name = this.nameText.getText().toString();
        projectSettings.semiMajorAxis = this.semiMajorAxisText.getText().toString();
        projectSettings.inverseFlattening = this.inverseFlatteningText.getText().toString();
        projectSettings.dx = this.dxText.getText().toString();
        projectSettings.dy = this.dyText.getText().toString();
        projectSettings.dz = this.dzText.getText().toString();
        projectSettings.rx = this.rxText.getText().toString();
        projectSettings.ry = this.ryText.getText().toString();
        projectSettings.rz = this.rzText.getText().toString();
        projectSettings.scaleChange = this.scaleChangeText.getText().toString();
        projectSettings.falseEasting = this.falseEastingText.getText().toString();
        projectSettings.falseNorthing = this.falseNorthingText.getText().toString();
        projectSettings.centralScaleFactor = this.centralScaleFactorText.getText().toString();
        projectSettings.originLatitude = this.originLatitudeText.getText().toString();
        projectSettings.centralMeridian = this.centralMeridianText.getText().toString();
        // Checkbox states become the strings "true" and "false", matching the string form of every
        // other setting.
        projectSettings.fixedCentralMeridian = this.fixedCentralMeridianBox.isChecked() ? "true" : "false";
        projectSettings.unitFactor = this.unitFactorText.getText().toString();
        // The offset, rotation, scale and origin fields below are saved whatever the local-grid
        // box's state, so values entered while it is unchecked are kept too.
        projectSettings.localGrid = this.localGridBox.isChecked() ? "true" : "false";
        projectSettings.localEastingOffset = this.localEastingOffsetText.getText().toString();
        projectSettings.localNorthingOffset = this.localNorthingOffsetText.getText().toString();
        projectSettings.localRotation = this.localRotationText.getText().toString();
        projectSettings.localScale = this.localScaleText.getText().toString();
        projectSettings.localOriginEasting = this.localOriginEastingText.getText().toString();
        projectSettings.localOriginNorthing = this.localOriginNorthingText.getText().toString();
        // Inflated without a parent because the AlertDialog attaches it. The file name field is
        // prefilled from the entered name, so "Site" gives "Site.hgd" and an empty name gives
        // ".hgd".
        View inflate = LayoutInflater.from(this.dialogOwner).inflate(R.layout.filename_dialog, null);
        ((EditText) inflate.findViewById(R.id.txt_filename)).setText(projectSettings.name + ".hgd");
        // The dialog is built on dialogOwner, while SaveSettingsFileListener receives activity, the
        // inflated view and the settings snapshot. Cancel only closes the dialog.
        new AlertDialog.Builder(this.dialogOwner).setTitle("Enter file name").setView(inflate).setPositiveButton("OK", new SaveSettingsFileListener(this.activity, inflate, this.context, projectSettings, 2)).setNegativeButton("Cancel", null).create().show();
    }
}
