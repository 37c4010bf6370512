/*
 * Keeps the account dialog in step with its AccountDialogViewModel. A bit is set in mDirtyFlags
 * when the model is set or when an observed value changes: the loading flow, the active-account
 * LiveData, or the active account's isAuthorized and hasWarning flows. executeBindings then takes
 * and clears those bits under a lock. It reads only the values the set bits call for, and from
 * them it decides whether the progress bar, the account list and the relogin, log-out, warning and
 * custom-action controls are shown. Observers are registered again on each pass, so they follow
 * whichever account object is current, and each pass ends by binding the included account row.
 */
package cz.obrirel.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBindingKtx;

import cz.obrirel.auth.BR;

public class DialogAccountBindingImpl extends DialogAccountBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The 16 slots match the bindings array that mapBindings builds. Slot 1, the inner
        // ConstraintLayout, contains the included list_account layout, whose binding goes to slot
        // 12.
        sIncludes = new IncludedLayouts(16);
        sIncludes.setIncludes(1,
            new String[] {"list_account"},
            new int[] {12},
            new int[] {cz.obrirel.auth.R.layout.list_account});
        // Views that have ids but no expressions take slots 13 to 15, after the bound views, so
        // the constructor can pass them to the base class.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cz.obrirel.auth.R.id.logoImage, 13);
        sViewsWithIds.put(cz.obrirel.auth.R.id.closeButton, 14);
        sViewsWithIds.put(cz.obrirel.auth.R.id.activeAccountButtons, 15);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    /**
     * The progress bar has no public field; it is kept so that executeBindings can show it while
     * accounts load.
     */
    @NonNull
    private final ProgressBar mboundView11;

    /**
     * mapBindings walks the inflated tree and returns one object per slot, and the private
     * constructor casts these into the typed fields.
     */
    public DialogAccountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private DialogAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observer slots, ids 0 to 5, that onFieldChange dispatches on. The
        // order of the casts must follow the order of the base constructor's parameters.
        super(bindingComponent, root, 6
            , (android.widget.ScrollView) bindings[0]
            , (android.view.View) bindings[8]
            , (cz.obrirel.auth.databinding.ListAccountBinding) bindings[12]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ImageButton) bindings[14]
            , (android.widget.LinearLayout) bindings[2]
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.LinearLayout) bindings[9]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            );
        // Once each bound view is in its slot, its tag is cleared; setRootTag below then tags the
        // root with this binding.
        this.accountDialog.setTag(null);
        this.accountListDivider.setTag(null);
        // Makes the included row's binding a child of this one; its pending bindings run at the
        // end of each pass here.
        setContainedBinding(this.activeAccount);
        this.addAccount.setTag(null);
        this.customAccountActions.setTag(null);
        this.logOutButton.setTag(null);
        this.logOutUnauthrorizedButton.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (ProgressBar) bindings[11];
        this.mboundView11.setTag(null);
        this.otherAccounts.setTag(null);
        this.reloginButton.setTag(null);
        this.unauthorizedMessage.setTag(null);
        this.warningButton.setTag(null);
        setRootTag(root);
        // Schedules the first pass with the full-refresh bit, so every view is computed at least
        // once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-refresh bit, which replaces the all-ones start value of
                // mDirtyFlags. Every mask built from the low eight bits contains 0x80, so each
                // value block runs. The higher bits are set during the pass itself.
                mDirtyFlags = 0x80L;
        }
        // The included row keeps its own flags, so it has to be invalidated as well.
        activeAccount.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included row counts as well, because that row is bound only through
        // this binding's pass.
        if (activeAccount.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Accepts only BR.viewModel. For any other id it returns false and changes nothing; a value of
     * the wrong type would fail the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((cz.obrirel.auth.app.accountdialog.viewmodel.AccountDialogViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cz.obrirel.auth.app.accountdialog.viewmodel.AccountDialogViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x40 is in every value mask, so the next pass reads again everything derived
            // from the model.
            mDirtyFlags |= 0x40L;
        }
        // Tells listeners on this binding that viewModel changed, then schedules executeBindings.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included row gets the same owner, so its own observers follow this dialog's
        // lifecycle.
        activeAccount.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * localFieldId is the slot used when executeBindings registered a value. Slot 0 is hasWarning,
     * 1 the loading flow, 2 and 5 the same isAuthorized flow registered twice, 3 the
     * active-account LiveData, and 4 the included row. An unknown id returns false, so no rebind
     * follows.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelActiveAccountHasWarning((kotlinx.coroutines.flow.StateFlow<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelIsLoadingAccounts((kotlinx.coroutines.flow.MutableStateFlow<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelActiveAccountIsAuthorized((kotlinx.coroutines.flow.StateFlow<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelActiveAccount((androidx.lifecycle.MutableLiveData<cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel>) object, fieldId);
            case 4 :
                return onChangeActiveAccount((cz.obrirel.auth.databinding.ListAccountBinding) object, fieldId);
            case 5 :
                return onChangeViewModelActiveAccountIsAuthorized1((kotlinx.coroutines.flow.StateFlow<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelActiveAccountHasWarning(kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> ViewModelActiveAccountHasWarning, int fieldId) {
        // Only a whole-object change (BR._all) marks bit 0x1; returning true tells the base class
        // a rebind is needed. Any other field id is ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLoadingAccounts(kotlinx.coroutines.flow.MutableStateFlow<java.lang.Boolean> ViewModelIsLoadingAccounts, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelActiveAccountIsAuthorized(kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> ViewModelActiveAccountIsAuthorized, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelActiveAccount(androidx.lifecycle.MutableLiveData<cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel> ViewModelActiveAccount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x10, which none of the value masks in executeBindings contains. Such a change
     * recomputes nothing here; it only causes the included row to be bound again at the end of the
     * pass.
     */
    private boolean onChangeActiveAccount(cz.obrirel.auth.databinding.ListAccountBinding ActiveAccount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5 feeds the relogin, custom-action, profile-icon and unauthorized-log-out decisions.
     * Slot 2, the same flow, feeds the row's enabled state and the ordinary log-out button.
     */
    private boolean onChangeViewModelActiveAccountIsAuthorized1(kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> ViewModelActiveAccountIsAuthorized1, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits are copied and cleared under the lock, so a change that arrives during the pass
        // sets fresh bits and triggers another pass rather than being lost. The local copy then
        // also gains branch bits (0x100 and up), and later blocks test these to decide whether a
        // value is needed at all.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        kotlinx.coroutines.flow.MutableStateFlow<java.lang.Boolean> viewModelIsLoadingAccounts = null;
        androidx.lifecycle.MutableLiveData<cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel> viewModelActiveAccount = null;
        java.lang.Boolean viewModelIsLoadingAccountsBoolean = null;
        cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel viewModelActiveAccountGetValue = null;
        boolean isLoadingAccounts = false;
        boolean notLoadingAccounts = false;
        int loadingVisibility = 0;
        int accountsVisibility = 0;
        kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> activeAccountIsAuthorized = null;
        java.lang.Boolean activeAccountIsAuthorizedBoolean = null;
        boolean activeAccountAuthorized = false;
        kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> activeAccountIsAuthorized1 = null;
        java.lang.Boolean activeAccountIsAuthorized1Boolean = null;
        boolean activeAccountAuthorized1 = false;
        boolean activeAccountNotAuthorized1 = false;
        boolean loadingOrAuthorized = false;
        boolean authorizedAndNotLoading = false;
        int reloginVisibility = 0;
        int customAccountActionsVisibility = 0;
        kotlinx.coroutines.flow.StateFlow<java.lang.Boolean> activeAccountHasWarning = null;
        java.lang.Boolean activeAccountHasWarningBoolean = null;
        boolean hasWarning = false;
        boolean activeAccountNotAuthorized = false;
        boolean notAuthorizedOrHasWarning = false;
        boolean loadingOrNotAuthorized = false;
        boolean hasWarningAndNotLoading = false;
        int warningButtonVisibility = 0;
        boolean showLogOutUnauthorized = false;
        int logOutUnauthorizedVisibility = 0;
        boolean hideLogOut = false;
        int logOutVisibility = 0;
        // Reading the model once into a local means the whole pass uses a single object, even if
        // setViewModel runs meanwhile.
        cz.obrirel.auth.app.accountdialog.viewmodel.AccountDialogViewModel viewModel = mViewModel;

        // Any change other than 0x10 reads the loading flow and the active-account LiveData again.
        // With a null model both stay null, and safeUnbox turns each missing Boolean into false.
        if ((dirtyFlags & 0xefL) != 0) {

            if (viewModel != null) {
                // read viewModel.isLoadingAccounts
                viewModelIsLoadingAccounts = viewModel.isLoadingAccounts();
                // read viewModel.activeAccount
                viewModelActiveAccount = viewModel.getActiveAccount();
            }
            // Registering on every pass moves the observer onto the current objects; passing null
            // drops the old observer.
            ViewDataBindingKtx.updateStateFlowRegistration(this, 1, viewModelIsLoadingAccounts);
            updateLiveDataRegistration(3, viewModelActiveAccount);

            if (viewModelIsLoadingAccounts != null) {
                // read viewModel.isLoadingAccounts.getValue()
                viewModelIsLoadingAccountsBoolean = viewModelIsLoadingAccounts.getValue();
            }
            if (viewModelActiveAccount != null) {
                // read viewModel.activeAccount.getValue()
                viewModelActiveAccountGetValue = viewModelActiveAccount.getValue();
            }

            // read safeUnbox(viewModel.isLoadingAccounts.getValue())
            isLoadingAccounts = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsLoadingAccountsBoolean);
            // Records which side of each later conditional the pass will take. Of these branch
            // bits, only 0x4000000, 0x200000000, 0x4000 and 0x400000 are tested below, where each
            // decides whether a flow must be read.
            if((dirtyFlags & 0xeaL) != 0) {
                if(isLoadingAccounts) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0xc2L) != 0) {
                if(isLoadingAccounts) {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x10000L;
                }
            }
            // When not loading, this sets 0x4000000, which makes the pass read isAuthorized again
            // for the log-out decision. While loading, that read is skipped, because
            // loadingOrNotAuthorized is already true.
            if((dirtyFlags & 0xcfL) != 0) {
                if(isLoadingAccounts) {
                        dirtyFlags |= 0x8000000L;
                }
                else {
                        dirtyFlags |= 0x4000000L;
                }
            }
            // When not loading, 0x200000000 is set further in, which lets the pass read hasWarning
            // for the warning button.
            if((dirtyFlags & 0xebL) != 0) {

                // read !safeUnbox(viewModel.isLoadingAccounts.getValue())
                notLoadingAccounts = !isLoadingAccounts;
                if((dirtyFlags & 0xeaL) != 0) {
                    if(notLoadingAccounts) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
                if((dirtyFlags & 0xcbL) != 0) {
                    if(notLoadingAccounts) {
                            dirtyFlags |= 0x200000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000L;
                    }
                }
            }
            // While loading, the progress bar is VISIBLE and the account views are INVISIBLE
            // rather than GONE, so they keep their space in the layout.
            if((dirtyFlags & 0xc2L) != 0) {
                // read safeUnbox(viewModel.isLoadingAccounts.getValue()) ? View.VISIBLE : View.GONE
                loadingVisibility = ((isLoadingAccounts) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read safeUnbox(viewModel.isLoadingAccounts.getValue()) ? View.INVISIBLE : View.VISIBLE
                accountsVisibility = ((isLoadingAccounts) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
            }
            // Feeds the row's enabled state. Here the flow is registered under slot 2, and the
            // block below registers it under slot 5, so a change on each slot re-runs only the
            // masks that contain its bit.
            if((dirtyFlags & 0xccL) != 0) {

                if (viewModelActiveAccountGetValue != null) {
                    // read viewModel.activeAccount.getValue().isAuthorized
                    activeAccountIsAuthorized = viewModelActiveAccountGetValue.isAuthorized();
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, activeAccountIsAuthorized);

                if (activeAccountIsAuthorized != null) {
                    // read viewModel.activeAccount.getValue().isAuthorized.getValue()
                    activeAccountIsAuthorizedBoolean = activeAccountIsAuthorized.getValue();
                }

                // read safeUnbox(viewModel.activeAccount.getValue().isAuthorized.getValue())
                activeAccountAuthorized = androidx.databinding.ViewDataBinding.safeUnbox(activeAccountIsAuthorizedBoolean);
            }
            if((dirtyFlags & 0xebL) != 0) {

                if (viewModelActiveAccountGetValue != null) {
                    // read viewModel.activeAccount.getValue().isAuthorized
                    activeAccountIsAuthorized1 = viewModelActiveAccountGetValue.isAuthorized();
                }
                ViewDataBindingKtx.updateStateFlowRegistration(this, 5, activeAccountIsAuthorized1);

                if (activeAccountIsAuthorized1 != null) {
                    // read viewModel.activeAccount.getValue().isAuthorized.getValue()
                    activeAccountIsAuthorized1Boolean = activeAccountIsAuthorized1.getValue();
                }

                // read safeUnbox(viewModel.activeAccount.getValue().isAuthorized.getValue())
                activeAccountAuthorized1 = androidx.databinding.ViewDataBinding.safeUnbox(activeAccountIsAuthorized1Boolean);
                // read !safeUnbox(viewModel.activeAccount.getValue().isAuthorized.getValue())
                activeAccountNotAuthorized1 = !activeAccountAuthorized1;
                // If the account is authorized, 0x4000 is set. Whether the unauthorized log-out
                // button shows then depends on hasWarning, which must be read; for an unauthorized
                // account, notAuthorizedOrHasWarning is true without it.
                if((dirtyFlags & 0xebL) != 0) {
                    if(activeAccountNotAuthorized1) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
            }
        }
        // Example: loading=false and authorized=true give loadingOrAuthorized=true and
        // authorizedAndNotLoading=true, so the relogin button and its message are GONE and the
        // custom actions VISIBLE. With loading=true, both the relogin button and the custom
        // actions are GONE whatever the authorization.
        if((dirtyFlags & 0xeaL) != 0) {

            // read isLoadingAccounts ? true : isAuthorized
            loadingOrAuthorized = ((isLoadingAccounts) ? (true) : (activeAccountAuthorized1));
            // read !isLoadingAccounts ? isAuthorized : false
            authorizedAndNotLoading = ((notLoadingAccounts) ? (activeAccountAuthorized1) : (false));
            if((dirtyFlags & 0xeaL) != 0) {
                if(loadingOrAuthorized) {
                        dirtyFlags |= 0x80000000L;
                }
                else {
                        dirtyFlags |= 0x40000000L;
                }
            }
            if((dirtyFlags & 0xeaL) != 0) {
                if(authorizedAndNotLoading) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }

            reloginVisibility = ((loadingOrAuthorized) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            customAccountActionsVisibility = ((authorizedAndNotLoading) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // hasWarning is read only when a later result depends on it: when nothing loads (the
        // warning button) or when the account is authorized (the unauthorized log-out). Otherwise
        // it stays false.
        if((dirtyFlags & 0x200004000L) != 0) {

            if (viewModelActiveAccountGetValue != null) {
                // read viewModel.activeAccount.getValue().hasWarning
                activeAccountHasWarning = viewModelActiveAccountGetValue.getHasWarning();
            }
            ViewDataBindingKtx.updateStateFlowRegistration(this, 0, activeAccountHasWarning);

            if (activeAccountHasWarning != null) {
                // read viewModel.activeAccount.getValue().hasWarning.getValue()
                activeAccountHasWarningBoolean = activeAccountHasWarning.getValue();
            }

            // read safeUnbox(viewModel.activeAccount.getValue().hasWarning.getValue())
            hasWarning = androidx.databinding.ViewDataBinding.safeUnbox(activeAccountHasWarningBoolean);
        }
        // Reached only when not loading; activeAccountNotAuthorized stays false while loading,
        // because the result below is then true anyway.
        if((dirtyFlags & 0x4000000L) != 0) {

            if (viewModelActiveAccountGetValue != null) {
                // read viewModel.activeAccount.getValue().isAuthorized
                activeAccountIsAuthorized = viewModelActiveAccountGetValue.isAuthorized();
            }
            ViewDataBindingKtx.updateStateFlowRegistration(this, 2, activeAccountIsAuthorized);

            if (activeAccountIsAuthorized != null) {
                // read viewModel.activeAccount.getValue().isAuthorized.getValue()
                activeAccountIsAuthorizedBoolean = activeAccountIsAuthorized.getValue();
            }

            // read safeUnbox(viewModel.activeAccount.getValue().isAuthorized.getValue())
            activeAccountAuthorized = androidx.databinding.ViewDataBinding.safeUnbox(activeAccountIsAuthorizedBoolean);
            // read !safeUnbox(viewModel.activeAccount.getValue().isAuthorized.getValue())
            activeAccountNotAuthorized = !activeAccountAuthorized;
        }
        if((dirtyFlags & 0xebL) != 0) {

            // A null or false authorization makes this true without hasWarning. Otherwise
            // hasWarning is used, as read by the block above.
            notAuthorizedOrHasWarning = ((activeAccountNotAuthorized1) ? (true) : (hasWarning));
            if((dirtyFlags & 0xebL) != 0) {
                if(notAuthorizedOrHasWarning) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }
        }
        if((dirtyFlags & 0xcfL) != 0) {

            // While loading this is true at once, so the log-out button is hidden no matter what
            // the authorization or warning is.
            loadingOrNotAuthorized = ((isLoadingAccounts) ? (true) : (activeAccountNotAuthorized));
            if((dirtyFlags & 0xcfL) != 0) {
                if(loadingOrNotAuthorized) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
        }
        // Example: loading=false with hasWarning=true makes the warning button VISIBLE; while
        // loading it is GONE whatever the flow holds.
        if((dirtyFlags & 0xcbL) != 0) {

            hasWarningAndNotLoading = ((notLoadingAccounts) ? (hasWarning) : (false));
            if((dirtyFlags & 0xcbL) != 0) {
                if(hasWarningAndNotLoading) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }

            warningButtonVisibility = ((hasWarningAndNotLoading) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Reached only for an authorized account while nothing loads, the one case in which
        // hideLogOut depends on hasWarning. The flow is read again and registered again under slot
        // 0.
        if((dirtyFlags & 0x400000L) != 0) {

            if (viewModelActiveAccountGetValue != null) {
                // read viewModel.activeAccount.getValue().hasWarning
                activeAccountHasWarning = viewModelActiveAccountGetValue.getHasWarning();
            }
            ViewDataBindingKtx.updateStateFlowRegistration(this, 0, activeAccountHasWarning);

            if (activeAccountHasWarning != null) {
                // read viewModel.activeAccount.getValue().hasWarning.getValue()
                activeAccountHasWarningBoolean = activeAccountHasWarning.getValue();
            }

            // read safeUnbox(viewModel.activeAccount.getValue().hasWarning.getValue())
            hasWarning = androidx.databinding.ViewDataBinding.safeUnbox(activeAccountHasWarningBoolean);
        }
        if((dirtyFlags & 0xebL) != 0) {

            // The log-out button for an unauthorized or warned account shows only while nothing
            // loads. Example: an authorized account with a warning, not loading, gives VISIBLE
            // here, and hideLogOut below becomes true, so the ordinary log-out button is GONE.
            showLogOutUnauthorized = ((notAuthorizedOrHasWarning) ? (notLoadingAccounts) : (false));
            if((dirtyFlags & 0xebL) != 0) {
                if(showLogOutUnauthorized) {
                        dirtyFlags |= 0x800000000L;
                }
                else {
                        dirtyFlags |= 0x400000000L;
                }
            }

            logOutUnauthorizedVisibility = ((showLogOutUnauthorized) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if((dirtyFlags & 0xcfL) != 0) {

            // The ordinary log-out button shows only for an authorized account with no warning
            // while nothing loads; a null account counts as unauthorized.
            hideLogOut = ((loadingOrNotAuthorized) ? (true) : (hasWarning));
            if((dirtyFlags & 0xcfL) != 0) {
                if(hideLogOut) {
                        dirtyFlags |= 0x20000000L;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                }
            }

            logOutVisibility = ((hideLogOut) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // A view is written only when a bit it depends on is set, so unrelated changes leave it
        // untouched.
        if ((dirtyFlags & 0xc2L) != 0) {

            this.accountListDivider.setVisibility(accountsVisibility);
            this.activeAccount.getRoot().setVisibility(accountsVisibility);
            this.addAccount.setVisibility(accountsVisibility);
            this.mboundView11.setVisibility(loadingVisibility);
            this.otherAccounts.setVisibility(accountsVisibility);
        }
        if ((dirtyFlags & 0xccL) != 0) {

            // A null or unauthorized account disables the row.
            this.activeAccount.getRoot().setEnabled(activeAccountAuthorized);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            this.activeAccount.setViewModel(viewModelActiveAccountGetValue);
        }
        // The divider flag is constant, so it is set only on a full invalidation.
        if ((dirtyFlags & 0x80L) != 0) {

            this.activeAccount.setWithDivider(false);
        }
        // The profile icon follows the isAuthorized value read under slot 5.
        if ((dirtyFlags & 0xe8L) != 0) {

            this.activeAccount.setWithOpenProfileIcon(activeAccountAuthorized1);
        }
        if ((dirtyFlags & 0xeaL) != 0) {

            this.customAccountActions.setVisibility(customAccountActionsVisibility);
            this.reloginButton.setVisibility(reloginVisibility);
            // The relogin button and the unauthorized message always share the same visibility.
            this.unauthorizedMessage.setVisibility(reloginVisibility);
        }
        if ((dirtyFlags & 0xcfL) != 0) {

            this.logOutButton.setVisibility(logOutVisibility);
        }
        if ((dirtyFlags & 0xebL) != 0) {

            this.logOutUnauthrorizedButton.setVisibility(logOutUnauthorizedVisibility);
        }
        if ((dirtyFlags & 0xcbL) != 0) {

            this.warningButton.setVisibility(warningButtonVisibility);
        }
        // Runs the included row's pending bindings after its model and flags have been set above,
        // so it binds with the current account.
        executeBindingsOn(activeAccount);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
