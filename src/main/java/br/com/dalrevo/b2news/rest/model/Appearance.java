/*
 * Company appearance settings read from JSON: a font family plus toolbar, main, action-button and
 * menu colours. Fields are filled only by deserialization and exposed through getters, with no
 * setters.
 */
package br.com.dalrevo.b2news.rest.model;

import com.google.gson.annotations.Expose;

/**
 * Company look: a font family name and colours as "#RRGGBB".
 */
public class Appearance {

    @Expose
    private String fontFamily;

    @Expose
    private String colorMain;

    @Expose
    private String colorToolbar;

    @Expose
    private String colorActionButtonBg;

    @Expose
    private String colorActionButtonText;

    @Expose
    private String colorActionButtonIcon;

    /**
     * Field names match the JSON keys exactly, including the numbered ones such as colorMenuBg1.
     */
    @Expose
    private String colorMenuBg1;

    @Expose
    private String colorMenuText1;

    public String getFontFamily() {
        return fontFamily;
    }

    public String getColorMain() {
        return colorMain;
    }

    public String getColorToolbar() {
        return colorToolbar;
    }

    public String getColorActionButtonBg() {
        return colorActionButtonBg;
    }

    public String getColorActionButtonText() {
        return colorActionButtonText;
    }

    public String getColorActionButtonIcon() {
        return colorActionButtonIcon;
    }

    public String getColorMenuBg1() {
        return colorMenuBg1;
    }

    public String getColorMenuText1() {
        return colorMenuText1;
    }
}
