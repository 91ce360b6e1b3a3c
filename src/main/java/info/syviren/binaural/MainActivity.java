/*
 * Main screen that lists the SoundList sounds as rows in a vertical container. Non-muted users
 * also get a cross-promotion block and a premium block after the rows, and everyone gets an info
 * view at the end. Tapping a row stores its index for PlayerService, starts the service with the
 * play action and opens PlayerActivity. The premium block starts a Play Billing purchase. Its
 * outcome arrives in onPurchasesUpdated, which sets the muted flag and recreates the activity so
 * the list is rebuilt without locks and banners.
 */
package info.syviren.binaural;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import info.syviren.binaural.ads.InterstitialMediation;
import info.syviren.binaural.player.PlayerActivity;
import info.syviren.binaural.player.PlayerService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Set by LoadingActivity.initAds; it stays null when that screen skipped ad setup for muted
     * users, which onStart checks.
     */
    public static InterstitialMediation interstitialAd;

    private LinearLayout soundsContainer;

    /**
     * Rows are appended in a fixed order that the reveal code relies on. With nine sounds and not
     * muted, children 0 to 8 are sounds, 9 is the cross banners, 10 is premium and 11 is info;
     * when muted, the info view is child 9.
     */
    private void populateSounds() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < SoundList.sounds.length; i++) {
            final Panorama panoramaSound = SoundList.sounds[i];

            final LinearLayout item = (LinearLayout) inflater.inflate(R.layout.item_sound, null);

            item.findViewById(R.id.ivImage).setBackgroundResource(panoramaSound.getSmallImageResId());
            TextView tvSoundDescription = item.findViewById(R.id.tvSoundDescription);
            tvSoundDescription.setText(panoramaSound.getNameResId());

            // A lock icon marks paid sounds only while the user is not muted.
            if (!AppSettings.isMuted(this) && !panoramaSound.isFree()) {
                item.findViewById(R.id.ivLocked).setVisibility(View.VISIBLE);
            }

            // The loop variable cannot be captured by the lambda, so a final copy carries the
            // position.
            final int soundIndex = i;

            item.setOnClickListener(v -> onSoundClicked(soundIndex, v));

            soundsContainer.addView(item);
        }

        if (!AppSettings.isMuted(this)) {
            LinearLayout square = (LinearLayout) inflater.inflate(R.layout.cross_banners, null);
            soundsContainer.addView(square);

            LinearLayout premium = (LinearLayout) inflater.inflate(R.layout.become_premium, null);
            soundsContainer.addView(premium);
        }

        View info = inflater.inflate(R.layout.info, null);
        soundsContainer.addView(info);
    }

    /**
     * Reveals children 0 to 4 one at a time with the tween animation, 400 ms apart, then shows all
     * later children at once. The first row appears at 400 ms, and the fifth row and the rest at
     * 2000 ms. This needs at least five children, which the nine SoundList rows always give.
     */
    private void animateBanners() {
        final Animation tweenAnim = AnimationUtils.loadAnimation(this, R.anim.tween);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            // Belongs to the single Runnable instance that is posted again, so the count carries
            // across runs.
            int count = 0;

            @Override
            public void run() {
                soundsContainer.getChildAt(count).setVisibility(View.VISIBLE);
                soundsContainer.getChildAt(count).startAnimation(tweenAnim);

                count++;
                if (count < 5) {
                    handler.postDelayed(this, 400);
                } else {
                    showChildrenFrom(5);
                }
            }
        }, 400);

    }

    /**
     * Built anew on every purchase attempt; onPurchasesUpdated also uses it to acknowledge a
     * purchase or end the connection.
     */
    private BillingClient billingClient;

    /**
     * Chains callbacks: connect, query the one in-app product, then launch the purchase screen.
     * Registering this activity as listener routes the result to onPurchasesUpdated.
     */
    private void startPurchase(){
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(this);
        billingClientBuilder.setListener(this);
        // The Play Billing builder requires this call before build.
        billingClientBuilder.enablePendingPurchases();

        billingClient = billingClientBuilder.build();
        billingClient.startConnection(new BillingClientStateListener(){
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 0 is the library's OK response code; any other code shows the unavailable toast
                // and closes the connection.
                if (billingResult.getResponseCode() == 0){
                    List<String> skuList = new ArrayList<>();
                    skuList.add("unlock_binaural");

                    SkuDetailsParams.Builder skuParamsBuilder = SkuDetailsParams.newBuilder();
                    skuParamsBuilder.setSkusList(skuList);
                    skuParamsBuilder.setType("inapp");

                    billingClient.querySkuDetailsAsync(skuParamsBuilder.build(), (result, list) -> {
                        if (result.getResponseCode() == 0 && list != null) {
                            // Only one product was requested, so the first entry is taken.
                            SkuDetails skuDetails = list.get(0);

                            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
                            flowParamsBuilder.setSkuDetails(skuDetails);
                            BillingFlowParams flowParams = flowParamsBuilder.build();
                            billingClient.launchBillingFlow(MainActivity.this, flowParams);

                        } else {
                           ToastHelper.show(R.string.serviceNotAvailable, MainActivity.this);
                        }
                    });
                } else {
                    ToastHelper.show(R.string.serviceNotAvailable, MainActivity.this);
                    billingClient.endConnection();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                ToastHelper.show(R.string.serviceNotAvailable, MainActivity.this);
                billingClient.endConnection();
            }
        });
    }

    private void showChildrenFrom(int from) {
        for (int i = from; i < soundsContainer.getChildCount(); i++) {
            soundsContainer.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    private void onSoundClicked(int soundIndex, View v) {
        // Assigned before the start intent is sent, so the index is in place when the service
        // receives it.
        PlayerService.soundIndex = soundIndex;

        startPlayerService();

        Intent playerActivityIntent = new Intent(getApplicationContext(), PlayerActivity.class);
        startActivity(playerActivityIntent);
    }

    private void startPlayerService() {
        Intent playerServiceIntent = new Intent(this, PlayerService.class);
        playerServiceIntent.setAction("actionPlay");
        startService(playerServiceIntent);
    }

    /**
     * Code 7 is the library's already-owned response and is handled like a purchase; purchase
     * state 1 is PURCHASED. Both paths set the muted flag and recreate, so populateSounds leaves
     * out locks and banners. Any other code with a null list does nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 7) {
            AppSettings.setMuted(this, true);
            recreate();

            ToastHelper.show(R.string.alreadyPremium, this);
        } else if (purchases != null) {
            Purchase purchase = purchases.get(0);

            if (purchase.getPurchaseState() == 1) {
                AppSettings.setMuted(this, true);

                if (!purchase.isAcknowledged()){
                    AcknowledgePurchaseParams.Builder acknowledgePurchaseParamsBuilder = AcknowledgePurchaseParams.newBuilder();
                    acknowledgePurchaseParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());

                    AcknowledgePurchaseParams acknowledgePurchaseParams = acknowledgePurchaseParamsBuilder.build();
                    // Play expects new purchases to be acknowledged; the outcome of the
                    // acknowledgement is ignored here.
                    AcknowledgePurchaseResponseListener ackPurchaseResponseListener = billingResult1 -> {};


                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchaseResponseListener);
                }

                ToastHelper.show(R.string.purchased, this);
                recreate();
            } else {
                // Reached for a purchase not yet in the purchased state: the muted flag stays
                // unchanged and the connection is closed.
                ToastHelper.show(R.string.serviceNotAvailable, this);
                billingClient.endConnection();
            }
        }
    }

    public void onClickGetApp(View view){
        // The clicked view's tag supplies the package suffix appended to the store URL.
        Intent in  = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.examplestudio." + view.getTag()));
        startActivity(in);
    }

    public void onClickMoreApps(View view) {
        Intent in = new Intent(Intent.ACTION_VIEW);

        in.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
        // A failed launch, for example when no app can open the link, is caught so the click does
        // not crash.
        try {
            startActivity(in);
        } catch (Exception e) {
            in.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
        }
    }

    public void onClickPremium(View view){
        startPurchase();
    }

    public void onClickPrivacyPolicy(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("https://sites.google.com/view/examplestudio"));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        soundsContainer = findViewById(R.id.llSoundsImage);

        populateSounds();

        String action = getIntent().getAction();

        // Any launch other than a return from the player can auto-open the favorite. Muted users
        // with a saved favorite of 0 or more go straight to the player, then fall through to show
        // every row at once. Everyone else gets the staged reveal, and the return skips showing
        // all rows immediately.
        if (action == null || !action.equals("fromPlayer")) {
            if (AppSettings.isMuted(this) && AppSettings.getFavoriteIndex(this) >= 0) {
                PlayerService.soundIndex = AppSettings.getFavoriteIndex(this);
                startPlayerService();

                Intent playerActivityIntent = new Intent(this, PlayerActivity.class);
                // Reuses an existing PlayerActivity on top of the stack instead of stacking a
                // second one.
                playerActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(playerActivityIntent);
            } else {
                animateBanners();
                return;
            }
        }

        showChildrenFrom(0);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loads an interstitial on every start for non-muted users once LoadingActivity has
        // created it; any failure from loadAd is ignored.
        if (!AppSettings.isMuted(this) && interstitialAd!= null) {
            try{
                interstitialAd.loadAd(this);
            } catch (Exception ignored){}
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
