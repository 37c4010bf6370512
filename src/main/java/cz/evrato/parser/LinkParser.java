/*
 * Builds HalLink objects from the "_links" section of a HAL document, with shortcuts for the self,
 * next and prev relations.
 */
package cz.evrato.parser;

import org.json.JSONObject;

public final class LinkParser extends BaseParser {

    private static final String SELF = "self";
    private static final String NEXT = "next";
    private static final String PREV = "prev";

    public static HalLink getSelf(JSONObject doc) {
        return getLink(doc, SELF);
    }

    public static HalLink getNext(JSONObject doc) {
        return getLink(doc, NEXT);
    }

    public static HalLink getPrev(JSONObject doc) {
        return getLink(doc, PREV);
    }

    public static HalLink getLink(JSONObject doc, String id) {
        // doc must have a "_links" object; a missing relation gives a HalLink with a null href
        // rather than null.
        JSONObject link = getLinksNode(doc).optJSONObject(id);
        return createHalLink(link);
    }

    private static JSONObject getLinksNode(JSONObject node) {
        return node.optJSONObject(Constants.HalRoot.LINKS);
    }

    private static HalLink createHalLink(JSONObject link) {
        String href = get(link, Constants.HalLink.HREF);
        // An absent or JSON null templated flag counts as false.
        Boolean templated = get(link, Constants.HalLink.TEMPLATED);
        return new HalLink(href, templated != null ? templated : false);
    }
}
