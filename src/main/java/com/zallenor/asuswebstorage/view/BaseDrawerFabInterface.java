/*
 * Declares no methods of its own; the nested FabButtonClickListener is the type callers implement.
 */
package com.zallenor.asuswebstorage.view;

/**
 * Click callback of the floating add button that a browse fragment shows.
 */
public interface BaseDrawerFabInterface {

	interface FabButtonClickListener {
		void onClick();
	}
}
