package cz.obrirel.auth.app.accountdialog

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

/**
 * Exposes a `LifecycleOwner` that is `RESUMED` while this scope is active and moves to `DESTROYED`
 * once the scope is cancelled.
 */
internal fun CoroutineScope.asLifecycleOwner(): LifecycleOwner {
    val owner = object : LifecycleOwner {
        val registry: LifecycleRegistry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle = registry
    }

    // If the scope is already cancelled, the body never runs and the owner stays INITIALIZED.
    launch {
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        try {
            awaitCancellation()
        } finally {
            // Runs on cancellation, so observers bound to this owner are removed.
            owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }
    }

    return owner
}
