/*
 * Converts storage amounts between text, numbers and display strings. It parses a float, computes
 * a used percentage rounded to one decimal, and formats a byte count using 1024 steps and the
 * largest of TB, GB, MB, KB and B that reaches 1.
 */
package com.zallenor.asuswebstorage.utility;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class UnitConversionUtil {
    /**
     * 將 string 轉為 float
     * @param inputString 需要轉換的 string
     */
    public static  float stringToFloatFunction (String inputString) {
        float result = 0f;
        try {
            // Null or unparsable input throws here and is caught, leaving the result at 0.
            result = Float.parseFloat(inputString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 算出用已容量的百分比
     * @param usedAmount 已使用容量
     * @param totalAmount 總容量
     */
    public static float getUsedRateFunction (float usedAmount, float totalAmount) {
        float result = 0f;

        // Either amount at 0 gives 0 without dividing. Otherwise the rate is rounded half-up to
        // one decimal; for example, 1 of 3 gives 33.333, then 33.3.
        if (!(usedAmount == 0 || totalAmount == 0)) {
            result = new BigDecimal((usedAmount / totalAmount) * 100f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }

        return result;
    }
    /**
     * 將容量資訊轉換格式
     * @param sizeBytes 容量
     */
    public static String getFileSizeFormatFunction(float sizeBytes) {
        String result = "";
        double sizeKB = sizeBytes / 1024d;
        double sizeMB = sizeKB / 1024d;
        double sizeGB = sizeMB / 1024d;
        double sizeTB = sizeGB / 1024d;

        DecimalFormat sizeDecimalFormat = new DecimalFormat("0.0");
        // For example, 1536 bytes gives 1.5 KB. A negative size matches no branch and returns the
        // empty result.
        if (sizeTB >= 1) {
            result = sizeDecimalFormat.format(sizeTB).concat(" TB");
        } else if (sizeGB >= 1) {
            result = sizeDecimalFormat.format(sizeGB).concat(" GB");
        } else if (sizeMB >= 1) {
            result = sizeDecimalFormat.format(sizeMB).concat(" MB");
        } else if (sizeKB >= 1) {
            result = sizeDecimalFormat.format(sizeKB).concat(" KB");
        } else if (sizeBytes >= 0) {
            result = sizeDecimalFormat.format(sizeBytes).concat(" B");
        }

        return result;
    }
}
