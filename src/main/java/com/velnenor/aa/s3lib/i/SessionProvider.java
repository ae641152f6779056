/*
 * Declares a session controller whose subclasses supply the begin, recursive begin and end steps.
 */
package com.velnenor.aa.s3lib.i;

import com.velnenor.aa.s3lib.S3Task;

public abstract class SessionProvider extends S3Task.Controller {
    public abstract void end();

    public abstract void beginRecursive();

    public abstract void begin();
}
