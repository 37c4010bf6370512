package cz.obrirel.tv.fragment;

import cz.obrirel.tv.R;
import cz.obrirel.tv.activity.ActToolbar;
import cz.obrirel.tv.utils.HelperSize;

public abstract class FragmentToolbar extends FragmentBase {
    protected int getStatusBarHeight() {
        return HelperSize.getStatusBarHeight(getActivityBase());
    }

    protected int getToolbarHeight() {
        return HelperSize.dimensionPixelSize(getActivityBase(), R.dimen.toolbar_height);
    }

    protected int getDisplayHeight() {
        return HelperSize.displayHeight(getActivityBase());
    }

    protected int dpToPx(final int dp) {
        return HelperSize.dpToPx(getActivityBase(), dp);
    }

    @Override
    protected void fillView() {
        // The base fill only decides whether the toolbar scrolls with the content.
        if (!isOK()) {
            return;
        }

        setToolbarScoll(isTBScrollable());
    }

    protected void setToolbarScoll(final boolean scroll) {
        // The host must be an ActToolbar. Without an attached activity, nothing changes.
        final ActToolbar host = (ActToolbar) getActivityBase();
        if (host == null) {
            return;
        }

        if (scroll) {
            host.enableScrolling();
        } else {
            host.disabledScrolling();
        }
    }

    /**
     * Number of items of the given dp height that fit below the toolbar. Example: display 1920,
     * status bar 72, toolbar 168, bottom space 0 and 64 dp = 192 px at density 3 gives 1680 / 192
     * = 8.
     */
    protected int computeLimit(final int dp) {
        final int limit;

        if (getActivityBase() != null) {
            // [original height] = [display height] - [status bar height]
            final int originalHeight = getDisplayHeight() - getStatusBarHeight();
            // [the visible area under the toolbar] = [original height] - [toolbar height]
            final int visibleArea = originalHeight - getToolbarHeight();
            // [the visible area minus the bottom space size when toolbar is actives]
            final int visibleAreaSpace = visibleArea - getTBBottomSpace();
            // dp to pixels
            final int dstPx = dpToPx(dp);
            // [return value] = [the visible area minus the bottom space size when toolbar is actives] / [small size of the item of list]
            limit = visibleAreaSpace / dstPx;
        } else {
            // With no activity, a count can never exceed this limit, so callers leave the toolbar
            // fixed.
            limit = Integer.MAX_VALUE;
        }

        return limit;
    }

    protected abstract int getTBBottomSpace();

    protected abstract boolean isTBScrollable();

    protected abstract boolean isOK();
}
