/*
 * Holds the JSON key names used for HAL documents: the root link and embedded sections and link
 * fields.
 */
package cz.evrato.parser;

final class Constants {
    static final class HalRoot {
        static final String LINKS = "_links";
        static final String EMBEDDED = "_embedded";
    }

    static final class HalLink {
        static final String HREF = "href";
        static final String TEMPLATED = "templated";
    }
}
