/*
 * Routes the MIDlet lifecycle. The first startApp, tracked by a static flag, shows a SplashScreen
 * instead of starting the game. startAppBase exposes the inherited startApp so the game can be
 * started later.
 */
package com.dp.cmcc;

import javax.microedition.lcdui.Display;

import unnamed.GameMidlet;
import unnamed.SplashScreen;

public class MIDlet extends GameMidlet {
	private static boolean firstLaunch = true;

	public void startApp()
	{
		if(firstLaunch)
		{
			firstLaunch = false;
			Display.getDisplay(this).setCurrent(new SplashScreen(this));
			return;			
		}
		else
		{
			// Later calls start the game base only while SplashScreen.appActive is false.
			if(!SplashScreen.appActive)
				startAppBase();			
		}
		
	}
	public final void startAppBase() {
		super.startApp();
	}
	public void pauseApp() {
		super.pauseApp();
	}
	
}
