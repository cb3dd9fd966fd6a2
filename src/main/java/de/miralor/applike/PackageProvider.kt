package de.miralor.applike

import com.facebook.react.ReactPackage

/** The app's own React package, appended to the autolinked ones. */
class PackageProvider : ReactPackage
