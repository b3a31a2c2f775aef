/*
 * Drives the naomic activity through Robolectric the way Android and the engine would: a launch
 * from the package's launcher intent, static calls such as OnRequest, OnMarket, OnShowBanner and
 * OnInterstitial, activity results and destruction. The values the activity hands to the native
 * side are read back from Cocos2dcppShadow's static fields. What the ad and billing classes print
 * is captured from System.out. Each test launches its own activity, and start(boolean) decides
 * whether a billing service is bound.
 */
package com.norsalio.stickmario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;
import com.norsalio.Billing.util.IabResult;
import com.norsalio.Billing.util.Purchase;

import org.cocos2dx.lib.Cocos2dcppShadow;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

// Each job of naomic as the engine and Android call it; `mvn test -Dtest=naomicTest#start` is the game's start.
@RunWith(RobolectricTestRunner.class)
public class naomicTest {

	/**
	 * Everything printed during the test is kept here for the assertions that search the text.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final Application application = RuntimeEnvironment.getApplication();

	@Before
	public void captureOutput() {
		final PrintStream stdout = System.out;
		// Each byte goes both to the buffer and to the real stdout, so the output stays visible
		// while it is searched.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				stdout.write(b);
			}
		}, true));
	}

	// naomic from the manifest's launcher entry, with the stand-in store bound or not.
	ActivityController<naomic> start(boolean storeBound) {
		// With the Stub registered, binding to Play's billing component returns a service that
		// supports inapp v3 and owns nothing.
		if (storeBound) shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), new IInAppBillingService.Stub(application));
		// The activity is expected to pass these two values on unchanged as UUID and language, as
		// start() checks.
		Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c0d41b7e655");
		shadowOf(application.getSystemService(TelephonyManager.class)).setSimCountryIso("kr");
		// Going through the launcher intent checks that naomic is the entry the device would
		// start.
		Intent launch = application.getPackageManager().getLaunchIntentForPackage("com.norsalio.stickmario");
		assertEquals(naomic.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(naomic.class, launch).setup();
	}

	View banner(naomic game) {
		// This relies on the content view's order: child 0 is the GL view, and child 1 is a
		// RelativeLayout whose first child is the banner.
		return ((RelativeLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1)).getChildAt(0);
	}

	void idle() {
		// Runs every task queued on the main looper, including the callbacks IabHelper posts
		// there.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() {
		naomic game = start(true).get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(banner(game) instanceof AdView);
		assertEquals("3f2a9c0d41b7e655", Cocos2dcppShadow.sUUID);
		assertEquals("kr", Cocos2dcppShadow.sLang);
		String printed = out.toString();
		assertTrue(printed.contains("AdView: loadAd YOUR_ADMOB_BANNER_ID"));
		assertTrue(printed.contains("InterstitialAd: loadAd YOUR_ADMOB_INTERSTITIAL_ID"));
		// The marker is 38 characters including its newline, so the text starts at the next line.
		// After the helper's own debug lines are removed, exactly 10 lines must follow.
		String inventory = printed.substring(printed.indexOf("Setup successful. Querying inventory.\n") + 38);
		assertEquals(10, inventory.replaceAll("(?m)^IabHelper: .*\n", "").split("\n").length);
	}

	@Test
	public void startWithoutStoreReportsBillingProblem() {
		start(false);
		// Without a bound store the helper's setup cannot return 0, so the failure message must
		// appear and the success one must not.
		assertTrue(out.toString().contains("Problem setting up in-app billing"));
		assertFalse(out.toString().contains("Setup successful."));
	}

	@Test
	public void purchase() throws Exception {
		naomic game = start(true).get();
		Intent signedElsewhere = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.norsalio.stickmario.item03\"}")
			.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVkIGJ5IGFub3RoZXIga2V5");
		// The first answer is a cancelled screen with no data; the second is RESULT_OK with a
		// signature the helper's key must reject. Neither may reach Purchases, so iID keeps the -1
		// set by the shadow's reset.
		for (Intent answer : new Intent[] { null, signedElsewhere }) {
			naomic.OnRequest(2);
			idle();
			ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
			// The buy screen must come back under RC_REQUEST with the SKU asked for; OnRequest(2)
			// must ask for item03.
			assertEquals(naomic.RC_REQUEST, screen.requestCode);
			assertEquals("com.norsalio.stickmario.item03", screen.intent.getStringExtra("ITEM_ID"));
			shadowOf(game).receiveResult(screen.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
		}
		assertEquals(-1, Cocos2dcppShadow.iID);

		// Calling the listener directly skips the signature check. A successful result for item12
		// must reach the engine as 6.
		game.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"),
			new Purchase("{\"productId\":\"com.norsalio.stickmario.item12\",\"purchaseToken\":\"t\"}", "s"));
		assertEquals(6, Cocos2dcppShadow.iID);

		// -1 must start no purchase screen.
		naomic.OnRequest(-1);
		idle();
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void market() {
		naomic game = start(true).get();
		// The given URL must open with ACTION_VIEW from this activity.
		naomic.OnMarket("market://details?id=com.norsalio.stickmario");
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.norsalio.stickmario", store.getDataString());
	}

	@Test
	public void banner() {
		naomic game = start(true).get();
		naomic.OnHideBanner();
		idle();
		// Visibility is read only after idle(), so changes posted to the main looper have been
		// applied.
		assertEquals(View.INVISIBLE, banner(game).getVisibility());
		naomic.OnShowBanner();
		idle();
		assertEquals(View.VISIBLE, banner(game).getVisibility());
	}

	@Test
	public void interstitial() {
		start(true);
		naomic.OnInterstitial();
		idle();
		// The order matters: the Stub's show() closes the ad at once, and a new loadAd must follow
		// the show before OnInterstitial. is printed.
		assertTrue(out.toString().contains("InterstitialAd: show YOUR_ADMOB_INTERSTITIAL_ID\nInterstitialAd: loadAd YOUR_ADMOB_INTERSTITIAL_ID\nOnInterstitial."));
	}

	@Test
	public void destroy() {
		start(true).destroy();
		// Destroying the activity must destroy the banner and release exactly one service
		// connection.
		assertTrue(out.toString().contains("AdView: destroy YOUR_ADMOB_BANNER_ID"));
		assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());
	}
}
