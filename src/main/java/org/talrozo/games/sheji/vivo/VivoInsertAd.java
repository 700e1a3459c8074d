/*
 * Shows a full-screen interstitial ad from the vivo native ad SDK as an overlay added to the
 * activity's content. getInstance keeps one shared instance in static fields and builds a new one
 * when the activity changes; the constructor adds the overlay, hidden. Each showIntAd call creates
 * a VivoNativeAd on a new thread and loads it once on the UI thread through loadAd. onADLoaded
 * fills and shows the overlay from the first response, onNoAD reports an error to the listener,
 * and closeInsert detaches the overlay and clears the static state.
 */
package org.talrozo.games.sheji.vivo;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.androidquery.AQuery;
import com.mili.hqsj.vivo.R;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;

import java.util.List;

public class VivoInsertAd implements NativeAdListener {
    private static final String TAG = "VivoInsertAd";
    /**
     * Static and shared by every instance; once closeInsert nulls it, a pending loadAd is skipped
     * and the next getInstance builds a new instance.
     */
    private static Activity mActivity;
    private static VivoInsertAd intAdInstance;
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
    private ViewGroup mAdView;
    private QsAdListener mListener;

    private AQuery mAQuery;
    private View clickBtn;

    public VivoInsertAd(Activity activity, QsAdListener listener) {
        mActivity = activity;
        this.mListener=listener;
        this.mAQuery=new AQuery(mActivity);
        initView();
    }


    public static VivoInsertAd getInstance(Activity activity, QsAdListener listener) {
        // On reuse the listener argument is ignored; a different activity gets a new instance and
        // a new overlay, while the earlier overlay stays in the activity it was added to.
        if (intAdInstance == null || mActivity != activity) {
            intAdInstance = new VivoInsertAd(activity, listener);
        }
        return intAdInstance;
    }

    private void initView() {
        // Replaces the AQuery built in the constructor with another one for the same activity.
        mAQuery = new AQuery(mActivity);
        view = mActivity.getLayoutInflater().inflate(R.layout.lem_i, null);

        // MATCH_PARENT in both directions makes the overlay cover the whole content area.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        //代码中将布局居中，可以根据需求更改属性
        mActivity.addContentView(view, params);
        view.setVisibility(View.INVISIBLE);
    }

    public void closeInsert(){
        // Removes the overlay only if it is still attached, but clears both statics every time, so
        // a later getInstance adds a new overlay.
        if(view!=null){
            if(view.getParent()!=null){
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        }
        mActivity = null;
        intAdInstance = null;
    }

    public void showIntAd(final String adId) {
        Log.i("showIntAd call","================");
        currentAdId = adId;
        new Thread() {
            @Override
            public void run() {
                try {
                    iac = false;
                    // There is no repeating timer here: each call builds one SDK object from the
                    // activity stored at that moment and loads it once.
                    mNativeAd = new VivoNativeAd(mActivity, adId, VivoInsertAd.this);
                    loadAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * May be called from a worker thread. The SDK load call itself always runs on the UI thread,
     * unless closeInsert has cleared the activity by then.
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


    private void showAD(){
        Log.i("showIntAd showAD call","================");
        // The overlay becomes visible before mNativeAdData is checked.
        view.setVisibility(View.VISIBLE);
        if (mNativeAdData != null) {
            // Type 1 puts the image into the inner click view; type 2 fills the icon, title and
            // description whether or not an image URL is present.
            if (mNativeAdData.getAdType() == 1) {
                mAQuery.id(R.id.lem_insert_inner_click).image(mNativeAdData.getImgUrl(), false, true);
            } else if (mNativeAdData.getAdType() == 2) {
                if(TextUtils.isEmpty(mNativeAdData.getImgUrl())){
                    mAQuery.id(R.id.lem_insert_icon).image(mNativeAdData.getIconUrl(), false, true).getView().setVisibility(View.VISIBLE);
                    mAQuery.id(R.id.lem_insert_title).text(mNativeAdData.getTitle()).getView().setVisibility(View.VISIBLE);
                    mAQuery.id(R.id.lem_insert_desc).text(mNativeAdData.getDesc()).getView().setVisibility(View.VISIBLE);
                }else{
                    mAQuery.id(R.id.lem_insert_icon).image(mNativeAdData.getIconUrl(), false, true).getView().setVisibility(View.VISIBLE);
                    mAQuery.id(R.id.lem_insert_title).text(mNativeAdData.getTitle()).getView().setVisibility(View.VISIBLE);
                    mAQuery.id(R.id.lem_insert_desc).text(mNativeAdData.getDesc()).getView().setVisibility(View.VISIBLE);
                }
            }
            // Any other ad type gets no exposure report and no click or close handlers.
            if (mNativeAdData.getAdType() == 1 || mNativeAdData.getAdType() == 2) {
                mNativeAdData.onExposured(view);

                // The switch has only a default branch, so every app status takes the same path.
                switch (mNativeAdData.getAPPStatus()){
                    default:
                        mAQuery.id(R.id.ad_logo_textView).image(mNativeAdData.getAdLogo());
                        clickBtn = mActivity.findViewById(R.id.lem_insert_click);
                        mAQuery.id(R.id.lem_insert_click).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads mNativeAdData when the click happens, so a later load
                                // redirects clicks to the newest response.
                                mNativeAdData.onClicked(v);
                                postData("2");
                            }
                        });
                        mAQuery.id(R.id.lem_insert_close).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This only hides the overlay; it stays attached until closeInsert
                                // removes it.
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
