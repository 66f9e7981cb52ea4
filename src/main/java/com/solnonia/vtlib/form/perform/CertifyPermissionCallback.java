/*
 * Bridges the permission request made by InspectionFinishFragment's Finish button back to that
 * fragment: a grant continues straight into confirmCertify, while a denial does nothing, so the
 * inspection stays uncertified.
 */
package com.solnonia.vtlib.form.perform;

import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionResultListener;

import java.util.List;

class CertifyPermissionCallback implements PermissionResultListener {

  final InspectionFinishFragment finishFragment;

  CertifyPermissionCallback(InspectionFinishFragment finishFragment) {
    this.finishFragment = finishFragment;
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<Permission> granted) {
    finishFragment.confirmCertify();
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<Permission> denied) {
  }
}
