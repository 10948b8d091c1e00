/*
 * Callback contract: an implementer receives a map of extra parameters and returns a map.
 */
package com.lorvirex.mlink;

import java.util.Map;

public interface MLinkListener {
	
	Map<String, String> getExtraParams(Map<String, String> extraParams);
}
