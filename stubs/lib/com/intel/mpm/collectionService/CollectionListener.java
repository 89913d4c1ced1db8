// Stand-in for the Intel MPM library, which is not served anywhere: a listener the library is told about at start-up.
package com.intel.mpm.collectionService;

public interface CollectionListener {
}
