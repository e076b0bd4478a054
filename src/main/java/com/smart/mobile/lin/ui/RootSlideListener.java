/*
 * Mirrors the position of the slide-up control panel onto the lock screen that owns it. As the
 * panel opens, the message list and unlock text fade out, and the page is marked locked once the
 * panel is fully open. On the middle page the blurred background follows the offset. It reads and
 * writes package-private fields of RootView directly, so those fields are state shared by the two
 * classes.
 */
package com.smart.mobile.lin.ui;

import android.view.View;

import com.smart.mobile.controlcenterlib.slideup.SlideLayout;
import com.smart.mobile.lin.keypad.lock.phone8.R;

final class RootSlideListener implements SlideLayout.SlideListener {
 
    private RootView rootView;
 
    RootSlideListener(final RootView rootView) {
	this.rootView = rootView; 
    }
 
    @Override
    public final void onSlide(final float slideOffset) {
	// In secure mode the alpha falls linearly with the offset. For example, at 0.25 open the views
	// sit at 0.75 alpha, and at 1.0 they are fully hidden.
	if (rootView.secureMode) {
	    if (false) {
		rootView.findViewById(R.id.quick_password).setAlpha(1.0f - slideOffset);
	    } else {
		rootView.findViewById(R.id.msgView).setAlpha(1.0f - slideOffset);
	    }
	    rootView.findViewById(R.id.libView).setAlpha(1.0f - slideOffset);
	}
	// A fully open panel sets pageLocked. RootView checks it to block the camera drag and blur
	// changes. The play toggle is resynced here because the open panel shows it.
	if (slideOffset >= 1.0f) {
	    if (rootView.musicPlayButton != null) {
		rootView.musicPlayButton.setChecked(rootView.audioManager.isMusicActive());
	    }
	    rootView.pageLocked = true;
	} else {
	    rootView.pageLocked = false;
	}
	// This reads the layout's own offset rather than the argument, and re-enables blur only once
	// the panel is fully closed.
	if (rootView.slideLayout.getSlideOffset() <= 0.0f) {
	    rootView.blurEnabled = true;
	}
	if (rootView.currentPage == 1 && rootView.blurEnabled) {
	    rootView.setBlurAlpha(rootView.secondaryBgView, slideOffset);
	}
    }
 
    @Override
    public final void onStateChanged(final SlideLayout.SlideState state) {
	// Outside secure mode these views are hidden while dragging and shown again on collapse,
	// instead of fading. Any other state leaves visibility unchanged.
	if (SlideLayout.SlideState.DRAGGING == state) {
	    rootView.findViewById(R.id.ctr_camera).setVisibility(View.INVISIBLE);
	    if (!rootView.secureMode) {
		if (false) {
		    rootView.findViewById(R.id.quick_password).setVisibility(View.INVISIBLE);
		} else {
		    rootView.findViewById(R.id.msgView).setVisibility(View.INVISIBLE);
		}
		rootView.findViewById(R.id.libView).setVisibility(
			View.INVISIBLE);
	    }
	} else if (SlideLayout.SlideState.COLLAPSED == state) {
	    rootView.findViewById(R.id.ctr_camera).setVisibility(View.VISIBLE);
	    if (!rootView.secureMode) {
		if (false) {
		    rootView.findViewById(R.id.quick_password).setVisibility(View.VISIBLE);
		} else {
		    rootView.findViewById(R.id.msgView).setVisibility(View.VISIBLE);
		}
		rootView.findViewById(R.id.libView).setVisibility(
			View.VISIBLE);
	    }
	}
    }
}
