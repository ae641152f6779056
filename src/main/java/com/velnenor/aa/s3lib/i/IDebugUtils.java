/*
 * A task interface whose controller takes a place model file, a context model file and a
 * collection of location provider names.
 */
package com.velnenor.aa.s3lib.i;

import com.velnenor.aa.s3lib.S3Task;

import java.io.File;
import java.util.Collection;

public interface IDebugUtils extends S3Task.Interface {
    abstract class Controller extends S3Task.Controller {
        abstract public void updatePlaceContextModel(
            File placeModelFile,
            File contextModelFile,
            Collection<String> locationProviders
        );
    }
}
