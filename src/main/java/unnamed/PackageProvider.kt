package unnamed

/** The app's own React package, appended to the autolinked ones. */
class PackageProvider : ReactPackage
