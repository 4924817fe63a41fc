/*
 * Shows an anchored adaptive AdMob banner until Play Billing reports a verified in-app purchase of
 * the "plus" product, and can start the flow that buys it. onCreate connects the billing client.
 * Purchases are queried again after setup succeeds and on each resume, and the results are posted
 * through the handler into onPurchasesUpdated. There each purchase is checked and acknowledged,
 * and the outcome goes to applyPurchaseState, which removes or creates the banner. The banner
 * needs the container and placeholder views that onPostCreate looks up, so showAd does nothing
 * before that step.
 */
package renrovia.noaaweather;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import app.forecast.PurchaseVerifier;
import weather.Logger;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.Collections;
import java.util.List;

public abstract class BillingAdActivity extends AppCompatActivity
		implements PurchasesUpdatedListener, BillingClientStateListener {
	private static final String TAG = "a";

	private BillingClient billingClient;
	private AdView adView;
	private ViewGroup adContainer;
	private View placeholderView;
	/**
	 * The last value given to applyPurchaseState; onPostCreate reads it to choose between hiding
	 * the placeholder and loading an ad.
	 */
	protected boolean purchased;
	/**
	 * Set to true by onSaveInstanceState and onDestroy, and back to false by onStart and onResume.
	 */
	private boolean inBackground = false;
	private boolean destroyed;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the activity, which is the main thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Creates a banner only when a container was found and no banner is attached yet, so repeated
	 * calls from onPostCreate and applyPurchaseState(false) never stack banners.
	 */
	private void showAd() {
		if (adContainer != null && adView == null) {
			AdView adView = createAdView();
			FrameLayout.LayoutParams params =
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			adContainer.addView(adView);
			if (placeholderView != null) {
				placeholderView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void destroyAd() {
		if (adView != null) {
			adView.destroy();
		}
	}

	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts the screen width to dp for the adaptive size: 1080 px at density 2.625 gives
		// 411 dp (411.43 truncated), and the SDK picks the banner height for that width.
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * The query asks for the single SKU "plus", so only the first entry is used; a null or empty
	 * list is treated as a failed query and only logged and toasted.
	 */
	private void onSkuDetailsResponse(BillingResult result, List skuDetailsList) {
		if (skuDetailsList != null && skuDetailsList.size() > 0) {
			SkuDetails skuDetails = (SkuDetails) skuDetailsList.get(0);
			BillingFlowParams flowParams = BillingFlowParams.newBuilder()
					.setSkuDetails(skuDetails)
					.build();
			// A successful launch only opens the purchase screen; the outcome arrives later in
			// onPurchasesUpdated, because this activity was registered as the client's listener.
			int responseCode = billingClient.launchBillingFlow(this, flowParams).getResponseCode();
			if (responseCode != BillingClient.BillingResponseCode.OK) {
				Logger.errorFormatted(TAG, "doPurchase launchBillingFlow: %d", responseCode);
				Toast.makeText(this, R.string.purchase_error, Toast.LENGTH_SHORT).show();
			}
		} else {
			Logger.errorFormatted(TAG, "doPurchase querySkuDetailsAsync %d: %s", result.getResponseCode(), result.getDebugMessage());
			Toast.makeText(this, R.string.purchase_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void onAcknowledgeResponse(BillingResult result) {
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			Toast.makeText(this, R.string.purchase_success, Toast.LENGTH_SHORT).show();
		} else {
			Logger.errorFormatted(TAG, "onAcknowledgePurchaseResponse %d: %s", result.getResponseCode(), result.getDebugMessage());
			Toast.makeText(this, R.string.purchase_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void forwardPurchaseUpdate(BillingResult queryResult, List purchases) {
		onPurchasesUpdated(queryResult, purchases);
	}

	/**
	 * Moves the query callback onto the handler's thread, because onPurchasesUpdated touches views
	 * and shows toasts.
	 */
	private void postPurchaseUpdate(BillingResult queryResult, List purchases) {
		handler.post(() -> forwardPurchaseUpdate(queryResult, purchases));
	}

	private AdView createAdView() {
		// Assigns the field before returning; showAd's null check and removeAdView depend on it.
		adView = new AdView(this);
		adView.setAdSize(getAdSize());
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// When the personalized-ads preference is off (it defaults to on), the request carries an
		// AdMob extras bundle with "rdp" set to 1.
		if (!NoaaWeather.preferences.getBoolean(getString(R.string.personalizedAdPreference), true)) {
			Bundle extras = new Bundle();
			extras.putInt("rdp", 1);
			adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		adView.loadAd(adRequestBuilder.build());
		return adView;
	}

	private void pauseAd() {
		if (adView != null) {
			adView.pause();
		}
	}

	private void removeAdView() {
		if (adView != null) {
			if (adContainer != null) {
				adContainer.removeView(adView);
			}
			// Clearing the field lets a later showAd build a fresh banner after the purchase state
			// goes back to false.
			adView = null;
		}
	}

	private void resumeAd() {
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Only INAPP purchases are queried, so "plus" is expected to be a one-time product.
	 */
	private void queryPurchases() {
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
				(queryResult, purchases) -> postPurchaseUpdate(queryResult, purchases));
	}

	/**
	 * Reconnects first if the client is DISCONNECTED, then asks for the "plus" details;
	 * onSkuDetailsResponse launches the purchase flow.
	 */
	protected void queryPlusSku() {
		if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
			billingClient.startConnection(this);
		}
		SkuDetailsParams params = SkuDetailsParams.newBuilder()
				.setSkusList(Collections.singletonList("plus"))
				.setType(BillingClient.SkuType.INAPP)
				.build();
		billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> onSkuDetailsResponse(result, skuDetailsList));
	}

	public boolean isAdSlotPresent() {
		return findViewById(R.id.adSlot) != null;
	}

	public boolean isInBackground() {
		return inBackground;
	}

	/**
	 * A non-null list is evaluated whatever the result code. Only the first purchase that passes
	 * the "plus", PURCHASED and PurchaseVerifier checks counts, and if it is not yet acknowledged an
	 * acknowledgement is sent. When none passes, applyPurchaseState(false) brings ads back.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult result, List purchases) {
		boolean plus = false;
		if (purchases != null) {
			for (Object item : purchases) {
				Purchase purchase = (Purchase) item;
				if (!purchase.getSkus().contains("plus"))
					continue;
				if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED)
					continue;
				if (!PurchaseVerifier.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature()))
					continue;
				plus = true;
				if (!purchase.isAcknowledged()) {
					// Acknowledgement runs asynchronously; its result only produces a toast and
					// does not change the purchase state.
					BillingClient billingClient = this.billingClient;
					AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
					billingClient.acknowledgePurchase(params, result2 -> onAcknowledgeResponse(result2));
				}
				// Stops at the first purchase that passes, so at most one acknowledgement is sent
				// per update.
				break;
			}
			applyPurchaseState(plus);
		} else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			queryPurchases();
			Toast.makeText(this, R.string.purchase_success, Toast.LENGTH_SHORT).show();
		} else {
			Logger.errorFormatted(TAG, "onPurchasesUpdated %d: %s", result.getResponseCode(), result.getDebugMessage());
			Toast.makeText(this, R.string.purchase_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reports this class's own flag, which onDestroy sets before the ad and billing teardown.
	 */
	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	@Override
	public void onBillingSetupFinished(BillingResult result) {
		// Querying on successful setup makes the ad state follow ownership as soon as the client
		// connects.
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			queryPurchases();
		} else {
			Logger.errorFormatted(TAG, "onBillingSetupFinished %d: %s", result.getResponseCode(), result.getDebugMessage());
		}
	}

	/**
	 * Pause, destroy and remove run in that order, and removeAdView clears the field; false calls
	 * showAd, which does nothing when a banner already exists.
	 */
	protected void applyPurchaseState(boolean purchased) {
		Log.d(TAG, purchased ? "purchased" : "not purchased");
		this.purchased = purchased;
		if (this.purchased) {
			pauseAd();
			destroyAd();
			removeAdView();
			if (placeholderView != null) {
				placeholderView.setVisibility(View.GONE);
			}
		} else {
			showAd();
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
		// Nothing reconnects here; onResume and queryPlusSku start a new connection when they find
		// the client DISCONNECTED.
		Logger.error(TAG, "onBillingServiceDisconnected");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billingClient = BillingClient.newBuilder(this)
				.setListener(this)
				.enablePendingPurchases()
				.build();
		billingClient.startConnection(this);
	}

	@Override
	public void onDestroy() {
		inBackground = true;
		destroyed = true;
		destroyAd();
		billingClient.endConnection();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		pauseAd();
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the subclass's onCreate has set its content view, so these ids can be found;
		// if they are absent, showAd does nothing.
		adContainer = findViewById(R.id.adContainer1);
		placeholderView = findViewById(R.id.adPlaceholder1);
		if (purchased) {
			if (placeholderView != null)
				placeholderView.setVisibility(View.GONE);
		} else {
			showAd();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeAd();
		// When isReady() is false and the state is anything other than DISCONNECTED, no new connection
		// is started.
		if (billingClient.isReady()) {
			// A ready client refreshes purchases on every resume, so the ad state follows changes
			// made while the screen was away.
			queryPurchases();
		} else if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
			billingClient.startConnection(this);
		}
		inBackground = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		inBackground = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		inBackground = false;
	}
}
