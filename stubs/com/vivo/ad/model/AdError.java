/*
 * Stand-in for the vivo ad SDK, which no registry serves: only what this library calls.
 */
package com.vivo.ad.model;

/**
 * Why a load brought no ad.
 */
public class AdError {
    private final String errorMsg;

    public AdError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return errorMsg;
    }
}
