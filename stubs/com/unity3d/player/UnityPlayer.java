// Stand-in for the Unity engine, which no registry serves: a plain view with the members that the
// activity calls. It plays no game; UnitySendMessage logs what the game is told (tag "Unity").
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

  public UnityPlayer(Context context) {
    super(context);
    setFocusable(true);
  }

  public static void UnitySendMessage(String object, String method, String arg) {
    Log.i("Unity", object + "." + method + "(" + arg + ")");
  }

  public void quit() {
  }

  /**
   * Empty in this stub, unlike Unity, which pauses the engine.
   */
  public void pause() {
  }

  public void resume() {
  }

  public void configurationChanged(Configuration newConfig) {
  }

  public void windowFocusChanged(boolean hasFocus) {
  }

  public void lowMemory() {
  }

  /** The engine takes every input event it is given. */
  public boolean injectEvent(InputEvent event) {
    return true;
  }
}
