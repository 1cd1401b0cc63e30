package app.weather;

/**
 * What an animated background shows: the main background image (a file name, "" for none), the
 * package it comes from, the asset-pack folder ("" when the package's own resources are used)
 * and its layers. A null layer is not shown.
 */
public final class WeatherAnimationConfig {

    public final String mainBackground;
    public final String moduleName;
    public final AnimationSpec[] star;
    public final AnimationSpec[] rain;
    public final AnimationSpec[] fogParticles;
    public final AnimationSpec[] rainSplash;
    public final AnimationSpec[] rainWaves;
    public final AnimationSpec[] snowParticles;
    public final AnimationSpec[] snowIcy;
    public final AnimationSpec[] snowFlakes;
    public final AnimationSpec[] sun;
    public final AnimationSpec[] stars;
    public final AnimationSpec[] meteors;
    public final AnimationSpec thunder;
    public final AnimationSpec[] rainSplashBack;
    public final AnimationSpec[] mistFreezing;
    public final AnimationSpec[] snowSleet;
    public final AnimationSpec[] snowForeground;
    public final String assetPath;

    public WeatherAnimationConfig(String mainBackground, String moduleName, AnimationSpec[] star,
                                  AnimationSpec[] rain, AnimationSpec[] fogParticles,
                                  AnimationSpec[] rainSplash, AnimationSpec[] rainWaves,
                                  AnimationSpec[] snowParticles, AnimationSpec[] snowIcy,
                                  AnimationSpec[] snowFlakes, AnimationSpec[] sun,
                                  AnimationSpec[] stars, AnimationSpec[] meteors,
                                  AnimationSpec thunder, AnimationSpec[] rainSplashBack,
                                  AnimationSpec[] mistFreezing, AnimationSpec[] snowSleet,
                                  AnimationSpec[] snowForeground, String assetPath) {
        this.mainBackground = mainBackground;
        this.moduleName = moduleName;
        this.star = star;
        this.rain = rain;
        this.fogParticles = fogParticles;
        this.rainSplash = rainSplash;
        this.rainWaves = rainWaves;
        this.snowParticles = snowParticles;
        this.snowIcy = snowIcy;
        this.snowFlakes = snowFlakes;
        this.sun = sun;
        this.stars = stars;
        this.meteors = meteors;
        this.thunder = thunder;
        this.rainSplashBack = rainSplashBack;
        this.mistFreezing = mistFreezing;
        this.snowSleet = snowSleet;
        this.snowForeground = snowForeground;
        this.assetPath = assetPath;
    }

    /**
     * The layers in drawing order, back to front, without the missing ones.
     */
    public java.util.List<AnimationSpec> layers() {
        java.util.List<AnimationSpec> layers = new java.util.ArrayList<>();
        AnimationSpec[][] groups = {sun, stars, meteors, star, fogParticles, mistFreezing,
                thunder == null ? null : new AnimationSpec[]{thunder}, rainSplashBack, rain, rainWaves,
                rainSplash, snowSleet, snowIcy, snowParticles, snowFlakes, snowForeground};
        for (AnimationSpec[] group : groups) {
            if (group == null) continue;
            for (AnimationSpec layer : group) {
                if (layer != null) layers.add(layer);
            }
        }
        return layers;
    }
}
