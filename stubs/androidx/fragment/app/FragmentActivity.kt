// Stand-in for androidx's FragmentActivity, served only as an AAR: the app names it as a type.
package androidx.fragment.app

/**
 * No fragment support here, unlike androidx, where FragmentActivity hosts fragments.
 */
open class FragmentActivity : android.app.Activity()
