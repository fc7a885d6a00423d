package com.samsung.spen.lib.input;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.spensdk.applistener.SPenDetachmentListener;
import com.samsung.spensdk.applistener.SPenTouchListener;

/**
 * Stand-in for the S Pen SDK: touches go to the listener by tool type, and the stylus button's
 * press and release to onTouchButtonDown and onTouchButtonUp.
 */
public class SPenEventLibrary {

	/** Without a pen slot, no detachment is reported. */
	public void registerSPenDetachmentListener(Context context, SPenDetachmentListener listener) {
	}

	public void setSPenTouchListener(View view, final SPenTouchListener listener) {
		view.setOnTouchListener(new View.OnTouchListener() {
			private boolean mButtonPressed = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean pressed = (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
				if (pressed != mButtonPressed) {
					mButtonPressed = pressed;
					if (pressed)
						listener.onTouchButtonDown(v, event);
					else
						listener.onTouchButtonUp(v, event);
				}
				switch (event.getToolType(0)) {
				case MotionEvent.TOOL_TYPE_STYLUS:
					return listener.onTouchPen(v, event);
				case MotionEvent.TOOL_TYPE_ERASER:
					return listener.onTouchPenEraser(v, event);
				default:
					return listener.onTouchFinger(v, event);
				}
			}
		});
	}
}
