/*
 * Builds the HTML page shown for an ad and provides a few small ad utilities. fullHTML wraps
 * boxHtml in a document with a viewport head. boxHtml places the output of contentHtml, which
 * renders ad.data according to enumType, inside a box that is scaled down when a fixed-size ad is
 * wider than the available width, and then appends the provider mark from
 * getProviderMarkHtmlTemplate. The other static methods create a page-view id from the current
 * time and check whether more than half of a view lies on the screen. All methods are static and
 * share no state.
 */
package cz.obrirel.ads.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cz.obrirel.ads.model.Ad;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class AdHelper {

    public static final String ADVERT_URL_PERSONALIZED_ADS = "https://help.adnetwork.example/personalized-ads";
    public static final String ADVERT_URL_SEZNAM_LOGO = "https://ads.provider.example/static/img/advert.png";

    /**
     * The zero body margin and padding let the box start at the web view's top-left corner; width
     * is passed down so boxHtml and contentHtml can decide on scaling and iframe size.
     */
    public static String fullHTML(Ad ad, int width) {
        final StringBuilder html = new StringBuilder();

        html.append("<html>");
        html.append(headHtml(ad));
        html.append("<body style=\"margin:0; padding:0;\">");

        final String boxHtml = boxHtml(ad, width);
        if (boxHtml != null && !boxHtml.isEmpty()) html.append(boxHtml);

        html.append("</body>");
        html.append("</html>");

        return html.toString();
    }

    public static String boxHtml(Ad ad, int width) {
        final StringBuilder html = new StringBuilder();

        html.append("<div id=\"skit-advert-box\">");

        String boxStyle = "";
        // Only non-responsive ads wider than the available width are scaled. For example, width
        // 300 and ad.width 600 give scale 0.5, so the box keeps its declared 600px size with
        // transform:scale(0.500) anchored top-left and renders 300px wide. Locale.US keeps a dot
        // as the decimal separator in the CSS.
        if (!ad.responsive && width < ad.width) {
            final float scale = width / (float) ad.width;
            boxStyle = String.format(Locale.US, "width:%dpx; height:%dpx; transform-origin: left top 0px; transform:scale(%.3f);", ad.width, ad.height, scale);
        }
        html.append(String.format("<div id=\"skit-advert-box-content\" style=\"%s\">", boxStyle));
        final String contentHtml = contentHtml(ad, width);
        // contentHtml returns null for enumType values it does not handle, which leaves the
        // content div empty.
        if (contentHtml != null) html.append(contentHtml);
        html.append("</div>");

        html.append(getProviderMarkHtmlTemplate(ad.enumDSP));

        html.append("</div>");

        return html.toString();
    }

    private static String headHtml(Ad ad) {
        final StringBuilder html = new StringBuilder();

        html.append("<head>");
        html.append("<meta charset=\"utf-8\"  name=\"viewport\" content=\"width=device-width, user-scalable=no\" />");
        html.append("</head>");

        return html.toString();
    }

    /**
     * Type 9 uses ad.data as an iframe source; types 10 and 11 insert ad.data directly as markup;
     * any other type yields null.
     */
    public static String contentHtml(Ad ad, int width) {
        String html = null;

        switch (ad.enumType) {
            // ad data is used as it is
            case 10:
            case 11:
                html = ad.isIframe() ? ad.data : ad.data;
                break;
            // ad data is the source of an iframe
            case 9:
                String iframeWidth = "100%";
                String iframeHeight = "100%";
                // Provider 1 with a 111x111 ad is stretched to full size like a responsive ad
                if (!ad.responsive && (ad.enumDSP != 1 || ad.width != 111 || ad.height != 111)) {
                    // They fill height:%s and width:%s in that order.
                    iframeHeight = String.format(Locale.US, "%dpx", ad.height);
                    iframeWidth = String.format(Locale.US, "%dpx", ad.width);
                }

                // For a non-responsive 300x250 ad this gives height:250px; width:300px; in every
                // other case both are 100%.
                String styleIframe = String.format("border-style: no; border-width: 0px; height:%s; width:%s", iframeHeight, iframeWidth);
                // htmlEncode escapes the source so that quotes in it cannot end the src attribute
                // early.
                html = String.format("<iframe src=\"%s\" style=\"%s\" ></iframe>", ad.data != null ? TextUtils.htmlEncode(ad.data) : null, styleIframe);
                break;
        }

        return html;
    }

    public static String getProviderMarkHtmlTemplate(int dsp) {
        StringBuilder builder = new StringBuilder();
        String providerMarkImageURL = getProviderMarkImageURL(dsp);
        String markStyle = getMarkStyle(dsp);

        // A mark is built only for providers 2, 3 and 4; for any other value the empty builder is
        // returned. On hover the anchor hides its firstChild (the dark square holding the paw) and
        // shows its lastChild (the logo), and mouse out reverses this, so those two elements must
        // stay first and last inside the anchor.
        if (providerMarkImageURL != null && (dsp == 2 || dsp == 3 || dsp == 4)) {
            // outer div
            builder.append("<div id=\"packa\" style=\"position:absolute; bottom:0; right:0; height:20px;\" class=\"packa\">");

            // anchor to personalized ads

            builder.append(String.format("<a href=\"%s/\" onmouseover=\"this.firstChild.style.display='none'; this.lastChild.style.display='inline';\" onmouseout=\"this.firstChild.style.display='inline'; this.lastChild.style.display='none';\">", ADVERT_URL_PERSONALIZED_ADS));

            // settings circle
            builder.append("<div style=\"width: 20px;height: 20px;background: rgba(0, 0, 0, 0.3);border-radius: 4px 4px 0px;position: relative;display: block;\">");

            // paw logo
            builder.append(String.format("<img src=\"%s\" style=\"%s\">", providerMarkImageURL, markStyle));
            builder.append("</div>");

            // logo shown on hover
            builder.append(String.format("<img src=\"%s\" style=\"display:none; height:20px\"></a>", ADVERT_URL_SEZNAM_LOGO));

            // outer div
            builder.append("</div>");
        }

        return builder.toString();
    }

    private static String getMarkStyle(int enumDsp) {
        // The paw's rotation depends on the provider, and unlisted values such as 2 keep 45
        // degrees. Within the mark template only 2, 3 and 4 occur, giving 45, 135 and -135.
        int angle = 45;

        switch (enumDsp) {
            case 1:
                angle = -45;
                break;
            case 3:
                angle = 135;
                break;
            case 4:
                angle = -135;
                break;
            case 5:
            case 6:
                angle = -45;
                break;
            case 7:
                angle = -135;
                break;
        }


        // Percent signs are doubled because the string is a format pattern; angle 135 becomes
        // rotate(135deg) while 50%% becomes 50%.
        String styles = "position: absolute; left: 50%%; top: 50%%; width: 13px; height: 13px; transform-origin: center" +
                " center; transform: translate(-50%%, -50%%) rotate(%ddeg);";

        styles = String.format(styles, angle);

        return styles;
    }

    /**
     * Returns the same paw icon URL for every argument.
     */
    public static String getProviderMarkImageURL(int enumDsp) {
        String gateWebDirUrl = "https://ads.provider.example";
        return gateWebDirUrl + "/static/img/paw.svg";
    }

    public static String generatePvId() {
        // The id is the MD5 hex digest of the current time in milliseconds, so it depends only on
        // that millisecond.
        String toHash = Long.valueOf(System.currentTimeMillis()).toString();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(toHash.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xff turns the signed byte into 0-255, and the loop pads single
                // digits (byte 0x0A gives "0a"), so the 16-byte digest always yields 32 hex
                // characters.
                String hex = Integer.toHexString(0xff & digest[i]);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is not available, an empty string is returned instead.
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isVisibleonScreen(View view, Context context) {
        // The default display's size serves as the screen bounds for the overload below.
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        return isVisibleonScreen(view, size.x, size.y);
    }

    public static boolean isVisibleonScreen(View view, int width, int height) {
        Rect screenRect = new Rect(0, 0, width, height);
        int[] location = new int[2];

        Rect visibleRect = new Rect();
        view.getLocationOnScreen(location);

        // Example: on a 1080x1920 screen, a 100x100 view at (0,-60) overlaps the screen in 100x40,
        // a ratio of 0.4, so it counts as not visible. When setIntersect finds no overlap, the
        // result is also false.
        Rect viewRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        // visible when more than half of the view area lies within the screen
        return visibleRect.setIntersect(screenRect, viewRect) && ((float) (visibleRect.height() * visibleRect.width()) / (float) (viewRect.width() * viewRect.height())) > 0.5;
    }

}
