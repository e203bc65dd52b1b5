/*
 * Fragment that inflates a layout holding a web view and, on every start, loads the more-apps URL
 * from game defaults into it.
 */
package com.torromex.rupee.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;

public class OtherGamesFragment extends BaseFragment {
  private WebView mWebView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_other_games, container, false);
  }

  @Override
  public void onStart() {
    super.onStart();
    // getView is non-null here because onCreateView always returns the inflated layout.
    mWebView = (WebView) getView().findViewById(R.id.fragment_other_games_web_view);
    mWebView.loadUrl(Manager.getGameDefaults().getMoreAppsUrl());
  }
}
