/*
 * Computes the pixel heights of GDT feed ads so that a host can size them. Express ad views use a
 * height recorded beforehand in a static map keyed by `hashCode`, which is treated as dp and
 * converted to px. Unified ad data is sized as a top bar, plus image content, plus a fixed 45 dp
 * bottom bar. The map is shared by all callers, so an express view's height must be recorded with
 * `putViewHeightMap` before `getTotalHeight` and dropped with `removeViewHeight` afterwards.
 */
package io.dcloud.feature.ad.gdt;

import android.content.Context;
import android.view.View;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.DensityUtils;

import java.util.HashMap;
import java.util.Map;

public class HeightUtil {
    //用于记录广点通信息流自适应广告的高度
    private static Map<Integer, Float> viewHeightMap = new HashMap<>();

    public static void putViewHeightMap(View view, float height) {
        viewHeightMap.put(view.hashCode(), height);
    }

    public static void removeViewHeight(View view) {
        viewHeightMap.remove(view.hashCode());
    }

    //获取信息流广告的图片高度，单位为px
    public static float getContentHeight(Context context, Object adData, int width) {
        NativeUnifiedADData itemAd = (NativeUnifiedADData) adData;
        //原图宽和高
        int imgWidth = itemAd.getPictureWidth();
        int imgHeight = itemAd.getPictureHeight();
        //广告类型
        int adPatternType = itemAd.getAdPatternType();
        float contentHeight;//图片高度
        // Pattern types 3 and 4 use fixed heights; every other type scales the image to the given
        // width.
        switch (adPatternType) {
            case 3:
                contentHeight = DensityUtils.dp2px(context,110);
                break;
            case 4:
                contentHeight = DensityUtils.dp2px(context,100);
                break;
            default:
                // Integer arithmetic truncates before widening: width 1080 with a 1280×720 image
                // gives 777600 / 1280 = 607 px, not 607.5.
                contentHeight = width * imgHeight / imgWidth;
                break;
        }
        return contentHeight;
    }

    public static float getTopHeight(Context context, Object adData) {
        NativeUnifiedADData itemAd = (NativeUnifiedADData) adData;
        float topHeight;
        // Pattern type 4 has no top bar; every other type gets 20 dp plus 23 sp.
        if (itemAd.getAdPatternType() != 4) {
            topHeight = DensityUtils.dp2px(context,20) + DensityUtils.sp2px(context,23);
        } else {
            topHeight = 0;
        }
        return topHeight;
    }

    public static float getBottomHeight(Context context) {
        return DensityUtils.dp2px(context,45);
    }

    public static float getTotalHeight(Context context, Object adData, int width) {
        float totalHeight;
        if (adData instanceof NativeExpressADView) {
            NativeExpressADView nativeExpressADView = (NativeExpressADView) adData;
            float viewHeight = viewHeightMap.get(nativeExpressADView.hashCode());
            Logger.d("ADTpModule", "getTotalHeight1 " + nativeExpressADView.getHeight());
            Logger.d("ADTpModule", "getTotalHeight2 " + viewHeight);
            // The recorded height is treated as dp; on a density of 3, a recorded 100 gives 300
            // px.
            totalHeight = DensityUtils.dp2px(context,viewHeight);
        } else if (adData instanceof NativeUnifiedADData) {
            float topHeight = getTopHeight(context, adData);
            float contentHeight = getContentHeight(context, adData, width);
            float bottomHeight = getBottomHeight(context);
            totalHeight = topHeight + bottomHeight + contentHeight;
        } else {
            // Any other kind of ad data gives a height of 0.
            totalHeight = 0;
        }
        return totalHeight;
    }
}
