/*
 * Decides whether a Material is complete enough to use. Checks run in a fixed order and the first
 * failure returns false: basic fields first, then type-specific content, then videos when the
 * material is a video, then lead images if present. LIVE needs a URL, PHOTOARTICLE and GALLERY
 * need a gallery, and other types need a non-empty content list; for every type except LIVE each
 * content chunk is checked. Nested items go through validators taken from ValidatorBuilder.
 */
package pl.wp.sport.data.validator;

import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.data.model.ContentChunk;
import pl.wp.sport.data.model.Image;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Video;
import pl.wp.sport.data.validator.base.IValidator;
import pl.wp.sport.data.validator.base.ValidatorBuilder;

public class ValidatorMaterial implements IValidator<Material> {
    @Override
    public boolean isValid(Material material) {
        if (material == null) {
            return false;
        }

        // This check must come before the switch, which would throw on a null enum; UNKNOWN is
        // rejected as well.
        if (material.getType() == null || material.getType() == Material.Type.UNKNOWN) {
            return false;
        }

        if (TextUtils2.isBlank(material.getTitle())) {
            return false;
        }

        switch (material.getType()) {
            // For a live material only the URL is checked here; its content and gallery are not
            // looked at.
            case LIVE:
                if (!validateMaterialLive(material)) {
                    return false;
                }
                break;
            default:
                if (!validateGalleryOrContent(material)) {
                    return false;
                }

                final IValidator<ContentChunk> validatorContentChunk = ValidatorBuilder
                        .getValidator(ContentChunk.class);

                for (ContentChunk contentChunk : material.getContent()) {
                    if (!validatorContentChunk.isValid(contentChunk)) {
                        return false;
                    }
                }
                break;
        }

        if (material.isVideo()) {
            if (material.getVideo() == null || material.getVideo().size() == 0) {
                return false;
            }

            final IValidator<Video> validatorVideo = ValidatorBuilder.getValidator(Video.class);
            for (Video video : material.getVideo()) {
                if (!validatorVideo.isValid(video)) {
                    return false;
                }
            }
        }

        // Lead images are optional: null skips this block, but a present empty list is rejected.
        if (material.getLeadImages() != null) {
            if (material.getLeadImages().size() == 0) {
                return false;
            }

            final IValidator<Image> validatorImage = ValidatorBuilder.getValidator(Image.class);
            for (Image image : material.getLeadImages()) {
                if (!validatorImage.isValid(image)) {
                    return false;
                }
            }
        }

        return true;
    }

    private boolean validateGalleryOrContent(Material material) {
        final Material.Type type = material.getType();

        // Photo articles and galleries are judged on their gallery alone; other types need at
        // least one content chunk.
        return Material.Type.PHOTOARTICLE == type || Material.Type.GALLERY == type
                ? validateMaterialWithGallery(material)
                : material.getContent() != null && material.getContent().size() != 0;
    }

    private boolean validateMaterialWithGallery(Material material) {
        if (material.getGallery() == null || material.getGallery().size() == 0) {
            return false;
        }

        final IValidator<Image> validatorImage = ValidatorBuilder.getValidator(Image.class);
        for (Image image : material.getGallery()) {
            // a slide without url is a social embed (its HTML is in content)
            if (!validatorImage.isValid(image) && !(TextUtils2.isBlank(image.getUrl()) && TextUtils2.isNotEmpty(image.getContent()))) {
                // A slide with a non-blank URL that fails the image check is rejected even if it
                // has content, and one bad slide fails the whole gallery.
                return false;
            }
        }

        return true;
    }

    private boolean validateMaterialLive(Material material) {
        return !TextUtils2.isBlank(material.getUrl());
    }
}
