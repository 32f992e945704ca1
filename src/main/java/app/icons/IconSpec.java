/*
 * Icon name that IconTextDrawable uses as the key to look up its typeface and code.
 */
package app.icons;

public class IconSpec {

    public String iconName;

    public IconSpec(String iconName) {
        this.iconName = iconName;
    }

}
