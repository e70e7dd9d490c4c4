/*
 * Holds the app's user-facing text as one enum, in which each constant pairs an English string in
 * `en` with a Myanmar string in `my`. Code that shows text picks a constant and reads one of the
 * two properties; the choice of language happens at that call, not here. Both values are fixed
 * when the constant is built, and nothing here formats them or falls back from one language to the
 * other. Because the enum is `internal`, only code in the same module can use it.
 */
package com.garrimex.mobile.core.ui

/**
 * Both constructor parameters are required non-null `String`s, so no entry can compile without
 * both translations. Callers refer to entries by constant name, so renaming one breaks every use
 * of it. Kotlin sets `ordinal` and the order of `entries` by declaration order, so inserting an
 * entry in the middle shifts the ordinal of every constant after it.
 */
internal enum class MeloText(val en: String, val my: String) {
    /**
     * The three image-unavailable entries through StudioImageUnavailable share one sentence
     * pattern and differ only in the subject, so keep their wording parallel in both languages
     * when editing one of them.
     */
    AlbumArtworkUnavailable("Album artwork unavailable", "အယ်လ်ဘမ် အဖုံးပုံ မရရှိပါ"),
    ArtistPhotoUnavailable("Artist photo unavailable", "အနုပညာရှင် ဓာတ်ပုံ မရရှိပါ"),
    StudioImageUnavailable("Studio image unavailable", "စတူဒီယို ဓာတ်ပုံ မရရှိပါ"),
    /**
     * The accepted formats and the 5 MB limit appear here only as literal text in both strings.
     * Nothing in this enum ties them to any check, so a change to the formats or the size must be
     * made by hand in both `en` and `my`.
     */
    PhotoFailed("Could not open this photo. Choose a JPEG, PNG or WebP image up to 5 MB.", "ဤဓာတ်ပုံကို မဖွင့်နိုင်ပါ။ 5 MB အထိ JPEG၊ PNG သို့မဟုတ် WebP ပုံကို ရွေးပါ။"),
    Profile("Profile", "ပရိုဖိုင်"),
    EditProfile("Edit profile", "ပရိုဖိုင် ပြင်ရန်"),
    PersonalDetails("Personal details", "ကိုယ်ရေးအချက်အလက်"),
    Account("Account", "အကောင့်"),
    App("App", "အက်ပ်"),
    Help("Help", "အကူအညီ"),
    About("About", "အကြောင်း"),
    /**
     * Each Hint entry matches a heading entry by name: PersonalDetailsHint goes with
     * PersonalDetails, BankAccountsHint with BankAccounts, and so on through SupportHint with
     * Support. Renaming one side without the other breaks that pairing.
     */
    PersonalDetailsHint("Name, email, phone", "အမည်၊ အီးမေးလ်၊ ဖုန်း"),
    BankAccountsHint("Manage your payout accounts", "ငွေလက်ခံမည့် အကောင့်များကို စီမံရန်"),
    SecurityHint("Password, Google and devices", "စကားဝှက်၊ Google နှင့် စက်များ"),
    SocialLinksHint("Your artist profiles", "သင့်အနုပညာရှင် ပရိုဖိုင်များ"),
    /**
     * Both properties hold the same text, naming both languages in their own scripts. The label
     * therefore reads the same whichever property a caller reads.
     */
    LanguageHint("English / မြန်မာ", "English / မြန်မာ"),
    NotificationsHint("Choose the updates you receive", "လက်ခံမည့် အသိပေးချက်များ ရွေးရန်"),
    SupportHint("Help and contact options", "အကူအညီနှင့် ဆက်သွယ်ရန် နည်းလမ်းများ"),
    ArtistName("Artist name", "အနုပညာရှင်အမည်"),
    MyanmarName("Myanmar artist name", "မြန်မာအနုပညာရှင်အမည်"),
    Biography("Biography", "အနုပညာရှင်အကြောင်း"),
    Genres("Genres", "ဂီတအမျိုးအစားများ"),
    ChooseGenres("Choose genres", "ဂီတအမျိုးအစား ရွေးပါ"),
    NoGenres("No genres are available yet", "ဂီတအမျိုးအစားများ မရှိသေးပါ"),
    /**
     * Save and Saving form an idle/busy pair. Saving, like the other progress texts such as
     * Loading, ends in the single ellipsis character "…", not three full stops.
     */
    Save("Save", "သိမ်းရန်"),
    Saving("Saving…", "သိမ်းဆည်းနေသည်…"),
    FinanceUnavailable("Finance analytics are unavailable.", "ငွေကြေးဆိုင်ရာ စာရင်းအင်းများကို မရနိုင်ပါ။"),
    NoRevenueYet("No revenue reported yet.", "ဝင်ငွေစာရင်း မရှိသေးပါ။"),
    NoReportedIncome("No reported income", "ဝင်ငွေစာရင်း မရှိပါ"),
    PrimaryNavigation("Primary navigation", "အဓိက လမ်းညွှန်"),
    NoRankedSongsYet("No ranked songs yet", "အဆင့်သတ်မှတ်ထားသော သီချင်းများ မရှိသေးပါ"),
    /**
     * Cancel and Discard (below) have different English text but identical Myanmar text. They are
     * kept as separate constants so that either language can change without affecting the other
     * entry.
     */
    Cancel("Cancel", "ပယ်ဖျက်ရန်"),
    Close("Close", "ပိတ်ရန်"),
    Back("Back", "နောက်သို့"),
    Edit("Edit", "ပြင်ရန်"),
    Add("Add", "ထည့်ရန်"),
    Remove("Remove", "ဖယ်ရှားရန်"),
    ReadMore("Read more", "အပြည့်အစုံ ဖတ်ရန်"),
    ShowLess("Show less", "အကျဉ်းချုပ် ပြရန်"),
    /**
     * Releases and NavigationReleases have the same English text but different Myanmar wording.
     * Merging them into one constant would lose that difference in Myanmar.
     */
    Releases("Releases", "ဖြန့်ချိထားမှုများ"),
    ChangePhoto("Change photo", "ဓာတ်ပုံ ပြောင်းရန်"),
    LegalName("Legal name", "တရားဝင်အမည်"),
    Email("Email", "အီးမေးလ်"),
    CurrentPhone("Current phone number", "လက်ရှိဖုန်းနံပါတ်"),
    NewPhone("New phone number", "ဖုန်းနံပါတ်အသစ်"),
    Phone("Phone", "ဖုန်း"),
    Address("Address", "လိပ်စာ"),
    ChangePhone("Change phone", "ဖုန်းနံပါတ် ပြောင်းရန်"),
    ChangeAddress("Change address", "လိပ်စာ ပြောင်းရန်"),
    /**
     * The legal name and email are described here as changeable only through Support. The entries
     * CurrentPhone, NewPhone, ChangePhone and ChangeAddress, by contrast, label fields the user
     * can change.
     */
    IdentityManaged("Your legal name and email are managed by the Melo team. Contact Support to request a change.", "သင့်တရားဝင်အမည်နှင့် အီးမေးလ်ကို Melo အဖွဲ့က စီမံပါသည်။ ပြောင်းလဲလိုပါက အကူအညီအဖွဲ့ကို ဆက်သွယ်ပါ။"),
    NotProvided("Not provided", "မဖြည့်ထားပါ"),
    SocialLinks("Social links", "လူမှုကွန်ရက် လင့်ခ်များ"),
    NotAdded("Not added", "မထည့်ထားပါ"),
    SocialHint("Add the full HTTPS link to your own profile.", "သင့်ကိုယ်ပိုင်ပရိုဖိုင်၏ HTTPS လင့်ခ်အပြည့်အစုံ ထည့်ပါ။"),
    SocialSavedHint("These links are saved to your artist profile.", "ဤလင့်ခ်များကို သင့်အနုပညာရှင်ပရိုဖိုင်တွင် သိမ်းထားပါသည်။"),
    Language("Language", "ဘာသာစကား"),
    LanguageSaved("Language saved", "ဘာသာစကား သိမ်းပြီးပါပြီ"),
    LanguageSaving("Saving your language…", "သင့်ဘာသာစကားကို သိမ်းနေသည်…"),
    /**
     * The text reports a partial result: the change applied on the device but was not stored on
     * the account. It sits beside LanguageSaved and LanguageSaving as the third language-save
     * message.
     */
    LanguageFailed("Language changed on this device. We could not save it to your account.", "ဤစက်တွင် ဘာသာစကား ပြောင်းပြီးပါပြီ။ သင့်အကောင့်တွင် မသိမ်းနိုင်သေးပါ။"),
    Notifications("Notifications", "အသိပေးချက်များ"),
    BankAccounts("Bank accounts", "ဘဏ်အကောင့်များ"),
    Security("Security", "လုံခြုံရေး"),
    SecurityUnavailable("Security settings are unavailable.", "လုံခြုံရေး ဆက်တင်များကို မရနိုင်ပါ။"),
    /**
     * Support and Help (above) share the same Myanmar text, and so do Earnings and Revenue below.
     * Their English differs, so each pair stays as two entries.
     */
    Support("Support", "အကူအညီ"),
    TermsPrivacy("Terms and privacy", "စည်းကမ်းချက်များနှင့် ကိုယ်ရေးလုံခြုံမှု"),
    Terms("Terms of service", "ဝန်ဆောင်မှု စည်းကမ်းချက်များ"),
    Privacy("Privacy policy", "ကိုယ်ရေးလုံခြုံမှု မူဝါဒ"),
    Logout("Log out", "အကောင့်မှ ထွက်ရန်"),
    LogoutQuestion("Log out of Melo For Artists?", "Melo For Artists အကောင့်မှ ထွက်မလား။"),
    /**
     * LogoutDetail and DiscardDetail are the body texts for the confirmation questions
     * LogoutQuestion and DiscardQuestion. KeepEditing and Discard are the two answers offered for
     * discarding.
     */
    LogoutDetail("Your saved sign-in details and account cache will be cleared from this device.", "ဤစက်တွင် သိမ်းထားသည့် ဝင်ရောက်မှုအချက်အလက်နှင့် အကောင့်ယာယီဒေတာများကို ရှင်းလင်းပါမည်။"),
    DiscardQuestion("Discard your changes?", "ပြင်ဆင်ချက်များကို ပယ်ဖျက်မလား။"),
    DiscardDetail("Your unsaved changes will be lost.", "မသိမ်းရသေးသော ပြင်ဆင်ချက်များ ပျောက်သွားပါမည်။"),
    KeepEditing("Keep editing", "ဆက်ပြင်ရန်"),
    Discard("Discard", "ပယ်ဖျက်ရန်"),
    Retry("Retry", "ပြန်ကြိုးစားရန်"),
    Loading("Loading…", "ရယူနေသည်…"),
    Unavailable("Unavailable", "မရနိုင်ပါ"),
    Done("Done", "ပြီးပါပြီ"),
    /**
     * The navigation labels run from Home through Promotion. NavigationReleases sits among them
     * rather than reusing Releases because its Myanmar wording differs.
     */
    Home("Home", "ပင်မ"),
    Music("Music", "ဂီတ"),
    Studio("Studio", "စတူဒီယို"),
    Earnings("Earnings", "ဝင်ငွေ"),
    NavigationReleases("Releases", "ဖြန့်ချိမှု"),
    Promotion("Promotion", "ကြော်ငြာမြှင့်တင်မှု"),
    Search("Search", "ရှာဖွေရန်"),
    Revenue("Revenue", "ဝင်ငွေ"),
    Analytics("Analytics", "ခွဲခြမ်းစိတ်ဖြာချက်"),
    Withdraw("Withdraw", "ငွေထုတ်ရန်"),
    MyReleases("My releases", "ကျွန်ုပ်၏ ဖြန့်ချိမှုများ"),
    Related("Related", "ဆက်စပ်ဖြန့်ချိမှုများ"),
    Takedown("Takedown", "ဖြုတ်ချရန် တောင်းဆိုမှု"),
    /**
     * The status labels from Draft through InProgress are plain words. Which status value each one
     * stands for is decided by the code that reads them, not here.
     */
    Draft("Draft", "မူကြမ်း"),
    InReview("In review", "စစ်ဆေးနေသည်"),
    Live("Live", "လွှင့်တင်ထားသည်"),
    Requested("Requested", "တောင်းဆိုပြီး"),
    TakenDown("Taken down", "ဖြုတ်ချပြီး"),
    Scheduled("Scheduled", "စီစဉ်ထားသည်"),
    InProgress("In progress", "လုပ်ဆောင်နေသည်"),
    TopTracks("Top tracks", "ထိပ်ဆုံးသီချင်းများ"),
    AllTime("All time", "ကာလတစ်လျှောက်"),
    ThisMonth("This month", "ယခုလ"),
    SearchReleasesOrArtists("Search releases or artists", "ဖြန့်ချိမှု သို့မဟုတ် အနုပညာရှင် ရှာရန်"),
    GridView("Grid view", "ကွက်စီမြင်ကွင်း"),
    ListView("List view", "စာရင်းမြင်ကွင်း"),
    NoMatchingReleases("No matching releases", "ကိုက်ညီသော ဖြန့်ချိမှု မရှိပါ"),
    NoRelatedReleases("No related releases yet", "ဆက်စပ်ဖြန့်ချိမှု မရှိသေးပါ"),
    NoReleases("No releases yet", "ဖြန့်ချိမှု မရှိသေးပါ"),
    RelatedReleaseEmpty("Releases appear here when your credit and receipt access are available.", "သင့်ပါဝင်မှုနှင့် လက်ခံရယူခွင့် ရရှိသော ဖြန့်ချိမှုများကို ဤနေရာတွင် ပြပါမည်။"),
    MyReleaseEmpty("Your releases will appear here when available.", "သင့်ဖြန့်ချိမှုများ ရရှိလာလျှင် ဤနေရာတွင် ပြပါမည်။"),
    ReleasesLoadFailed("Releases could not be loaded.", "ဖြန့်ချိမှုများကို မရယူနိုင်ပါ။"),
    NoRankedRevenueMonth("No ranked revenue reported this month.", "ယခုလတွင် အဆင့်သတ်မှတ်ရန် ဝင်ငွေစာရင်း မရှိပါ။"),
    NoRankedRevenue("No ranked revenue reported yet.", "အဆင့်သတ်မှတ်ရန် ဝင်ငွေစာရင်း မရှိသေးပါ။"),
    CloseFilters("Close filters", "စစ်ထုတ်မှု ပိတ်ရန်"),
    ApplyPlatforms("Apply platforms", "ပလက်ဖောင်းများ အသုံးပြုရန်"),
    ApplyStatuses("Apply statuses", "အခြေအနေများ အသုံးပြုရန်"),
    LoadingHome("Loading Home", "ပင်မစာမျက်နှာကို ရယူနေသည်"),
    HomeLoadFailed("Home could not be loaded.", "ပင်မစာမျက်နှာကို မရယူနိုင်ပါ။"),
    /**
     * HomeRefreshFailed differs from HomeLoadFailed in telling the user that previously loaded
     * content is still shown. The two are separate messages for a failed refresh and a failed
     * first load.
     */
    HomeRefreshFailed("Refresh failed. Your last loaded Home is still available.", "နောက်ဆုံးအချက်အလက် မရယူနိုင်ပါ။ ယခင်ရယူထားသော ပင်မစာမျက်နှာကို ကြည့်နိုင်ပါသည်။"),
    NoIncomeThisMonth("No income reported this month", "ယခုလအတွက် ဝင်ငွေစာရင်း မရှိသေးပါ"),
    NoReportingDate("No reporting date available", "စာရင်းရက်စွဲ မရနိုင်ပါ"),
    NoAvailableBalance("No available balance", "ထုတ်ယူနိုင်သော လက်ကျန် မရှိပါ"),
    NoPendingWithdrawals("No pending withdrawals", "ဆိုင်းငံ့ ငွေထုတ်ယူမှု မရှိပါ"),
    HereSWhatSNewWithYourReleasesAndEarningsToday("Here's what's new with your releases and earnings today.", "သင့်ဖြန့်ချိမှုများနှင့် ဝင်ငွေ၏ ယနေ့နောက်ဆုံးအခြေအနေ။"),
    CurrentMonthBalance("Current month balance", "ယခုလ လက်ကျန်ငွေ"),
    CurrentMonthIncome("Current month income", "ယခုလ ဝင်ငွေ"),
    ViewEarnings("View earnings", "ဝင်ငွေကြည့်ရန်"),
    AvailableToWithdraw("Available to withdraw", "ထုတ်ယူနိုင်သော ပမာဏ"),
    PendingWithdrawal("Pending withdrawal", "ဆိုင်းငံ့ ငွေထုတ်ယူမှု"),
    PromoteYourReleasesAndGrowYourAudience("Promote your releases and grow your audience.", "သင့်ဖြန့်ချိမှုများကို မြှင့်တင်ပြီး နားထောင်သူ ပိုမိုရရှိစေပါ။"),
    /**
     * The period appears here as fixed text. English uses the digit 6 and Myanmar uses the Myanmar
     * digit ၆. ReportsForTheLast6Months and MostVisitsInTheLastSixMonths follow the same pattern,
     * so a change of period means editing each of these strings.
     */
    RevenuePerformance6Months("Revenue performance · 6 months", "ဝင်ငွေအခြေအနေ · ၆ လ"),
    SeeAll("See all", "အားလုံးကြည့်ရန်"),
    RankingsCouldNotBeLoaded("Rankings could not be loaded.", "အဆင့်စာရင်းကို မရယူနိုင်ပါ။"),
    RankingsUnavailable("Rankings unavailable", "အဆင့်စာရင်း မရနိုင်ပါ"),
    OtherArtistsReleasesYouReCreditedOnTheyManageTheseReleases("Other artists’ releases you’re credited on. They manage these releases.", "သင့်အမည် ပါဝင်ထားသော အခြားအနုပညာရှင်များ၏ ဖြန့်ချိမှုများ။ ၎င်းတို့ကို ပိုင်ရှင်များက စီမံပါသည်။"),
    Platform("Platform", "ပလက်ဖောင်း"),
    Status("Status", "အခြေအနေ"),
    NoPlatformsAreAvailableForTheseReleases("No platforms are available for these releases.", "ဤဖြန့်ချိမှုများအတွက် ပလက်ဖောင်း မရှိပါ။"),
    Clear("Clear", "ရှင်းရန်"),
    Release("Release", "ဖြန့်ချိမှု"),
    YouReCreditedOnThisReleaseTheOwnerManagesIt("You’re credited on this release. The owner manages it.", "ဤဖြန့်ချိမှုတွင် သင့်အမည် ပါဝင်ပါသည်။ ပိုင်ရှင်က စီမံပါသည်။"),
    Copy("Copy", "ကူးယူရန်"),
    /**
     * RequestTakedown and RequestATakedown have slightly different English but identical Myanmar
     * text.
     */
    RequestTakedown("Request takedown", "ဖြုတ်ချရန် တောင်းဆိုရန်"),
    ChooseWhichLivePlatformsToRemoveThisReleaseFrom("Choose which live platforms to remove this release from.", "ဤဖြန့်ချိမှုကို ဖြုတ်ချလိုသည့် လက်ရှိလွှင့်တင်ထားသော ပလက်ဖောင်းများကို ရွေးပါ။"),
    Tracks("Tracks", "သီချင်းများ"),
    Platforms("Platforms", "ပလက်ဖောင်းများ"),
    Track("Track", "သီချင်း"),
    Credits("Credits", "ပါဝင်သူများ"),
    NoCreditsAreAvailableForThisTrack("No credits are available for this track.", "ဤသီချင်းအတွက် ပါဝင်သူအချက်အလက် မရှိပါ။"),
    RequestATakedown("Request a takedown", "ဖြုတ်ချရန် တောင်းဆိုရန်"),
    RefreshHistory("Refresh history", "မှတ်တမ်း ပြန်လည်ရယူရန်"),
    RetryHistory("Retry history", "မှတ်တမ်း ပြန်ရယူရန်"),
    NoTakedownRequestsYet("No takedown requests yet", "ဖြုတ်ချရန် တောင်းဆိုမှု မရှိသေးပါ"),
    YourSubmittedRequestsAndCompletedRemovalsWillAppearHere("Your submitted requests and completed removals will appear here.", "တင်သွင်းထားသော တောင်းဆိုမှုများနှင့် ပြီးဆုံးသော ဖြုတ်ချမှုများကို ဤနေရာတွင် ပြပါမည်။"),
    SelectedPlatformsRemoved("Selected platforms removed", "ရွေးထားသော ပလက်ဖောင်းများမှ ဖြုတ်ချပြီး"),
    CancelRequest("Cancel request", "တောင်းဆိုမှု ပယ်ဖျက်ရန်"),
    /**
     * The " · " separator is part of the string in both languages, as in RevenuePerformance6Months
     * and RankedByPaidRevenueExactAmountsHidden. Any layout that splits on it would depend on both
     * translations keeping it.
     */
    LegacyRecordReadOnly("Legacy record · read only", "ယခင်မှတ်တမ်း · ကြည့်ရှုရန်သာ"),
    SearchReleases("Search releases", "ဖြန့်ချိမှု ရှာရန်"),
    NoReleasesAreCurrentlyAvailableForATakedownRequest("No releases are currently available for a takedown request.", "လက်ရှိတွင် ဖြုတ်ချရန် တောင်းဆိုနိုင်သော ဖြန့်ချိမှု မရှိပါ။"),
    RetryReleases("Retry releases", "ဖြန့်ချိမှုများ ပြန်ရယူရန်"),
    CheckThisBeforeYouSendIt("Check this before you send it.", "မပို့မီ ဤအချက်များကို စစ်ဆေးပါ။"),
    Change("Change", "ပြောင်းရန်"),
    TakeDownFrom("Take down from", "ဖြုတ်ချမည့် နေရာ"),
    /**
     * The constant name stops partway through a word while the text itself is complete. The name
     * is only an identifier and need not match the full sentence.
     */
    ThisKeepsItsSelectedPlatformsLiveTheServerWillCheckThatReviewOrR("This keeps its selected platforms live. The server will check that review or removal has not started.", "ရွေးထားသော ပလက်ဖောင်းများတွင် ဆက်လက်လွှင့်တင်ထားမည်ဖြစ်သည်။ စစ်ဆေးမှု သို့မဟုတ် ဖြုတ်ချမှု မစသေးကြောင်း ဆာဗာက စစ်ဆေးပါမည်။"),
    Previous("Previous", "ယခင်"),
    Next("Next", "နောက်တစ်ခု"),
    WaysToPromoteYourReleasesAndReachMoreListeners("Ways to promote your releases and reach more listeners.", "သင့်ဖြန့်ချိမှုများကို မြှင့်တင်ပြီး နားထောင်သူ ပိုမိုရရှိစေမည့် နည်းလမ်းများ။"),
    OneLinkForEveryPlatformShareItAnywhere("One link for every platform. Share it anywhere.", "ပလက်ဖောင်းအားလုံးအတွက် လင့်ခ်တစ်ခုတည်း။ မည်သည့်နေရာတွင်မဆို မျှဝေနိုင်ပါသည်။"),
    Available("Available", "ရနိုင်သည်"),
    MorePromotionServicesAreComingSoonTheyWillShowHere("More promotion services are coming soon. They will show here.", "ကြော်ငြာမြှင့်တင်ရေး ဝန်ဆောင်မှုများ ထပ်မံရရှိလာလျှင် ဤနေရာတွင် ပြပါမည်။"),
    /**
     * The Muziclink entries from here through ShareMuziclink are the labels for listing and
     * sharing links. TopMuziclink, MostVisitsInTheLastSixMonths and
     * NoMuziclinkVisitsRecordedInThisPeriod further down are the ones for the earnings summary.
     */
    SearchMuziclinks("Search muziclinks", "Muziclink ရှာရန်"),
    LoadingMuziclinks("Loading muziclinks…", "Muziclink များကို ရယူနေသည်…"),
    ThisMuziclinkCouldNotBeRefreshedTryRefreshAgain("This muziclink could not be refreshed. Try Refresh again.", "ဤ Muziclink ၏ နောက်ဆုံးအချက်အလက် မရယူနိုင်ပါ။ ထပ်ကြိုးစားပါ။"),
    AnalyticsAreAvailableToTheOwnerOnly("Analytics are available to the owner only.", "ခွဲခြမ်းစိတ်ဖြာချက်များကို ပိုင်ရှင်သာ ကြည့်နိုင်ပါသည်။"),
    ShareMuziclink("Share muziclink", "Muziclink မျှဝေရန်"),
    AnalyticsCouldNotBeRefreshedTryRefreshAgain("Analytics could not be refreshed. Try Refresh again.", "ခွဲခြမ်းစိတ်ဖြာချက်အသစ်များ မရယူနိုင်ပါ။ ထပ်ကြိုးစားပါ။"),
    PerformanceOverTime("Performance over time", "ကာလအလိုက် ရလဒ်"),
    Visits("Visits", "ဝင်ရောက်မှု"),
    Clicks("Clicks", "နှိပ်မှု"),
    PlatformBreakdown("Platform breakdown", "ပလက်ဖောင်းအလိုက် စာရင်း"),
    NoReportablePlatformClicksInThisRange("No reportable platform clicks in this range.", "ဤကာလတွင် အစီရင်ခံနိုင်သော ပလက်ဖောင်းနှိပ်မှု မရှိပါ။"),
    OnlineRoomBookingIsOnItsWaySaveYourInterestForWhenItOpens("Online room booking is on its way. Save your interest for when it opens.", "အွန်လိုင်းမှ အခန်းကြိုတင်မှာယူနိုင်ရန် စီစဉ်နေပါသည်။ ဖွင့်သည့်အခါ သိရှိရန် သင့်စိတ်ဝင်စားမှုကို သိမ်းထားနိုင်ပါသည်။"),
    YouReOnTheList("You're on the list", "စာရင်းတွင် ပါဝင်ပြီးပါပြီ"),
    YourNotificationPreferenceIsSaved("Your notification preference is saved.", "သင့်အသိပေးချက် ဆက်တင်ကို သိမ်းပြီးပါပြီ။"),
    LoadingFinanceData("Loading finance data…", "ဘဏ္ဍာရေးအချက်အလက်များ ရယူနေသည်…"),
    StatementsAndDownloads("Statements and downloads", "စာရင်းရှင်းတမ်းနှင့် ဒေါင်းလုဒ်များ"),
    /**
     * AllTimeUsageCSV and RoyaltyLedgerAndCSV keep the acronym "CSV" in Latin letters in both
     * languages.
     */
    AllTimeUsageCSV("All-time usage CSV", "ကာလတစ်လျှောက် အသုံးပြုမှု CSV"),
    RoyaltyLedgerAndCSV("Royalty ledger and CSV", "မူပိုင်ခွင့်ကြေး စာရင်းနှင့် CSV"),
    AvailableBalance("Available balance", "ရရှိနိုင်သော လက်ကျန်"),
    ReportsForTheLast6Months("Reports for the last 6 months", "ပြီးခဲ့သော ၆ လ၏ အစီရင်ခံစာများ"),
    NoReportedMonthsYet("No reported months yet", "အစီရင်ခံထားသော လ မရှိသေးပါ"),
    ReportsAppearHereWhenRevenueDataIsAvailable("Reports appear here when revenue data is available.", "ဝင်ငွေအချက်အလက် ရရှိလာလျှင် အစီရင်ခံစာများကို ဤနေရာတွင် ပြပါမည်။"),
    Details("Details", "အသေးစိတ်"),
    LatestPaidRevenue("Latest paid revenue", "နောက်ဆုံးပေးချေပြီး ဝင်ငွေ"),
    NoRevenueTrendIsAvailableYet("No revenue trend is available yet.", "ဝင်ငွေလမ်းကြောင်း မရနိုင်သေးပါ။"),
    TopTrack("Top track", "ထိပ်ဆုံးသီချင်း"),
    TopPlatforms("Top platforms", "ထိပ်ဆုံးပလက်ဖောင်းများ"),
    RankedByPaidRevenue("Ranked by paid revenue", "ပေးချေပြီး ဝင်ငွေအလိုက် အဆင့်သတ်မှတ်ထားသည်"),
    NoRankedPlatformsYet("No ranked platforms yet.", "အဆင့်သတ်မှတ်ထားသော ပလက်ဖောင်း မရှိသေးပါ။"),
    TopMuziclink("Top Muziclink", "ထိပ်ဆုံး Muziclink"),
    MostVisitsInTheLastSixMonths("Most visits in the last six months", "ပြီးခဲ့သော ၆ လအတွင်း ဝင်ရောက်မှု အများဆုံး"),
    NoMuziclinkVisitsRecordedInThisPeriod("No Muziclink visits recorded in this period.", "ဤကာလတွင် Muziclink ဝင်ရောက်မှု မှတ်တမ်း မရှိပါ။"),
    /**
     * This entry is RankedByPaidRevenue with the suffix " · exact amounts hidden" added. Keep the
     * two consistent when changing the shared part.
     */
    RankedByPaidRevenueExactAmountsHidden("Ranked by paid revenue · exact amounts hidden", "ပေးချေပြီး ဝင်ငွေအလိုက် အဆင့်သတ်မှတ်ထားသည် · ပမာဏအတိအကျကို ဖျောက်ထားသည်"),
    PayoutAccount("Payout account", "ငွေလက်ခံအကောင့်"),
    ManagePayout("Manage payout", "ငွေလက်ခံမှု စီမံရန်"),
    RequestWithdrawal("Request withdrawal", "ငွေထုတ်ယူရန် တောင်းဆိုရန်"),
    Amount("Amount", "ပမာဏ"),
    /**
     * "(optional)" is only wording in the label. Whether the note can be left empty is not decided
     * here.
     */
    NoteToFinanceOptional("Note to finance (optional)", "ဘဏ္ဍာရေးအဖွဲ့သို့ မှတ်ချက် (မဖြစ်မနေ မလိုပါ)"),
    /**
     * The message names two causes, length and unsupported characters, without limits or a
     * character set. Those rules, if any, exist only where the note is checked.
     */
    UseAShorterNoteOrRemoveUnsupportedCharacters("Use a shorter note or remove unsupported characters.", "မှတ်ချက်ကို တိုအောင်ရေးပါ သို့မဟုတ် အသုံးမပြုနိုင်သော စာလုံးများကို ဖယ်ရှားပါ။"),
    YourRequestWillBeReviewedByTheFinanceTeam("Your request will be reviewed by the finance team.", "သင့်တောင်းဆိုမှုကို ဘဏ္ဍာရေးအဖွဲ့က စစ်ဆေးပါမည်။"),
    WithdrawalHistory("Withdrawal history", "ငွေထုတ်ယူမှု မှတ်တမ်း"),
    RetryRequests("Retry requests", "တောင်းဆိုမှုများ ပြန်ရယူရန်"),
    LoadingWithdrawalRequests("Loading withdrawal requests…", "ငွေထုတ်ယူမှု တောင်းဆိုချက်များ ရယူနေသည်…"),
    NoWithdrawalRequestsYet("No withdrawal requests yet.", "ငွေထုတ်ယူမှု တောင်းဆိုချက် မရှိသေးပါ။"),
    PayoutHistory("Payout history", "ငွေပေးချေမှု မှတ်တမ်း"),
    NoPreviousPayouts("No previous payouts.", "ယခင်ငွေပေးချေမှု မရှိပါ။"),
    PreviousPayouts("Previous payouts", "ယခင် ငွေပေးချေမှုများ"),
    NextPayouts("Next payouts", "နောက်ထပ် ငွေပေးချေမှုများ"),
    NoBankAccountsYet("No bank accounts yet", "ဘဏ်အကောင့် မရှိသေးပါ"),
    AddAPayoutAccountForReview("Add a payout account for review.", "စစ်ဆေးရန် ငွေလက်ခံအကောင့် ထည့်ပါ။"),
    /**
     * The leading "+ " is part of the string in both languages, so callers that add their own icon
     * or prefix would show it twice.
     */
    AddBankAccount("+ Add bank account", "+ ဘဏ်အကောင့် ထည့်ရန်"),
    PreviousAccounts("Previous accounts", "ယခင်အကောင့်များ"),
    ReviewHistory("Review history", "စစ်ဆေးမှု မှတ်တမ်း"),
    TheMeloTeamIsCheckingThisAccountCheckHereForItsReviewStatus("The Melo team is checking this account. Check here for its review status.", "ဤအကောင့်ကို Melo အဖွဲ့က စစ်ဆေးနေပါသည်။ စစ်ဆေးမှုအခြေအနေကို ဤနေရာတွင် ကြည့်ပါ။"),
    RemoveAccount("Remove account", "အကောင့် ဖယ်ရှားရန်"),
    KeepAccount("Keep account", "အကောင့် ဆက်ထားရန်"),
    /**
     * The English text is stored in capitals. Myanmar script has no letter case, so the Myanmar
     * string has no matching form, and the capitals do not come from styling.
     */
    BANKORWALLET("BANK OR WALLET", "ဘဏ် သို့မဟုတ် ငွေကြေးအိတ်"),
    Added("Added", "ထည့်ပြီး"),
    Branch("Branch", "ဘဏ်ခွဲ"),
    /**
     * New entries can be appended after this one. The trailing comma is allowed because the enum
     * declares no members after its entries; adding members would require a semicolon after the
     * last entry.
     */
    NoActiveBranchesAreAvailableTryAgainLater("No active branches are available. Try again later.", "အသုံးပြုနိုင်သော ဘဏ်ခွဲ မရှိပါ။ နောက်မှ ထပ်ကြိုးစားပါ။"),
}
