/*
 * Hosts a Cocos2d-x game in a landscape activity and reaches that activity through static fields,
 * so static methods can buy items, open links and show or hide ads. At creation it starts in-app
 * billing setup, which queries the owned inventory only on success. It passes the device ID and
 * SIM country code to native code and lays a banner ad and an interstitial ad over the game view.
 * OnRequest posts an item index to a handler, and onLaunchPurchase maps that index to a product ID
 * and starts the store's purchase flow. The store's reply goes from onActivityResult to the
 * helper, then to the purchase listener, which consumes the item and reports its index through
 * Purchases.
 */
package com.norsalio.stickmario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norsalio.Billing.util.IabHelper;
import com.norsalio.Billing.util.IabResult;
import com.norsalio.Billing.util.Inventory;
import com.norsalio.Billing.util.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class naomic extends Cocos2dxActivity {
	
		// load our native library
		static {
		    // Runs when the class is initialised, before any instance exists, so the native
		    // methods below can bind; if the library is missing, an UnsatisfiedLinkError is thrown
		    // here.
		    System.loadLibrary("cocos2dcpp");
		}
		
		/**
		 * Created in onCreate, then disposed and set to null in onDestroy; the setup callback
		 * checks for null so a late callback after disposal returns early.
		 */
		IabHelper mHelper;
	
		/**
		 * Passed to every launchPurchaseFlow call; the helper uses it to recognise its own result
		 * when onActivityResult is called.
		 */
		static final int RC_REQUEST = 10001;
		
		/**
		 * These values arrive as msg.what from OnRequest, and each picks the product with the same
		 * number; after a successful buy the same index goes to Purchases, so 0 means ITEM01 in
		 * both directions.
		 */
		private static final int HANDLER_ITEM01				= 0;
		private static final int HANDLER_ITEM02 			= 1;
		private static final int HANDLER_ITEM03 			= 2;
		private static final int HANDLER_ITEM04 			= 3;
		private static final int HANDLER_ITEM05 			= 4;
		private static final int HANDLER_ITEM06 			= 5;
		private static final int HANDLER_ITEM07 			= 6;
		private static final int HANDLER_ITEM08				= 7;
		private static final int HANDLER_ITEM09 			= 8;
		private static final int HANDLER_ITEM10 			= 9;
		/**
		 * The value -1 matches no case in onLaunchPurchase, so a message carrying it starts no
		 * purchase.
		 */
		private static final int HANDLER_SHOW_DIALOG		= -1;
		
		// Buy item SKU
		
		static final String ITEM01 = "com.norsalio.stickmario.item01";
		static final String ITEM02 = "com.norsalio.stickmario.item02";
		static final String ITEM03 = "com.norsalio.stickmario.item03";
		static final String ITEM04 = "com.norsalio.stickmario.item04";
		static final String ITEM05 = "com.norsalio.stickmario.item05";
		/**
		 * The last five products use item11 to item15, not item06 to item10; so index 5 buys
		 * item11, and success reports Purchases(5).
		 */
		static final String ITEM06 = "com.norsalio.stickmario.item11";
		static final String ITEM07 = "com.norsalio.stickmario.item12";
		static final String ITEM08 = "com.norsalio.stickmario.item13";
		static final String ITEM09 = "com.norsalio.stickmario.item14";
		static final String ITEM10 = "com.norsalio.stickmario.item15";
		
		static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		protected RelativeLayout mLayout; 
		
		/**
		 * Assigned only in onCreate and left null before that, so every static method below needs
		 * an activity to have been created first.
		 */
		private static Activity webActivity =  null;
		private static Cocos2dxActivity activity = null;
		private static AdView mAdView;
		private static Handler handler;
		
		private static InterstitialAd mInterstitialAd;
		private static final String c_strAdMobBannerID = "YOUR_ADMOB_BANNER_ID";
		private static final String c_strAdMobInterstitialID = "YOUR_ADMOB_INTERSTITIAL_ID";

		/**
		 * Implemented in the cocos2dcpp library; GetLanguage actually receives a SIM country code,
		 * GetUUID receives ANDROID_ID or "", and Purchases receives an index from 0 to 9.
		 */
		public static native void	GetLanguage	(String sLang);
		public static native void	GetUUID		(String sUUID);
		public static native void	Purchases  (int iID);
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		
			super.onCreate(savedInstanceState);
			 
			// Locks the game to landscape while still allowing the sensor to flip between the two
			// landscape directions.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			
			mHelper = new IabHelper(this, base64EncodedPublicKey);
			
			mHelper.enableDebugLogging(true);
	
			System.out.println("Starting setup.");
			// Setup runs asynchronously, so the inventory query is chained inside its callback
			// rather than called right after startSetup.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					System.out.println("Setup finished.");
	
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						System.out.println("Problem setting up in-app billing: ");
						return;
					}
	        
					// The activity may have been destroyed and the helper set to null before setup
					// finished.
					if (mHelper == null) return;
					
					System.out.println("Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
			
			// A no-argument Handler binds to the looper of the thread that creates it, here the
			// main thread, so purchase flows start on the UI thread even when OnRequest is called
			// from another thread.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					onLaunchPurchase(msg.what);
				}
			};
			
			webActivity		= this;
			activity		= this;
			
			// Get Device UUID
			
			String androidID = GetDevicesUUID(getBaseContext()); 

			System.out.println("UniqueDeviceIDActivity: " + androidID);
			// The ID is sent before the country code, so the native side gets both before the ad
			// views are built.
			GetUUID(androidID);
			
			// Get Language
			
			TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The code comes from the SIM provider and can be empty when there is no SIM, so the
			// native side may receive "".
			String CountryCode = mTelephonyManager.getSimCountryIso();
			
			GetLanguage(CountryCode);
			
			// AllS Banner Admob  ( 광고가 들어가는 RelativeLayout을 추가함 ) 
		
			mLayout			= new RelativeLayout(this);
			// The layout is added over the GL view; since the banner gets no layout rules, it sits
			// at the layout's top-left corner.
			activity.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// Admob Banner
			
			mAdView			= new AdView(this);
	       
			mAdView.setAdSize(AdSize.SMART_BANNER);
			mAdView.setAdUnitId(c_strAdMobBannerID);
			
			// The registered test device gets test ads instead of live ones.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
			mAdView.loadAd(adRequest);
	        mLayout.addView(mAdView);
	        
			// Admob Interstitial
			
	        mInterstitialAd = new InterstitialAd(this);
	        mInterstitialAd.setAdUnitId(c_strAdMobInterstitialID);
	        // A shown interstitial cannot be shown again, so a new one is loaded each time it is
	        // closed, ready for the next OnInterstitial.
	        mInterstitialAd.setAdListener(new AdListener() {
	          @Override
	          public void onAdClosed() {
	            requestNewInterstitial();
	          }
	        });
	        
	        requestNewInterstitial();
		}
		
		@Override
		public void onResume() {
			super.onResume();

		}
		
	
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Releases the banner's resources when the activity ends.
			if(mAdView != null) {
				mAdView.destroy();
			}
	
			// very important:
			System.out.println("Destroying helper.");
			// Unbinds from the billing service; setting the field to null lets the setup callback
			// see that disposal happened.
			if (mHelper != null) {
				mHelper.dispose();
				mHelper = null;
			}
		}
		
		// Create a GLView for cocos2d-x
		// Be sure to release all resource referenced to native
		// in onPause or onDestroy
		@Override
		public Cocos2dxGLSurfaceView onCreateView() {
			 Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
			 // Requests 5/6/5 red, green and blue bits, no alpha, a 16-bit depth buffer and an
			 // 8-bit stencil buffer.
			 glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
			 return glSurfaceView;
		}
	
		// Inventory Query!
	
		IabHelper.QueryInventoryFinishedListener mGotInventoryListener
		= new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
		  Inventory inventory) {
		    
		    // Runs only on success; a null purchase means the product is not owned, and the result
		    // is only logged and never passed to native code.
		    if (!result.isFailure()) {
		      Purchase unlockPurchase = inventory.getPurchase(ITEM01);
		      
		      if( unlockPurchase == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\uc62c\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0.");

		      Purchase Item02 = inventory.getPurchase(ITEM02);
		      
		      if( Item02 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0");
		     
			  Purchase Item03 = inventory.getPurchase(ITEM03);
			      
			  if( Item03 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0");
			      
			  Purchase Item04 = inventory.getPurchase(ITEM04);
			      
						     
			  if( Item04 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0");
			  Purchase Item05 = inventory.getPurchase(ITEM05);
			      
			  if( Item05 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0");
			      
			      
			  Purchase Item06 = inventory.getPurchase(ITEM06);
			      
			  if( Item06 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0");
			  Purchase Item07 = inventory.getPurchase(ITEM07);
			      
			  if( Item07 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0");
			      
			      
			  Purchase Item08 = inventory.getPurchase(ITEM08);
			      
			  if( Item08 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0");
			  Purchase Item09 = inventory.getPurchase(ITEM09);
			      
			  if( Item09 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0");
			  Purchase Item10 = inventory.getPurchase(ITEM10);
			      
			  if( Item10 == null) System.out.println("\uc9f9\ufffd\ufffd\ufffd\ufffd\ufffd\uc9ec\ufffd\ufffd\uc639\ufffd\ucc48\uc9f1\u5ed3\uca54\uc9dc\ufffd\uc9dc\ud0c0");
			}
		}    
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
		= new IabHelper.OnIabPurchaseFinishedListener() {
	public void onIabPurchaseFinished(IabResult result, Purchase info) {

		// A failure, such as the user cancelling, returns before Purchases is called, so the game
		// grants nothing.
		if( result.isFailure()) { return; }
		
		System.out.println("Purchase successful.");
		
		// The SKU is compared against each product in turn, and at most one branch matches;
		// consumption starts asynchronously, and Purchases is called at once without waiting for
		// it, so the game grants the item even if consumption later fails.
		if (info.getSku().equals(ITEM01)) {
			System.out.println("SKU_PREMIUM \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
			mHelper.consumeAsync(info, mConsumeFinishedListener);
			Purchases(0);
		}
		if (info.getSku().equals(ITEM02)) {
			System.out.println("SKU_GAS \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
			mHelper.consumeAsync(info, mConsumeFinishedListener);
			Purchases(1);
		}
		
		if (info.getSku().equals(ITEM03)) {
			System.out.println("SKU_GAS \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
			mHelper.consumeAsync(info, mConsumeFinishedListener);
			Purchases(2);
		}
		
		if (info.getSku().equals(ITEM04)) {
			System.out.println("SKU_GAS \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
			mHelper.consumeAsync(info, mConsumeFinishedListener);
			Purchases(3);
		}
		
		if (info.getSku().equals(ITEM05)) {
			System.out.println("SKU_GAS \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
			mHelper.consumeAsync(info, mConsumeFinishedListener);
			Purchases(4);
		}
		
		if (info.getSku().equals(ITEM06)) {
			System.out.println("SKU_GAS \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
			mHelper.consumeAsync(info, mConsumeFinishedListener);
			Purchases(5);
		}
		
		if (info.getSku().equals(ITEM07)) {
			System.out.println("SKU_GAS \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
			mHelper.consumeAsync(info, mConsumeFinishedListener);
			Purchases(6);
		}
		
		if (info.getSku().equals(ITEM08)) {
			System.out.println("SKU_GAS \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
			mHelper.consumeAsync(info, mConsumeFinishedListener);
			Purchases(7);
		}
		
		if (info.getSku().equals(ITEM09)) {
			System.out.println("SKU_GAS \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
			mHelper.consumeAsync(info, mConsumeFinishedListener);
			Purchases(8);
		}
		
		if (info.getSku().equals(ITEM10)) {
			System.out.println("SKU_GAS \ufffd\u30c3\ufffd\uca18\ufffd\ufffd\ufffd\u7530\uc628\ubddc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
			mHelper.consumeAsync(info, mConsumeFinishedListener);
			Purchases(9);
		}
   }
 };

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
			new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
		
		// Only a successful consumption logs the order details; a failed one is silent.
		if (result.isSuccess()) {
			System.out.println("\ufffd\ufffd\ub825\u2264\ufffd\ufffd\ufffd\ufffd\uae30\ufffd\ucca9\uc9f8 \uca18\ufffd\u30e2\ufffd\ufffd \uc9ec\uccbc\ufffd\u30c5\ufffd\ufffd\uca29\uca54\ufffd\ufffd\ufffd\ufffd~");
		  
		  System.out.println("OrderID : " + purchase.getOrderId());
		  System.out.println("PackageName : " + purchase.getPackageName());
		  System.out.println("PurchaseTime :" + purchase.getPurchaseTime());
		  System.out.println("PurchaseState : " + purchase.getPurchaseState());
		  System.out.println("developerPayload : " + purchase.getDeveloperPayload());
		  System.out.println("Siginature : " + purchase.getSignature());
		}
	}
	};
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
    	System.out.println("onActivityResult(" + requestCode + "," + resultCode + "," + data);
    	
    	// The helper handles the result first and returns true when it belongs to its purchase
    	// flow; otherwise the normal activity handling runs.
    	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    	else {
    		System.out.println("onActivityResult handled by IABUtil.");
    	}
	}
   
    public void onLaunchPurchase(int iValue) {
		System.out.println("onLaunchPurchase.");

    	String payload = ""; 	
    	
    	// Any value outside 0 to 9 matches no case, so the method just returns.
    	switch(iValue) {
    	case HANDLER_ITEM01:
    		mHelper.launchPurchaseFlow(this, ITEM01, RC_REQUEST,mPurchaseFinishedListener, payload);
    		break;
    	case HANDLER_ITEM02:
    		mHelper.launchPurchaseFlow(this, ITEM02, RC_REQUEST,mPurchaseFinishedListener, payload);
    		break;
    	case HANDLER_ITEM03:
    		mHelper.launchPurchaseFlow(this, ITEM03, RC_REQUEST,mPurchaseFinishedListener, payload);
    		break;
    	case HANDLER_ITEM04:
    		mHelper.launchPurchaseFlow(this, ITEM04, RC_REQUEST,mPurchaseFinishedListener, payload);
    		break;
    	case HANDLER_ITEM05:
    		mHelper.launchPurchaseFlow(this, ITEM05, RC_REQUEST,mPurchaseFinishedListener, payload);
    		break;
    	case HANDLER_ITEM06:
    		mHelper.launchPurchaseFlow(this, ITEM06, RC_REQUEST,mPurchaseFinishedListener, payload);
    		break;
    	case HANDLER_ITEM07:
    		mHelper.launchPurchaseFlow(this, ITEM07, RC_REQUEST,mPurchaseFinishedListener, payload);
    		break;
    	case HANDLER_ITEM08:
    		mHelper.launchPurchaseFlow(this, ITEM08, RC_REQUEST,mPurchaseFinishedListener, payload);
    		break;
    	case HANDLER_ITEM09:
    		mHelper.launchPurchaseFlow(this, ITEM09, RC_REQUEST,mPurchaseFinishedListener, payload);
    		break;
    	case HANDLER_ITEM10:
    		mHelper.launchPurchaseFlow(this, ITEM10, RC_REQUEST,mPurchaseFinishedListener, payload);
    		break;
   
    	}
    }
    
    /**
     * Builds the same test-device request as the banner; it is called once at creation and again
     * after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("YOUR_TEST_DEVICE_ID")
            .build();

        mInterstitialAd.loadAd(adRequest);
      }
    
    // Returns the ANDROID_ID, or "" when no telephony service is available
    private String GetDevicesUUID(Context mContext) {
		
		final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		if(tm != null) {
	    // The ID is read with the activity's own content resolver, not through mContext; the
	    // telephony check only decides between this and "".
	    return android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
	    }
	    
	    return "";
	}
	
	/**
	 * Can be called from any thread; the message is handled on the main thread, where
	 * onLaunchPurchase runs with msg.what as the index.
	 */
	public static void OnRequest(int iID) {
		
		System.out.println("OnRequest call " + iID);
		
		Message msg = new Message();
		msg.what = iID;
		handler.sendMessage(msg);
	}
	
	public static void OnMarket(final String sMarketURL) {
	
		System.out.println("OnMarket.");
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(sMarketURL));
		// The system picks the app that handles the URI's scheme; if no app can, startActivity
		// throws ActivityNotFoundException.
		webActivity.startActivity(i);
	}
	
    public static void OnShowBanner() {
    	// View visibility must be changed on the UI thread, so the change is posted there.
    	activity.runOnUiThread(new Runnable() {
    		public void run() {
    			if(mAdView != null) { mAdView.setVisibility(View.VISIBLE); System.out.println("OnShowBanner."); }
    		}
    	});
    }
    
    public static void OnHideBanner() {
    	activity.runOnUiThread(new Runnable() {
    		public void run() {
    			// INVISIBLE hides the banner but keeps its space in the layout.
    			if(mAdView != null) { mAdView.setVisibility(View.INVISIBLE); System.out.println("OnHideBanner."); }
    		}
    	});
    }
    
    public static void OnInterstitial() {
    	activity.runOnUiThread(new Runnable() {
    		public void run() {
    			// If no ad has finished loading, the call does nothing, and a new load starts only
    			// at creation or after an ad is closed.
    			if(mInterstitialAd.isLoaded()) { mInterstitialAd.show(); System.out.println("OnInterstitial."); }
    		}
    	});
    }
    
    public static void OnVideo() {
    	
    }
    
}
