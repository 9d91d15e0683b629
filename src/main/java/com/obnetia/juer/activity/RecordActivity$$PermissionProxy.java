/*
 * Maps permission results for RecordActivity's request code 1001 onto its callbacks: a grant calls
 * requestRecordSuccess and a denial calls requestRecoerdFailed, while every other code does
 * nothing.
 */
package com.obnetia.juer.activity;

import com.zhy.m.permission.PermissionProxy;

// Generated code. Do not modify!
public class RecordActivity$$PermissionProxy implements PermissionProxy<RecordActivity> {

  @Override
  public void grant(RecordActivity source, int requestCode) {
    switch (requestCode) {
      case 1001: {
        source.requestRecordSuccess();
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void denied(RecordActivity source, int requestCode) {
    switch (requestCode) {
      case 1001: {
        source.requestRecoerdFailed();
        break;
      }
      default:
        break;
    }
  }

  /**
   * No rationale is ever requested, so rationale below has nothing to do for 1001.
   */
  @Override
  public boolean needShowRationale(int requestCode) {
    switch (requestCode) {
      case 1001: {
        return false;
      }
      default:
        break;
    }
    return false;
  }

  @Override
  public void rationale(RecordActivity source, int requestCode) {
    switch (requestCode) {
      case 1001: {

        break;
      }
      default:
        break;
    }
  }
}
