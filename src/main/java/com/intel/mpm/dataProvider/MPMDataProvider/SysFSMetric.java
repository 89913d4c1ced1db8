/*
 * Turns a sysfs file, read through SysFSReader, into a numeric metric multiplied by a scale
 * factor. The path and file index are set first, then canRead opens the reader; start takes a
 * first reading and update takes another each time the timer expires. In differential mode the
 * reported value is the change since the previous reading; otherwise it is the reading itself.
 */
package com.intel.mpm.dataProvider.MPMDataProvider;

import android.graphics.Color;

import com.intel.mpm.dataProvider.dataTypes.IMetricData;
import com.intel.util.ErrorLogger;
import com.intel.util.SysFSReader;

public class SysFSMetric extends IMetricData {

    protected SysFSReader sysFsReader = new SysFSReader();
    /**
     * Multiplies every reading; e.g. a reading of 1500000 with a scale of 0.001 reports 1500.
     */
    float scale = 1.0f;
    String path = null;
    int fileIndex = 0;
    private int red = 0;
    private int blue = 0;
    private int green= 0;
    private boolean differential = false;
    private float previousValue = 0;
    private long defaultSampleRate = 0;
    private boolean hasValidValue = true;
    private float lastValidValue = 0;

    public SysFSMetric() {
        super();
        scale = 1.0f;
    }

    public final void setScale(float f)
    {
        scale = f;
    }

    public final void resetFileIndex()
    {
        fileIndex = 0;
    }

    public final void setPath(String p)
    {
        path = p;
    }

    final boolean canRead() {
        return (this.sysFsReader.open(path, fileIndex));
    }

    /**
     * After this call, a failed parse in update falls back to lastValidValue instead of
     * previousValue.
     */
    final void resetValidity()
    {
        hasValidValue = false;
        lastValidValue = 0;
    }

    public final void setRed(int r)
    {
        red = r;
    }


    public final void setGreen(int g)
    {
        green = g;
    }


    public final void setBlue(int b)
    {
        blue = b;
    }

    /**
     * Any nonzero component selects the custom color; when all three are zero the inherited color
     * is used, so pure black cannot be set this way.
     */
    @Override
    public int getColor() {
        if ((red != 0) || (blue != 0) || (green != 0))
        {
            return Color.rgb(red, green, blue);
        }
        return super.getColor();
    }


    @Override
    public void start(long currentTime)
    {
        super.start(currentTime);
        float val = 0;
        try
        {
            // A reading that cannot be parsed is logged and taken as 0.
            val = Float.valueOf(sysFsReader.readValue()) * scale;
        }
        catch (java.lang.NumberFormatException e) {
            val = 0;
            ErrorLogger.logWarning("ISysFSMetric", e.getMessage());
            ErrorLogger.logError("ISysFSMetric", e);
        }

        // Differential mode only stores the baseline, so the first reported value comes from
        // update.
        if (differential)
        {
            previousValue = val;
        }
        else
        {
            m_val = val;
        }
        return;
    }

    @Override
    public void stop()
    {
        // Restores the default sample rate when stopped.
        m_sampleRate = defaultSampleRate;
        return;
    }

    @Override
    public void update(long currentTime) {
        if (isTimerExpired(currentTime)) {
            float currentValue = 0;
            try
            {
                currentValue = Float.valueOf(sysFsReader.readValue()) * scale;
            }
            catch (java.lang.NumberFormatException e) {
                // Fallback when the reading cannot be parsed.
                currentValue = hasValidValue ? previousValue : lastValidValue;
                ErrorLogger.logWarning("ISysFSMetric", e.getMessage());
            }

            if (differential)
            {
                float diff = (currentValue - previousValue);
                m_val = diff;

                previousValue = currentValue;
            }
            else
            {
                // Keeps the previously reported value so a later failed parse can reuse it.
                previousValue = m_val;
                m_val = currentValue;
            }
            onUpdateCompleted(currentTime);
        }
    }
}
