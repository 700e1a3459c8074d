/*
 * Stand-in for the vivo ad SDK, which no registry serves: only what this library calls.
 */
package com.vivo.ad.nativead;

import com.vivo.ad.model.AdError;

import java.util.List;

/**
 * Told the outcome of VivoNativeAd.loadAd().
 */
public interface NativeAdListener {
    void onADLoaded(List<NativeResponse> list);

    void onNoAD(AdError adError);
}
