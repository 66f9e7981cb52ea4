/*
 * Lets the missed-items list scroll inside the finish screen's outer ScrollView. On a press it
 * stops the scroll view from intercepting touches, and on release it allows that again. It returns
 * false, so the list still handles every event itself.
 */
package com.solnonia.vtlib.form.perform;

import android.view.MotionEvent;
import android.view.View;

class FinishTouchListener implements View.OnTouchListener {

  final InspectionFinishFragment finishFragment;

  FinishTouchListener(InspectionFinishFragment finishFragment) {
    this.finishFragment = finishFragment;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        finishFragment.finishScroll.requestDisallowInterceptTouchEvent(true);
        break;
      case MotionEvent.ACTION_UP:
        finishFragment.finishScroll.requestDisallowInterceptTouchEvent(false);
        break;
    }
    return false;
  }
}
