/*
 * Offers a GPU frequency metric only when its debugfs power-level file is readable. initialize
 * builds the metric first so its path is set, then adds it only if canRead succeeds. update reads
 * the level once per sample interval and maps it to a fixed MHz value.
 */
package com.intel.mpm.dataProvider.MPMDataProvider;

import android.content.Context;
import android.graphics.Color;

import com.intel.mpm.dataProvider.impl.BaseDataProviderImpl;

public final class MaliGPUProvider extends BaseDataProviderImpl {
    @Override
    public final boolean initialize(Context context) {
        boolean canInit = false;

        // Built before the check because canRead depends on the path set in the constructor.
        GPUFrequency freq = new GPUFrequency();
        if (freq.canRead()) {
            addPossibleData(freq);
            setSource("MPM");
            canInit = true;
        }

        return canInit;
    }

    // reads the GPU power level from sysfs and maps it to a frequency
    public class GPUFrequency extends SysFSMetric{

        GPUFrequency() {
            this.setName("GPU Frequency");
            setStaticID("GPUFreq");
            this.setCategory("Power");
            setUnits("MHz");
            scale = 1;
            setColor(Color.rgb(0x5C, 0x81, 0xFF));
            path = "/sys/kernel/debug/mali_platform/pm_level";
            fileIndex = 0;
        }

        @Override
        public void update(long timeCurrent) {
            if (isTimerExpired(timeCurrent)) {
           	  try{
           		    // Levels 0 to 3 map to fixed values, e.g. level 2 sets 312 MHz; any other
           		    // integer leaves the previous value as it was.
           		    int state = Integer.valueOf(sysFsReader.readValue());
           		    switch(state){
           		    case 0x00:
           		    	  setValue(104);
           		    	  break;
           		    case 0x01:
           		    	  setValue(156);
           		    	  break;
           		    case 0x02:
           		    	  setValue(312);
           		    	  break;
           		    case 0x03:
           		    	  setValue(420);
           		    	  break;
           		    }
           	    } catch(NumberFormatException e) {
           	    	 // a non-numeric level is skipped
           	    }
               // Runs whether or not the read parsed, so each expiry is completed once.
               onUpdateCompleted(timeCurrent);
            }
        }
    }

}
