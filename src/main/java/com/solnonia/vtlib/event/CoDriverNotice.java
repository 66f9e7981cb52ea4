/*
 * Builds a remark for one driver that also carries the user ids and usernames of the other drivers
 * in the given set. These are exposed through the two overridden co-driver getters.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CoDriverNotice extends RemarkEvent {

    private List<Long> userIds = new ArrayList<>();
    private List<String> usernames = new ArrayList<>();

    public CoDriverNotice(IVtAccount account, VbusData vbusData, String note, Set<IVtAccount> accounts) {
        super(account, vbusData, note);

        for (IVtAccount coAccount : accounts) {
            // Skips the event's own account by user id. Both lists grow together, so index i of
            // each refers to the same co-driver.
            if (coAccount.getUserPrefs().getUserId() != getUserPrefs().getUserId()) {
                userIds.add(coAccount.getUserPrefs().getUserId());
                usernames.add(coAccount.getUserPrefs().getUsername());
            }
        }
    }

    @Override
    protected List<Long> getCoDriverIds() {
        return userIds;
    }

    @Override
    protected List<String> getCoDriverUsernames() {
        return usernames;
    }
}
