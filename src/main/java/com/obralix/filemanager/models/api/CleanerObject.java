/*
 * Holds a single package name and nothing else.
 */
package com.obralix.filemanager.models.api;

public class CleanerObject {
    /** Package name of the cleaner app. */
    public String cleaner;
}
