package cz.obrirel.auth.app.onboarding

import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

private const val RESULT_BUNDLE_KEY = "OnBoardingFragment_Result"

fun Fragment.setFragmentResultListener(
  requestKey: String,
  onResult: (OnBoardingFragment.Result) -> Unit,
) = parentFragmentManager.setFragmentResultListener(requestKey, this, onResult)

fun FragmentManager.setFragmentResultListener(
  requestKey: String,
  lifecycleOwner: LifecycleOwner,
  onResult: (result: OnBoardingFragment.Result) -> Unit,
) = setFragmentResultListener(requestKey, lifecycleOwner) { receivedRequestKey, bundle ->
  if (requestKey == receivedRequestKey) {
    // Throws IllegalStateException if the bundle holds no Result under RESULT_BUNDLE_KEY, so a bad
    // payload fails at once instead of passing null on.
    val result = checkNotNull(
      BundleCompat.getParcelable(bundle, RESULT_BUNDLE_KEY, OnBoardingFragment.Result::class.java),
    ) {
      "Invalid bundle"
    }
    onResult(result)
  }
}
