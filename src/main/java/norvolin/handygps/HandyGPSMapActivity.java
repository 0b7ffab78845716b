package norvolin.handygps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Locale;

/**
 * Stand-in for the map: no map engine is rebuilt, so the screen only shows the centre it was
 * started for, from the "MapPref" preferences.
 */
public class HandyGPSMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences map = getSharedPreferences("MapPref", MODE_PRIVATE);
        TextView text = new TextView(this);
        text.setId(R.id.mapCentre);
        text.setPadding(32, 32, 32, 32);
        text.setText("Map centre: " + map.getString("MapCentreWaypoint", "") + "\n"
                + String.format(Locale.US, "%.6f, %.6f", map.getFloat("MapCentreLat", 0),
                map.getFloat("MapCentreLon", 0)));
        setContentView(text);
    }
}
