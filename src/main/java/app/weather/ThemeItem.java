package app.weather;

/**
 * A downloadable skin pack: its package, texts, store link, banner and whether it is installed.
 */
public final class ThemeItem {

    public final int id;
    public final String packageName;
    public final String title;
    public final String description;
    public final String url;
    public final int icon;
    public final boolean installed;

    public ThemeItem(int id, String packageName, String title, String description, String url,
                     int icon, boolean installed) {
        this.id = id;
        this.packageName = packageName;
        this.title = title;
        this.description = description;
        this.url = url;
        this.icon = icon;
        this.installed = installed;
    }
}
