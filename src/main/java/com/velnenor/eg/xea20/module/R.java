package com.velnenor.eg.xea20.module;

/**
 * Resource definitions for this module.
 */
public final class R {
}
