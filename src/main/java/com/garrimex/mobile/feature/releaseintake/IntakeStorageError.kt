/*
 * Kinds of intake storage failure: read, corrupt data, unsupported schema, write, unavailable.
 */
package com.garrimex.mobile.feature.releaseintake

enum class IntakeStorageError {
    ReadFailed, Corrupt, UnsupportedSchema, WriteFailed, Unavailable
}
