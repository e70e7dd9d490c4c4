package com.garrimex.mobile.feature.companion

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CompanionReducerTest {
    @Test
    fun editingTheSearchQueryBumpsTheTokenAndSchedulesOneSearch() {
        val state = CompanionState(search = SearchState(debounceToken = 4))
        val reduction = CompanionReducer.reduce(state, CompanionEvent.SearchQueryChanged("rock"))
        assertEquals(5L, reduction.state.search.debounceToken)
        assertEquals(CompanionRoute.Search, reduction.state.route)
        assertEquals(listOf(CompanionEffect.DebouncedSearch("rock", state.search.types, 5)), reduction.effects)
    }

    @Test
    fun aBlankQueryClearsResultsAndSendsNothing() {
        val reduction = CompanionReducer.reduce(CompanionState(), CompanionEvent.SearchQueryChanged("  "))
        assertEquals(LoadState.Idle, reduction.state.searchResults)
        assertTrue(reduction.effects.isEmpty())
    }

    @Test
    fun catalogPagesBelowOneOrAlreadyShownAreIgnored() {
        val state = CompanionState(catalogPage = 2)
        assertEquals(CompanionReduction(state), CompanionReducer.reduce(state, CompanionEvent.CatalogPageRequested(0)))
        assertEquals(CompanionReduction(state), CompanionReducer.reduce(state, CompanionEvent.CatalogPageRequested(2)))
        assertEquals(listOf(CompanionEffect.LoadCatalog), CompanionReducer.reduce(state, CompanionEvent.CatalogPageRequested(3)).effects)
    }

    @Test
    fun aValidPasswordChangeStartsExactlyOneOperation() {
        val state = CompanionState(
            route = CompanionRoute.Security,
            securityOperationSequence = 2,
            securityForm = PasswordForm(currentPassword = "old-secret", password = "new-secret", confirmation = "new-secret"),
        )
        val started = CompanionReducer.reduce(state, CompanionEvent.SecuritySubmit)
        assertEquals(3L, started.state.activeSecurityOperationId)
        assertEquals(3L, (started.effects.single() as CompanionEffect.ChangePassword).operationId)
        assertTrue(CompanionReducer.reduce(started.state, CompanionEvent.SecuritySubmit).effects.isEmpty())
    }

    @Test
    fun mismatchedConfirmationIsRejectedWithoutARequest() {
        val state = CompanionState(
            route = CompanionRoute.Security,
            securityForm = PasswordForm(currentPassword = "old-secret", password = "new-secret", confirmation = "other-secret"),
        )
        val reduction = CompanionReducer.reduce(state, CompanionEvent.SecuritySubmit)
        assertEquals("Passwords do not match.", reduction.state.securityForm.errors["password_confirmation"])
        assertTrue(reduction.effects.isEmpty())
    }

    @Test
    fun leavingSecurityDropsTypedPasswords() {
        val state = CompanionState(route = CompanionRoute.Security, securityForm = PasswordForm(currentPassword = "typed"))
        val reduction = CompanionReducer.reduce(state, CompanionEvent.OpenHome)
        assertEquals("", reduction.state.securityForm.currentPassword)
    }

    @Test
    fun revokingASessionAsksFirstAndSendsThePendingId() {
        val requested = CompanionReducer.reduce(CompanionState(), CompanionEvent.SessionRevokeRequested("ses_1")).state
        assertTrue(CompanionReducer.reduce(requested, CompanionEvent.SessionRevokeCancelled).effects.isEmpty())
        assertEquals(
            listOf(CompanionEffect.RevokeSession("ses_1")),
            CompanionReducer.reduce(requested, CompanionEvent.SessionRevokeConfirmed).effects,
        )
    }

    @Test
    fun openingATakedownSwitchesTheLibraryToTheTakedownTab() {
        val reduction = CompanionReducer.reduce(CompanionState(), CompanionEvent.OpenTakedown("rel_1"))
        assertEquals(CompanionRoute.Catalog, reduction.state.route)
        assertEquals(LibraryCategory.Takedown, reduction.state.library.category)
        assertEquals("rel_1", reduction.state.takedowns.targetReleaseId)
        assertTrue(reduction.effects.any { (it as? CompanionEffect.Takedown)?.effect is TakedownEffect.History })
    }
}
