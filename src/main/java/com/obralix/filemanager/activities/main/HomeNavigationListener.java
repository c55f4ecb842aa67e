/*
 * Implemented by the home screen. HomeDataLoader calls onCategoryLoaded on the main thread, once
 * per type in its TYPES order, after each load it accepts.
 */
package com.obralix.filemanager.activities.main;

import com.obralix.filemanager.activities.main.home.HomeDataLoader;
import com.obralix.filemanager.models.api.CleanerObject;

/** The home screen's answers to its data loader and its navigation entries. */
public interface HomeNavigationListener {
    void onCategoryLoaded(HomeDataLoader.CategoryCount category);

    void onOpenSettings();

    void onCleanerClick(CleanerObject cleanerObject);
}
