package com.brireria.webstorage.util;

import com.zallenor.asuswebstorage.utility.StringUtility;

/**
 * The older name of utility.StringUtility.
 */
public class StringUtil extends StringUtility {
}
