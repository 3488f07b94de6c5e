/*
 * Common view of the articles and galleries attached to a relation message.
 */
package pl.wp.sport.data.model.live;

import pl.wp.sport.data.model.Image;

public interface RelationMaterial {

    long getId();

    long getCategoryId();

    String getTitle();

    Image getImage();
}
