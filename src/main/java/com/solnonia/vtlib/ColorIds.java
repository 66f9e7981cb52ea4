/*
 * Gives each color resource in this package's generated R class a second name: one public static
 * final int field per entry, copied from the R.color field of the same name, so code can write
 * ColorIds.X instead of R.color.X. R needs no import because it is in the same package. The class
 * holds no state and runs no logic; its only work is reading those R.color values. Each value is a
 * resource identifier, not a packed ARGB color. To draw with it, resolve it through Android
 * Resources, or a helper such as ContextCompat.getColor, for the current configuration. The fields
 * include CSS-style named colors, app-specific colors, and ids with prefixes such as abc_, design_
 * and cardview_.
 */
package com.solnonia.vtlib;

/**
 * The class is final, so it cannot be subclassed, and every member is static, so callers reach it
 * only through the class name. How its fields behave depends on the R.color fields. If those are
 * not compile-time constants, the first reference to any field here initializes the class and
 * reads all of them in one pass. If they are constants, javac folds each value into this class and
 * into its callers. Callers built against an older R then keep the old id until they are
 * recompiled.
 */
public final class ColorIds {
	
	/**
	 * App-specific ids come ahead of the named colors, but field order carries no meaning because
	 * each field is read by name. Each field name repeats its R.color name exactly. Renaming or
	 * deleting a color resource therefore fails compilation at the matching initializer, and the
	 * ColorIds name has to change with it to keep the pair aligned.
	 */
	public final static int activeStateButtonTextColor = R.color.activeStateButtonTextColor;
	public final static int chartWrapperBackground = R.color.chartWrapperBackground;
	
	/**
	 * Named colors use CSS color keywords in Pascal case. The color each one resolves to comes
	 * from its resource definition, not from this class, so nothing here ensures it matches the
	 * CSS value of that keyword.
	 */
	public final static int AliceBlue = R.color.AliceBlue;
	
	public final static int Blue = R.color.Blue;
	public final static int AntiqueWhite = R.color.AntiqueWhite;
    public final static int Aqua = R.color.Aqua;
    public final static int Aquamarine = R.color.Aquamarine;
    public final static int Azure = R.color.Azure;
    public final static int Beige = R.color.Beige;
    public final static int Bisque = R.color.Bisque;
    /**
     * One id can resolve to different colors under different resource configurations. If a
     * night-qualified or other qualified values folder overrides Black, getColor on a Context in
     * that configuration returns the override, while the id read from this field stays the same. A
     * resolved color int cached before a configuration change keeps the old color.
     */
    public final static int Black = R.color.Black;

    public final static int BlanchedAlmond = R.color.BlanchedAlmond;
    public final static int BlueViolet = R.color.BlueViolet;
    public final static int Brown = R.color.Brown;
    public final static int BurlyWood = R.color.BurlyWood;
    public final static int CadetBlue = R.color.CadetBlue;
    public final static int Chartreuse = R.color.Chartreuse;
    public final static int Chocolate = R.color.Chocolate;
    public final static int Coral = R.color.Coral;
    public final static int CornflowerBlue = R.color.CornflowerBlue;
    public final static int Cornsilk = R.color.Cornsilk;
    public final static int Crimson = R.color.Crimson;
    public final static int Cyan = R.color.Cyan;
    public final static int DarkBlue = R.color.DarkBlue;
    public final static int DarkCyan = R.color.DarkCyan;
    public final static int DarkGoldenrod = R.color.DarkGoldenrod;
    public final static int DarkGray = R.color.DarkGray;
    public final static int DarkGreen = R.color.DarkGreen;
    public final static int DarkKhaki = R.color.DarkKhaki;
    public final static int DarkMagenta = R.color.DarkMagenta;
    public final static int DarkOliveGreen = R.color.DarkOliveGreen;
    public final static int DarkOrange = R.color.DarkOrange;
    public final static int DarkOrchid = R.color.DarkOrchid;
    public final static int DarkRed = R.color.DarkRed;
    public final static int DarkSalmon = R.color.DarkSalmon;
    public final static int DarkSeaGreen = R.color.DarkSeaGreen;
    public final static int DarkSlateBlue = R.color.DarkSlateBlue;
    public final static int DarkSlateGray = R.color.DarkSlateGray;
    public final static int DarkTurquoise = R.color.DarkTurquoise;
    public final static int DarkViolet = R.color.DarkViolet;
    public final static int DeepPink = R.color.DeepPink;
    public final static int DeepSkyBlue = R.color.DeepSkyBlue;
    public final static int DimGray = R.color.DimGray;
    public final static int DodgerBlue = R.color.DodgerBlue;
    public final static int FireBrick = R.color.FireBrick;
    public final static int FloralWhite = R.color.FloralWhite;
    public final static int ForestGreen = R.color.ForestGreen;
    public final static int Fuchsia = R.color.Fuchsia;
    public final static int Gainsboro = R.color.Gainsboro;
    public final static int GhostWhite = R.color.GhostWhite;
    public final static int Gold = R.color.Gold;
    public final static int Goldenrod = R.color.Goldenrod;
    public final static int Gray = R.color.Gray;
    public final static int Green = R.color.Green;
    public final static int GreenYellow = R.color.GreenYellow;
    public final static int Honeydew = R.color.Honeydew;
    public final static int HotPink = R.color.HotPink;
    public final static int IndianRed = R.color.IndianRed;
    public final static int Indigo = R.color.Indigo;
    public final static int Ivory = R.color.Ivory;
    public final static int Khaki = R.color.Khaki;
    public final static int Lavender = R.color.Lavender;
    public final static int LavenderBlush = R.color.LavenderBlush;
    public final static int LawnGreen = R.color.LawnGreen;
    public final static int LemonChiffon = R.color.LemonChiffon;
    public final static int LightBlue = R.color.LightBlue;
    public final static int LightCoral = R.color.LightCoral;
    public final static int LightCyan = R.color.LightCyan;
    public final static int LightGoldenrodYellow = R.color.LightGoldenrodYellow;
    public final static int LightGreen = R.color.LightGreen;
    /**
     * This name is spelled Grey, while DarkGray, DimGray, LightSlateGray, SlateGray and Gray use
     * Gray. A field must repeat its resource name exactly, so there is no ColorIds.LightGray.
     */
    public final static int LightGrey = R.color.LightGrey;
    public final static int LightPink = R.color.LightPink;
    public final static int LightSalmon = R.color.LightSalmon;
    public final static int LightSeaGreen = R.color.LightSeaGreen;
    public final static int LightSkyBlue = R.color.LightSkyBlue;
    public final static int LightSlateGray = R.color.LightSlateGray;
    public final static int LightSteelBlue = R.color.LightSteelBlue;
    public final static int LightYellow = R.color.LightYellow;
    public final static int Lime = R.color.Lime;
    public final static int LimeGreen = R.color.LimeGreen;
    public final static int Linen = R.color.Linen;
    public final static int Magenta = R.color.Magenta;
    public final static int Maroon = R.color.Maroon;
    public final static int MediumAquamarine = R.color.MediumAquamarine;
    public final static int MediumBlue = R.color.MediumBlue;
    public final static int MediumOrchid = R.color.MediumOrchid;
    public final static int MediumPurple = R.color.MediumPurple;
    public final static int MediumSeaGreen = R.color.MediumSeaGreen;
    public final static int MediumSlateBlue = R.color.MediumSlateBlue;
    public final static int MediumSpringGreen = R.color.MediumSpringGreen;
    public final static int MediumTurquoise = R.color.MediumTurquoise;
    public final static int MediumVioletRed = R.color.MediumVioletRed;
    public final static int MidnightBlue = R.color.MidnightBlue;
    public final static int MintCream = R.color.MintCream;
    public final static int MistyRose = R.color.MistyRose;
    public final static int Moccasin = R.color.Moccasin;
    public final static int NavajoWhite = R.color.NavajoWhite;
    public final static int Navy = R.color.Navy;
    public final static int OldLace = R.color.OldLace;
    public final static int Olive = R.color.Olive;
    public final static int OliveDrab = R.color.OliveDrab;
    public final static int Orange = R.color.Orange;
    
    public final static int OrangeRed = R.color.OrangeRed;
    public final static int Orchid =   R.color.Orchid;
    public final static int PaleGoldenrod = R.color.PaleGoldenrod;
    public final static int PaleGreen = R.color.PaleGreen;
    public final static int PaleTurquoise = R.color.PaleTurquoise;
    public final static int PaleVioletRed = R.color.PaleVioletRed;
    public final static int PapayaWhip = R.color.PapayaWhip;
    public final static int PeachPuff = R.color.PeachPuff;
    public final static int Peru = R.color.Peru;
    public final static int Pink = R.color.Pink;
    public final static int Plum = R.color.Plum;
    public final static int PowderBlue = R.color.PowderBlue;
    public final static int Purple = R.color.Purple;
    public final static int Red = R.color.Red;
    public final static int RosyBrown = R.color.RosyBrown;
    public final static int RoyalBlue = R.color.RoyalBlue;
    public final static int SaddleBrown = R.color.SaddleBrown;
    public final static int Salmon = R.color.Salmon;
    public final static int SandyBrown = R.color.SandyBrown;
    public final static int SeaGreen = R.color.SeaGreen;
    public final static int Seashell = R.color.Seashell;
    public final static int Sienna = R.color.Sienna;
    public final static int Silver = R.color.Silver;
    
    public final static int SkyBlue = R.color.SkyBlue;
    public final static int SlateBlue = R.color.SlateBlue;
    public final static int SlateGray = R.color.SlateGray;
    public final static int Snow = R.color.Snow;
    public final static int SpringGreen = R.color.SpringGreen;
    public final static int SteelBlue = R.color.SteelBlue;
    public final static int Tan = R.color.Tan;
    public final static int Teal = R.color.Teal;
    public final static int Thistle = R.color.Thistle;
    public final static int Tomato = R.color.Tomato;
    public final static int Turquoise = R.color.Turquoise;
    public final static int Violet = R.color.Violet;
    public final static int Wheat = R.color.Wheat;
    public final static int White = R.color.White;
    
    public final static int WhiteSmoke = R.color.WhiteSmoke;
    public final static int Yellow = R.color.Yellow;
    public final static int YellowGreen = R.color.YellowGreen;
    /**
     * The abc_ ids are resources present in this package's R class alongside its own colors. An
     * R.color id can name either a single color or a color state list, which holds a color per
     * view state. For a state list, Resources.getColor returns only the list's default color. Use
     * getColorStateList for a state list so that pressed, disabled and other state colors are
     * kept.
     */
    public final static int abc_background_cache_hint_selector_material_dark = R.color.abc_background_cache_hint_selector_material_dark;
    public final static int abc_background_cache_hint_selector_material_light = R.color.abc_background_cache_hint_selector_material_light;
    public final static int abc_btn_colored_borderless_text_material = R.color.abc_btn_colored_borderless_text_material;
    /**
     * Many ids here come in _dark and _light pairs. This class only names both members of each
     * pair; nothing in it picks one for the current theme, so that choice belongs to the caller.
     */
    public final static int abc_primary_text_material_dark = R.color.abc_primary_text_material_dark;
    public final static int abc_primary_text_material_light = R.color.abc_primary_text_material_light;
    public final static int abc_search_url_text = R.color.abc_search_url_text;
    public final static int abc_search_url_text_normal = R.color.abc_search_url_text_normal;
    public final static int abc_search_url_text_pressed = R.color.abc_search_url_text_pressed;
    public final static int abc_search_url_text_selected = R.color.abc_search_url_text_selected;
    public final static int abc_secondary_text_material_dark = R.color.abc_secondary_text_material_dark;
    public final static int abc_secondary_text_material_light = R.color.abc_secondary_text_material_light;
    public final static int abc_primary_text_disable_only_material_dark = R.color.abc_primary_text_disable_only_material_dark;
    public final static int abc_primary_text_disable_only_material_light = R.color.abc_primary_text_disable_only_material_light;
    public final static int abc_tint_btn_checkable = R.color.abc_tint_btn_checkable;
    public final static int abc_tint_default = R.color.abc_tint_default;
    public final static int abc_tint_edittext = R.color.abc_tint_edittext;
    public final static int abc_tint_seek_thumb = R.color.abc_tint_seek_thumb;
    public final static int abc_tint_spinner = R.color.abc_tint_spinner;
    public final static int abc_tint_switch_thumb = R.color.abc_tint_switch_thumb;
    public final static int abc_tint_switch_track = R.color.abc_tint_switch_track;
    public final static int abc_color_highlight_material = R.color.abc_color_highlight_material;
    public final static int abc_input_method_navigation_guard = R.color.abc_input_method_navigation_guard;
    public final static int accent_material_dark = R.color.accent_material_dark;
    public final static int accent_material_light = R.color.accent_material_light;
    public final static int background_floating_material_dark = R.color.background_floating_material_dark;
    public final static int background_floating_material_light = R.color.background_floating_material_light;
    public final static int background_material_dark = R.color.background_material_dark;
    public final static int background_material_light = R.color.background_material_light;
    /**
     * Palette-style names carry a shade number or an A-prefixed accent code, as in blue50, blue500
     * and deep_orangeA700. That number is part of the resource name, not something this code
     * computes. blue500 and blue700 are unrelated ids, and no arithmetic on one yields the other.
     */
    public final static int blue50 = R.color.blue50;
    public final static int blue500 = R.color.blue500;
    /**
     * This is a resource of its own, not derived from blue500 by this class. Whatever alpha it
     * carries comes from its resource definition.
     */
    public final static int blue500_transparent = R.color.blue500_transparent;
    /**
     * This line writes public static final instead of public final static. Modifier order has no
     * effect in Java, and from here on the file mostly uses this order.
     */
    public static final int blue700 = R.color.blue700;
    public final static int blue_grey50 = R.color.blue_grey50;
    public final static int blue_grey500 = R.color.blue_grey500;
    public final static int blue_grey700 = R.color.blue_grey700;
    public static final int bright_foreground_disabled_material_dark = R.color.bright_foreground_disabled_material_dark;
    public static final int bright_foreground_disabled_material_light = R.color.bright_foreground_disabled_material_light;
    public static final int bright_foreground_inverse_material_dark = R.color.bright_foreground_inverse_material_dark;
    public static final int bright_foreground_inverse_material_light = R.color.bright_foreground_inverse_material_light;
    public static final int bright_foreground_material_dark = R.color.bright_foreground_material_dark;
    public static final int bright_foreground_material_light = R.color.bright_foreground_material_light;
    public static final int button_material_dark = R.color.button_material_dark;
    public static final int button_material_light = R.color.button_material_light;
    public static final int card_subtitle_content_bg = R.color.card_subtitle_content_bg;
    public static final int card_title = R.color.card_title;
    /**
     * The cardview background ids and the two shadow color ids below are four separate fields.
     * Each must be resolved on its own; resolving a background gives no shadow color with it.
     */
    public static final int cardview_dark_background = R.color.cardview_dark_background;
    public static final int cardview_light_background = R.color.cardview_light_background;
    public static final int cardview_shadow_end_color = R.color.cardview_shadow_end_color;
    public static final int cardview_shadow_start_color = R.color.cardview_shadow_start_color;
    /**
     * Chart colors are spread across the file: chartWrapperBackground near the top, chartTextColor
     * and chartColor here. All three are independent ids that share no resource.
     */
    public static final int chartTextColor = R.color.chartTextColor;
    
    public static final int chartColor = R.color.chartColor;
    
    public static final int colorSelected = R.color.colorSelected;
    /**
     * The sign-in button text colors form four groups of five ids, one dark and one light group
     * for each of the two sign-in name families. Each group has a base id plus _default,
     * _disabled, _focused and _pressed variants, and each of the twenty is a distinct field
     * copying its own R.color entry.
     */
    public static final int common_google_signin_btn_text_dark = R.color.common_google_signin_btn_text_dark;
    public static final int common_google_signin_btn_text_dark_default = R.color.common_google_signin_btn_text_dark_default;
    public static final int common_google_signin_btn_text_dark_disabled = R.color.common_google_signin_btn_text_dark_disabled;
    public static final int common_google_signin_btn_text_dark_focused = R.color.common_google_signin_btn_text_dark_focused;
    public static final int common_google_signin_btn_text_dark_pressed = R.color.common_google_signin_btn_text_dark_pressed;
    public static final int common_google_signin_btn_text_light = R.color.common_google_signin_btn_text_light;
    public static final int common_google_signin_btn_text_light_default = R.color.common_google_signin_btn_text_light_default;
    public static final int common_google_signin_btn_text_light_disabled = R.color.common_google_signin_btn_text_light_disabled;
    public static final int common_google_signin_btn_text_light_focused = R.color.common_google_signin_btn_text_light_focused;
    public static final int common_google_signin_btn_text_light_pressed = R.color.common_google_signin_btn_text_light_pressed;
    public static final int common_plus_signin_btn_text_dark = R.color.common_plus_signin_btn_text_dark;
    public static final int common_plus_signin_btn_text_dark_default = R.color.common_plus_signin_btn_text_dark_default;
    public static final int common_plus_signin_btn_text_dark_disabled = R.color.common_plus_signin_btn_text_dark_disabled;
    public static final int common_plus_signin_btn_text_dark_focused = R.color.common_plus_signin_btn_text_dark_focused;
    public static final int common_plus_signin_btn_text_dark_pressed = R.color.common_plus_signin_btn_text_dark_pressed;
    public static final int common_plus_signin_btn_text_light = R.color.common_plus_signin_btn_text_light;
    public static final int common_plus_signin_btn_text_light_default = R.color.common_plus_signin_btn_text_light_default;
    public static final int common_plus_signin_btn_text_light_disabled = R.color.common_plus_signin_btn_text_light_disabled;
    public static final int common_plus_signin_btn_text_light_focused = R.color.common_plus_signin_btn_text_light_focused;
    public static final int common_plus_signin_btn_text_light_pressed = R.color.common_plus_signin_btn_text_light_pressed;
    public static final int deep_orange500 = R.color.deep_orange500;
    public static final int deep_orangeA700 = R.color.deep_orangeA700;
    public static final int deep_purple50 = R.color.deep_purple50;
    public static final int deep_purple500 = R.color.deep_purple500;
    public static final int deep_purple700 = R.color.deep_purple700;
    public static final int deep_purpleA200 = R.color.deep_purpleA200;
    /**
     * These four default_ ids are plain ids like the rest. This class does not apply them to any
     * theme, so they take effect only where a caller resolves and uses them.
     */
    public static final int default_colorAccent = R.color.default_colorAccent;
    public static final int default_colorLight = R.color.default_colorLight;
    public static final int default_colorPrimary = R.color.default_colorPrimary;
    public static final int default_colorPrimaryDark = R.color.default_colorPrimaryDark;
    public static final int design_fab_shadow_end_color = R.color.design_fab_shadow_end_color;
    public static final int design_fab_shadow_mid_color = R.color.design_fab_shadow_mid_color;
    public static final int design_fab_shadow_start_color = R.color.design_fab_shadow_start_color;
    public static final int design_fab_stroke_end_inner_color = R.color.design_fab_stroke_end_inner_color;
    public static final int design_fab_stroke_end_outer_color = R.color.design_fab_stroke_end_outer_color;
    public static final int design_fab_stroke_top_inner_color = R.color.design_fab_stroke_top_inner_color;
    public static final int design_fab_stroke_top_outer_color = R.color.design_fab_stroke_top_outer_color;
    public static final int design_snackbar_background_color = R.color.design_snackbar_background_color;
    public static final int design_textinput_error_color_dark = R.color.design_textinput_error_color_dark;
    public static final int design_textinput_error_color_light = R.color.design_textinput_error_color_light;
    public static final int dim_foreground_disabled_material_dark = R.color.dim_foreground_disabled_material_dark;
    public static final int dim_foreground_disabled_material_light = R.color.dim_foreground_disabled_material_light;
    public static final int dim_foreground_material_dark = R.color.dim_foreground_material_dark;
    public static final int dim_foreground_material_light = R.color.dim_foreground_material_light;
    public static final int divider_dark = R.color.divider_dark;
    public static final int divider_light = R.color.divider_light;
    public static final int drawerPress = R.color.drawerPress;
    public static final int driver_status_change_bkg = R.color.driver_status_change_bkg;                                         
    public static final int duty_status_stopped = R.color.duty_status_stopped;
    public static final int empty_list_bg = R.color.empty_list_bg;                  
    /**
     * even_row and odd_row, like nonreporting_even_row and nonreporting_odd_row further down, are
     * separate ids, and nothing here chooses between them. A caller that alternates them by
     * position % 2 == 0 would give rows 0, 2 and 4 even_row and rows 1, 3 and 5 odd_row.
     */
    public static final int even_row = R.color.even_row;                      
    public static final int foreground_material_dark = R.color.foreground_material_dark;
    public static final int foreground_material_light = R.color.foreground_material_light;
    /**
     * gray19 and gray44 use the Gray spelling, while grey50 through grey900 use Grey. Both
     * spellings stay because each field repeats its resource name.
     */
    public static final int gray19 = R.color.gray19;
    public static final int gray44 = R.color.gray44; 
    public static final int grayscale_accent  = R.color.grayscale_accent ;
    public static final int grey200 = R.color.grey200;
    public static final int grey300 = R.color.grey300;
    public static final int grey400 = R.color.grey400;
    public static final int grey50 = R.color.grey50;
    public static final int grey500 = R.color.grey500;
    public static final int grey600 = R.color.grey600;
    public static final int grey700 = R.color.grey700;
    public static final int grey900 = R.color.grey900;
    public static final int highlighted_text_material_dark = R.color.highlighted_text_material_dark;
    public static final int highlighted_text_material_light = R.color.highlighted_text_material_light;
    public static final int hint_foreground_material_dark = R.color.hint_foreground_material_dark;
    public static final int hint_foreground_material_light = R.color.hint_foreground_material_light;
    public static final int indigo50 = R.color.indigo50;
    public static final int indigo500 = R.color.indigo500;
    public static final int indigo700 = R.color.indigo700;
    public static final int light_green50 = R.color.light_green50;
    public static final int light_green500 = R.color.light_green500;
    public static final int light_green700 = R.color.light_green700;
    public static final int listRowtextColorPrimary = R.color.listRowtextColorPrimary;
    
    public static final int listRowtextColorSecondary = R.color.listRowtextColorSecondary;
    public static final int list_divider = R.color.list_divider;
    public static final int list_item_title = R.color.list_item_title;
    /**
     * material_grey_50 here and grey50 above are distinct fields copying distinct resources. Both
     * names mention grey and 50, but they are not aliases of one another.
     */
    public static final int material_blue_grey_800 = R.color.material_blue_grey_800;
    public static final int material_blue_grey_900 = R.color.material_blue_grey_900;
    public static final int material_blue_grey_950 = R.color.material_blue_grey_950;
    public static final int material_deep_teal_200 = R.color.material_deep_teal_200;
    public static final int material_deep_teal_500 = R.color.material_deep_teal_500;
    public static final int material_grey_100 = R.color.material_grey_100;
    public static final int material_grey_300 = R.color.material_grey_300;
    public static final int material_grey_50 = R.color.material_grey_50;
    public static final int material_grey_600 = R.color.material_grey_600;
    public static final int material_grey_800 = R.color.material_grey_800;
    public static final int material_grey_850 = R.color.material_grey_850;
    public static final int material_grey_900 = R.color.material_grey_900;
    public static final int menu_carolina_blue = R.color.menu_carolina_blue;
    public static final int menu_duke_blue = R.color.menu_duke_blue;
    public static final int menu_lime = R.color.menu_lime;
    public static final int menu_mandarin = R.color.menu_mandarin;
    public static final int menu_maroon = R.color.menu_maroon;
    public static final int menu_silver = R.color.menu_silver;
    public static final int nonreporting_even_row = R.color.nonreporting_even_row;
    public static final int nonreporting_odd_row = R.color.nonreporting_odd_row;
    public static final int odd_row = R.color.odd_row;
    
    public static final int orange50 = R.color.orange50;
    public static final int orange500 = R.color.orange500;
    public static final int orange700 = R.color.orange700;
    public static final int orange800 = R.color.orange800;
    public static final int pinkA200 = R.color.pinkA200;
    public static final int pinkA400 = R.color.pinkA400;
    public static final int primary_dark_material_dark = R.color.primary_dark_material_dark;
    public static final int primary_dark_material_light = R.color.primary_dark_material_light;
    public static final int primary_material_dark = R.color.primary_material_dark;
    public static final int primary_material_light = R.color.primary_material_light;
    public static final int primary_text_default_material_dark = R.color.primary_text_default_material_dark;
    public static final int primary_text_default_material_light = R.color.primary_text_default_material_light;
    public static final int primary_text_disabled_material_dark = R.color.primary_text_disabled_material_dark;
    public static final int primary_text_disabled_material_light = R.color.primary_text_disabled_material_light;
    public static final int redA200 = R.color.redA200;
    public static final int redA400 = R.color.redA400;
    public static final int remarkColor = R.color.remarkColor;
    
    public static final int ripple_material_dark = R.color.ripple_material_dark;
    public static final int ripple_material_light = R.color.ripple_material_light;
    public static final int rounded_btn_disabled_color = R.color.rounded_btn_disabled_color;
    public static final int rounded_btn_enabled_center_color = R.color.rounded_btn_enabled_center_color;
    public static final int rounded_btn_enabled_end_color = R.color.rounded_btn_enabled_end_color;
    public static final int rounded_btn_enabled_start_color = R.color.rounded_btn_enabled_start_color;
    public static final int rounded_btn_text_color = R.color.rounded_btn_text_color;
    public static final int rounded_mat_btn_text_color = R.color.rounded_mat_btn_text_color;
    public static final int secondary_text_default_material_dark = R.color.secondary_text_default_material_dark;
    public static final int secondary_text_default_material_light = R.color.secondary_text_default_material_light;
    public static final int secondary_text_disabled_material_dark = R.color.secondary_text_disabled_material_dark;
    public static final int secondary_text_disabled_material_light = R.color.secondary_text_disabled_material_light;
    public static final int switch_thumb_disabled_material_dark = R.color.switch_thumb_disabled_material_dark;
    public static final int switch_thumb_disabled_material_light = R.color.switch_thumb_disabled_material_light;
    public static final int switch_thumb_material_dark = R.color.switch_thumb_material_dark;

	public static final int switch_thumb_material_light = R.color.switch_thumb_material_light;

	public static final int switch_thumb_normal_material_dark = R.color.switch_thumb_normal_material_dark;
    public static final int switch_thumb_normal_material_light = R.color.switch_thumb_normal_material_light;
    public static final int teal200 = R.color.teal200;
    public static final int teal50 = R.color.teal50;
    public static final int teal500 = R.color.teal500;
    public static final int teal700 = R.color.teal700;
    /**
     * Two families describe time remaining. The plain family has time_remaining_amber, _green,
     * _red and time_remaining_stopped_color; the material family has
     * time_remaining_material_amber, _green, _red and _stopped. The stopped id is named
     * differently in each family, so code that switches families cannot build the name by swapping
     * a prefix.
     */
    public static final int time_remaining_amber = R.color.time_remaining_amber;
    public static final int time_remaining_green = R.color.time_remaining_green;
    
    public static final int time_remaining_material_amber = R.color.time_remaining_material_amber;
    public static final int time_remaining_material_green = R.color.time_remaining_material_green;
    public static final int time_remaining_material_red = R.color.time_remaining_material_red;
    public static final int time_remaining_material_stopped = R.color.time_remaining_material_stopped;
    public static final int time_remaining_red = R.color.time_remaining_red;
    public static final int time_remaining_stopped_color = R.color.time_remaining_stopped_color;
    /**
     * violation_color_canada and violation_color_usa are sibling ids with no shared base. Adding a
     * color for another name means adding both the resource and a matching field here.
     */
    public static final int violation_color_canada = R.color.violation_color_canada;
    public static final int violation_color_usa = R.color.violation_color_usa;
    public static final int violation_tooltiptext_bg = R.color.violation_tooltiptext_bg;
    /**
     * This color id shares its name with the theme attribute, but reading it from code resolves
     * this color resource, not whatever the current theme sets for its window background
     * attribute.
     */
    public static final int windowBackground = R.color.windowBackground;
    /**
     * zone_fill and zone_stroke are separate ids, so the fill and outline colors can be changed
     * independently in resources without touching this class. A color newly added to resources can
     * be reached through R.color at once, but appears here only after a matching field is added.
     */
    public static final int zone_fill = R.color.zone_fill;
    public static final int zone_stroke = R.color.zone_stroke;
    
}
