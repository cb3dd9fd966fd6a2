package unnamed

typealias ColorRes = de.miralor.applike.R.color
typealias IdRes = de.miralor.applike.R.id
typealias LayoutRes = de.miralor.applike.R.layout
typealias StringRes = de.miralor.applike.R.string
