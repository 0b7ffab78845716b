/*
 * Fills the settings widgets from the default shared preferences and puts them back through a
 * HandyUtils editor when the save button is pressed. The defaults used here match the ones the
 * go-to screen reads, such as metric units on and a declination of 0. Declination is parsed before
 * anything else is saved, so invalid input stops the whole save and keeps the screen open.
 */
package norvolin.handygps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.gnss.HandyUtils;

/**
 * The settings screen: units, compass, map and datum settings the other screens read.
 */
public class HandyGPSPrefsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final CheckBox metric = findViewById(R.id.metricUnits);
        final CheckBox magnetic = findViewById(R.id.magneticCompass);
        final CheckBox warning = findViewById(R.id.compassWarning);
        final CheckBox autoCentre = findViewById(R.id.autoCentreMap);
        final EditText declination = findViewById(R.id.magDeclination);
        final EditText datum = findViewById(R.id.datum);
        metric.setChecked(prefs.getBoolean("MetricUnits", true));
        magnetic.setChecked(prefs.getBoolean("MagneticCompass", true));
        warning.setChecked(prefs.getBoolean("ShowCompassWarning", true));
        autoCentre.setChecked(prefs.getBoolean("AutoCentreMap", false));
        // Float.toString shows the stored value as, for example, 0.0 or 11.5, which save parses
        // back with Float.parseFloat.
        declination.setText(Float.toString(prefs.getFloat("MagDeclination", 0f)));
        datum.setText(prefs.getString("Datum", "GDA94"));
        findViewById(R.id.savePrefs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = HandyUtils.getPrefsEditor(HandyGPSPrefsActivity.this);
                // A blank or non-numeric entry throws NumberFormatException; the toast is shown
                // and return skips the remaining saves and finish, so the user can correct the
                // value.
                try {
                    editor.putFloat("MagDeclination", Float.parseFloat(declination.getText().toString()));
                } catch (NumberFormatException e) {
                    Toast.makeText(HandyGPSPrefsActivity.this,
                            "Magnetic declination must be a number", Toast.LENGTH_LONG).show();
                    return;
                }
                HandyUtils.saveEditText(datum, editor, "Datum");
                HandyUtils.saveCheckBox(metric, editor, "MetricUnits");
                HandyUtils.saveCheckBox(magnetic, editor, "MagneticCompass");
                HandyUtils.saveCheckBox(warning, editor, "ShowCompassWarning");
                HandyUtils.saveCheckBox(autoCentre, editor, "AutoCentreMap");
                // Closes the screen only after every value has been put into the editor.
                finish();
            }
        });
    }
}
