/*
 * Stand-in for the NME game engine's activity, which is not part of this project and is not
 * rebuilt: it only shows one plain view where the game's screen would be, so that the app's
 * MainActivity can run.
 */
package org.haxe.nme;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GameActivity extends Activity {

  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
    TextView screen = new TextView(this);
    screen.setText("Game screen");
    setContentView(screen);
  }
}
