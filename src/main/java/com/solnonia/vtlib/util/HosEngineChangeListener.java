/*
 * VtActivity registers this listener in onResume when driver logs are shown. On each HOS engine
 * change it asks for the action-bar menu to be rebuilt. It also copies the latest HOS record's
 * yard-move and personal-conveyance flags into the account's user preferences.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IHosEngineChangedListener;

class HosEngineChangeListener implements IHosEngineChangedListener {
    final VtActivity activity;
    HosEngineChangeListener(VtActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onHosEngineChanged(IHosAlgorithm hosAlgorithm) {
        activity.supportInvalidateOptionsMenu();

        final IDriverHos lastHos = hosAlgorithm.getLastHos();
        final boolean isYardMove = lastHos.isYardMoves();
        final boolean isPersonalUse = lastHos.isPersonalConveyance();
        activity.getUserPrefs().setYardMoves(isYardMove);
        activity.getUserPrefs().setPersonalUse(isPersonalUse);
    }
}
