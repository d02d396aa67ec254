/*
 * A callback that receives the index of the tapped photo within the gallery's photo list.
 */
package com.Albelio.Backgroundsformessenger;

/**
 * Told by a gallery's thumbnail holder which photo was tapped.
 */
public interface PhotoClickListener {
    void openPhotoDetail(int index);
}
