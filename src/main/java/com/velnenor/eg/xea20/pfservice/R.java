package com.velnenor.eg.xea20.pfservice;

public final class R {
}
