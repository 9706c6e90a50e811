/*
 * Outcome of a PermissionRequest: granted when every permission is held, otherwise denied.
 */
package com.galvonex.meeting.common.permission;

public interface PermissionCallback {

    void onGranted();

    void onDenied();
}
