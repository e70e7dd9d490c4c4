/*
 * Converts release-intake data between JSON text and model types. Server responses are parsed to a
 * tree and decoded from their "data" object, with paging fields read from "meta", while freeze
 * builds the submit payload field by field from a draft. One shared codec serves every decode, the
 * stored-draft round trip and snapshot, and the decode-prefixed functions only forward to options,
 * receipt, submissions and artists.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal object ReleaseIntakeJson {
    /**
     * Unknown response keys are skipped, default-valued properties are still written, and null
     * properties are left out when encoding.
     */
    val codec: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }

    /**
     * Throws if the body is not a JSON object or has no "data" key, so every caller needs the
     * enveloped response shape.
     */
    private fun data(body: String) = codec.parseToJsonElement(body).jsonObject.getValue("data")

    fun options(body: String) = codec.decodeFromJsonElement<IntakeOptions>(data(body))

    fun receipt(body: String) =
        codec.decodeFromJsonElement<IntakeReceipt>(data(body))

    fun decodeOptions(body: String) = options(body)

    fun decodeReceipt(body: String) = receipt(body)

    fun decodeSubmit(body: String) = receipt(body)

    fun decodeReceiptByClientSubmission(body: String) = receipt(body)

    fun decodeSubmissions(body: String) = submissions(body)

    fun decodeArtists(body: String) = artists(body)

    fun submissions(body: String): IntakeSubmissionPage {
        val root = codec.parseToJsonElement(body).jsonObject
        val meta = root.getValue("meta").jsonObject
        return IntakeSubmissionPage(
            items = codec.decodeFromJsonElement(root.getValue("data").jsonObject.getValue("items")),
            hasNextPage = meta.getValue("has_next_page").jsonPrimitive.boolean,
            nextCursor = meta["next_cursor"]?.takeUnless { it is JsonNull }?.jsonPrimitive?.content,
        )
    }

    fun artists(body: String): IntakeArtistPage {
        val root = codec.parseToJsonElement(body).jsonObject
        val meta = root.getValue("meta").jsonObject
        return IntakeArtistPage(
            items = codec.decodeFromJsonElement(root.getValue("data").jsonObject.getValue("items")),
            page = meta.getValue("current_page").jsonPrimitive.int,
            hasNextPage = meta.getValue("has_next_page").jsonPrimitive.boolean,
        )
    }

    /**
     * Fails with IllegalArgumentException before building anything unless the id passes
     * isIntakeUuid.
     */
    fun freeze(draft: ReleaseIntakeDraft, clientSubmissionId: String): String {
        require(isIntakeUuid(clientSubmissionId))
        val wire = buildJsonObject {
            put("schema_version", 1)
            put("client_submission_id", clientSubmissionId)
            putJsonObject("supplier") { put("name", draft.supplierName) }
            putJsonObject("release") {
                put("title", draft.releaseTitle)
                put("type", draft.releaseType.name)
                put("preferred_release_date", draft.preferredReleaseDate)
                put("primary_artists", codec.encodeToJsonElement(draft.primaryArtists))
            }
            put("tracks", codec.encodeToJsonElement(draft.tracks))
            put("distribution", codec.encodeToJsonElement(draft.distribution))
            putJsonObject("revenue") {
                // Shared scope sends a single split; any other scope sends one entry per track in
                // draft order, and getValue throws if a track's clientId has no split in
                // trackSplits.
                if (draft.revenue.scope == IntakeRevenueScope.Shared) {
                    put("scope", "shared")
                    put("shared_split", freezeSplit(draft.revenue.sharedSplit))
                } else {
                    put("scope", "per_track")
                    putJsonArray("track_splits") {
                        draft.tracks.forEach { track ->
                            addJsonObject {
                                put("track_client_id", track.clientId)
                                put("split", freezeSplit(draft.revenue.trackSplits.getValue(track.clientId)))
                            }
                        }
                    }
                }
            }
            putJsonObject("payment") {
                if (draft.payment.mode == IntakePaymentMode.Existing) {
                    put("mode", "existing")
                    // Existing mode needs a bank id; a null one throws here rather than sending an
                    // empty field.
                    put("bank_public_id", requireNotNull(draft.payment.bankPublicId))
                } else {
                    put("mode", "new")
                    putJsonObject("new_account") {
                        val account = draft.payment.newAccount
                        put("bank_name", account.bankName)
                        put("account_holder_name", account.accountHolderName)
                        put(
                            "account_number",
                            if (account.bankName == "KBZ Pay") {
                                normalizeIntakeKpay(account.accountNumber)
                            } else {
                                account.accountNumber
                            },
                        )
                        if (account.bankName != "KBZ Pay") put("account_nric", account.accountNric)
                    }
                }
            }
            putJsonObject("agreement") {
                put("version", draft.agreement.version)
                put("locale", draft.agreement.locale)
                // Sorting makes the payload independent of the order in which terms were ticked.
                put("term_ids", codec.encodeToJsonElement(draft.agreement.termIds.sorted()))
                put("all_terms_accepted", draft.agreement.allTermsAccepted)
                // A missing signature throws, so the draft must be signed before freezing.
                put("signature", codec.encodeToJsonElement(requireNotNull(draft.agreement.signature)))
            }
        }
        val encoded = wire.toString()
        // Payload may not exceed 256 KiB of UTF-8.
        require(encoded.encodeToByteArray().size <= 262144)
        return encoded
    }

    private fun freezeSplit(split: IntakeSplit) = codec.encodeToJsonElement(split)

    fun encodeStored(value: IntakeStoredDraft): String =
        codec.encodeToString(value)

    fun decodeStored(value: String) =
        codec.decodeFromString<IntakeStoredDraft>(value)

    /**
     * Returns a fresh draft decoded from the draft's own JSON, so fields the codec does not
     * serialize are not carried over.
     */
    fun snapshot(draft: ReleaseIntakeDraft) =
        codec.decodeFromString<ReleaseIntakeDraft>(codec.encodeToString(draft))
}
