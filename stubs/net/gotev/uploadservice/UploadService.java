// Small stand-in for net.gotev:uploadservice (served by no registry): uploads run in
// FTPUploadRequest over commons-net, so only the namespace setting is kept.
package net.gotev.uploadservice;

public class UploadService {
    /** Namespace of the app's upload actions, set by the app at start. */
    public static String NAMESPACE = "net.gotev";
}
