package com.privenex.taflib.interfaces;

public interface IClosingUi$ClosingUiListener {
	/**
	 * Called with no arguments when the UI is asked to close.
	 */
	void onCloseQuery();
}
