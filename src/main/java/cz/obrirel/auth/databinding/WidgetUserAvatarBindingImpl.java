/*
 * Writes the avatar widget's four inputs to its views. Each setter stores its value, sets one bit
 * in mDirtyFlags and asks for a rebind. executeBindings then loads the image with a placeholder
 * and shows or hides the premium, warning and unauthorized icons using only the inputs whose bits
 * are set. This binding observes nothing itself: its inputs come from setters, for example from a
 * parent row binding that passes on the view model's values.
 */
package cz.obrirel.auth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.obrirel.auth.BR;

public class WidgetUserAvatarBindingImpl extends WidgetUserAvatarBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout has no includes and no views found only by id. All five slots are filled from
        // tagged views.
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public WidgetUserAvatarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private WidgetUserAvatarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local-field count of 0 means nothing is observed, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.premiumIcon.setTag(null);
        this.unauthorizedIcon.setTag(null);
        this.userAvatar.setTag(null);
        this.warningIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x10 is part of every mask in executeBindings (0x11, 0x12, 0x14 and 0x18),
                // so it alone makes the next pass write all four views.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for an unknown id. All four casts accept null.
        boolean variableSet = true;
        if (BR.isAuthorized == variableId) {
            setIsAuthorized((java.lang.Boolean) variable);
        }
        else if (BR.avatarImageUrl == variableId) {
            setAvatarImageUrl((java.lang.String) variable);
        }
        else if (BR.isPremium == variableId) {
            setIsPremium((java.lang.Boolean) variable);
        }
        else if (BR.hasWarning == variableId) {
            setHasWarning((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsAuthorized(@Nullable Boolean IsAuthorized) {
        // The setter bits are 0x1 for isAuthorized, 0x2 for avatarImageUrl, 0x4 for isPremium and
        // 0x8 for hasWarning. Each one also names the views that must be written again.
        this.mIsAuthorized = IsAuthorized;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isAuthorized);
        super.requestRebind();
    }
    @Override
    public void setAvatarImageUrl(@Nullable java.lang.String AvatarImageUrl) {
        this.mAvatarImageUrl = AvatarImageUrl;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.avatarImageUrl);
        super.requestRebind();
    }
    @Override
    public void setIsPremium(@Nullable java.lang.Boolean IsPremium) {
        this.mIsPremium = IsPremium;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.isPremium);
        super.requestRebind();
    }
    @Override
    public void setHasWarning(@Nullable Boolean HasWarning) {
        this.mHasWarning = HasWarning;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.hasWarning);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing was registered, so no field change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String avatarImageUrl = null;
        int userAvatarAvatarImageUrlUserAvatarBmAvatarPlaceholderBmAvatarPlaceholder = 0;
        java.lang.Boolean isAuthorized = null;
        java.lang.Boolean isPremium = null;
        java.lang.Boolean hasWarning = null;
        int androidxDatabindingViewDataBindingSafeUnboxHasWarningViewVISIBLEViewGONE1 = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxHasWarning = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxIsAuthorized = false;
        int androidxDatabindingViewDataBindingSafeUnboxIsAuthorizedViewGONEViewVISIBLE1 = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxIsPremium = false;
        int androidxDatabindingViewDataBindingSafeUnboxIsPremiumViewVISIBLEViewGONE = 0;

        // All four inputs are read on every pass, but a view is written only when its own bit or
        // 0x10 is set.
        isAuthorized = mIsAuthorized;
        avatarImageUrl = mAvatarImageUrl;
        isPremium = mIsPremium;
        hasWarning = mHasWarning;

        // safeUnbox turns null into false, so the unauthorized icon shows for false or null and is
        // GONE only when isAuthorized is true.
        if ((dirtyFlags & 0x11L) != 0) {



                // read androidx.databinding.ViewDataBinding.safeUnbox(isAuthorized)
                androidxDatabindingViewDataBindingSafeUnboxIsAuthorized = androidx.databinding.ViewDataBinding.safeUnbox(isAuthorized);
            if((dirtyFlags & 0x11L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxIsAuthorized) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(isAuthorized) ? View.GONE : View.VISIBLE
                androidxDatabindingViewDataBindingSafeUnboxIsAuthorizedViewGONEViewVISIBLE1 = ((androidxDatabindingViewDataBindingSafeUnboxIsAuthorized) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x12L) != 0) {

                // The placeholder drawable is set under the same mask as the image load below, so
                // the load always gets it.
                userAvatarAvatarImageUrlUserAvatarBmAvatarPlaceholderBmAvatarPlaceholder = cz.obrirel.auth.R.drawable.bm_avatar_placeholder;
        }
        // The premium icon is VISIBLE only when isPremium is true. Null and false both give GONE.
        if ((dirtyFlags & 0x14L) != 0) {

                // read androidx.databinding.ViewDataBinding.safeUnbox(isPremium)
                androidxDatabindingViewDataBindingSafeUnboxIsPremium = androidx.databinding.ViewDataBinding.safeUnbox(isPremium);
            if((dirtyFlags & 0x14L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxIsPremium) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }

                // read androidx.databinding.ViewDataBinding.safeUnbox(isPremium) ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxIsPremiumViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxIsPremium) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The warning icon follows the same rule: VISIBLE only when hasWarning is true, and GONE
        // for null or false.
        if ((dirtyFlags & 0x18L) != 0) {

                // read androidx.databinding.ViewDataBinding.safeUnbox(hasWarning)
                androidxDatabindingViewDataBindingSafeUnboxHasWarning = androidx.databinding.ViewDataBinding.safeUnbox(hasWarning);
            if((dirtyFlags & 0x18L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxHasWarning) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }

                // read androidx.databinding.ViewDataBinding.safeUnbox(hasWarning) ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxHasWarningViewVISIBLEViewGONE1 = ((androidxDatabindingViewDataBindingSafeUnboxHasWarning) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x12L) != 0) {

            // Loads the URL into the avatar ImageView and passes it the placeholder. The URL may
            // be null.
            cz.obrirel.auth.widget.ViewExtenstionsKt.loadImageUrl(this.userAvatar, avatarImageUrl, userAvatarAvatarImageUrlUserAvatarBmAvatarPlaceholderBmAvatarPlaceholder);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            this.unauthorizedIcon.setVisibility(androidxDatabindingViewDataBindingSafeUnboxIsAuthorizedViewGONEViewVISIBLE1);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            this.premiumIcon.setVisibility(androidxDatabindingViewDataBindingSafeUnboxIsPremiumViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            this.warningIcon.setVisibility(androidxDatabindingViewDataBindingSafeUnboxHasWarningViewVISIBLEViewGONE1);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isAuthorized
        flag 1 (0x2L): avatarImageUrl
        flag 2 (0x4L): isPremium
        flag 3 (0x8L): hasWarning
        flag 4 (0x10L): null
        flag 5 (0x20L): isAuthorized ? View.GONE : View.VISIBLE
        flag 6 (0x40L): isAuthorized ? View.GONE : View.VISIBLE
        flag 7 (0x80L): isPremium ? View.VISIBLE : View.GONE
        flag 8 (0x100L): isPremium ? View.VISIBLE : View.GONE
        flag 9 (0x200L): hasWarning ? View.VISIBLE : View.GONE
        flag 10 (0x400L): hasWarning ? View.VISIBLE : View.GONE
    flag mapping end*/
}
