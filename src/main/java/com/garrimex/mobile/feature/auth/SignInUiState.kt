/*
 * Holds an immutable snapshot of the sign-in screen: page, locale, email and password with
 * revision counters, focus, submission flag, per-field errors, a problem category, a request id
 * and one-shot flags. The derived safeProblemText turns the problem into a fixed message chosen by
 * locale. As a data class, each change is made by building a new instance with copy().
 */
package com.garrimex.mobile.feature.auth

internal data class SignInUiState(
  val page: AuthPage = AuthPage.Welcome,
  val locale: String = "en",
  val email: String = "",
  val emailRevision: Long = 0,
  val password: String = "",
  val passwordRevision: Long = 0,
  val passwordVisible: Boolean = false,
  val focusedField: SignInField? = null,
  val submitting: Boolean = false,
  val fieldErrors: Map<SignInField, List<String>> = emptyMap(),
  val problem: SignInProblem? = null,
  val requestId: String? = null,
  val sheetEntranceConsumed: Boolean = false,
  val sessionExpired: Boolean = false,
) {
  /**
   * Reads only locale and problem. Every non-null result is a literal, so no email, request id or
   * other state ends up in the message. Neither when has an else branch, so a new SignInProblem
   * value stops compilation until both branches handle it.
   */
  val safeProblemText: String?
    get() =
      when {
        // Only the exact value "my" picks this branch. "en", "my-MM" or any other string falls
        // through to the English messages.
        locale == "my" -> when (problem) {
          // A null problem yields null in both locales, so there is no message to show.
          null -> null
          SignInProblem.InvalidCredentials ->
            "အီးမေးလ် သို့မဟုတ် စကားဝှက် မမှန်ပါ။"
          SignInProblem.AccountInactive ->
            "သင့်အကောင့်ကို ဖွင့်မပေးရသေးပါ။ စီမံခန့်ခွဲသူထံ ဆက်သွယ်ပါ။"
          SignInProblem.GoogleUserNotFound ->
            "ဤ Google အီးမေးလ်အတွက် အကောင့် မရှိပါ။ စီမံခန့်ခွဲသူထံ ဆက်သွယ်ပါ။"
          SignInProblem.UnsupportedGoogleAccount ->
            "Gmail သို့မဟုတ် Google Workspace အကောင့်ကို အသုံးပြုပါ။"
          SignInProblem.GoogleLinkConflict ->
            "ဤ Google အကောင့်ကို ချိတ်ဆက်၍ မရပါ။ စီမံခန့်ခွဲသူထံ ဆက်သွယ်ပါ။"
          SignInProblem.GoogleSignInDisabled ->
            "ဤအကောင့်အတွက် Google ဖြင့် ဝင်ရောက်ခြင်းကို ပိတ်ထားပါသည်။ စကားဝှက်ကို အသုံးပြုပါ။"
          SignInProblem.GoogleUnavailable ->
            "Google ဖြင့် ဝင်ရောက်၍ မရပါ။ ထပ်မံကြိုးစားပါ သို့မဟုတ် စကားဝှက်ကို အသုံးပြုပါ။"
          SignInProblem.Validation -> "ဖော်ပြထားသော အချက်အလက်များကို ပြင်ဆင်ပါ။"
          SignInProblem.Network -> "အင်တာနက်ချိတ်ဆက်မှုကို စစ်ဆေးပြီး ထပ်မံကြိုးစားပါ။"
          SignInProblem.RateLimited -> "ကြိုးစားမှုများနေပါသည်။ နောက်မှ ထပ်မံကြိုးစားပါ။"
          // Only problem is checked here. sessionExpired set to true with a null problem still
          // yields null.
          SignInProblem.SessionExpired -> "ပြန်လည်ဝင်ရောက်ရန် လိုအပ်ပါသည်။"
          SignInProblem.Unexpected -> "တစ်ခုခု မှားယွင်းနေပါသည်။ ထပ်မံကြိုးစားပါ။"
        }
        else -> when (problem) {
          null -> null
          SignInProblem.InvalidCredentials -> "Email or password is incorrect."
          SignInProblem.AccountInactive -> "Your account is not activated. Contact your administrator."
          SignInProblem.GoogleUserNotFound -> "No account is provisioned for this Google email. Contact your administrator."
          SignInProblem.UnsupportedGoogleAccount -> "Use a Gmail or Google Workspace account."
          SignInProblem.GoogleLinkConflict -> "This Google account cannot be linked. Contact your administrator."
          SignInProblem.GoogleSignInDisabled -> "Google sign-in is disabled for this account. Use your password."
          SignInProblem.GoogleUnavailable -> "Google sign-in couldn’t be completed. Try again or use your password."
          // This text stays generic; the per-field details are in fieldErrors, which this property
          // does not read.
          SignInProblem.Validation -> "Correct the highlighted fields."
          SignInProblem.Network -> "Check your connection and try again."
          SignInProblem.RateLimited -> "Too many attempts. Try again later."
          SignInProblem.SessionExpired -> "Your session expired. Sign in again."
          SignInProblem.Unexpected -> "Something went wrong. Try again."
        }
      }
}
