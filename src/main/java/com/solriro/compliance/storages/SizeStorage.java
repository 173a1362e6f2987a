/*
 * Captures the display size in pixels when its single instance is first requested, derives an
 * avatar size from the width alone, and reads the layoutId string resource. generateData is
 * public, so calling it again recomputes every value.
 */
package com.solriro.compliance.storages;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solriro.compliance.ComplianceApp;
import com.solriro.compliance.R;

public class SizeStorage {
    private float screenWidth;
    private float screenHeight;
    private float avatarWidth;
    private float avatarHeight;
    private String autoSelectedScreenSize;

    private static SizeStorage instance;

    public static SizeStorage getInstance() {
        if (instance == null) instance = new SizeStorage();
        return instance;
    }

    private SizeStorage() {
        generateData();
    }

    public void generateData() {
        ComplianceApp complianceApp = ComplianceApp.getInstance();
        WindowManager wm = (WindowManager) complianceApp.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        // The avatar is 40% of the screen width with a 10:8 width-to-height ratio; for a
        // 1080-pixel-wide screen, 1080/100*40 = 432 and 432/10*8 = 345.6, kept as float.
        avatarWidth = screenWidth / 100 * 40;
        avatarHeight = avatarWidth / 10 * 8;
        autoSelectedScreenSize = complianceApp.getString(R.string.layoutId);
    }

    public float getScreenHeight() {
        return screenHeight;
    }

    public float getScreenWidth() {
        return screenWidth;
    }

    public float getAvatarWidth() {
        return avatarWidth;
    }

    public float getAvatarHeight(){
        return avatarHeight;
    }

    public String getAutoSelectedScreenSize(){
        return autoSelectedScreenSize;
    }
}
