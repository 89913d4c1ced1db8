/*
 * Exposes the volume of four audio streams as hidden percentage metrics. The constructor registers
 * one VolumeRetriever per stream. start fetches the AudioManager and calibrates each retriever
 * from its stream's maximum volume, and update multiplies the current volume index by that scale.
 * start must run before update, because both the manager and the scales are set there.
 */
package com.intel.mpm.dataProvider.MPMDataProvider;

import android.content.Context;
import android.media.AudioManager;

import com.intel.mpm.dataProvider.dataTypes.IData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;
import com.intel.mpm.dataProvider.impl.BaseDataProviderImpl;

import java.util.Iterator;

public final class DebugProvider extends BaseDataProviderImpl {

    /**
     * Set in start and null before it; every retriever reads it.
     */
    AudioManager audioManager = null;

    public DebugProvider() {
        // Volume setting
        addPossibleData(new DebugProvider.VolumeRetriever("System Volume", AudioManager.STREAM_SYSTEM));
        addPossibleData(new DebugProvider.VolumeRetriever("Music Volume", AudioManager.STREAM_MUSIC));
        addPossibleData(new DebugProvider.VolumeRetriever("Ringer Volume", AudioManager.STREAM_RING));
        addPossibleData(new DebugProvider.VolumeRetriever("Voice Call Volume", AudioManager.STREAM_VOICE_CALL));

        setSource("MPM");
    }

    @Override
    public final boolean start(Context context, long timeCurrent) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Iterator<IData> itrCurrent = getPossibleData();
        while (itrCurrent.hasNext()) {
            IData metricSeeder = itrCurrent.next();
            // Items that are not volume retrievers are skipped, since only these need a scale.
            if (metricSeeder instanceof VolumeRetriever) {
                ((VolumeRetriever) metricSeeder).calibrate();
            }
        }

        return true;
    }

    /**
     * One stream's volume reported in percent, with no decimals.
     */
    class VolumeRetriever extends IMetricData {
        // Volume Setting
        int streamType = 0;
        String label = null;
        /**
         * Percent per volume step; stays 0 until calibrate runs.
         */
        float scale = 0;

        VolumeRetriever(String defName, int StreamType) {
            setName(defName);
            setCategory("Power");
            setDecimals(0);
            setStaticID(defName);
            streamType = StreamType;
            setHidden(true);
        }

        public final void calibrate() {
            // percent per volume step, from the stream's max volume
            scale = 100f / audioManager.getStreamMaxVolume(streamType);
        }

        @Override
        public void update(long timeCurrent) {
            // Example: a maximum of 15 gives a scale of 100/15 ≈ 6.67, so a current volume of 9
            // reads 60%.
            m_val = scale * audioManager.getStreamVolume(streamType);
        }

        @Override
        public String getUnits() {
            return "%";
        }
    }

}
