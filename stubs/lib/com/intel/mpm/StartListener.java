// Stand-in for the Intel MPM library, which is not served anywhere: the start-of-collection listener the init service registers.
package com.intel.mpm;

import com.intel.mpm.collectionService.CollectionListener;

public class StartListener implements CollectionListener {
}
