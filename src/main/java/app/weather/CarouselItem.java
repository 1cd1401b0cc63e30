package app.weather;

/**
 * One page of the premium feature carousel. flag picks the page kind (see CarouselPageFragment):
 * 2 the animated background, 3 a static picture, 0 the default page.
 */
public final class CarouselItem {

    public final int flag;
    public final String title;
    public final String subtitle;
    public final int imageResourceId;

    public CarouselItem(int flag, String title, String subtitle, int imageResourceId) {
        this.flag = flag;
        this.title = title;
        this.subtitle = subtitle;
        this.imageResourceId = imageResourceId;
    }
}
