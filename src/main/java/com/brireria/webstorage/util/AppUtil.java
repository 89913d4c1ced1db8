package com.brireria.webstorage.util;

import com.zallenor.asuswebstorage.utility.AppUtility;

/**
 * The older name of utility.AppUtility.
 */
public class AppUtil extends AppUtility {
}
