/*
 * Maps each home-screen widget variant to a layout resource, a WidgetTheme and an int of flags,
 * all fixed at construction. Variants come in Material and Holo families. Within a family, the
 * 4x1, 3x1 and 2x1 sizes share one layout resource, and the 1x1 and 1x1 2-in-1 variants share
 * another, so the flags value is what tells same-layout variants apart. The fields are
 * package-visible and read directly.
 */
package org.belbevio.WifiManager;

import nweo.enis.fxmd.R;

/**
 * Pairs each widget variant with its layout resource, theme and layout flags.
 */
public enum WidgetLayout {
    //@formatter:off
    Material_Light_4x1(R.layout.widget_mat_light_234x1, WidgetTheme.Material_Light, 0x4111),
    /**
     * Same layout and flags as the 4x1 entry, so code reading only these fields cannot tell the
     * two sizes apart.
     */
    Material_Light_3x1(R.layout.widget_mat_light_234x1, WidgetTheme.Material_Light, 0x4111),
    /**
     * The 2x1 keeps the shared layout, but its flags differ from the 3x1 and 4x1 entries: 0x4221
     * against 0x4111.
     */
    Material_Light_2x1(R.layout.widget_mat_light_234x1, WidgetTheme.Material_Light, 0x4221),
    Material_Light_1x1(R.layout.widget_mat_light_1x1, WidgetTheme.Material_Light, 0x10000),
    /**
     * The 2-in-1 variant reuses the 1x1 layout and is told apart from it only by its flags.
     */
    Material_Light_1x1_2in1(R.layout.widget_mat_light_1x1, WidgetTheme.Material_Light, 0x8000),
    Material_Dark_4x1(R.layout.widget_mat_dark_234x1, WidgetTheme.Material_Dark, 0x4111),
    Material_Dark_3x1(R.layout.widget_mat_dark_234x1, WidgetTheme.Material_Dark, 0x4111),
    Material_Dark_2x1(R.layout.widget_mat_dark_234x1, WidgetTheme.Material_Dark, 0x4221),
    Material_Dark_1x1(R.layout.widget_mat_dark_1x1, WidgetTheme.Material_Dark, 0x10000),
    Material_Dark_1x1_2in1(R.layout.widget_mat_dark_1x1, WidgetTheme.Material_Dark, 0x8000),
    Material_Light_Tether_1x1(R.layout.widget_mat_light_tether_1x1, WidgetTheme.Material_Light, 0x10000),
    /**
     * Tether 2-in-1 variants carry a different flags value from the wifi 2-in-1 variants: 0x400
     * against 0x8000.
     */
    Material_Light_Tether_1x1_2in1(R.layout.widget_mat_light_tether_1x1, WidgetTheme.Material_Light, 0x400),
    Material_Dark_Tether_1x1(R.layout.widget_mat_dark_tether_1x1, WidgetTheme.Material_Dark, 0x10000),
    Material_Dark_Tether_1x1_2in1(R.layout.widget_mat_dark_tether_1x1, WidgetTheme.Material_Dark, 0x400),
    Material_Light_ApSwitcher(R.layout.widget_mat_light_apstate, WidgetTheme.Material_Dark, 0x100000),
    Material_Dark_ApSwitcher(R.layout.widget_mat_dark_apstate, WidgetTheme.Material_Dark, 0x100000),

    /**
     * Every Holo variant uses WidgetTheme.Holo, so light and dark differ only in their layout
     * resources.
     */
    Holo_Light_4x1(R.layout.holo_light_appwidget_234x1, WidgetTheme.Holo, 0x4111),
    Holo_Light_3x1(R.layout.holo_light_appwidget_234x1, WidgetTheme.Holo, 0x4111),
    Holo_Light_2x1(R.layout.holo_light_appwidget_234x1, WidgetTheme.Holo, 0x4221),
    Holo_Light_1x1(R.layout.holo_light_appwidget_1x1, WidgetTheme.Holo, 0x10000),
    Holo_Light_1x1_2in1(R.layout.holo_light_appwidget_1x1, WidgetTheme.Holo, 0x8000),
    Holo_Dark_4x1(R.layout.holo_dark_appwidget_234x1, WidgetTheme.Holo, 0x4111),
    Holo_Dark_3x1(R.layout.holo_dark_appwidget_234x1, WidgetTheme.Holo, 0x4111),
    Holo_Dark_2x1(R.layout.holo_dark_appwidget_234x1, WidgetTheme.Holo, 0x4221),
    Holo_Dark_1x1(R.layout.holo_dark_appwidget_1x1, WidgetTheme.Holo, 0x10000),
    Holo_Dark_1x1_2in1(R.layout.holo_dark_appwidget_1x1, WidgetTheme.Holo, 0x8000),
    Holo_Light_Tether_1x1(R.layout.holo_light_tetherwidget_1x1, WidgetTheme.Holo, 0x10000),
    Holo_Light_Tether_1x1_2in1(R.layout.holo_light_tetherwidget_1x1, WidgetTheme.Holo, 0x400),
    Holo_Dark_Tether_1x1(R.layout.holo_dark_tetherwidget_1x1, WidgetTheme.Holo, 0x10000),
    Holo_Dark_Tether_1x1_2in1(R.layout.holo_dark_tetherwidget_1x1, WidgetTheme.Holo, 0x400),
    /**
     * The legacy AP switcher is the only variant whose flags are zero.
     */
    Legacy_ApSwitcher(R.layout.apstate_widget, WidgetTheme.Holo, 0),
    Holo_Light_ApSwitcher(R.layout.holo_light_apstate_widget, WidgetTheme.Holo, 0x100000),
    Holo_Dark_ApSwitcher(R.layout.holo_dark_apstate_widget, WidgetTheme.Holo, 0x100000);
    //@formatter:on

    int layoutResId;
    WidgetTheme theme;

    int flags;

    /**
     * Enum constructors are implicitly private, and each constant's three arguments are stored as
     * given.
     */
    private WidgetLayout(int layoutResId, WidgetTheme theme, int flags) {
        this.layoutResId = layoutResId;
        this.theme = theme;
        this.flags = flags;
    }
}
