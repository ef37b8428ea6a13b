package mobi.oblenex.compressor.classes;

/**
 * One custom compress row: the scale percentage and the scaled width and height.
 */
public class Model {

    private String percentage;
    private int width;
    private int height;

    public Model(String percentage, int width, int height) {
        this.percentage = percentage;
        this.width = width;
        this.height = height;
    }

    public String getPercentage() {
        return percentage;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
