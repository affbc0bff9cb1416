/*
 * Holds string constants, two JSON endpoint addresses, two integer values and an enum of map
 * categories whose toString gives display labels.
 */
package com.norlavik.mapsforminecraft.utils;

public class ConstantManager {
    public static final String ID = "id_click";
    /**
     * ID uses the distinct value "id_click", while this constant and ID_CHECKER both hold "id".
     */
    public static final String ID_SKIN = "id";
    public static final String NAME = "name";
    public static final String CATEGORY = "category";
    public static final String DESC = "desc";
    public static final String RATING = "rating";
    public static final String URLS_IMAGES = "urls";
    public static final String URL_DOWNLOAD = "url";
    /**
     * Unlike the map feed below, this address cannot be overridden at run time.
     */
    public static final String URL_JSON_CHECK = "https://www.catalog-host.example/sfm/msg.json";
    /**
     * The map feed. The JVM system property "feed.url" points it elsewhere, e.g. at a local copy.
     */
    public static final String URLJSON = System.getProperty("feed.url", "https://catalog-host.example/maps/data-full.json");
    public static final String BIGICON_DETAIL = "big_icon_detail";
    public static final String LOAD_SKINS_AFTER_CANCEL = "load_skins";
    public static final String NAME_DETAIL = "name_detail";
    public static final String CATEGORY_DETAIL = "category_detail";
    public static final String DESC_DETAIL = "desc_detail";
    public static final String GENRES_DETAIL = "genres_detail";
    public static final String INTENT_NEW_SKIN = "intent_new_skin";
    public static final String PARCABLE_SAVE = "parcable_save";
    public static final String NEW_SKIN = "new";
    /**
     * Equal to ID_SKIN, so a lookup under either constant reads the same entry.
     */
    public static final String ID_CHECKER = "id";

    public static final int MAX_ULRS_IMAGES = 10;

    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Each constant overrides toString to give its label, so printing a value shows "Custom
     * Terrarion" rather than CUSTOM_TERRARION, while name() and valueOf still use the upper-case
     * identifier. Declaration order fixes each ordinal and the order of values(), so moving a
     * constant changes both.
     */
    public enum ARRAY_CATEGORY {
        /**
         * ALL comes first, so its ordinal is 0 and it leads values().
         */
        ALL {
            @Override
            public String toString() {
                return "All";
            }
        },

        ADVENTURE {
            @Override
            public String toString() {
                return "Adventure";
            }
        },

        CREATION {
            @Override
            public String toString() {
                return "Creation";
            }
        },

        CTM {
            @Override
            public String toString() {
                return "CTM";
            }
        },

        CUSTOM_TERRARION {
            @Override
            public String toString() {
                return "Custom Terrarion";
            }
        },

        MINIGAME {
            @Override
            public String toString() {
                return "Minigame";
            }
        },

        MODDED {
            @Override
            public String toString() {
                return "Modded";
            }
        },

        PARKOUR {
            @Override
            public String toString() {
                return "Parkour";
            }
        },

        PUZZLE {
            @Override
            public String toString() {
                return "Puzzle";
            }
        },

        PVP {
            @Override
            public String toString() {
                return "PvP";
            }
        },

        REDSTONE {
            @Override
            public String toString() {
                return "Redstone";
            }
        },

        ROLLER_COASTER {
            @Override
            public String toString() {
                return "Roller Coaster";
            }
        },

        SURVIVAL {
            @Override
            public String toString() {
                return "Survival";
            }
        }
    }
}
