package de.miralor.applike

import unnamed.ReactPackage

/** The app's own React package, appended to the autolinked ones. */
class PackageProvider : ReactPackage
