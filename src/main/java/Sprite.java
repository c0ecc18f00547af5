import javax.microedition.lcdui.Image;

/**
 * A loaded image handed out by GameController.nextSprite, with its size.
 */
public final class Sprite {
    public Image image;
    public int width;
    public int height;

    public Sprite(Image image) {
        this.image = image;
        if (image != null) {
            this.width = image.getWidth();
            this.height = image.getHeight();
        }
    }
}
