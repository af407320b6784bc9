/*
 * Checks that MainActivity builds and that the first child of the content view is a TextView
 * reading "Game screen".
 */
package com.am.AngryTanks;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startsAndShowsTheGameScreen() {
    // setup() takes the activity through creation and resume before the check.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertEquals("Game screen", ((TextView) content.getChildAt(0)).getText().toString());
  }
}
