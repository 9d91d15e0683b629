/*
 * Gives ButterKnife the binder that creates PreViewRecordVoiceActivity_ViewBinding, which fills
 * the activity's bound views and click handlers.
 */
package com.obnetia.juer.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PreViewRecordVoiceActivity_ViewBinder implements ViewBinder<PreViewRecordVoiceActivity> {
  @Override public Unbinder bind(Finder finder, PreViewRecordVoiceActivity target, Object source) {
    return new PreViewRecordVoiceActivity_ViewBinding<>(target, finder, source);
  }
}
