/*
 * Declares callbacks reporting three strings of info, item selection and toggling by string and
 * int, tab events, text messages and a loaded bitmap.
 */
package com.dornemex.eas.eclite.ui.invites.callback;

import android.graphics.Bitmap;

public interface InviteCallback {
	void onInfo(String info1,String info2,String info3);
	
	void onItemSelected(String info1, int info2);
	
	void onItemToggled(String info1, int info2);
	
	void onTabSelected(int tabId);
	
	void onTabChanged(int tabId);
	
	void onMessage(String text);

	void onBitmapLoaded(Bitmap bmp);
	
}
