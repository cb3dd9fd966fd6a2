// Stand-in for Play services' GoogleApiClient, served only as an AAR: the app names it as a type.
package com.google.android.gms.common.api

/**
 * No members here, unlike Play services' class, which declares connect() and disconnect().
 */
abstract class GoogleApiClient
