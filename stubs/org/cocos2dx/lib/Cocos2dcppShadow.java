// Stand-in for the native library libcocos2dcpp (the engine and the game's C++): a Robolectric shadow of naomic
// whose natives print and keep what the engine would get.
package org.cocos2dx.lib;

import com.norsalio.stickmario.naomic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

@Implements(naomic.class)
public class Cocos2dcppShadow extends ShadowActivity {

	public static String sLang;
	public static String sUUID;
	public static int iID = -1;

	@Implementation
	public static void GetLanguage(String sLang) {
		System.out.println("cocos2dcpp GetLanguage: " + sLang);
		Cocos2dcppShadow.sLang = sLang;
	}

	@Implementation
	public static void GetUUID(String sUUID) {
		System.out.println("cocos2dcpp GetUUID: " + sUUID);
		Cocos2dcppShadow.sUUID = sUUID;
	}

	@Implementation
	public static void Purchases(int iID) {
		System.out.println("cocos2dcpp Purchases: " + iID);
		Cocos2dcppShadow.iID = iID;
	}

	@Resetter
	public static void reset() {
		sLang = null;
		sUUID = null;
		iID = -1;
	}
}
