package com.velnenor.hostapp.xea20.content;

/**
 * Interface to query image properties
 */
public interface AhaImage {

    /**
     * Returns the pixels row-by-row as needed by the AHA API.
     * @param rowNumber The requested row number.
     * @return An array-representation of the columns or <b>null</b> if a invalid row were passed.
     */
    byte[] getImageData(final int rowNumber);

    /**
     * Gets the width in pixels of the image.
     * @return A positive width value in pixels.
     */
    int getWidth();

    /**
     * Gets the height in pixels of the image.
     * @return A positive height value in pixels.
     */
    int getHeight();
}
