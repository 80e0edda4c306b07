/*
 * Unchecked error for permissions missing from the manifest; a null message gives generic text,
 * otherwise a suffix is appended.
 */
package com.gardevex.baselibrary.utils.permission;

public class ManifestRegisterException extends RuntimeException {
    ManifestRegisterException(String message) {
        super(null == message ? "No permissions are registered in the manifest file" : message + ": Permissions are not registered in the manifest file");
    }
}
