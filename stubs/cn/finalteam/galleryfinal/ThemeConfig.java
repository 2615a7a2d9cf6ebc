/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.ThemeConfig (the GalleryFinal SDK is not
 * served). The stand-in picker has no screens, so the theme holds no settings; the app only builds
 * the default one.
 */
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    private ThemeConfig() {
    }

    public static class Builder {

        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
