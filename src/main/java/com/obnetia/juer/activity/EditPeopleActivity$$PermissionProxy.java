/*
 * Routes runtime-permission results to EditPeopleActivity by request code: grants of 1001 and 1002
 * call requestSdcardSuccess and getCamera, and denials call requestSdcardFailed and
 * getCameraFailed. Other codes are ignored.
 */
package com.obnetia.juer.activity;

import com.zhy.m.permission.PermissionProxy;

public class EditPeopleActivity$$PermissionProxy implements PermissionProxy<EditPeopleActivity> {
  @Override
  public void grant(EditPeopleActivity source, int requestCode) {
    switch(requestCode) {
      case 1001:
        source.requestSdcardSuccess();
        break;
      case 1002:
        source.getCamera();
        break;
      default:
        break;
    }
  }

  @Override
  public void denied(EditPeopleActivity source, int requestCode) {
    switch(requestCode) {
      case 1001:
        source.requestSdcardFailed();
        break;
      case 1002:
        source.getCameraFailed();
        break;
      default:
        break;
    }
  }

  @Override
  public void rationale(EditPeopleActivity source, int requestCode) {

  }

  @Override
  public boolean needShowRationale(int requestCode) {
    // Returning false means rationale is never requested, so the rationale callback stays empty.
    return false;
  }
}
