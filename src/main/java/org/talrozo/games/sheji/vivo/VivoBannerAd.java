/*
 * Shows a banner ad from the vivo native ad SDK inside a container that the caller supplies, and
 * reloads it on a repeating timer. getInstance keeps one shared instance in static fields and
 * builds a new one when the activity changes; the constructor inflates the banner layout into the
 * container, hidden. showBannerAd starts a Timer whose thread creates a fresh VivoNativeAd every
 * 15 seconds and passes the load to the UI thread through loadAd. The SDK answers through
 * onADLoaded, which fills and shows the banner from the first response, or onNoAD, which reports
 * an error to the listener. closeBanner stops the timer, detaches the view and clears the static
 * state.
 */
package org.talrozo.games.sheji.vivo;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.mili.hqsj.vivo.R;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VivoBannerAd implements NativeAdListener {
    private static final String TAG = "VivoBannerAd";
    /**
     * Static, so every instance shares it; loadAd reads it when its post runs, and once
     * closeBanner nulls it, pending loads are skipped.
     */
    private static Activity mActivity;
    private static VivoBannerAd bannerAdInstance;
    private NativeResponse mNativeAdData;
    private View view;
    private VivoNativeAd mNativeAd;
    private String currentAdId = "";
    /**
     * Bound to the looper of the thread that runs the constructor, so that thread must have one,
     * normally the UI thread.
     */
    private Handler handler =new Handler();
    private boolean iac;
    private static long bannerLoopTime = 0;
    /**
     * Replaced under the instance lock by each showBannerAd call, and cancelled by getInstance or
     * closeBanner.
     */
    private Timer mTimer;

    private AQuery mAQuery;
    private View clickBtn;
    private ViewGroup mAdView;
    private QsAdListener mListener;

    public VivoBannerAd(Activity activity, ViewGroup adView, QsAdListener listener) {
        mActivity = activity;
        mAdView=adView;
        this.mListener=listener;
        this.mAQuery=new AQuery(mActivity);
        initView();
    }



    /**
     * Reuses the instance only while the activity matches, and on reuse ignores the adView and
     * listener arguments. A different activity gets a new instance, which inflates and adds
     * another banner view; the old instance's reloads stop.
     */
    public static VivoBannerAd getInstance(Activity activity, ViewGroup adView, QsAdListener listener) {
        if (bannerAdInstance == null || mActivity != activity) {
            if (bannerAdInstance != null && bannerAdInstance.mTimer != null) bannerAdInstance.mTimer.cancel();
            bannerAdInstance = new VivoBannerAd(activity, adView,  listener);
        }
        return bannerAdInstance;
    }

    private void initView() {
        // Inflated without a parent, so addView gives it the container's default layout params; it
        // stays invisible until an ad arrives.
        view = mActivity.getLayoutInflater().inflate(R.layout.lem_b, null);
        mAdView.addView(view);
        // Looked up in the whole activity hierarchy, which can find the button only because the
        // inflated view was added on the line above.
        clickBtn = mActivity.findViewById(R.id.lem_banner_click);
        view.setVisibility(View.INVISIBLE);
    }

    public void closeBanner(){
        // Acts only after the timer has fired at least once; clearing both statics makes the next
        // getInstance build a fresh instance.
        if(mNativeAd!=null){
            mTimer.cancel();
            mAdView.removeView(view);
            mActivity = null;
            bannerAdInstance = null;
        }
    }
    public void showBannerAd(final String adId) {
        Log.i("showBannerAd call","================");
        currentAdId = adId;
        new Thread() {
            @Override
            public void run() {
                try {
                    iac = false;
                    // Locking the instance keeps two overlapping calls from each leaving a running
                    // timer behind.
                    synchronized (VivoBannerAd.this) {
                        if(mTimer!=null){
                            mTimer.cancel();
                            mTimer=null;
                        }
                        mTimer=new Timer();
                        // Delay 0 and period 15000 ms: the first load starts at once and then one
                        // follows every 15 s, so after 60 s five loads have run, each with a new
                        // VivoNativeAd for this call's adId and the activity stored at that tick.
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public final void run() {
                                mNativeAd = new VivoNativeAd(mActivity, adId, VivoBannerAd.this);
                                loadAd();
                            }
                        }, 0, 15000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * May be called from the timer thread. The SDK load call itself always runs on the UI thread,
     * unless closeBanner has cleared the activity by then.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mActivity!=null) mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                          if(mNativeAd!=null)  mNativeAd.loadAd();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     * The view becomes visible before mNativeAdData is checked.
     */
    private void showAD(){
         view.setVisibility(View.VISIBLE);
        if (mNativeAdData != null) {
            // Type 1 puts the image into the root view; type 2 fills the icon, title and
            // description whether or not an image URL is present.
            if (mNativeAdData.getAdType() == 1) {
                mAQuery.id(R.id.lem_banner_root).image(mNativeAdData.getImgUrl(), false, true);
            } else if (mNativeAdData.getAdType() == 2) {
                if(TextUtils.isEmpty(mNativeAdData.getImgUrl())){
                    mAQuery.id(R.id.lem_banner_icon).image(mNativeAdData.getIconUrl(), false, true).getView().setVisibility(View.VISIBLE);
                    mAQuery.id(R.id.lem_banner_title).text(mNativeAdData.getTitle()).getView().setVisibility(View.VISIBLE);
                    mAQuery.id(R.id.lem_banner_desc).text(mNativeAdData.getDesc()).getView().setVisibility(View.VISIBLE);
                }else{
                    mAQuery.id(R.id.lem_banner_icon).image(mNativeAdData.getIconUrl(), false, true).getView().setVisibility(View.VISIBLE);
                    mAQuery.id(R.id.lem_banner_title).text(mNativeAdData.getTitle()).getView().setVisibility(View.VISIBLE);
                    mAQuery.id(R.id.lem_banner_desc).text(mNativeAdData.getDesc()).getView().setVisibility(View.VISIBLE);
                }
            }
            // Any other ad type gets no exposure report and no click or close handlers.
            if (mNativeAdData.getAdType() == 1 || mNativeAdData.getAdType() == 2) {
                mNativeAdData.onExposured(view);

                // The switch has only a default branch, so every app status takes the same path.
                switch (mNativeAdData.getAPPStatus()){
                    default:
                        mAQuery.id(R.id.lem_banner_adlogo).image(mNativeAdData.getAdLogo());
                        clickBtn = mActivity.findViewById(R.id.lem_banner_click);
                        mAQuery.id(R.id.lem_banner_click).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads mNativeAdData when the click happens, so after a reload a
                                // click goes to the newest response.
                                mNativeAdData.onClicked(v);
                                postData("2");
                            }
                        });
                        mAQuery.id(R.id.lem_banner_close).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This only hides the banner; the timer keeps running, so the next
                                // successful load shows it again.
                                view.setVisibility(View.INVISIBLE);
                            }
                        });
                        break;
                }
            }
        }
    }

    @Override
    public void onADLoaded(List<NativeResponse> list) {
        // Only the first response is used; any others in the list are dropped.
        if (list != null && list.size() > 0) {
            mNativeAdData = list.get(0);
            showAD();
        }else{
            Log.i(TAG,"NOADReturn");
        }
        // Sent on every load callback, even for an empty list; the codes used are 0 for no ad, 1
        // for a load callback and 2 for a click.
        postData("1");
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(TAG,"onNoAD:"+adError);
        // mListener must not be null here; onADLoaded never calls it.
        mListener.result(QsAdResult.ERROR);
        postData("0");
    }
    public void postData(String type){
    }
}
