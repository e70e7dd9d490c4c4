/*
 * Names the two kinds of legal document: Terms and Privacy.
 */
package com.garrimex.mobile.feature.account

enum class LegalKind {
    Terms,
    Privacy,
}
