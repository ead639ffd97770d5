/*
 * Holds a section front page's number, section name and image list. It picks the image with the
 * largest area. Two pages count as equal when their number and section name match, whatever their
 * images.
 */
package com.velrotor.reader.base.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * The front page of an issue's section, in the sizes the server has it.
 */
public class ProvisionalSectionFrontPage implements Serializable {
    int pageNumber;
    String sectionName;
    List<ProvisionalImage> images;

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Returns null when images is null or empty. Only a strictly larger area replaces the current
     * best, so a tie keeps the earlier image. Images of 100x200 (20000) and 150x150 (22500) give
     * the second one.
     */
    public ProvisionalImage findImageWithHighestResolution() {
        ProvisionalImage best = null;
        if (images != null) {
            for (ProvisionalImage image : images) {
                if (best == null || image.getWidth() * image.getHeight() > best.getWidth() * best.getHeight()) {
                    best = image;
                }
            }
        }
        return best;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProvisionalSectionFrontPage && ((ProvisionalSectionFrontPage) other).pageNumber == pageNumber
                && Objects.equals(((ProvisionalSectionFrontPage) other).sectionName, sectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pageNumber, sectionName);
    }
}
