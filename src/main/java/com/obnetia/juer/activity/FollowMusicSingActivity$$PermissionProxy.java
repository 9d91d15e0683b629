/*
 * Routes permission results for FollowMusicSingActivity. Request code 1002 calls
 * requestRecordSuccess when granted and requestRecoerdFailed when denied. Other codes do nothing,
 * and no rationale is ever shown.
 */
package com.obnetia.juer.activity;

import com.zhy.m.permission.PermissionProxy;

public class FollowMusicSingActivity$$PermissionProxy implements PermissionProxy<FollowMusicSingActivity> {

  @Override
  public void grant(FollowMusicSingActivity source, int requestCode) {
    switch (requestCode) {
      case 1002:
        source.requestRecordSuccess();
        break;
    }
  }

  @Override
  public void denied(FollowMusicSingActivity source, int requestCode) {
    switch (requestCode) {
      case 1002:
        source.requestRecoerdFailed();
        break;
    }
  }

  @Override
  public void rationale(FollowMusicSingActivity source, int requestCode) {
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }
}
