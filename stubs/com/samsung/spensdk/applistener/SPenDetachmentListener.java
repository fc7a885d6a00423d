package com.samsung.spensdk.applistener;

/**
 * Stand-in for the S Pen SDK's listener of the pen leaving its slot.
 */
public interface SPenDetachmentListener {
	void onSPenDetached(boolean detached);
}
