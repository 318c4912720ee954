/*
 * Checks the launcher's list of transition effects. There is one child per configured effect name,
 * and the current effect is marked selected. A tap stores the new effect in the workspace and
 * settings, and every effect but "none" transforms a page in mid-scroll.
 */
package com.welrovan.smart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.FreshSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectLayoutContainerTest {

    @Before
    public void setUp() {
        FreshSettings.start();
    }


    @Test
    public void pickedEffectIsMarkedAppliedAndStored() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Runs the tasks posted during setup before the views are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup effects = launcher.findViewById(R.id.lin_effect);
        String[] names = launcher.getResources().getStringArray(R.array.transition_effect_values);
        assertEquals(names.length, effects.getChildCount());
        // The current effect is the one marked.
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], names[i].equals(launcher.getWorkspace().getEffectName()), effects.getChildAt(i).isSelected());
        }

        // The second-to-last effect is picked; the assertion after it makes sure the click really
        // changes the current effect.
        View pick = effects.getChildAt(names.length - 2);
        String name = names[names.length - 2];
        assertTrue(!name.equals(launcher.getWorkspace().getEffectName()));
        pick.performClick();
        assertEquals(name, launcher.getWorkspace().getEffectName());
        assertEquals(name, AppSettings.get().getDesktopEffect());

        // Every listed effect but "none" changes how a page draws while the pages scroll.
        Workspace workspace = launcher.getWorkspace();
        // Moving a third of a page width leaves the pages in mid-scroll, the state the effect
        // check below needs.
        workspace.scrollTo(workspace.getScrollX() + workspace.getWidth() / 3, 0);
        View page = workspace.getChildAt(workspace.getCurrentPage());
        for (String effect : names) {
            PagedView.setFromString(workspace, effect);
            // A page counts as flat only if rotation, scale, horizontal translation and alpha all
            // keep their identity values.
            boolean flat = page.getRotation() == 0 && page.getRotationY() == 0 && page.getScaleX() == 1
                    && page.getScaleY() == 1 && page.getTranslationX() == 0 && page.getAlpha() == 1;
            assertEquals(effect, effect.equals("none"), flat);
        }
    }
}
