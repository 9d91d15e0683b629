/*
 * Gives ButterKnife its entry point for FollowMusicSingActivity: bind builds a
 * FollowMusicSingActivity_ViewBinding, which does every lookup and serves as the Unbinder.
 */
package com.obnetia.juer.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FollowMusicSingActivity_ViewBinder implements ViewBinder<FollowMusicSingActivity> {
  @Override
  public Unbinder bind(final Finder finder, final FollowMusicSingActivity target, Object source) {
    return new FollowMusicSingActivity_ViewBinding<>(target, finder, source);
  }
}
