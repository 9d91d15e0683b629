/*
 * Binds a RecordActivity by building a RecordActivity_ViewBinding, whose constructor does the
 * binding and which is returned for unbinding.
 */
package com.obnetia.juer.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecordActivity_ViewBinder implements ViewBinder<RecordActivity> {
  @Override public Unbinder bind(Finder finder, RecordActivity target, Object source) {
    return new RecordActivity_ViewBinding<>(target, finder, source);
  }
}
