/*
 * Sends license calls on to a fixed set of single checkers. For each item it uses the first
 * checker in set iteration order whose isSupported2 accepts it. checkNow and
 * addListenerIfSupported reach at most one checker, while removeListener goes to all of them.
 */
package com.velnenor.agent.asset.core.license;

import java.util.Collections;
import java.util.Set;

/**
 * Composite license checker.
 */
class CompositeLicenseChecker implements LicenseChecker {

    private final Set<SingleLicenseChecker> checkers;

    CompositeLicenseChecker(final Set<SingleLicenseChecker> checkers) {
        // Wraps the given set as a read-only view rather than copying it, so later changes to that
        // set are still visible here.
        this.checkers = Collections.unmodifiableSet(checkers);
    }

    @Override
    public boolean isSupported(final LicensedItem itemId) {
        // Stops at the first checker that supports the item. An empty set, or no supporting
        // checker, gives false.
        for (SingleLicenseChecker checker : checkers) {
            if (checker.isSupported2(itemId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean addListenerIfSupported(final LicensedItem itemId,
            final LicenseListener listener) {
        // Only the first supporting checker receives the listener. If no checker supports the
        // item, nothing is registered and false is returned.
        for (SingleLicenseChecker checker : checkers) {
            if (checker.isSupported2(itemId)) {
                checker.addListener(itemId, listener);
                return true;
            }
        }
        return false;
    }

    @Override
    public void checkNow(final LicensedItem itemId) {
        for (SingleLicenseChecker checker : checkers) {
            if (checker.isSupported2(itemId)) {
                checker.checkNow(itemId);
                return;
            }
        }
    }

    @Override
    public void removeListener(final LicensedItem itemId, final LicenseListener listener) {
        // Sent to every checker, whether or not it supports the item, so the listener is dropped
        // wherever it had been added.
        for (SingleLicenseChecker checker : checkers) {
            checker.removeListener(itemId, listener);
        }
    }

    /**
     * Does not close any of the checkers it holds.
     */
    @Override
    public void close() {
        // do nothing
    }
}
