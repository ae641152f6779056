/*
 * Two-valued outcome shared by the command result callbacks.
 */
package com.velnenor.device;

public enum ResultCode {

    Success,
    Error;
}
