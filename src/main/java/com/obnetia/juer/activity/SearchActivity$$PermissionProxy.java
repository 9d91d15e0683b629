/*
 * Routes permission results for request code 1002 to SearchActivity: a grant calls
 * requestRecordSuccess and a denial calls requestRecoerdFailed. Every other code is ignored, and
 * needShowRationale always returns false, so no rationale step is taken.
 */
package com.obnetia.juer.activity;

import com.zhy.m.permission.PermissionProxy;

public class SearchActivity$$PermissionProxy implements PermissionProxy<SearchActivity> {
  @Override
  public void grant(SearchActivity source, int requestCode) {
    switch (requestCode) {
      case 1002:
        source.requestRecordSuccess();
        break;
      default:
        break;
    }
  }

  @Override
  public void denied(SearchActivity source, int requestCode) {
    switch (requestCode) {
      case 1002:
        source.requestRecoerdFailed();
        break;
      default:
        break;
    }
  }

  @Override
  public void rationale(SearchActivity source, int requestCode) {
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }
}
