package com.zenvovik.android.ui;

/**
 * Package-private class with no members.
 */
class BrowsePlansFragmentClosure {
}
