/*
 * Shows an about screen with the app version and two buttons that open the privacy and terms web
 * pages in a browser. onViewCreated looks up the three views, sets hasView and calls fillView,
 * which writes the version text and attaches the click handlers. fillView does nothing until
 * hasView is set. The screen loads no data and saves no state.
 */
package cz.obrirel.tv.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.obrirel.tv.R;

import java.util.Locale;

public class FragmentAbout extends FragmentToolbar {

  public static final String TAG = "___FragmentAbout";
  private static final String PRIVACY_URL = "https://info.example/ochrana-udaju/";
  private static final String TERMS_URL = "https://info.example/smluvni-podminky/";

  private TextView appV;
  private Button privacy;
  private View terms;


  public static FragmentAbout newInstance() {

    return new FragmentAbout();
  }

  @Override
  protected boolean isOK() {

    // There is no data to wait for, so the screen counts as ready as soon as its view exists.
    return hasView;
  }

  @Override
  protected void fillView() {

    super.fillView();
    if (!hasView) {
      return;
    }
    // Produces "3.12.0 (31200000)"; the default locale decides how the digits of the number are
    // written.
    appV.setText(String.format(Locale.getDefault(), "%s (%d)", "3.12.0", 31200000));
    privacy.setOnClickListener(this::openPrivacy);
    terms.setOnClickListener(this::openTerms);
  }

  private void openPrivacy(View view) {
    openBrowser(PRIVACY_URL);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);
    // The view built by the superclass call is discarded, and only this layout is returned.
    return inflater.inflate(R.layout.fragment_about, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    super.onViewCreated(view, savedInstanceState);

    appV = view.findViewById(R.id.app_version);
    privacy = view.findViewById(R.id.about_privacy);
    terms = view.findViewById(R.id.about_terms);
    // hasView must be set before fillView, or fillView returns without filling anything.
    hasView = true;
    fillView();
  }

  private void openTerms(View view) {

    openBrowser(TERMS_URL);
  }

  private void openBrowser(String url) {

    try {
      // ACTION_VIEW with a web URI lets the system choose which installed app opens the page.
      startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
    } catch (ActivityNotFoundException e) {
      // A device with no browser (a TV, say) has nothing to open the page with: the tap does
      // nothing.
    }
  }

  @Override
  public void loadData() {
  }

  @Override
  public Bundle dumpData() {

    return null;
  }

  @Override
  protected boolean isTBScrollable() {
    return true;
  }

  @Override
  protected int getTBBottomSpace() {
    return 0;
  }
}
