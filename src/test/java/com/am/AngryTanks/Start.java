/*
 * Reads the launcher activity's class name from the package's launch intent and loads it by
 * reflection. It builds that activity with the same intent. It then walks the content view tree
 * depth first, printing each view's simple class name, plus the text of TextViews, two more spaces
 * in per level.
 */
package com.am.AngryTanks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app under Robolectric the way Android's launcher does, from the launcher
 * intent, and prints what its activity shows. Run by `mvn test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  @SuppressWarnings("unchecked")
  public void start() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The unchecked cast is why the annotation is there; a launch intent without a component, or a
    // class that is not an Activity, fails here.
    Class<Activity> main = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
    Activity activity = Robolectric.buildActivity(main, launch).setup().get();
    System.out.println("Started " + main.getName() + ", showing:");
    print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
  }

  private static void print(View view, String indent) {
    System.out.println(indent + view.getClass().getSimpleName()
        + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
    // Testing instanceof in the loop condition makes views that are not groups print as leaves,
    // with no cast attempted.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
  }
}
