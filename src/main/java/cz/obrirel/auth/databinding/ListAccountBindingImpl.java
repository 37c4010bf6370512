/*
 * Connects one account row to an AccountViewModel and to two boolean display options. Each setter
 * stores its value, sets a bit in mDirtyFlags and asks for a rebind. Changes from observed
 * LiveData and StateFlow values come in through onFieldChange, which also sets a bit.
 * executeBindings takes a copy of the bit mask and clears it, then re-reads only the expressions
 * whose bits are set and re-registers their observers. It then writes the row's views and finishes
 * by running the included avatar binding's pending work. mDirtyFlags is shared between setters,
 * observers and the binding pass, so every access to it holds the lock on this object.
 */
package cz.obrirel.auth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.obrirel.auth.BR;

public class ListAccountBindingImpl extends ListAccountBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The array holds seven slots, the same count passed to mapBindings. setIncludes marks the
        // view in slot 1 as holding an include of widget_user_avatar, and the binding of that
        // include is put in slot 6.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(1, 
            new String[] {"widget_user_avatar"},
            new int[] {6},
            new int[] {cz.obrirel.auth.R.layout.widget_user_avatar});
        // No views are looked up by id alone, so the seven slots are filled from tagged views and
        // from the include.
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    @NonNull
    private final android.view.View mboundView5;
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ListAccountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings searches the root view and fills a seven-slot array. The private constructor
        // below reads each view from this array by its index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ListAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 7 sets up observer slots 0 to 6. These are the localFieldId values that
        // onFieldChange switches on and that the registration calls in executeBindings use.
        super(bindingComponent, root, 7
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (cz.obrirel.auth.databinding.WidgetUserAvatarBinding) bindings[6]
            , (android.widget.TextView) bindings[2]
            );
        // Lookup tags are cleared once the views have been found, so the views do not keep them.
        this.accountName.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView5 = (android.view.View) bindings[5];
        this.mboundView5.setTag(null);
        this.openProfileIcon.setTag(null);
        // Registers the avatar binding as a child of this binding, so that its rebind requests are
        // handled through this binding.
        setContainedBinding(this.userAvatar);
        this.userName.setTag(null);
        // Attaches this binding to the root view so that the binding can later be found from that
        // view.
        setRootTag(root);
        // The first pass must write every view, so every binding is marked as outdated before any
        // variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x400 is part of every mask tested in executeBindings, so it alone forces
                // every value to be worked out again. For example, 0x400 & 0x480 = 0x400, which is
                // not zero. The assignment also drops any bits set earlier.
                mDirtyFlags = 0x400L;
        }
        // The included avatar is invalidated too, because its views are written by its own binding
        // pass.
        userAvatar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (userAvatar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for an id this layout does not declare. The two boolean options need a
        // non-null Boolean, because the cast unboxes the value. The view model may be null.
        boolean variableSet = true;
        if (BR.withDivider == variableId) {
            setWithDivider((boolean) variable);
        }
        else if (BR.withOpenProfileIcon == variableId) {
            setWithOpenProfileIcon((boolean) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setWithDivider(boolean WithDivider) {
        this.mWithDivider = WithDivider;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.withDivider);
        super.requestRebind();
    }
    @Override
    public void setWithOpenProfileIcon(boolean WithOpenProfileIcon) {
        this.mWithOpenProfileIcon = WithOpenProfileIcon;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.withOpenProfileIcon);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel ViewModel) {
        // Bit 0x200 is part of every view-model mask (0x600 and 0x601 to 0x640). A new view model
        // therefore makes the next pass read all of its values again and move the observers over
        // to its streams.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        userAvatar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that was given when the value was registered: 0 for active, 1
        // for hasWarning, 2 for avatarUrl, 4 for userName, 5 for isPremium, 6 for isAuthorized,
        // and 3 for the avatar binding. Returning true asks for a rebind. Any other slot returns
        // false and is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelActive((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelHasWarning((kotlinx.coroutines.flow.StateFlow<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelAvatarUrl((kotlinx.coroutines.flow.StateFlow<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeUserAvatar((cz.obrirel.auth.databinding.WidgetUserAvatarBinding) object, fieldId);
            case 4 :
                return onChangeViewModelUserName((kotlinx.coroutines.flow.StateFlow<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelIsPremium((kotlinx.coroutines.flow.StateFlow<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeViewModelIsAuthorized((kotlinx.coroutines.flow.StateFlow<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler reacts only to BR._all, meaning a change of the whole value. It sets the bit 1
     * << slot, here 0x1 for slot 0, so the next pass works out again only the views that depend on
     * that value.
     */
    private boolean onChangeViewModelActive(androidx.lifecycle.MutableLiveData<Boolean> ViewModelActive, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHasWarning(kotlinx.coroutines.flow.StateFlow<Boolean> ViewModelHasWarning, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAvatarUrl(kotlinx.coroutines.flow.StateFlow<String> ViewModelAvatarUrl, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserAvatar(cz.obrirel.auth.databinding.WidgetUserAvatarBinding UserAvatar, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUserName(kotlinx.coroutines.flow.StateFlow<String> ViewModelUserName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsPremium(kotlinx.coroutines.flow.StateFlow<Boolean> ViewModelIsPremium, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsAuthorized(kotlinx.coroutines.flow.StateFlow<Boolean> ViewModelIsAuthorized, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The mask is copied and cleared while the lock is held. A change that arrives during the
        // pass then sets new bits and causes another pass, instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelActiveGetValue = false;
        java.lang.String viewModelAvatarUrlGetValue = null;
        java.lang.Boolean boxedViewModelHasWarning = null;
        cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel viewModel = mViewModel;
        boolean withDivider = mWithDivider;
        int androidxDatabindingViewDataBindingSafeUnboxWithDividerViewVISIBLEViewGONE = 0;
        boolean withOpenProfileIcon = mWithOpenProfileIcon;
        int androidxDatabindingViewDataBindingSafeUnboxWithOpenProfileIconViewVISIBLEViewGONE1 = 0;
        kotlinx.coroutines.flow.StateFlow<java.lang.String> viewModelAvatarUrl = null;
        java.lang.String viewModelUserNameGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelActive = null;
        kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> viewModelHasWarning = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelUserNameGetValueViewModelAccountNameGetValue = false;
        kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> viewModelIsAuthorized = null;
        kotlinx.coroutines.flow.StateFlow<java.lang.String> viewModelUserName = null;
        java.lang.Boolean androidxDatabindingViewDataBindingSafeUnboxViewModelActiveGetValue1 = null;
        java.lang.String viewModelAccountName = null;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelUserNameGetValueViewModelAccountNameGetValueViewGONEViewVISIBLE = 0;
        java.lang.Boolean viewModelIsAuthorizedGetValue = null;
        java.lang.Boolean viewModelIsPremiumGetValue = null;
        kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> viewModelIsPremium = null;

        // Each mask is an input bit combined with the invalidate-all bit 0x400. For example, 0x480
        // is withDivider (0x80) plus 0x400. The same mask decides both whether a value is worked
        // out and whether its view is written, so the default values of these locals are never
        // written to a view.
        if ((dirtyFlags & 0x480L) != 0) {
            if (withDivider) {
                    dirtyFlags |= 0x4000L;
            }
            else {
                    dirtyFlags |= 0x2000L;
            }

                // read withDivider ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxWithDividerViewVISIBLEViewGONE = ((withDivider) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x500L) != 0) {
            if (withOpenProfileIcon) {
                    dirtyFlags |= 0x10000L;
            }
            else {
                    dirtyFlags |= 0x8000L;
            }

                // read withOpenProfileIcon ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxWithOpenProfileIconViewVISIBLEViewGONE1 = ((withOpenProfileIcon) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // 0x677 combines the bits of all six observed view-model values, the view-model bit 0x200
        // and 0x400. If none of them is set, no view-model value is read at all.
        if ((dirtyFlags & 0x677L) != 0) {


            if ((dirtyFlags & 0x601L) != 0) {

                    // When viewModel is null, viewModelActive stays null. Registering null in slot
                    // 0 drops the previous observer, and safeUnbox turns the missing value into
                    // false, so the user name is not made bold.
                    if (viewModel != null) {
                        // read viewModel.active
                        viewModelActive = viewModel.isActive();
                    }
                    updateLiveDataRegistration(0, viewModelActive);


                    if (viewModelActive != null) {
                        // read viewModel.active.getValue()
                        androidxDatabindingViewDataBindingSafeUnboxViewModelActiveGetValue1 = viewModelActive.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.active.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelActiveGetValue = androidx.databinding.ViewDataBinding.safeUnbox(androidxDatabindingViewDataBindingSafeUnboxViewModelActiveGetValue1);
            }
            if ((dirtyFlags & 0x602L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.hasWarning
                        viewModelHasWarning = viewModel.getHasWarning();
                    }
                    // The StateFlow is registered in slot 1, which is the slot that
                    // onChangeViewModelHasWarning handles. A null value may be passed on to the
                    // avatar, where it becomes false.
                    androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 1, viewModelHasWarning);


                    if (viewModelHasWarning != null) {
                        // read viewModel.hasWarning.getValue()
                        boxedViewModelHasWarning = viewModelHasWarning.getValue();
                    }
            }
            if ((dirtyFlags & 0x610L) != 0) {

                    // accountName is read directly and is not registered in any slot. Its new
                    // value therefore appears only when the user name, the view model or the
                    // invalidate-all bit causes a pass.
                    if (viewModel != null) {
                        // read viewModel.accountName
                        viewModelAccountName = viewModel.getAccountName();
                        // read viewModel.userName
                        viewModelUserName = viewModel.getUserName();
                    }
                    androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 4, viewModelUserName);


                    if (viewModelUserName != null) {
                        // read viewModel.userName.getValue()
                        viewModelUserNameGetValue = viewModelUserName.getValue();
                    }


                    // read viewModel.accountName.equals(viewModel.userName.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelUserNameGetValueViewModelAccountNameGetValue = (viewModelAccountName != null) ? viewModelAccountName.equals(viewModelUserNameGetValue) : false;
                if((dirtyFlags & 0x610L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelUserNameGetValueViewModelAccountNameGetValue) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                    // read viewModel.accountName.equals(viewModel.userName.getValue()) ? View.GONE : View.VISIBLE
                    androidxDatabindingViewDataBindingSafeUnboxViewModelUserNameGetValueViewModelAccountNameGetValueViewGONEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelUserNameGetValueViewModelAccountNameGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            if ((dirtyFlags & 0x604L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.avatarUrl
                        viewModelAvatarUrl = viewModel.getAvatarUrl();
                    }
                    androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 2, viewModelAvatarUrl);


                    if (viewModelAvatarUrl != null) {
                        // read viewModel.avatarUrl.getValue()
                        viewModelAvatarUrlGetValue = viewModelAvatarUrl.getValue();
                    }
            }
            if ((dirtyFlags & 0x620L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isPremium
                        viewModelIsPremium = viewModel.isPremium();
                    }
                    androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 5, viewModelIsPremium);


                    if (viewModelIsPremium != null) {
                        // read viewModel.isPremium.getValue()
                        viewModelIsPremiumGetValue = viewModelIsPremium.getValue();
                    }
            }
            if ((dirtyFlags & 0x640L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isAuthorized
                        viewModelIsAuthorized = viewModel.isAuthorized();
                    }
                    androidx.databinding.ViewDataBindingKtx.updateStateFlowRegistration(this, 6, viewModelIsAuthorized);


                    if (viewModelIsAuthorized != null) {
                        // read viewModel.isAuthorized.getValue()
                        viewModelIsAuthorizedGetValue = viewModelIsAuthorized.getValue();
                    }
            }
        }
        // The account name text is set only when the view model changes or everything is
        // invalidated. The visibility check below also runs when the user name changes.
        if ((dirtyFlags & 0x600L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountName, viewModelAccountName);
        }
        if ((dirtyFlags & 0x610L) != 0) {

            this.accountName.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelUserNameGetValueViewModelAccountNameGetValueViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userName, viewModelUserNameGetValue);
        }
        if ((dirtyFlags & 0x480L) != 0) {

            // mboundView5 (slot 5) is shown or hidden using the withDivider value worked out
            // above.
            this.mboundView5.setVisibility(androidxDatabindingViewDataBindingSafeUnboxWithDividerViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x500L) != 0) {

            this.openProfileIcon.setVisibility(androidxDatabindingViewDataBindingSafeUnboxWithOpenProfileIconViewVISIBLEViewGONE1);
        }
        if ((dirtyFlags & 0x604L) != 0) {

            // Each avatar setter sets a bit in the child binding. The executeBindingsOn call at
            // the end applies those bits in this same pass.
            this.userAvatar.setAvatarImageUrl(viewModelAvatarUrlGetValue);
        }
        if ((dirtyFlags & 0x640L) != 0) {

            this.userAvatar.setIsAuthorized(viewModelIsAuthorizedGetValue);
        }
        if ((dirtyFlags & 0x620L) != 0) {

            this.userAvatar.setIsPremium(viewModelIsPremiumGetValue);
        }
        if ((dirtyFlags & 0x602L) != 0) {

            this.userAvatar.setHasWarning(boxedViewModelHasWarning);
        }
        if ((dirtyFlags & 0x601L) != 0) {

            // The user name is drawn bold when the view model's active value is true, and normal
            // when it is false or missing.
            cz.obrirel.auth.widget.ViewExtenstionsKt.setBold(this.userName, androidxDatabindingViewDataBindingSafeUnboxViewModelActiveGetValue);
        }
        executeBindingsOn(userAvatar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.active
        flag 1 (0x2L): viewModel.hasWarning
        flag 2 (0x4L): viewModel.avatarUrl
        flag 3 (0x8L): userAvatar
        flag 4 (0x10L): viewModel.userName
        flag 5 (0x20L): viewModel.isPremium
        flag 6 (0x40L): viewModel.isAuthorized
        flag 7 (0x80L): withDivider
        flag 8 (0x100L): withOpenProfileIcon
        flag 9 (0x200L): viewModel
        flag 10 (0x400L): null
        flag 11 (0x800L): androidxDatabindingViewDataBindingSafeUnboxViewModelUserNameGetValueViewModelAccountNameGetValue ? View.GONE : View.VISIBLE
        flag 12 (0x1000L): androidxDatabindingViewDataBindingSafeUnboxViewModelUserNameGetValueViewModelAccountNameGetValue ? View.GONE : View.VISIBLE
        flag 13 (0x2000L): withDivider ? View.VISIBLE : View.GONE
        flag 14 (0x4000L): withDivider ? View.VISIBLE : View.GONE
        flag 15 (0x8000L): withOpenProfileIcon ? View.VISIBLE : View.GONE
        flag 16 (0x10000L): withOpenProfileIcon ? View.VISIBLE : View.GONE
    flag mapping end*/
}
