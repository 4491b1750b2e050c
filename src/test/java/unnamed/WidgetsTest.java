/*
 * Checks two widget pieces against the app's resources. Each LiveMoreMode must have a label of its
 * own and a selector drawable whose pressed state shows a different drawable than its default
 * state. LoginButtonGroup must apply one visibility value to every view it was given.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hikvision.hikconnect.liveplay.main.component.title.widget.LiveMoreMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void liveMoreModesHaveTheirOwnLabelAndAPressedIcon() {
        Application app = RuntimeEnvironment.getApplication();
        Set<String> labels = new HashSet<>();
        for (LiveMoreMode mode : LiveMoreMode.values()) {
            // The set drops repeated labels, so two modes sharing a label leave it smaller than
            // the number of modes.
            labels.add(app.getString(mode.textRes));
            // The cast fails if a mode's selector resource is not a state list.
            StateListDrawable selector = (StateListDrawable) app.getDrawable(mode.selectorRes);
            // An empty state set picks the default entry. If pressed maps to the same index, the
            // mode has no separate pressed look, and the message names that mode.
            assertNotEquals(mode.name(), selector.findStateDrawableIndex(new int[]{android.R.attr.state_pressed}),
                    selector.findStateDrawableIndex(new int[0]));
        }
        assertEquals(LiveMoreMode.values().length, labels.size());
        assertEquals("Playback", app.getString(LiveMoreMode.PLAYBACK.textRes));
        assertEquals(R.drawable.live_setup_selector, LiveMoreMode.DEVICE_SETTING.selectorRes);
    }

    @Test
    public void loginButtonGroupHidesAndShowsAllItsViews() {
        Application app = RuntimeEnvironment.getApplication();
        // Mixes Buttons with a plain TextView to check that the group treats each view it holds
        // alike.
        View[] views = {new Button(app), new Button(app), new TextView(app)};
        LoginButtonGroup group = new LoginButtonGroup(views[0], views[1], views[2]);
        group.setAllVisibility(View.GONE);
        for (View view : views) {
            assertEquals(View.GONE, view.getVisibility());
        }
        group.setAllVisibility(View.VISIBLE);
        for (View view : views) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
    }
}
