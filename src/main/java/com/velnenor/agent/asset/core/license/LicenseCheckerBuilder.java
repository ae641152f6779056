/*
 * Collects single checkers and wraps them in a composite checker. append refuses a checker equal
 * to one already added.
 */
package com.velnenor.agent.asset.core.license;

import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

public final class LicenseCheckerBuilder {

    /**
     * Because this is a HashSet, the order in which the composite tries checkers is unspecified.
     * build() hands over this same set rather than a copy.
     */
    private final Set<SingleLicenseChecker> checkers = new HashSet<>();

    private LicenseCheckerBuilder() {
    }

    public static LicenseCheckerBuilder create() {
        return new LicenseCheckerBuilder();
    }

    public LicenseChecker build() {
        return new CompositeLicenseChecker(checkers);
    }

    public LicenseCheckerBuilder append(final SingleLicenseChecker checker) {
        // add returns false for a checker equal to one already held, and checkArgument then throws
        // IllegalArgumentException.
        Preconditions.checkArgument(checkers.add(checker), "already appended.");
        return this;
    }
}
