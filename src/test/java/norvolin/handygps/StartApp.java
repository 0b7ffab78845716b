package norvolin.handygps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the main screen, feeds it the GPS fix given as -Dlat, -Dlon and -Dalt (-Dgrid=true for
 * easting and northing), and prints the texts on the screen. Run by the README's start command;
 * not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppFixture.prefs().edit().putBoolean("UseLatLon", !Boolean.getBoolean("grid")).commit();
        HandyGPSFreeActivity activity = AppFixture.start(true);
        AppFixture.fix(Double.parseDouble(System.getProperty("lat", "-33.8568")),
                Double.parseDouble(System.getProperty("lon", "151.2153")),
                Double.parseDouble(System.getProperty("alt", "0")));
        print(activity.findViewById(android.R.id.content));
    }

    static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
