/*
 * Lets callers register and remove listeners that receive a close query callback.
 */
package com.privenex.taflib.interfaces;

public interface IClosingUi {
	public void addClosingUiListener(ClosingUiListener l);
	public void removeClosingUiListener(ClosingUiListener l);

	public interface ClosingUiListener {
		void onCloseQuery();
	}
}
