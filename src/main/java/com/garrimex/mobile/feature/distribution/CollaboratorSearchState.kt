/*
 * Models collaborator search progress as one of four singleton states: idle, loading, loaded or
 * failed.
 */
package com.garrimex.mobile.feature.distribution

sealed interface CollaboratorSearchState {
    data object Idle : CollaboratorSearchState

    data object Loading : CollaboratorSearchState

    data object Loaded : CollaboratorSearchState

    data object Failed : CollaboratorSearchState
}
