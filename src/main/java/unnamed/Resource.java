package unnamed;

import javax.microedition.lcdui.Image;

/** An image that the host loaded; Canvas2 draws its image. */
final class Resource {
    /**
     * Not final, so an image can be swapped in without a new Resource.
     */
    Image image;

    Resource(Image image) {
        this.image = image;
    }
}
