/*
 * Binds an AccountViewModel to the unauthorized account dialog, where only the account name text
 * depends on it. Changes are tracked as bits in mDirtyFlags under the object's lock: setViewModel
 * and invalidateAll set bits and request a rebind, and executeBindings takes and clears the bits,
 * then reads the account name and writes it into the TextView.
 */
package cz.obrirel.auth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.obrirel.auth.BR;

public class DialogAccountUnauthorizedBindingImpl extends DialogAccountUnauthorizedBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the three buttons are located by id; each value is the slot index the private
        // constructor reads.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(cz.obrirel.auth.R.id.closeButton, 2);
        sViewsWithIds.put(cz.obrirel.auth.R.id.reloginButton, 3);
        sViewsWithIds.put(cz.obrirel.auth.R.id.logOutUnauthrorizedButton, 4);
    }

    public DialogAccountUnauthorizedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots: 0 root ScrollView, 1 accountName; 2-4 the buttons found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogAccountUnauthorizedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 goes to the log out button and slot 3 to relogin, matching the id table; zero
        // local fields means no observable is watched.
        super(bindingComponent, root, 0
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageButton) bindings[2]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            );
        this.accountDialog.setTag(null);
        this.accountName.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings fills in the name.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 marks the view model as changed for the next executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are copied and cleared together under the lock, so a change arriving during
            // binding schedules another pass.
            mDirtyFlags = 0;
        }
        java.lang.String viewModelAccountName = null;
        cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel viewModel = mViewModel;

        // Either bit qualifies: after setViewModel(vm) the flags are 0x1, and 0x1 & 0x3 is
        // non-zero, so the name is read.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null view model the name stays null and the TextView is cleared.
                if (viewModel != null) {
                    // read viewModel.accountName
                    viewModelAccountName = viewModel.getAccountName();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountName, viewModelAccountName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
