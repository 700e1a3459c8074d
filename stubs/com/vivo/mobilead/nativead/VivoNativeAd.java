/*
 * Stand-in for the vivo ad SDK, which no registry serves: the ad service is not rebuilt. It serves
 * only the ads that a caller has put into it for a position id, and nothing by default.
 */
package com.vivo.mobilead.nativead;

import android.app.Activity;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the native ads of one position id and answers the listener.
 */
public class VivoNativeAd {
    private static final Map<String, List<NativeResponse>> served = new ConcurrentHashMap<>();
    private final String positionId;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, String positionId, NativeAdListener listener) {
        this.positionId = positionId;
        this.listener = listener;
    }

    /** From now on, loads for the position id answer with these ads, which may be none. */
    public static void serve(String positionId, NativeResponse... ads) {
        served.put(positionId, Arrays.asList(ads));
    }

    public void loadAd() {
        List<NativeResponse> ads = served.get(positionId);
        if (ads == null) {
            listener.onNoAD(new AdError("no ad for position " + positionId));
        } else {
            listener.onADLoaded(new ArrayList<>(ads));
        }
    }
}
