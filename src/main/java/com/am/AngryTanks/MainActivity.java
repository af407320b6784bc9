/*
 * Serves as the launchable activity, taking all behaviour from GameActivity unchanged.
 */
package com.am.AngryTanks;

import org.haxe.nme.GameActivity;

public class MainActivity extends GameActivity {

}
