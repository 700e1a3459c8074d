/*
 * Stand-in for the vivo ad SDK, which no registry serves: only what this library calls. The ad
 * service is not rebuilt; a response holds what its creator gave it and counts what is reported.
 */
package com.vivo.ad.nativead;

import android.graphics.Bitmap;
import android.view.View;

/**
 * One native ad. Type 1 is a single image; type 2 an icon with a title and a description.
 */
public class NativeResponse {
    private final int adType;
    private final String imgUrl;
    private final String iconUrl;
    private final String title;
    private final String desc;
    private final Bitmap adLogo;
    private final int appStatus;
    private int exposures;
    private int clicks;

    public NativeResponse(int adType, String imgUrl, String iconUrl, String title, String desc,
                          Bitmap adLogo, int appStatus) {
        this.adType = adType;
        this.imgUrl = imgUrl;
        this.iconUrl = iconUrl;
        this.title = title;
        this.desc = desc;
        this.adLogo = adLogo;
        this.appStatus = appStatus;
    }

    public int getAdType() {
        return adType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public int getAPPStatus() {
        return appStatus;
    }

    /** Reports that the ad was shown in the given view. */
    public void onExposured(View view) {
        exposures++;
    }

    /** Reports a click on the ad. */
    public void onClicked(View view) {
        clicks++;
    }

    public int getExposureCount() {
        return exposures;
    }

    public int getClickCount() {
        return clicks;
    }
}
