// Small stand-in for net.gotev:uploadservice (served by no registry): uploads run in
// FTPUploadRequest over commons-net and show no notification, so this config holds nothing.
package net.gotev.uploadservice;

public class UploadNotificationConfig {
}
