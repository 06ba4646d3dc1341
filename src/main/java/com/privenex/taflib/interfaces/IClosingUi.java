package com.privenex.taflib.interfaces;

/**
 * Lets callers register and unregister listeners for close requests on a UI.
 */
public interface IClosingUi {
	public void addClosingUiListener(IClosingUi$ClosingUiListener l);
	public void removeClosingUiListener(IClosingUi$ClosingUiListener l);
}
