/*
 * Holds the names of analytics events passed to FlurryAgent.onEvent, as CreateAccountActivity does
 * for account-creation success and failure. The string value is what gets recorded, not the field
 * name. Renaming a field keeps the same event, while editing a value starts a new event name.
 */
package com.bravivo.android.idioms.common;

public interface FlurryConstants {
	/**
	 * Values are sent exactly as written, so case differences such as loginDialogBuyLaterShown
	 * versus LoginDialogBuyShown give distinct event names.
	 */
	public static final String createAccountSuccess="CreateAccountSuccess";
	public static final String createAccountFailed="CreateAccountFailed";
	public static final String login="Login";
	public static final String loginCreateAccount="LoginCreateAccount";
	public static final String loginInfo="LoginInfo";
	public static final String loginHelp="LoginHelp";
	public static final String unitChoosed="UnitChoosed";
	public static final String unitTestCompleted="UnitTestCompleted";
	public static final String skipLearningYes="SkipLearningYes";
	public static final String skipLearningNo="SkipLearningNo";
	public static  final String writtenTestSkipped="WrittenTestSkipped";
	public static  final String writtenTestSuccess ="WrittenTestSucces";
	public static  final String writtenTestFailed ="WrittenTestFailed";
	public static final String clickedBannerBuyOnLearnActivity = "clickedBannerBuyOnLearnActivity";
	public static final String loginDialogBuyShown = "LoginDialogBuyShown";
	public static final String loginDialogBuyLaterShown = "loginDialogBuyLaterShown";
	public static final String chooseCategoryDialogBuyShown="ChooseCategoryDialogBuyShown";
	public static final String chooseCategoryDialogBuyLaterShown="ChooseCategoryDialogBuyLaterShown";
	public static final String learnActivityDialogBuyShown="learnActivityDialogBuyShown";
	public static final String learnActivityDialogBuyLaterShown="learnActivityDialogBuyLaterShown";
	public static final String probablyNewUser="probablyNewUser";
	public static final String probablyOldUser="probablyOldUser";
	public static final String loginTTSNotInstalled="loginTTSNotInstalled";
	public static final String deleteAccountConfirmed="DeleteAccountConfirmed";
	public static final String deleteAccountNotConfirmed="DeleteAccountNotConfirmed";
}
