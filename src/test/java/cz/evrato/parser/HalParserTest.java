/*
 * Checks the HAL helpers against one fixed document. EmbeddedParser reads embedded nodes and
 * scalar values, LinkParser reads the self, named and next links, and HalLink expands URI
 * templates. Each test parses DOC afresh, so the tests share no state.
 */
package cz.evrato.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class HalParserTest {
    /**
     * The count is larger than the int range, which proves getLong reads the full 64-bit value.
     * The embedded user is a single object, not an array.
     */
    private static final String DOC = "{\"_links\":{\"self\":{\"href\":\"/root\"},"
            + "\"tv:schedules\":{\"href\":\"/schedules{?day,channels}\",\"templated\":true}},"
            + "\"_embedded\":{\"tv:channel\":[{\"name\":\"One\",\"id\":1},{\"name\":\"Two\",\"id\":2}],"
            + "\"tv:user\":{\"id\":7}},\"count\":5000000000}";

    @Test
    public void parsesEmbeddedNodesAndValues() throws Exception {
        JSONObject doc = new JSONObject(DOC);
        List<JSONObject> channels = EmbeddedParser.getEmbeddedNode(doc, "tv:channel");
        assertEquals(2, channels.size());
        assertEquals("Two", EmbeddedParser.getString(channels.get(1), "name"));
        // A single embedded object comes back as a list of one, and a missing relation comes back
        // as an empty list, not null.
        assertEquals(1, EmbeddedParser.getEmbeddedNode(doc, "tv:user").size());
        assertTrue(EmbeddedParser.getEmbeddedNode(doc, "tv:none").isEmpty());
        assertEquals(5000000000L, EmbeddedParser.getLong(doc, "count"));
        assertEquals(1L, EmbeddedParser.getLong(channels.get(0), "id"));
        assertEquals(-1, EmbeddedParser.getInt(doc, "missing", -1));
    }

    @Test
    public void expandsTemplatedLinks() throws Exception {
        JSONObject doc = new JSONObject(DOC);
        assertEquals("/root", LinkParser.getSelf(doc).getUrl());
        HalLink schedules = LinkParser.getLink(doc, "tv:schedules");
        Map<String, Object> args = new HashMap<>();
        args.put("day", "2026-12-17");
        args.put("channels", new String[]{"1", "2"});
        // The variables are filled in the template's order, not the HashMap's, and the array value
        // is joined with commas.
        assertEquals("/schedules?day=2026-12-17&channels=1,2", schedules.getUrl(args));
        // The document has no next link, so getNext returns a link whose URL is null rather than
        // returning null itself.
        assertNull(LinkParser.getNext(doc).getUrl());
    }

    /**
     * Expanding a templated link without arguments must throw IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void templatedLinkNeedsArguments() throws Exception {
        LinkParser.getLink(new JSONObject(DOC), "tv:schedules").getUrl();
    }

    /**
     * A document with no _links object makes getSelf throw NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void documentWithoutLinksFails() throws Exception {
        LinkParser.getSelf(new JSONObject("{\"_embedded\":{}}"));
    }
}
